/*
 * Runs a one-to-one or group chat screen that shows the conversation and composes outgoing text,
 * emoji, voice and photo messages. onCreate builds the emoji keys and the "more" function list
 * first, then the views, then the two ViewPagers, because each pager needs both its views and its
 * data. The input bar switches between four mutually exclusive panels (keyboard text, voice
 * recording, emoji grid, more functions), and three boolean flags track which one is open.
 * Recordings and photos are uploaded over HTTP first, and the returned url is then passed to the
 * inherited sendMessage with a type code (1 for a picture, 2 for voice, 3 for a picture with
 * location data). New, reloaded and resent messages are pushed into the shared MessageListAdapter.
 */
package com.fendavo.sharecom.im.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.base.AChatActivity;
import com.fendavo.sharecom.im.chat.adapter.ChatMoreFunctionAdapter;
import com.fendavo.sharecom.im.chat.adapter.FaceAdapter;
import com.fendavo.sharecom.im.chat.adapter.FacePageAdeapter;
import com.fendavo.sharecom.im.chat.adapter.MessageListAdapter;
import com.fendavo.sharecom.im.groupchat.ui.GroupsInfoActivity;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.manager.SocketConnectionManager;
import com.fendavo.sharecom.im.model.ChatMoreFunctionItem;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.im.model.SendMessageItem;
import com.fendavo.sharecom.model.BaseItem;
import com.fendavo.sharecom.model.BasePersonInfoItem;
import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.util.FaceData;
import com.fendavo.sharecom.util.FileUtil;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.ImageUtil;
import com.fendavo.sharecom.util.JsonUtils;
import com.fendavo.sharecom.util.SharedMothed;
import com.fendavo.sharecom.util.StringUtil;
import com.fendavo.sharecom.util.VoiceRecorderPlayer;
import com.fendavo.sharecom.view.custom.NewRecordButton;
import com.fendavo.sharecom.view.custom.PullDownLoadListView;
import com.fendavo.sharecom.view.custom.face.CirclePageIndicator;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AChatActivity {

    // 发送拍照消息
    private static final int FUNCTION_PHOTOGRAPH = 1;

    // 发送图片消息
    private static final int FUNCTION_ALBUM = 0;
    // 发送位置消息
    public static final int FUNCTION_LOCATION = 2;
    /**
     * Number of function cells per ViewPager page. Pages are 4-column grids, so this is two rows.
     * A cell's global index is page * FUNCTION_NUM + position.
     */
    public static final int FUNCTION_NUM = 8;

    /**
     * Built in initView with the current title text, so initTitle must run before this adapter is
     * created.
     */
    private MessageListAdapter adapter = null;//聊天内容适配器
    /** 更多选项，目前包含照片、相机 */
    private List<BaseItem> functionList;
    private EditText messageEdit = null;
    private Button messageSendBtn = null;
    private ImageView recordSwitchImg;//切换语音聊天的按钮，切换为语音输入模式
    private ImageView faceSwitchImg;//切换表情的按钮
    /**
     * True while the emoji panel is visible. It is set and cleared together with faceLayout's
     * visibility in every handler, and onKeyDown reads it to decide whether Back only closes the
     * panel.
     */
    private boolean mIsFaceShow = false;
    /**
     * Mirrors whether messageEdit holds any text. afterTextChanged keeps it current, and the
     * keyboard-switch case reads it to choose between showing the send button or the "more"
     * button.
     */
    private boolean mIsInput = false;
    /**
     * True while the more-functions panel is open. moreFunctionImg toggles it, and Back, the
     * record switch, the keyboard switch and touching the edit box all reset it to false.
     */
    private boolean mIsAddMore = false;
    private ImageView keyboardSwitchImg;//切换为键盘输入的按钮
    private ImageView moreFunctionImg;//更多功能的按钮
    private LinearLayout moreFunctionLayout;//更多功能模块的布局
    private LinearLayout messageLayout;//文字输入的布局
    private LinearLayout recordLayout;//录音的布局，里面包含录音需要的ui
    private LinearLayout faceLayout;//表情布局，里面包含表情选择的布局

    private ViewPager functionViewPager;//更多功能的滚动layout，每页一个gridview，最多8个功能选项
    /**
     * Static reference set in onCreate. The function-item handler passes it to ImageUtil as the
     * activity that receives the photo or album result.
     */
    public static ChatActivity chatActivity;

    private PullDownLoadListView chatListView;
    private ViewPager faceViewPager;
    private List<String> mFaceMapKeys;
    private Context mContext;
    private InputMethodManager mInputMethodManager = null;
    /**
     * Index of the visible emoji page, kept current by the indicator's page listener. The emoji
     * click handler uses it to turn a grid position into an index in the face map.
     */
    private int mCurrentFacePage = 0;
    /**
     * Index of the visible function page, used in the same way to map a grid position to a
     * function id.
     */
    private int mCurrentFunctionPage = 0;
    private CirclePageIndicator functionIndicator;
    private CirclePageIndicator faceIndicator;
    private NewRecordButton recordBtn;
    //录音的根路径
    public static String RECORD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/Hhxh/record/";

    /**
     * Parallel arrays: entry i of charFounctionId, charFounctionPhotoResurce and chatFounctionName
     * describe the same function. The build loop is bounded by the icon array's length, so all
     * three arrays must have the same length.
     */
    private int[] charFounctionId;
    private String friendPmId;
    private String currentFriendName;
    private BasePersonInfoItem friendItem;
    /**
     * Static copy of the chat partner's id, assigned from sendId in onCreate. getFriendInfo sends
     * it as the uid parameter.
     */
    public static String currentFriendJid;
    /**
     * Duration of the recording that finished last. It is stored before the upload starts and read
     * again when the upload response arrives, so it always holds the latest recording's length.
     */
    private int recordTime = 0;
    int[] charFounctionPhotoResurce;
    int[] chatFounctionName;
    /**
     * Used both as the request code for GroupsInfoActivity and as the result code that makes this
     * chat finish when that screen returns.
     */
    public static final int GROUP_INFO = 10;

    // 更多功能中的功能项点击：相册或拍照
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Extras are filled in here; the friend id and name are added only after getFriendInfo
            // has set friendPmId.
            Intent functionIntent = new Intent();
            functionIntent.putExtra("isChat", true);
            functionIntent.putExtra("returnName", titleText.getText().toString());
            if (friendPmId != null) {
                functionIntent.putExtra("friendPmId", friendPmId);
                functionIntent.putExtra("friendName", currentFriendName);
            }
            // The switch key is the function's global index. With two functions there is one page,
            // so page 0, position 1 gives 0 * 8 + 1 = 1, which is FUNCTION_PHOTOGRAPH. Results
            // come back in onActivityResult under the same request code.
            switch (mCurrentFunctionPage * FUNCTION_NUM + position) {
                case FUNCTION_ALBUM:
                    ImageUtil.choosePhoto(chatActivity, FUNCTION_ALBUM);
                    break;
                case FUNCTION_PHOTOGRAPH:
                    // The file name photo.png must match the fixed path that the
                    // FUNCTION_PHOTOGRAPH branch of onActivityResult reads after the camera
                    // returns.
                    ImageUtil.takePhoto(chatActivity, ImageUtil.DIR_PATH, "photo.png", FUNCTION_PHOTOGRAPH);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The call order matters. initData fills mFaceMapKeys, which the emoji handler reads.
     * initFunctionData fills the arrays that initFunctionViewPager uses to count pages. initView
     * looks up the ViewPagers and indicators that the two pager setups then configure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        chatActivity = this;
        mContext = this;
        // sendId comes from AChatActivity, so super.onCreate must already have run for this copy
        // to be meaningful.
        currentFriendJid = sendId;
        initData();
        initFunctionData();
        initView();
        initFacePage();
        initFunctionViewPager();
        // 机器人发送欢迎消息
        serviceWelcomme();
    }

    /**
     * Looks up the input-bar views and wires every button to the shared clickListener. It also
     * hooks up the recorder callbacks, pull-to-load of older messages, and the text watcher that
     * swaps the send button and the "more" button.
     */
    private void initView() {

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // An empty or null sendName falls back to an empty title instead of passing null to
        // initTitle.
        if (!TextUtils.isEmpty(sendName)) {
            initTitle(sendName);
        } else {
            initTitle("");
        }
        chatListView = (PullDownLoadListView) findViewById(R.id.chatListView);

        adapter = new MessageListAdapter(mContext, titleText.getText().toString().trim());
        // Resend requests from a row are handed to the inherited resendMessage; the updated row
        // comes back through refreshMessageAfterResend.
        adapter.setmResendMsgIfc(new MessageListAdapter.ResendMsgIfc() {
            @Override
            public void resendMsg(RecMessageItem message, int position) {
                resendMessage(message, position);
            }
        });
        adapter.setmSaveImageIfc(new MessageListAdapter.SaveImageIfc() {

            @Override
            public void saveImageResult(boolean isSuccess) {
                // The adapter only reports success or failure of saving an image; the user-facing
                // text is chosen here.
                String msg = "";
                if (isSuccess) {
                    msg = getResources().getString(R.string.save_success);
                } else {
                    msg = getResources().getString(R.string.save_fail);
                }
                showToast(mContext, msg);
            }
        });
        chatListView.setAdapter(adapter);

        messageEdit = (EditText) findViewById(R.id.messageEdit);
        messageSendBtn = (Button) findViewById(R.id.messageSendBtn);
        messageSendBtn.setOnClickListener(clickListener);

        faceLayout = (LinearLayout) findViewById(R.id.faceLayout);

        faceViewPager = (ViewPager) findViewById(R.id.faceViewPager);
        faceIndicator = (CirclePageIndicator) findViewById(R.id.faceIndicator);//表情ViewPager下的指示点

        recordSwitchImg = (ImageView) findViewById(R.id.recordSwitchImg);//切换为录音的按钮
        faceSwitchImg = (ImageView) findViewById(R.id.faceSwitchImg);//点击打开表情的按钮
        keyboardSwitchImg = (ImageView) findViewById(R.id.keyboardSwitchImg);//点击切换为键盘
        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);

        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        moreFunctionImg = (ImageView) findViewById(R.id.moreFunctionImg);
        moreFunctionLayout = (LinearLayout) findViewById(R.id.moreFunctionLayout);
        functionViewPager = (ViewPager) findViewById(R.id.functionViewPager);
        functionIndicator = (CirclePageIndicator) findViewById(R.id.functionIndicator);

        moreFunctionImg.setOnClickListener(clickListener);
        recordSwitchImg.setOnClickListener(clickListener);
        faceSwitchImg.setOnClickListener(clickListener);
        keyboardSwitchImg.setOnClickListener(clickListener);
        moreFunctionLayout.setOnClickListener(clickListener);

        recordBtn = (NewRecordButton) findViewById(R.id.recordBtn);
        // Recording finishes in two steps. onStartConvert shows a progress dialog, and
        // onFinishedRecord closes it before checking the result, so the dialog is dismissed even
        // when nothing is uploaded.
        recordBtn.setOnFinishedRecordListener(new NewRecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                HhxhLog.i("RECORD!!!finished!!!!!!!!!! save to " + audioPath);
                ChatActivity.this.stopProgressDialog(mContext);
                // An upload is started only for a non-null path, a positive duration and a file
                // that exists. Exceptions are logged and swallowed, so a failed recording produces
                // no message and no toast.
                if (audioPath != null && time > 0) {
                    try {
                        recordTime = time;
                        File recordFile = new File(audioPath);
                        if (recordFile.exists()) {
                            uploadFile(recordFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartConvert() {
                ChatActivity.this.startProgressDialog(mContext, getResources().getString(R.string.converting));

            }
        });

        chatListView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {
            @Override
            public void onRefresh() {
                // page is advanced before loading and is not rolled back when the load returns
                // nothing, so each pull asks for the next page.
                page++;
                // addNewMessage is called again for each check, for the append and inside the
                // posted runnable, so it runs several times per pull.
                if (addNewMessage(page) != null && addNewMessage(page).size() > 0) {
                    adapter.appendAll(addNewMessage(page));
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so that the list has laid out the new rows before the
                            // selection moves. The index is the loaded batch size plus one, for
                            // example row 21 after a batch of 20.
                            chatListView.setSelection(addNewMessage(page).size() + 1);
                        }
                    });
                }
                // Called on every path, including an empty page, so the pull-down header is always
                // reset.
                chatListView.onRefreshComplete();
            }
        });

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character, even whitespace, shows the send button. Whitespace-only text is
                // rejected later by the send handler after trimming.
                if (editable.length() > 0) {
                    mIsInput = true;
                    messageSendBtn.setVisibility(View.VISIBLE);
                    moreFunctionImg.setVisibility(View.GONE);
                } else {
                    mIsInput = false;
                    messageSendBtn.setVisibility(View.GONE);
                    moreFunctionImg.setVisibility(View.VISIBLE);
                }
            }
        });
        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // On release, the emoji and more panels are closed so the soft keyboard can take
                // their place. Returning false lets the EditText still handle the touch for focus
                // and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsAddMore = false;
                    moreFunctionLayout.setVisibility(View.GONE);

                    faceLayout.setVisibility(View.GONE);
                    mIsFaceShow = false;
                }
                return false;
            }
        });
    }

    /**
     * msgScene == 1 marks a group chat. The right title icon then shows group members, and
     * clickListener opens GroupsInfoActivity only in that case; otherwise the icon is shown but
     * its click does nothing.
     */
    @Override
    protected void initTitle(String str) {
        super.initTitle(str);
        if (msgScene == 1) {
            titleRightImg.setImageResource(R.drawable.ic_group_member);
        } else {
            titleRightImg.setImageResource(R.drawable.ic_personal_details);
        }
        titleRightImg.setVisibility(View.VISIBLE);
        titleRightImg.setOnClickListener(clickListener);
    }

    // 与客服账号首次会话且连接可用时，发送欢迎消息
    private void serviceWelcomme() {
        // The welcome message is written only when all four conditions hold: the chat is with one
        // fixed account id, there are no stored messages for it yet, a socket session exists, and
        // that session is not closing. Any failed condition skips it silently.
        if ("f72ae9bd4a204671b45321d14042e63e".equals(sendId)
                && !MessageManager.getInstance(mContext).isExistMsg("f72ae9bd4a204671b45321d14042e63e")
                && SocketConnectionManager.getIoSession() != null
                && !SocketConnectionManager.getIoSession().isClosing()) {
            SocketConnectionManager.getIoSession().write(SendMessageItem.welcomeMsg().toString());
        }
    }

    /**
     * A single listener serves all input-bar buttons and the title icon, dispatched by view id.
     * Each case sets every panel's visibility and flag explicitly, so only one of text, voice,
     * emoji or more is shown at a time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.keyboardSwitchImg://键盘按钮

                    recordSwitchImg.setVisibility(View.VISIBLE);
                    keyboardSwitchImg.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.GONE);
                    // Only one of the send button or the "more" button is shown, depending on
                    // whether the edit box already holds text.
                    if (mIsInput) {
                        messageSendBtn.setVisibility(View.VISIBLE);
                    } else {
                        moreFunctionImg.setVisibility(View.VISIBLE);
                    }
                    mIsAddMore = false;
                    moreFunctionLayout.setVisibility(View.GONE);
                    break;

                // Switching to voice hides the emoji and more panels and the soft keyboard, and
                // clears both panel flags.
                case R.id.recordSwitchImg://语音按钮，切换为录音
                    recordSwitchImg.setVisibility(View.GONE);
                    keyboardSwitchImg.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.GONE);
                    recordLayout.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.GONE);
                    mIsFaceShow = false;
                    mIsAddMore = false;
                    moreFunctionLayout.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                    break;

                case R.id.faceSwitchImg:
                    recordSwitchImg.setVisibility(View.VISIBLE);
                    keyboardSwitchImg.setVisibility(View.GONE);
                    moreFunctionLayout.setVisibility(View.GONE);
                    mIsAddMore = false;
                    // The emoji button toggles. A second tap closes the panel and reopens the
                    // keyboard on messageEdit.
                    if (mIsFaceShow) {
                        faceLayout.setVisibility(View.GONE);
                        mInputMethodManager.showSoftInput(messageEdit, 0);
                        mIsFaceShow = false;
                    } else {
                        mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                        try {
                            // Blocks the UI thread for 80 ms between hiding the keyboard and
                            // showing the emoji panel.
                            Thread.sleep(80);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        faceLayout.setVisibility(View.VISIBLE);
                        mIsFaceShow = true;
                    }
                    break;

                case R.id.messageSendBtn:
                    // The text is trimmed before the empty check, so "   " counts as empty and
                    // only shows a toast.
                    String message = messageEdit.getText().toString().trim();
                    if ("".equals(message)) {
                        Toast.makeText(ChatActivity.this, getResources().getString(R.string.chat_no_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The text is sent as type 0 with -1 as the third argument, matching
                            // the other sendMessage calls that have no duration.
                            sendMessage(message, 0, -1, null);
                            messageEdit.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(ChatActivity.this, getResources().getString(R.string.chat_infos_send_fail));
                            // On failure the trimmed text is put back so the user does not lose
                            // it. Because the text is non-empty, the send button stays visible.
                            messageEdit.setText(message);
                        }
                    }
                    break;

                case R.id.moreFunctionImg:
                    recordSwitchImg.setVisibility(View.VISIBLE);
                    keyboardSwitchImg.setVisibility(View.GONE);
                    // The more panel toggles. Opening it also forces the text layout back on and
                    // closes voice, emoji and the keyboard, whichever was active.
                    mIsAddMore = !mIsAddMore;
                    if (mIsAddMore) {
                        moreFunctionLayout.setVisibility(View.VISIBLE);
                    } else {
                        moreFunctionLayout.setVisibility(View.GONE);
                    }
                    recordLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.GONE);
                    mIsFaceShow = false;
                    mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                    break;
                case R.id.titleRightImg:
                    if (msgScene == 1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, GroupsInfoActivity.class);
                        intent.putExtra("userId", sendId);
                        startActivityForResult(intent, GROUP_INFO);
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds functionList from the parallel arrays. The list is cleared first, so calling this
     * again does not duplicate entries. Each item keeps its function id, and
     * ChatMoreFunctionAdapter reads the list per page.
     */
    private void initFunctionData() {
        charFounctionId = new int[]{FUNCTION_ALBUM, FUNCTION_PHOTOGRAPH};
        charFounctionPhotoResurce = new int[]{R.drawable.ic_function_photo, R.drawable.ic_function_photograph};
        chatFounctionName = new int[]{R.string.picture, R.string.take_photo};
        if (functionList == null) {
            functionList = new ArrayList<BaseItem>();
        }
        if (functionList.size() > 0) {
            functionList.clear();
        }
        for (int i = 0; i < charFounctionPhotoResurce.length; i++) {
            ChatMoreFunctionItem functionItem = new ChatMoreFunctionItem();
            functionItem.setFunctionId(charFounctionId[i]);
            functionItem.setFunctionIcon(charFounctionPhotoResurce[i]);
            functionItem.setFunctionName(getResources().getString(chatFounctionName[i]));
            functionList.add(functionItem);
        }
    }

    /**
     * Page count is the ceiling of function count / FUNCTION_NUM. For example, 2 functions give 2
     * / 8 = 0 with remainder 2, so 1 page, and 9 functions would give 2 pages. Each page is a grid
     * built for its page index.
     */
    private void initFunctionViewPager() {
        List<View> views = new ArrayList<View>();
        int pagerNum = charFounctionPhotoResurce.length / ChatActivity.FUNCTION_NUM;
        if (charFounctionPhotoResurce.length % ChatActivity.FUNCTION_NUM != 0) {
            pagerNum = pagerNum + 1;
        }
        for (int i = 0; i < pagerNum; i++) {
            views.add(getFunctionGridView(i));
        }
        FacePageAdeapter functionPageAdeapter = new FacePageAdeapter(views);
        functionViewPager.setAdapter(functionPageAdeapter);
        functionViewPager.setCurrentItem(mCurrentFunctionPage);
        functionIndicator.setViewPager(functionViewPager);
        functionPageAdeapter.notifyDataSetChanged();
        // faceLayout is hidden here as well as in initFacePage, so the emoji panel starts closed
        // whichever pager is set up last.
        faceLayout.setVisibility(View.GONE);
        // The listener goes on the indicator, which is attached to the pager, and keeps
        // mCurrentFunctionPage in step with the visible page.
        functionIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                mCurrentFunctionPage = index;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
    }

    /**
     * Copies the face map's keys into a list once. The emoji handler takes keys from this list and
     * resource ids from the same map's values at the same index, which stays consistent only while
     * the map is unchanged.
     */
    private void initData() {
        Set<String> keySet = FaceData.getMFaceData().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
    }

    private void initFacePage() {
        List<View> views = new ArrayList<View>();
        // Exactly four emoji pages are built. FaceAdapter decides which emojis each page index
        // shows.
        for (int i = 0; i < 4; i++) {
            views.add(getGridView(i));
        }
        FacePageAdeapter facePageAdeapter = new FacePageAdeapter(views);

        faceViewPager.setAdapter(facePageAdeapter);
        faceViewPager.setCurrentItem(mCurrentFacePage);
        faceIndicator.setViewPager(faceViewPager);
        facePageAdeapter.notifyDataSetChanged();
        faceLayout.setVisibility(View.GONE);
        faceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                mCurrentFacePage = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
    }

    /**
     * Every function page shares functionList and the same click listener. The adapter gets the
     * page index, and the listener adds the page offset back from mCurrentFunctionPage.
     */
    private GridView getFunctionGridView(int position) {
        GridView functionGrid = new GridView(this);
        functionGrid.setNumColumns(4);
        functionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        functionGrid.setBackgroundColor(Color.TRANSPARENT);
        functionGrid.setCacheColorHint(0);

        functionGrid.setHorizontalSpacing(1);
        functionGrid.setVerticalSpacing(1);
        functionGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        functionGrid.setGravity(Gravity.CENTER);
        functionGrid.setAdapter(new ChatMoreFunctionAdapter(mContext, functionList, position));
        functionGrid.setOnTouchListener(forbidenScroll());
        functionGrid.setOnItemClickListener(onItemClickListener);
        return functionGrid;
    }

    /**
     * Builds one 7-column emoji page. A cell at position FaceData.NUM acts as delete; any other
     * cell inserts an emoji.
     */
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);

        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                int selection;
                if (position == FaceData.NUM) {
                    // Delete handling: if the text ends with "]" directly before the cursor,
                    // everything from the last "[" up to the cursor is removed as one emoji. For
                    // example, "hi[smile]" with the cursor at 9 becomes "hi". In every other case
                    // one character before the cursor is removed, and with the cursor at 0 nothing
                    // happens.
                    selection = messageEdit.getSelectionStart();
                    String text = messageEdit.getText().toString();
                    if (selection > 0) {
                        // substring(selection - 1) runs to the end of the text, so it equals "]"
                        // only when the cursor is at the very end.
                        String tail = text.substring(selection - 1);
                        int start = text.lastIndexOf("[");
                        if ("]".equals(tail) && start >= 0) {
                            messageEdit.getText().delete(start, selection);
                        } else {
                            messageEdit.getText().delete(selection - 1, selection);
                        }
                    }
                } else {
                    // The global emoji index, for example page 2 with position 5 gives 2 * NUM +
                    // 5. The same index selects both the drawable id from the map values and the
                    // text key from mFaceMapKeys.
                    int count = mCurrentFacePage * FaceData.NUM + position;

                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) FaceData.getMFaceData().getFaceMap().values().toArray()[count]);
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        float textSize = messageEdit.getTextSize();
                        // The bitmap is scaled to a square 1.2 times the font height. For example,
                        // a font height of 40 gives 48 px, so a 96x96 drawable is scaled by 0.5 in
                        // each direction.
                        float dest = SharedMothed.getFontHeightByTextSize(textSize) * 1.2f;
                        float heightScale = dest / rawHeigh;
                        float widthScale = dest / rawWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                        // The original is recycled once the scaled copy exists; only newBitmap is
                        // kept, inside the ImageSpan.
                        bitmap.recycle();
                        ImageSpan imageSpan = new ImageSpan(mContext, newBitmap);
                        String emojiStr = mFaceMapKeys.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        // The image span covers the key from "[" through "]" inclusive. The
                        // underlying text stays the key string, so sending it transmits the text
                        // code, and the delete logic above can find it by its brackets.
                        spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The decoded emoji is appended at the end of the text, not at the cursor.
                        messageEdit.append(spannableString);
                    } else {
                        // If decoding fails, the key's plain text is inserted at the cursor
                        // instead, and the cursor moves past it.
                        String ori = messageEdit.getText().toString();
                        int index = messageEdit.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, mFaceMapKeys.get(count));
                        messageEdit.setText(stringBuilder.toString());
                        messageEdit.setSelection(index + mFaceMapKeys.get(count).length());
                    }
                }
            }
        });
        return gv;
    }

    /**
     * Consuming ACTION_MOVE stops the grid from scrolling its own content. Down and up events
     * still pass, so cells remain clickable.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Incoming messages are appended at the end. ALWAYS_SCROLL makes the list follow the new row
     * even if the user had scrolled up. Focus is cleared in a posted runnable so it happens after
     * the list has updated.
     */
    @Override
    protected void receiveNewMessage(RecMessageItem mRecMsg) {
        adapter.append(mRecMsg);
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.clearFocus();
            }
        });

        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * isBottom is measured before stored messages are appended. For example, with 20 rows and the
     * last visible at 19, 19 > 18 is true. Only then does the list jump to the end, so a user
     * reading older messages keeps their place.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isBottom = ((chatListView.getLastVisiblePosition()) > adapter.getCount() - 2);
        adapter.appendAll(getMessages());
        if (isBottom) {
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    // A large index is used to move to the final rows whatever the new count is.
                    chatListView.setSelection(10000);
                    chatListView.clearFocus();
                }
            });
        }
    }

    //    拍照或选择相册后上传图片
    private void uploadPhoto(ImageItem imgItem, File file) {
        // SavePicture.imgList is a static list that is reset to hold only the image now being
        // uploaded.
        if (SavePicture.imgList == null) {
            SavePicture.imgList = new ArrayList<ImageItem>();
        }
        if (SavePicture.imgList.size() > 0) {
            SavePicture.imgList.clear();
        }
        SavePicture.imgList.add(imgItem);
        String token = UserPrefs.getToken();
        // Without a token nothing is uploaded and the user gets no message.
        if (!StringUtil.isEmpty(token)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("operateType", "fileUploadImageSize");
                jsonObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpParams params = new HttpParams();
            // The request carries the encrypted JSON (operate type plus token) as "data", with the
            // file attached under the image's generated name.
            params.put("data", StringUtil.getEncryptedData(jsonObject.toString()));
            params.put(imgItem.getPhotoName(), file, ImageUtil.getPhotoName());
            OkHttpUtils
                    .post("http://api.example/weixunimapp/fileUpload")
                    .params(params)
                    .execute(new StringCallback() {


                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            // Only HTTP 200 responses are parsed. A success needs code "1" and a
                            // rows array, and the url of the first row is sent. Other bodies are
                            // ignored without a toast.
                            if (null != response && response.code() == 200) {
                                HhxhLog.i("Result:" + s);
                                try {
                                    JSONObject photoObj = new JSONObject(s);
                                    if (photoObj.getString("code").equals("1") && JsonUtils.isExistObj(photoObj, "rows")) {
                                        JSONArray photoJsonArray = photoObj.optJSONArray("rows");
                                        JSONObject jsonObject = photoJsonArray.getJSONObject(0);
                                        String photoUrl = jsonObject.optString("url");
                                        if (!StringUtil.isEmpty(photoUrl)) {
                                            // The message type is chosen by the upload kind stored
                                            // in onActivityResult. Location uploads become type 3
                                            // with locationObj attached; all others are type 1
                                            // pictures.
                                            if (uploadPhotoType == FUNCTION_LOCATION) {
                                                sendMessage(photoUrl, 3, -1, locationObj.toString());
                                            } else {
                                                sendMessage(photoUrl, 1, -1, null);
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            super.onError(isFromCache, call, response, e);
                            HhxhLog.i("Error:" + (e != null ? e.getMessage() : null));
                            // The toast is skipped when the activity is finishing, since the
                            // callback can arrive after the user has left.
                            if (!isFinishing()) {
                                showToast(mContext, getString(R.string.network_connection_fails));
                            }
                        }
                    });
        }
    }

//    发送录音
    private void uploadFile(File file) {
        // The token and operate type go into the map first. They are then serialized and encrypted
        // into "data", so they are sent both in plain form and inside the encrypted field. The
        // recording is attached as "fileBody".
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("operateType", "fileUpload");

            params.put("token", UserPrefs.getToken());
            params.put("data", StringUtil.getEncryptedData(new JSONObject(params).toString()));
            OkHttpUtils
                    .post("http://api.example/weixunimapp/fileUpload")
                    .params(params)
                    .params("fileBody", file)
                    .execute(new StringCallback() {


                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            if (null != response && response.code() == 200) {
                                HhxhLog.i("Result:" + s);
                                try {
                                    JSONObject fileObj = new JSONObject(s);
                                    if (fileObj.getString("code").equals("1") && JsonUtils.isExistObj(fileObj, "rows")) {
                                        JSONArray fileJsonArray = fileObj.optJSONArray("rows");
                                        JSONObject jsonObject = fileJsonArray.getJSONObject(0);
                                        String voiceUrl = jsonObject.optString("url");
                                        if (!StringUtil.isEmpty(voiceUrl)) {
                                            // Voice messages are type 2 and carry recordTime, read
                                            // when the response arrives rather than when the
                                            // upload started.
                                            sendMessage(voiceUrl, 2, recordTime, null);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            super.onError(isFromCache, call, response, e);
                            HhxhLog.i("Error:" + (e != null ? e.getMessage() : null));
                            if (!isFinishing()) {
                                showToast(mContext, getString(R.string.network_connection_fails));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重新发送消息后刷新该条消息
    @Override
    protected void refreshMessageAfterResend(RecMessageItem rec) {
        // NORMAL transcript mode scrolls only when the last row is already visible, so refreshing
        // a resent row does not pull the user down from older messages.
        adapter.updateItem(rec);
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }

    /**
     * Set in onActivityResult before uploadPhoto is called and read in the upload callback to
     * choose the message type.
     */
    private int uploadPhotoType;
    /**
     * Location payload attached to type-3 messages. It is read only when uploadPhotoType is
     * FUNCTION_LOCATION.
     */
    private JSONObject locationObj;

    /**
     * The request codes match those passed to ImageUtil and startActivityForResult. Picked and
     * captured images are resized, sent to uploadPhoto, and then recycled. The upload has already
     * been queued with the file, so recycling does not affect it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FUNCTION_ALBUM:
                // The upload kind is recorded even when the user cancels, so it always reflects
                // the last request.
                uploadPhotoType = FUNCTION_ALBUM;
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Uri uri = data.getData();
                    if (null != uri) {
                        String photoUrl = uri.toString();
                        HhxhLog.i("-----相册-----photoUrl-------------:" + photoUrl);
                        Bitmap bitmap = ImageUtil.getAlbumsSuitableBigBitmap(mContext, uri);
                        ImageItem albumItem = new ImageItem();
                        albumItem.setBitmap(bitmap);
                        albumItem.setPhotoName(ImageUtil.getPhotoName());
                        albumItem.setImgURL(photoUrl);
                        // The resized bitmap is first saved to a local file under its generated
                        // name, and that file is uploaded rather than the original from the album.
                        String path = ImageUtil.saveBitmapToLocal(bitmap, albumItem.getPhotoName());
                        File file = new File(path);
                        uploadPhoto(albumItem, file);
                        try {
                            // If the helper returned null, the resulting NullPointerException is
                            // swallowed by the empty catch.
                            bitmap.recycle();
                        } catch (Exception e) {
                        }
                    }
                }
                break;

            case FUNCTION_PHOTOGRAPH:
                uploadPhotoType = FUNCTION_PHOTOGRAPH;
                if (resultCode == Activity.RESULT_OK) {
                    // 调用照相前将这个Uri传入到照相机当中，照相后的图片就存放在此路径中
                    String photoUrl = FileUtil.getSDCardPath() + "/Hhxh/images/photo.png";
                    File file = new File(photoUrl);

                    Bitmap bitmap = ImageUtil.getSuitableBigBitmap(mContext, photoUrl);
                    ImageItem photoGraphItem = new ImageItem();
                    photoGraphItem.setBitmap(bitmap);
                    photoGraphItem.setPhotoName(ImageUtil.getPhotoName());
                    photoGraphItem.setImgURL(photoUrl);
                    if (file.exists()) {
                        uploadPhoto(photoGraphItem, file);
                    }
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                    HhxhLog.i("----拍照------photoUrl-------------:" + photoUrl);
                }
                break;
            case GROUP_INFO:
                // Only the result code GROUP_INFO closes this chat. Any other result from the
                // group screen leaves it open.
                if (resultCode == GROUP_INFO) {
                    finish();
                }
                break;
        }
    }

    /**
     * Voice playback and recording are torn down whenever the screen leaves the foreground, not
     * only when it is destroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VoiceRecorderPlayer.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoiceRecorderPlayer.onDestroy();
    }

    /**
     * Back closes the open panel first: the more panel has priority, then the emoji panel. The
     * event is consumed in both cases, and only with no panel open does Back reach the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mIsAddMore) {
                moreFunctionLayout.setVisibility(View.GONE);
                mIsAddMore = false;
                return true;
            } else {
                if (mIsFaceShow) {
                    faceLayout.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                    mIsFaceShow = false;
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 获取该聊天的好友信息 */
    private void getFriendInfo() {
        // Asks for the partner's profile by uid. Only a 200 response with a rows array updates the
        // fields, and on any other response they stay unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("operateType", "getUserList");
        params.put("token", UserPrefs.getToken());
        params.put("uid", currentFriendJid);
        OkHttpUtils
                .post("http://api.example/weixunimapp/friends")
                .params(params)
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        HhxhLog.i("json:", s);
                        if (null != response && response.code() == 200) {

                            try {
                                JSONObject jsonObject = new JSONObject(s);

                                if (JsonUtils.isExistObj(jsonObject, "rows")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                                    int length = jsonArray.length();
                                    if (length > 0) {
                                        // Each row overwrites friendItem, so after the loop it
                                        // holds the last row. friendPmId and currentFriendName
                                        // come from that row and are read later by the
                                        // function-item handler.
                                        for (int i = 0; i < length; i++) {
                                            friendItem = new BasePersonInfoItem(jsonArray.optJSONObject(i));
                                        }
                                        friendPmId = friendItem.getPmUserID();
                                        currentFriendName = friendItem.getName();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                HhxhLog.e("ChatActivity:", e + "");
                            }
                        }
                    }
                });

    }
}
