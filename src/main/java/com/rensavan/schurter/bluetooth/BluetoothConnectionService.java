/*
 * Runs the link between two devices as a small state machine guarded by this object's lock.
 * start() opens a secure and an insecure server socket on two AcceptThreads, and connect() dials a
 * chosen device on a ConnectThread. Whichever side succeeds hands its socket to connected(), which
 * cancels every other thread and starts a single ConnectedThread for reading and writing. State
 * changes and events are posted to the caller's handler, so UI code sees them on that handler's
 * thread. A failed connect or a lost link posts a toast and calls start() again, which goes back
 * to listening.
 */
package com.rensavan.schurter.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rensavan.schurter.util.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth link of the face-off: listens for a peer (as server) and connects to one (as client),
 * then keeps one connection that reads and writes the battle messages. Everything is reported to
 * the activity's handler: what 1 = state (arg1), 2 = read (obj bytes, arg1 length), 3 = write
 * (obj bytes), 4 = device name (data "device_name"), 5 = toast (data "toast").
 */
public class BluetoothConnectionService {
    private static final String TAG = "BluetoothConnectionService";

    private static final String NAME_SECURE = "SchurterBattleSecure";
    private static final String NAME_INSECURE = "SchurterBattleInsecure";
    /**
     * Client and server must agree on these UUIDs: the client dials the UUID of the chosen
     * channel, so changing one on only one side means the peers no longer find each other.
     */
    private static final UUID UUID_SECURE = UUID.fromString("6d3a4f1e-52b8-4c8e-9a57-2f1b8e0c7a31");
    private static final UUID UUID_INSECURE = UUID.fromString("0b9e5c72-3d14-4a6f-8e21-7c5d9a4b1f68");

    /**
     * Sent as arg1 of MESSAGE_STATE_CHANGE: start() gives LISTEN, connect() gives CONNECTING, a
     * working socket gives CONNECTED, and stop() gives NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private AcceptThread secureAcceptThread;
    private AcceptThread insecureAcceptThread;
    private ConnectThread connectThread;
    /**
     * volatile because a ConnectedThread compares itself with this field outside the lock, to tell
     * a deliberate cancel from a lost link.
     */
    private volatile ConnectedThread connectedThread;
    private int state;

    public BluetoothConnectionService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.state = STATE_NONE;
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        AppHelper.debugLog("bluetooth:setState " + this.state + " -> " + state);
        this.state = state;
        // arg2 is unused (-1), and a message goes out on every call, even when the state does not
        // change.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Drops any connection and listens for a peer on both the secure and the insecure channel.
     */
    public synchronized void start() {
        // Cancelling the connect and connected threads first means a restart after a failure or
        // loss leaves only accept threads running.
        cancelConnectThread();
        cancelConnectedThread();
        setState(STATE_LISTEN);
        // Accept threads that still exist are kept, so repeated start() calls reuse the listening
        // sockets already open.
        if (secureAcceptThread == null) {
            secureAcceptThread = new AcceptThread(true);
            secureAcceptThread.start();
        }
        if (insecureAcceptThread == null) {
            insecureAcceptThread = new AcceptThread(false);
            insecureAcceptThread.start();
        }
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Only an attempt already in progress is cancelled. The accept threads keep listening, so
        // the peer can still dial in while this side dials out.
        if (state == STATE_CONNECTING) {
            cancelConnectThread();
        }
        cancelConnectedThread();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        // connect() still holds the lock here, and ConnectThread must take the lock before it
        // reports success or failure, so no result can be delivered before the CONNECTING message
        // is posted.
        setState(STATE_CONNECTING);
    }

    /**
     * Called from a ConnectThread or an AcceptThread once a socket is up. Holding the lock, it
     * tears down every other thread, including the accept threads, so no second peer is taken,
     * then starts the one ConnectedThread.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThreads();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        // The device name is posted before the STATE_CONNECTED change, so the handler already
        // knows the peer when the new state arrives.
        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Unlike start(), this also closes the server sockets, leaving nothing listening.
     */
    public synchronized void stop() {
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThreads();
        setState(STATE_NONE);
    }

