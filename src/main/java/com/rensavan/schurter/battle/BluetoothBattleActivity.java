/*
 * Runs a two-player Bluetooth race in which each phone shows a grid of 25 numbers, players tap
 * them in order from 1 to 25, and the faster time wins. Start-button taps drive declareChallenge
 * through battleState 0, 1 and 2, and each step sends a small JSON message through sendMessage.
 * messageHandler receives the peer's JSON on the main thread, and handleRemoteMessage mirrors
 * those steps. startBattle shows the grid and starts the 100 ms timerRunnable, and clickAction
 * checks each tap against clickCount; after 25 it stops the timer and sends the time with state 3.
 * The connection service is created in onStart or after the enable request, listens from onResume
 * and is stopped in onDestroy.
 */
package com.rensavan.schurter.battle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.GridNumberAdapter;
import com.rensavan.schurter.bluetooth.BluetoothConnectionService;
import com.rensavan.schurter.bluetooth.DeviceListActivity;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.util.SettingsManager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class BluetoothBattleActivity extends BaseActivity {
    // Debugging
    private static final String TAG = "BluetoothBattleActivity";

    /**
     * Static handle to the most recently created screen; onCreate sets it and onDestroy clears it
     * only if it still points to that same instance.
     */
    private static BluetoothBattleActivity instance;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: 1 and 2 connect to
     * the picked device with a secure or insecure socket, and 3 is the enable-Bluetooth prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    private GridView gridView;
    private Button start;

    private TextView schurterPrompt;
    private TextView schurterTime;
    private TextView bluetoothStatus;

    private RelativeLayout container;
    private GridNumberAdapter adapter;
    // Member fields
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothConnectionService bluetoothService = null;

    private String connectedDeviceName = null;
    private StringBuffer messageBuffer;
    /**
     * Maps each grid position to the number shown there; startBattle replaces it and gives the
     * same array to the adapter, so clickAction's position lookup matches the cell tapped.
     */
    private int[] numbers = new int[25];
    private Handler timerHandler = new Handler();
    DecimalFormat timeFormat;
    Vibrator vibrator;
    private Random random = new Random();

    private AppHelper prefs;
    Animation shakeAnimation;

    private long startTime = 0L;
    /**
     * myTime is this player's finishing time, kept after a round so a later state-3 message from
     * the peer can be compared with it. elapsedSeconds is the live time shown by the timer.
     */
    private float myTime = 0.0F;
    /**
     * Highest number tapped in order so far in the current round; 0 means the next correct tap is
     * 1.
     */
    private int clickCount = 0;
    private float lastChallenge = 0.0F;
    private float record = 0.0F;
    private float elapsedSeconds = 0.0F;

    private boolean vibrateEnabled = true;

    /**
     * 0:初始，1:宣战，2:对战
     */
    private int battleState = 0;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The time is rounded to two decimals and parsed back to a float. Locale.US keeps the
            // decimal separator a dot, so Float.valueOf can parse it; for example 12340 ms gives
            // "12.34" and then 12.34.
            elapsedSeconds =
                    Float.valueOf(timeFormat.format((System.currentTimeMillis() - startTime) / 1000.0F));

            schurterTime.setText(elapsedSeconds + " s");
            // Reposts itself, so the display refreshes every 100 ms until stopTimer removes the
            // callback.
            timerHandler.postDelayed(this, 100);
        }
    };
    private TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Sends the field's raw text only on the key-up of an IME_NULL action.
                    // Returning true consumes every editor action, including the ones that are
                    // ignored.
                    if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        String text = textView.getText().toString();
                        sendMessage(text);
                    }
                    return true;
                }
            };
    private void connectDevice(Intent data, boolean secure) {
        // The address comes from the result extras of DeviceListActivity; the service then opens
        // the connection and reports progress through messageHandler.
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        bluetoothService.connect(device, secure);
    }

    private void ensureDiscoverable() {
        // A discoverability request for 300 seconds is made only when the adapter is not already
        // connectable and discoverable.
        if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    public static BluetoothBattleActivity getInstance() {
        return instance;
    }

    private void checkBluetoothAvailable() {

        // With no adapter the screen finishes, and onStart's null check then keeps it from
        // touching Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void createBluetoothService() {
        // The service posts connection state, reads, writes and toasts to messageHandler. The
        // buffer is recreated each time the service is created.
        bluetoothService = new BluetoothConnectionService(this, messageHandler);
        messageBuffer = new StringBuffer("");
    }

    /**
     * Advances the local side of the handshake. From state 0 it sends a challenge and disables the
     * button until the peer answers. From state 1 (the peer challenged first) it accepts, sends
     * state 2 and starts the grid 500 ms later. From state 2 (this player just finished) it
     * returns to 0 and sends state 3 with the time. The button passes 0 as record; only
     * clickAction passes a real time.
     */
    private void declareChallenge(float record) {
        try {
            // Every branch needs a live connection; otherwise a toast is shown and battleState is
            // left unchanged.
            if (bluetoothService != null && bluetoothService.getState() == BluetoothConnectionService.STATE_CONNECTED) {
                switch (battleState) {
                    case 0:
                        // 通知对方已开始宣战
                        battleState = 1;
                        start.setText("宣战中...");
                        start.setEnabled(false);
                        sendMessage(buildStateMessage(battleState, "0"));
                        break;
                    case 1:
                        battleState = 2;
                        sendMessage(buildStateMessage(battleState, "0"));
                        start.setVisibility(View.INVISIBLE);
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startBattle();
                            }
                        }, 500);

                        break;
                    case 2:
                        battleState = 0;
                        start.setVisibility(View.VISIBLE);
                        start.setEnabled(true);
                        start.setText("我：" + (record) + "\n\n你赢了，再宣战");
                        // The peer receives state 3 with the time as a two-decimal string, for
                        // example "12.34", which it either shows directly or parses for
                        // comparison.
                        sendMessage(buildStateMessage(3, timeFormat.format(record)));
                        break;
                }
            } else {
                Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces text such as {"battleState":1,"time":"0"}. If building the JSON fails the result is
     * empty, and sendMessage then writes nothing.
     */
    private String buildStateMessage(int state, String time) {
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("battleState", state);
            jsonObject.put("time", time);
            message = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private void sendMessage(String message) {
        // Checked before anything is written, so callers may send in any state and only get a
        // toast when disconnected.
        if (bluetoothService.getState() != BluetoothConnectionService.STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.length() > 0) {
            // Encoded with the platform default charset; the receiving side decodes with new
            // String and the same default.
            byte[] send = message.getBytes();
            bluetoothService.write(send);
        }
    }

    private void findViews() {
        // Views must be looked up before loadSettings, because loadSettings and resetBattleUi use
        // container, start and gridView.
        container = ((RelativeLayout) findViewById(R.id.flContainer));
        gridView = ((GridView) findViewById(R.id.gridView1));
        gridView.setSelector(R.color.transparent_background); //不显示点击背景
        start = ((Button) findViewById(R.id.start));
        schurterPrompt = ((TextView) findViewById(R.id.tv_schurter_prompt));
        schurterTime = ((TextView) findViewById(R.id.tv_schurter_time));
        bluetoothStatus = ((TextView) findViewById(R.id.tv_bluetooth));
        setClickListeners();
    }

    @Override
    public void onActivityResult(int requsetCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the device picker connects. A refused enable request closes the
        // screen, because no service can be created without Bluetooth.
        if (requsetCode == REQUEST_CONNECT_DEVICE_SECURE) {
            if (resultCode == RESULT_OK) {
                connectDevice(data, true);
            }
        } else if (requsetCode == REQUEST_CONNECT_DEVICE_INSECURE) {
            if (resultCode == RESULT_OK) {
                connectDevice(data, false);
            }
        } else if (requsetCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                createBluetoothService();
            } else {
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation follows the saved setting and is requested before the layout is inflated.
        boolean isLandscape = SettingsManager.getInstance().isLandScape(this.getApplicationContext());
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.battle_schurter);
        ImmersionBar
                .with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // This keeps the most recently created activity. onDestroy clears it.
        instance = this;

        SoundManager.getInstance(this.getApplicationContext()).reloadSoundType();

        // Order matters: views first, then settings, which reset the UI, and then the adapter
        // check, which may finish the screen. onStart runs afterwards and depends on
        // bluetoothAdapter being set here.
        findViews();

        loadSettings();

        checkBluetoothAvailable();
    }

    private void loadSettings() {
        int themeIndex = SettingsManager.getInstance().getColorType(this.getApplicationContext());
        // A saved theme index outside the array is ignored and the layout's own background stays.
        if (themeIndex < ThemeConfig.themeResIds.length) {
            this.container.setBackgroundResource(ThemeConfig.themeResIds[themeIndex]);
        }
        boolean dark = SettingsManager.getInstance().isDarkText(this.getApplicationContext());
        if (dark) {
            schurterTime.setTextColor(getResources().getColor(R.color.s_dark_gray));
            schurterPrompt.setTextColor(getResources().getColor(R.color.s_dark_gray));
        }
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //振动等设置
        prefs = new AppHelper(this);
        vibrateEnabled = prefs.getBoolean2("isVibrate", true);
        timeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        // The defaults apply when nothing is saved: 25 for the last challenge used in the share
        // text and 100 for the record. A stored record of 0 is also treated as 100.
        lastChallenge = prefs.getFloat("lastChallengeNum", 25.0F);
        record = prefs.getFloat("record", 100.0F);

        if (record == 0) {
            record = 100;
        }
        resetBattleUi();
    }

    /**
     * Returns the screen to the pre-round look: a new sound sequence, the challenge button visible
     * and the grid hidden and disabled. It does not change battleState or the button's enabled
     * flag; callers set those.
     */
    private void resetBattleUi() {
        SoundManager.getInstance(this.getApplicationContext()).pickSequence();
        start.setVisibility(View.VISIBLE);
        start.setText("对Ta宣战");
        gridView.setEnabled(false);
        gridView.setVisibility(View.INVISIBLE);
        clickCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's static reference from being cleared when an older
        // screen is destroyed.
        if (instance == this) {
            instance = null;
        }
        if (bluetoothService != null) {
            bluetoothService.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * This handler is created with the activity, so its messages run on the main thread and may
     * touch views.
     */
    private final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothConnectionService.MESSAGE_STATE_CHANGE:

                    // arg1 carries the new connection state. The connected title uses
                    // connectedDeviceName, which is only set when MESSAGE_DEVICE_NAME arrives.
                    switch (msg.arg1) {
                        case BluetoothConnectionService.STATE_CONNECTED:
                            setStatusText(getString(R.string.title_connected_to, connectedDeviceName));

                            break;
                        case BluetoothConnectionService.STATE_CONNECTING:
                            setStatusRes(R.string.title_connecting);
                            break;
                        case BluetoothConnectionService.STATE_LISTEN:
                            setStatusRes(R.string.title_not_connected);
                            AppHelper.debugLog("bluetooth:STATE_LISTEN");
                            break;
                        case BluetoothConnectionService.STATE_NONE:
                            setStatusRes(R.string.title_not_connected);
                            AppHelper.debugLog("bluetooth:STATE_NONE");
                            break;
                    }
                    break;
                case BluetoothConnectionService.MESSAGE_WRITE:
                    byte[] writeBuffer = (byte[]) msg.obj;
                    new String(writeBuffer);
                    break;
                case BluetoothConnectionService.MESSAGE_READ:
                    byte[] readBuffer = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the read buffer hold data, so the string is cut
                    // to that length before it is parsed as JSON.
                    String msg2 = new String(readBuffer, 0, msg.arg1);

                    handleRemoteMessage(msg2, BluetoothConnectionService.MESSAGE_READ);
                    break;
                case BluetoothConnectionService.MESSAGE_DEVICE_NAME:

                    connectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(BluetoothBattleActivity.this, "连接 " + connectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothConnectionService.MESSAGE_TOAST:

                    Toast.makeText(BluetoothBattleActivity.this, msg.getData().getString("toast"), Toast.LENGTH_SHORT)
                            .show();
                    // A toast with this exact text is the peer-left signal. It abandons any
                    // running round and resets both the UI and battleState to 0.
                    if (msg.getData().getString("toast").equals("对方已退出对战")) {
                        stopTimer();
                        resetBattleUi();
                        start.setVisibility(View.VISIBLE);
                        start.setEnabled(true);
                        battleState = 0;
                        start.setText("对Ta宣战");
                    }
                    break;
            }
        }
    };

    /**
     * Applies the peer's handshake step. State 1 means the peer challenged, and the button becomes
     * an enabled accept button. State 2 means the peer accepted, and the grid starts at once.
     * State 3 is the peer's finishing time. A message that is not valid JSON, or has no
     * battleState, is caught and ignored.
     */
    private void handleRemoteMessage(String message, int otherType) {
        AppHelper.debugLog("bluetooth msg:" + message);

        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject json = new JSONObject(message);
                int resultBattleState = json.getInt("battleState");

                if (otherType == BluetoothConnectionService.MESSAGE_READ) {
                    if (resultBattleState == 1) {//远程宣战
                        battleState = 1;
                        start.setText("对方已宣战\n请应战");
                        start.setEnabled(true);
                    } else if (resultBattleState == 2) {//应战
                        battleState = 2;
                        start.setVisibility(View.INVISIBLE);
                        startBattle();
                    } else if (resultBattleState == 3) {//终判
                        // If this side is still playing (state 2), the peer finished first, so the
                        // round stops and the peer's time is shown as a loss. Otherwise this side
                        // already finished and sent its own state 3, and the two times are
                        // compared.
                        if (battleState == 2) {//如果是已应战才结束，做结束提示
                            stopTimer();
                            resetBattleUi();
                            start.setVisibility(View.VISIBLE);
                            start.setEnabled(true);
                            battleState = 0;
                            start.setText("Ta:" + json.getString("time") + "\n\n你输了，再宣战");
                        } else {

                            float otherTime = (float) json.getDouble("time");
                            // A larger time loses: with myTime 14.2 and a peer time of 12.8 the
                            // loss text is shown. Equal times count as a win.
                            if (myTime > otherTime) {
                                start.setText("Ta：" + json.getString("time") + "\n我：" + myTime + "\n\n你输了，再宣战");
                            } else {
                                start.setText("Ta：" + json.getString("time") + "\n我：" + myTime + "\n\n你赢了，再宣战");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setClickListeners() {

        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "dz_xz");
                // The button always passes 0; the record argument only matters in the state-2
                // branch, which is reached through clickAction.
                BluetoothBattleActivity.this.declareChallenge(0.0f);
            }
        });

        bluetoothStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "dz_ljsb");
                Intent intent = new Intent(BluetoothBattleActivity.this, DeviceListActivity.class);
                // The device list result comes back as REQUEST_CONNECT_DEVICE_SECURE, so
                // connections started here use a secure socket.
                startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
            }
        });
    }

    private void setStatusRes(int resId) {
        if (bluetoothStatus != null) {
            bluetoothStatus.setText(resId);
        }
    }

    private void setStatusText(CharSequence message) {
        if (bluetoothStatus != null) {
            bluetoothStatus.setText(message);
        }
    }

    /**
     * Resets the round before showing a dialog that cannot be dismissed by touching outside it.
     * The positive button just closes it, the negative button leaves the screen, and the neutral
     * button shares a text with lastChallenge and the download link.
     */
    private void showChallengeDialog(final String todayChallenge, String content, String positiveButtonText) {

        resetBattleUi();
        Dialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle(todayChallenge)
                        .setMessage(content)
                        .setPositiveButton(
                                positiveButtonText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialogInterface, int which) {
                                    }
                                })
                        .setNegativeButton(
                                "不玩了",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialogInterface, int which) {
                                        finish();
                                    }
                                })
                        .setNeutralButton(
                                "炫一下",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialogInterface, int which) {

                                        MobclickAgent.onEvent(BluetoothBattleActivity.this, "xuan_yi_xia");
                                        String content =
                                                "亲，我在注意力训练中已经挑战到"
                                                        + lastChallenge
                                                        + "秒了，你敢来挑战吗？"
                                                        + AppHelper.getDownloadUrl(BluetoothBattleActivity.this.getApplicationContext());
                                        AppHelper.shareText(BluetoothBattleActivity.this, content);
                                    }
                                })
                        .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Walks from the last index down, swapping each position with a random index from 0 to i, so
     * each position is swapped at most once per pass.
     */
    private void shuffleNumbers() {
        for (int i = numbers.length - 1; i >= 0; i--) {
            swapNumbers(random.nextInt(i + 1), i);
        }
    }

    private void swapNumbers(int num1, int num2) {
        int tmp = numbers[num1];
        numbers[num1] = numbers[num2];
        numbers[num2] = tmp;
    }

    /**
     * startTime is taken after the grid is built, so the setup time is not counted. The first
     * display update comes 100 ms later.
     */
    private void startBattle() {

        elapsedSeconds = 0.0F;
        start.setVisibility(View.GONE);
        gridView.setEnabled(true);
        gridView.setVisibility(View.VISIBLE);
        // A new arrangement is drawn for each round, and a new adapter is built from it.
        numbers = TrainController.getInstance().randomUnique(1, 25, 25);
        adapter = new GridNumberAdapter(this, numbers);
        gridView.setAdapter(adapter);
        startTime = System.currentTimeMillis();
        startTimer();
    }

    private void startTimer() {
        timerHandler.postDelayed(timerRunnable, 100);
    }

    private void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * clickNum is the tapped grid position. A tap is correct when its number is one more than
     * clickCount; for example, with clickCount 4 only the cell holding 5 advances it.
     */
    public void clickAction(int clickNum) {
        int num = numbers[clickNum];
        if (num == this.clickCount + 1) {

            SoundManager.getInstance(this.getApplicationContext()).playNextCharacter();
            if (vibrateEnabled) {
                vibrator.vibrate(30L);
            }
            // 点对了，记下进度；点完 25 个即结束本局
            clickCount = num;
            // The 25th correct tap ends the round. The timer stops, and myTime takes the last
            // displayed value, which can lag the real time by up to 100 ms. declareChallenge then
            // sends the time with state 3, because battleState is 2 while playing.
            if (num == 25) {
                stopTimer();
                resetBattleUi();
                myTime = elapsedSeconds;
                declareChallenge(myTime);
                MobclickAgent.onEvent(getApplicationContext(), "lydzsl");
            }

            if (!schurterPrompt.getText().equals("")) {
                schurterPrompt.setText("");
            }
        } else if (clickCount != 25) {
            schurterPrompt.setText(clickCount + 1 + "");
            schurterPrompt.startAnimation(shakeAnimation);
            if (vibrateEnabled) {
                vibrator.vibrate(60L);
            }
            SoundManager.getInstance(this.getApplicationContext()).playTouch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bluetoothService != null) {
            // The service is started only from STATE_NONE, so a connection or listen already in
            // progress is not restarted on each resume.
            if (bluetoothService.getState() == BluetoothConnectionService.STATE_NONE) {
                bluetoothService.start();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If Bluetooth is off, the service is created in onActivityResult after the user enables
        // it. Otherwise it is created once and reused across restarts. Without an adapter the
        // screen is already finishing (checkBluetoothAvailable).
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            if (bluetoothService == null) {
                createBluetoothService();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons a running round. The timer stops, the grid hides, and
        // battleState returns to 0.
        stopTimer();
        resetBattleUi();
        battleState = 0;
        // No message is sent to the peer here, so the peer's state is left as it was.
        start.setEnabled(true);
    }
}
