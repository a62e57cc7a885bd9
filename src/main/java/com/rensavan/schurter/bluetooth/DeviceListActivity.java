/*
 * Lets the user pick the opponent's device. In onCreate it fills one list with bonded devices and
 * registers a receiver that fills a second list while a scan, started by the button, runs. Tapping
 * any row cancels the scan, takes the address from the end of the row's text and finishes with it
 * as the result. The placeholder rows shown when a list is empty are shorter than an address, so
 * tapping them does nothing.
 */
package com.rensavan.schurter.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;

import java.util.Set;

/**
 * Lists the paired devices and, after a scan, the ones found nearby. Picking one returns its
 * address in EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> newDevicesAdapter;
    private Button scanButton;
    private TextView newDevicesTitle;
    private TextView titleView;

    /**
     * Shared by both lists, so a paired row and a newly found row are handled the same way.
     */
    private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any scan still running is stopped before returning, so it is not left going while
            // the caller connects.
            bluetoothAdapter.cancelDiscovery();
            // Each row is "name\naddress"; the address is the last 17 characters.
            String info = ((TextView) view).getText().toString();
            if (info.length() < 17) {
                return;
            }
            // A Bluetooth address is six two-digit hex pairs joined by colons, e.g.
            // "00:11:22:AA:BB:CC", exactly 17 characters. So the suffix is the address however
            // long the name is, even when a null name was printed as "null".
            String address = info.substring(info.length() - 17);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are already in the first list.
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // When the scan ends, the title and button are restored, and an empty result gets
                // a placeholder row that the click listener ignores because it is shorter than an
                // address.
                titleView.setText("选择对手设备");
                scanButton.setEnabled(true);
                if (newDevicesAdapter.getCount() == 0) {
                    newDevicesAdapter.add("没有找到设备");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.device_list);
        // Backing out leaves the result cancelled.
        setResult(RESULT_CANCELED);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("选择对手设备");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });
        newDevicesTitle = (TextView) findViewById(R.id.title_new_devices);

        // Both lists use the same row layout, which the click listener casts directly to TextView.
        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered in onCreate and unregistered in onDestroy, so results that arrive while the
        // activity is paused still update the list.
        registerReceiver(receiver, filter);

        // Without an adapter there is no bonded set, and the paired list shows only the
        // placeholder.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            pairedDevicesAdapter.add("没有已配对的设备");
        }
    }

    private void doDiscovery() {
        if (bluetoothAdapter == null) {
            return;
        }
        titleView.setText("正在搜索设备...");
        scanButton.setEnabled(false);
        newDevicesTitle.setVisibility(View.VISIBLE);
        // Old results are cleared, including the placeholder from an earlier empty scan, before a
        // new discovery begins.
        newDevicesAdapter.clear();
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs for the whole system, so it is stopped here rather than left running
        // after this screen is gone.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