    /**
     * Writes unsynchronized, outside the lock, once the connected thread has been picked.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            // In any state but CONNECTED the bytes are dropped without notice. Only picking the
            // thread happens under the lock, so a blocking socket write cannot hold up connect,
            // start or stop.
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    private void connectionFailed() {
        sendToast("无法连接对方设备");
        // Goes back to listening, so the other side can still connect to us.
        start();
    }

    private void connectionLost() {
        // BluetoothBattleActivity resets the round on exactly this text.
        sendToast("对方已退出对战");
        start();
    }

    private void sendToast(String text) {
        // The text goes into the bundle under "toast", the key the handler must read.
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void cancelConnectThread() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnectedThread() {
        ConnectedThread thread = connectedThread;
        if (thread != null) {
            // Cleared first, so the closed thread knows it was stopped on purpose.
            connectedThread = null;
            thread.cancel();
        }
    }

    private void cancelAcceptThreads() {
        if (secureAcceptThread != null) {
            secureAcceptThread.cancel();
            secureAcceptThread = null;
        }
        if (insecureAcceptThread != null) {
            insecureAcceptThread.cancel();
            insecureAcceptThread = null;
        }
    }

    /**
     * Waits for an incoming connection until one is accepted or it is cancelled.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        /**
         * If the server socket cannot be opened it stays null and run() returns at once, so that
         * channel simply does not listen.
         */
        AcceptThread(boolean secure) {
            BluetoothServerSocket tmp = null;
            try {
                if (secure) {
                    tmp = adapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE);
                } else {
                    tmp = adapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = tmp;
        }

        public void run() {
            setName("AcceptThread");
            if (serverSocket == null) {
                return;
            }
            BluetoothSocket socket;
            // The loop ends when the service is connected or when accept() throws, which is how
            // closing the server socket in cancel() stops it.
            while (state != STATE_CONNECTED) {
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket != null) {
                    // The state is checked again under the lock, because connect() or the other
                    // accept thread may have changed it while accept() was blocked.
                    synchronized (BluetoothConnectionService.this) {
                        switch (state) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                // Accepting while CONNECTING is allowed: the incoming socket wins,
                                // and connected() cancels the outgoing attempt.
                                connected(socket, socket.getRemoteDevice());
                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                // Not ready, or already connected: drop the new socket.
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
        }

        void cancel() {
            try {
                if (serverSocket != null) {
                    // Closing the server socket makes a blocked accept() throw, which ends run().
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes one outgoing connection; it succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        /**
         * If socket creation fails, socket stays null; the connect call in run() then throws,
         * which is caught by the same catch as any failure.
         */
        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(UUID_SECURE);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = tmp;
        }

        public void run() {
            setName("ConnectThread");
            // Discovery slows a connection down.
            adapter.cancelDiscovery();
            try {
                // Blocks until the peer accepts or the attempt fails; cancel() closing the socket
                // from another thread also ends it with an exception.
                socket.connect();
            } catch (Exception e) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                synchronized (BluetoothConnectionService.this) {
                    // A cancelled connect was dropped on purpose; only the current one reports failure.
                    if (connectThread != this) {
                        return;
                    }
                }
                connectionFailed();
                return;
            }
            synchronized (BluetoothConnectionService.this) {
                // Cleared before connected(), whose cancelConnectThread would otherwise close the
                // very socket that just succeeded.
                connectThread = null;
            }
            connected(socket, device);
        }

        void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs while connected: reads what the peer sends and writes what this side sends.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inStream;
        private final OutputStream outStream;

        /**
         * If a stream cannot be obtained it stays null, and the first read in run() throws, which
         * goes down the same path as a lost link.
         */
        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inStream = tmpIn;
            outStream = tmpOut;
        }

        public void run() {
            // Reads are not framed: each read returns whatever has arrived, up to 1024 bytes, so
            // one message the peer sends may arrive split over several MESSAGE_READ posts, or
            // several may arrive in one.
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    bytes = inStream.read(buffer);
                    // read returns -1 at end of stream; throwing here sends that case down the
                    // same loss path as an I/O error.
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    // A copy, so the next read can't overwrite what the handler has not shown yet.
                    byte[] read = new byte[bytes];
                    System.arraycopy(buffer, 0, read, 0, bytes);
                    handler.obtainMessage(MESSAGE_READ, bytes, -1, read).sendToTarget();
                } catch (Exception e) {
                    // A cancelled thread was replaced on purpose; only a live one reports the loss.
                    if (connectedThread == this) {
                        connectionLost();
                    }
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                outStream.write(buffer);
                // The handler receives the same array that was written, not a copy, so changing it
                // afterwards changes what the handler sees.
                handler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the socket makes the blocked read throw and run() end; because
         * cancelConnectedThread clears the field first, that exit posts no loss toast.
         */
        void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
