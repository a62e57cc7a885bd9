/*
 * Runs a chat screen where typed text or a tapped quick key is shown as the user's message and
 * answered either by a remote chat bot or by local content. handleMessage is the single router:
 * the send button and the quick-key strip feed it, and it picks a content handler by exact string
 * match or falls back to the bot. Each content handler checks its own lock id and then either
 * answers or shows the reward-video unlock tip with that same id. All messages live in one list
 * shared with ChatAdapter. Both addMessage and the bot callback append to that list and scroll to
 * its end.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ArrayUtils;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.ChatAdapter;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.ChatBotController;
import com.rensavan.schurter.controller.QuotesController;
import com.rensavan.schurter.model.ChatModel;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.widget.ActionDialog;
import com.rensavan.schurter.widget.HorizontalListView;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;
import com.garmetra.basebusiness.util.AppUtils;

import riddle.QuizDatabase;
import riddle.Riddle;
import riddle.RiddleLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends com.rensavan.schurter.BaseActivity {

    private RelativeLayout adLayout;

    /**
     * Labels for the quick-key strip. handleMessage matches these same literals, so renaming one
     * here without changing the router sends that key to the bot instead. updateQuickKeys may
     * replace this array with a seven-entry copy ending in the search key.
     */
    private String[] quickKeys = new String[]{"笑话", "脑筋急转弯", "猜字谜", "名言", "歇后语", "绕口令"};

    private TextView titleView4;
    private ListView chatList;
    private Button backButton4;
    private List<ChatModel> messages;

    private ChatAdapter messageAdapter;

    private EditText inputEdit;
    private Button sendButton;
    private Button actionButton;
    private HorizontalListView keyList;

    /**
     * Riddle whose title handleRiddle posted last; showRiddleAnswer reads its answer on the next
     * request for the riddle key.
     */
    private Riddle riddleAnswer;
    /**
     * Brain-teaser entry picked on a question tap and kept until the following tap posts its
     * answer.
     */
    private Riddle cachedAnswer;

    /**
     * True while no brain-teaser question is waiting for its answer; each allowed tap in
     * handleBrainTeaser flips it.
     */
    private boolean answerHidden = true;
    /**
     * Set once a riddle question is shown. While it is true, sending the riddle key again reveals
     * the answer instead of drawing a new riddle.
     */
    private boolean riddleActive = false;

    private QuizDatabase riddleProvider;

    private String draftText = "";

    /**
     * Shows the long-press hint anchored to the given view. The flag is stored under a fixed key
     * right after showing, so once it is set later calls skip the popup.
     */
    private void showLongPressTip(View view) {
        boolean hasShowTip = AppUtils.getInstance(getApplicationContext()).getBoolean("hasShowChatTip");
        if (!hasShowTip) {
            com.rensavan.schurter.util.AppUtils.showPopup(this, "长按消息可转发哦～～", view, Gravity.BOTTOM, 100);
            AppUtils.getInstance(getApplicationContext()).putBoolean2("hasShowChatTip", true);
        }
    }

    /**
     * Echoes the key, then posts a random asset entry as one reply, with title and answer joined
     * by a dash. A null pick posts nothing beyond the echo. Lock id 105 is used both for the check
     * and for the unlock tip.
     */
    private void handleXiehouyu(String key) {
        addMessage(key, true);
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 105);
        // answer directly when unlocked or ad-free, otherwise offer the reward video
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            Riddle xiehouyu = RiddleLoader.pickRandomRiddleFromAsset(getApplicationContext());
            if (xiehouyu != null) {
                addMessage(xiehouyu.getTitle() + "——" + xiehouyu.getAnswer(), false);
            }
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 105, key);
        }
    }

    /**
     * Must run after bindViews because it writes to the bound views. updateQuickKeys runs before
     * the strip's adapter is built, since it can swap quickKeys for a longer array and the adapter
     * keeps the array it was given.
     */
    private void initChat() {
        titleView4.setText("打字员");
        messages = new ArrayList<ChatModel>();
        messageAdapter = new ChatAdapter(this, messages);
        chatList.setAdapter(messageAdapter);
        addMessage("每天10分钟，改变你一生！今天注意力训练了吗？ 你好，我是打字员～^_^", false);
        updateQuickKeys();
        keyList.setAdapter(new ArrayAdapter<String>(this, R.layout.keys_row_view, R.id.tvTitle, quickKeys));
        riddleProvider = new QuizDatabase(getApplicationContext());
        showLongPressTip(titleView4);
    }

    private void bindViews() {
        titleView4 = (TextView) findViewById(R.id.tvTitle);
        backButton4 = (Button) findViewById(R.id.btnBack);
        actionButton = (Button) findViewById(R.id.btnAction);
        sendButton = (Button) findViewById(R.id.btnSend);
        chatList = (ListView) findViewById(R.id.lvChat);

        inputEdit = (EditText) findViewById(R.id.etSendMsg);
        keyList = (HorizontalListView) findViewById(R.id.hlvKey);

        adLayout = (RelativeLayout) findViewById(R.id.rlAd);
    }

    /**
     * Returns true on the first exact match and false otherwise. An analytics line is logged for
     * every entry compared, so a key equal to the third entry logs three times.
     */
    private boolean isQuickKey(String key) {
        for (String quickKei : quickKeys) {
            com.rensavan.schurter.util.AppUtils.logEvent("chat key" + key);
            if (key.equals(quickKei)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty text is dropped before any request. The reply arrives asynchronously and is parsed
     * into a ChatModel by the controller, then appended and scrolled into view. An error response
     * adds nothing, so the echoed message stays without a reply.
     */
    private void sendToBot(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ChatBotController.getInstance().askRobot(getApplicationContext(), message, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                ChatModel model = ChatBotController.getInstance().parseChatReply((String) response);
                messages.add(model);
                messageAdapter.notifyDataSetChanged();
                chatList.setSelection(messages.size() - 1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void setListeners() {
        backButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "jqr_fs");
                // The field is read before it is cleared; in the opposite order the router would
                // get an empty string, which it ignores.
                handleMessage(inputEdit.getText().toString());
                inputEdit.setText("");
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "jqr_fx");
                ShareHelper.getInstance().shareWeb(ChatActivity.this, "智能机器人", "我是智能机器人,你好友把我介绍给你，我们做个朋友好不好？", "https://m.malink.cn/s/b6F3yq");
            }
        });
        keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getApplicationContext(), "jqr_key" + position);
                // The position indexes quickKeys directly, which relies on the strip's adapter
                // having been built from this same array.
                String chatKey = quickKeys[position];
                handleMessage(chatKey);
            }
        });
        chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed row's model supplies the text for both actions, and the dialog
                // anchors on that row's message view.
                final ChatModel model = messages.get(position);
                View textView = view.findViewById(R.id.tvMsg);
                ActionDialog dialog = new ActionDialog(ChatActivity.this, textView, "复制", "转发", new ActionDialog.ActionListener() {
                    @Override
                    public void onActionSelected(int index) {
                        switch (index) {
                            case ActionDialog.ACTION_1:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clipboard.setText(model.message);
                                com.rensavan.schurter.util.AppUtils.showToastMessage(getApplicationContext(), "复制成功");
                                break;
                            case ActionDialog.ACTION_2:
                                ShareHelper.getInstance().shareTextToPlatforms(ChatActivity.this, model.message);
                                break;
                            default:
                        }
                    }
                });
                dialog.show();
                return false;
            }
        });
    }

    /**
     * Appends a message and scrolls the list to it; empty or null text is skipped. The flag is
     * true for the user's own echoed input and false for replies, and it is stored in the
     * ChatModel.
     */
    private void addMessage(String message, boolean isPublic) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final ChatModel model = new ChatModel(message, isPublic);
        messages.add(model);
        messageAdapter.notifyDataSetChanged();
        chatList.setSelection(messages.size() - 1);
    }

    /**
     * Outside the launch window, appends the search key to quickKeys. On two specific channels it
     * first requires a launch count of at least 5. Example: on such a channel a count of 3 keeps
     * six keys, while a count of 5 gives seven. Inside the window the array is left unchanged.
     */
    private void updateQuickKeys() {
        if (!AppInfoController.getInstance().isInLaunchWindow()) {
            String channel = AppHelper.getUmengChannel(getApplicationContext());
            if (channel.contentEquals("huawei") || channel.contentEquals("xiaomi")) {
                int checkInCount = SettingsManager.getInstance().getLaunchTime(getApplicationContext());
                if (checkInCount < 5) {
                    return;
                }
            }
            if (quickKeys != null) {
                quickKeys = ArrayUtils.add(quickKeys, "搜索");
            }
        }
    }

    /**
     * Posts the pending riddle's answer in parentheses and ends the round, so the next riddle key
     * draws a new riddle. The key argument is not read.
     */
    private void showRiddleAnswer(String key) {
        if (riddleAnswer == null) {
            return;
        }
        addMessage("（谜底：" + riddleAnswer.getAnswer() + "）", false);

        riddleActive = false;
    }

    /**
     * Uses lock id 101. When allowed, the key text itself is sent to the chat bot, so the joke
     * arrives asynchronously.
     */
    private void handleJoke(String key) {
        addMessage(key, true);
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 101);
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            sendToBot(key);
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 101, "笑话");
        }
    }

    /**
     * The riddle-active test comes first, so the riddle key reveals an answer before the ordinary
     * riddle branch can draw a new one. For example, sending the riddle key three times gives a
     * question, then its answer, then a new question. The search branch accepts one extra literal
     * besides the search key.
     */
    private void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (riddleActive && message.equals("猜字谜")) {
            showRiddleAnswer(message);
        } else if (message.equals("笑话")) {
            handleJoke(message);
        } else if (message.equals("脑筋急转弯")) {
            handleBrainTeaser(message);
        } else if (message.equals("猜字谜")) {
            handleRiddle(message);
        } else if (message.equals("名言")) {
            handleQuote(message);
        } else if (message.equals("歇后语")) {
            handleXiehouyu(message);
        } else if (message.equals("绕口令")) {
            handleTongueTwister(message);
        } else if (message.equals("搜索")||message.equals("图片")) {
            handleSearch(message);
        } else {
            addMessage(message, true);
            sendToBot(message);
        }
    }

    /**
     * Alternates on each allowed tap. With answerHidden true it echoes the key, picks an entry and
     * posts its title; the next tap posts the cached answer without an echo. When the lock check
     * fails the state is kept, so the sequence resumes from there. Uses lock id 102.
     */
    private void handleBrainTeaser(String key) {
        if (answerHidden) {
            addMessage(key, true);
        }
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 102);
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            // first tap shows the question, the next tap reveals its answer
            if (answerHidden) {
                cachedAnswer = RiddleLoader.pickRandomRiddle(getApplicationContext());
                addMessage(cachedAnswer.getTitle(), false);
                answerHidden = false;
            } else {
                if (cachedAnswer != null) {
                    addMessage(cachedAnswer.getAnswer(), false);
                }
                answerHidden = true;
            }
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 102, key);
        }
    }

    /**
     * Uses lock id 103 and posts one line from QuotesController.getRandomWord; addMessage skips it
     * if it is empty.
     */
    private void handleQuote(String key) {
        addMessage(key, true);
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 103);
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            String quoteChat = QuotesController.getInstance().getRandomWord();
            addMessage(quoteChat, false);
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 103, key);
        }
    }

    /**
     * Uses lock id 106 and follows the same shape as handleQuote, but draws from getRandomPhrase.
     */
    private void handleTongueTwister(String key) {
        addMessage(key, true);
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 106);
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            String tongueTwisterChat = QuotesController.getInstance().getRandomPhrase();
            addMessage(tongueTwisterChat, false);
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 106, key);
        }
    }

    /**
     * Uses lock id 104 and draws from the QuizDatabase created in initChat. riddleActive is set
     * only after the title is posted, which lets the next riddle key reveal this answer.
     */
    private void handleRiddle(String key) {
        addMessage(key, true);
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 104);
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            riddleAnswer = riddleProvider.randomEntry();
            addMessage(riddleAnswer.getTitle(), false);
            riddleActive = true;
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 104, key);
        }
    }

    /**
     * Uses lock id 107. When allowed, it posts a fixed search-link reply.
     */
    private void handleSearch(String key) {
        addMessage(key, true);
        boolean hasUnlocked = AppLockManager.getInstance().isLockedById(getApplicationContext(), 107);
        if (hasUnlocked || AdPolicy.shouldShowAd(getApplicationContext())) {
            addMessage("搜索功能：https://cn.bing.com/?__type=2", false);
        } else {
            RewardVideoController.getInstance().showUnlockTip(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 107, key);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so that share flows started here receive their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_chat);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();

        // Views are bound before initChat fills them, and listeners are attached last, after the
        // list and adapter exist.
        bindViews();
        initChat();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RewardVideoController.getInstance().doNothing();
    }
}
