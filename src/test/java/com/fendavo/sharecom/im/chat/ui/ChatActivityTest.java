/*
 * Drives ChatActivity end to end against StandInServer. Each test logs user 1 in, may open the IM
 * socket through LoginSocketTask, and opens a one-to-one, service or group chat by intent. It then
 * acts only through real views: the send button, the face and function grids, the record button
 * and list touches. Results are checked in the list adapter, in MessageManager, and on the
 * server's offline queue and uploads. waitFor covers work that finishes on other threads.
 */
package com.fendavo.sharecom.im.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.im.groupchat.ui.GroupsInfoActivity;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.im.service.LoginSocketTask;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.util.FaceData;
import com.fendavo.sharecom.util.FileUtil;
import com.fendavo.sharecom.util.VoiceRecorderPlayer;
import com.fendavo.sharecom.view.photo.show.ShowPictureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.fendavo.sharecom.StandInTestSupport.GROUP;
import static com.fendavo.sharecom.StandInTestSupport.SERVICE;
import static com.fendavo.sharecom.StandInTestSupport.USER1;
import static com.fendavo.sharecom.StandInTestSupport.USER2;
import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private StandInServer server;
    /**
     * Set only by open, while tearDown uses it, so every test must open a chat.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = StandInTestSupport.start();
        StandInTestSupport.login(USER1, StandInTestSupport.TOKEN1);
    }

    @After
    public void tearDown() {
        // The activity is torn down before stop clears the singletons, so its cleanup still finds
        // them.
        controller.pause().stop().destroy();
        StandInTestSupport.stop();
    }

    private void loginSocket() throws Exception {
        new LoginSocketTask(RuntimeEnvironment.getApplication()).execute();
        // Waits until the server lists user 1 as online, so later sends go over a logged-in
        // socket.
        assertTrue(waitFor(() -> server.isOnline(USER1)));
    }

    /** Opens the chat as the contact list, group list and web page do. */
    private void open(String sendId, String sendName, int msgScene) {
        // These tests use msgScene 0 for person and service chats and 1 for the group chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sendId", sendId).putExtra("sendName", sendName).putExtra("msgScene", msgScene);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.chatListView);
    }

    private int rows() {
        // The adapter holds one item ahead of the messages, so message i sits at position i + 1
        // and an empty chat has count 1.
        return list.getAdapter().getCount() - 1;
    }

    private RecMessageItem row(int i) {
        return (RecMessageItem) list.getAdapter().getItem(i + 1);
    }

    private View rowView(int i) {
        // A fresh row view is built with no recycled view, so clicks reach the listeners the
        // adapter sets in getView.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private EditText edit() {
        return (EditText) chat.findViewById(R.id.messageEdit);
    }

    private void send(String text) {
        edit().setText(text);
        // Clicking the real button makes a send go through the same empty check and box clearing
        // as a user tap.
        chat.findViewById(R.id.messageSendBtn).performClick();
    }

    /** Shows a panel (faces or more functions) and lays it out; its pager's page i is child i. */
    private GridView page(int switchId, int pagerId, int i) {
        chat.findViewById(switchId).performClick();
        // 100 ms of looper time lets the panel show and the pager lay out its pages, so the pager
        // has child views to return.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return (GridView) ((ViewPager) chat.findViewById(pagerId)).getChildAt(i);
    }

    private File seedFileCopy(String name, File to) throws Exception {
        to.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a target be refilled, as the recording test overwrites the file
        // the recorder has just created.
        Files.copy(server.storedFile(name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    @Test
    public void textShowsAtOnceReachesThePeerAndTurnsSent() throws Exception {
        loginSocket();
        open(USER2, "李四", 0);
        // A blank message is refused with a toast and adds no row.
        send(" ");
        assertEquals(chat.getString(R.string.chat_no_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());

        send("你好");
        assertEquals("你好", row(0).getContent());
        // The row appears as SENDING before any server reply, and the box is cleared at once.
        assertEquals(RecMessageItem.STATUS_SENDING, row(0).getStatus());
        assertEquals("", edit().getText().toString());
        // SENT comes later, so waitFor pumps the looper until it shows. The peer is offline, so
        // the server keeps the message in his offline rows.
        assertTrue(waitFor(() -> row(0).getStatus() == RecMessageItem.STATUS_SENT));
        // 李四 is not connected: the server keeps it for him
        assertTrue(server.offlineRows(USER2).get(0).contains("你好"));
    }

    @Test
    public void withoutSocketMessageIsKeptFailedAndResendSendsIt() throws Exception {
        open(USER2, "李四", 0);
        send("在吗");
        // With no socket login the send fails at once, both in the list row and in the copy
        // MessageManager stored.
        assertEquals(RecMessageItem.STATUS_FAILED, row(0).getStatus());
        assertEquals(RecMessageItem.STATUS_FAILED, MessageManager.getInstance(chat).getMessage(row(0).getMsgId()).getStatus());

        loginSocket();
        // The fail icon resends the same message. The count of 1 checked below shows the row is
        // reused, not duplicated.
        rowView(0).findViewById(R.id.chatFailImg).performClick();
        assertTrue(waitFor(() -> row(0).getStatus() == RecMessageItem.STATUS_SENT));
        assertEquals(1, rows());
        assertTrue(server.offlineRows(USER2).get(0).contains("在吗"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics size the face images
    public void facesGoIntoTheBoxAsImagesDeleteWholeAndShowInTheList() throws Exception {
        open(USER2, "李四", 0);
        // Items 0 and 1 of page 0 are the first two faces. Each click inserts the face's code text
        // with an image span over it.
        GridView page0 = page(R.id.faceSwitchImg, R.id.faceViewPager, 0);
        page0.performItemClick(null, 0, 0);
        page0.performItemClick(null, 1, 0);
        assertEquals("[微笑][撇嘴]", edit().getText().toString());
        assertEquals(2, edit().getText().getSpans(0, edit().length(), ImageSpan.class).length);

        // second page: its first face is face NUM of FaceData
        ((ViewPager) chat.findViewById(R.id.faceViewPager)).setCurrentItem(1);
        ((GridView) ((ViewPager) chat.findViewById(R.id.faceViewPager)).getChildAt(1)).performItemClick(null, 0, 0);
        // The face map's key order sets the page layout: page 1 starts at index NUM, so page 0
        // holds faces 0 to NUM - 1.
        String face = new ArrayList<>(FaceData.getMFaceData().getFaceMap().keySet()).get(FaceData.NUM);
        assertEquals("[微笑][撇嘴]" + face, edit().getText().toString());
        // Item NUM on page 0 follows the last face and acts as delete: it removes the whole last
        // face code, not one character.
        page0.performItemClick(null, FaceData.NUM, 0);
        assertEquals("[微笑][撇嘴]", edit().getText().toString());

        // The button is clicked directly, because send() would replace the spanned text in the box
        // with plain text.
        chat.findViewById(R.id.messageSendBtn).performClick();
        Spanned shown = (Spanned) ((TextView) rowView(0).findViewById(R.id.chatContentText)).getText();
        assertEquals("[微笑][撇嘴]", shown.toString());
        assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void albumAndCameraPhotosAreUploadedAndSentAsImagesThenViewedAndSaved() throws Exception {
        loginSocket();
        open(USER2, "李四", 0);
        ShadowActivity shadow = shadowOf(chat);
        GridView functions = page(R.id.moreFunctionImg, R.id.functionViewPager, 0);
        // Function item 0 starts the album picker for a result. The reply carries a copy of the
        // seed PNG as its data URI.
        functions.performItemClick(null, 0, 0);
        File picked = seedFileCopy("avatar.png", new File(chat.getCacheDir(), "picked.png"));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertTrue(waitFor(() -> rows() == 1 && row(0).getStatus() == RecMessageItem.STATUS_SENT));

        // Item 1 is the camera. Its result has no data, so the photo must already be at the fixed
        // path the test fills before answering.
        functions.performItemClick(null, 1, 0);
        seedFileCopy("avatar.png", new File(FileUtil.getSDCardPath() + "/Hhxh/images/photo.png"));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> rows() == 2 && row(1).getStatus() == RecMessageItem.STATUS_SENT));
        for (int i = 0; i < 2; i++) {
            assertEquals(1, row(i).getMsgType());
            // Row i must hold the server's file URL for the i-th upload it recorded.
            assertEquals(server.baseUrl() + "/files/" + server.uploads().get(i), row(i).getContent());
        }

        View image = rowView(0).findViewById(R.id.chatContentImg);
        image.performClick();
        assertEquals(ShowPictureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Opening the viewer leaves the bitmap in SavePicture's static field. The long press then
        // saves it and toasts success.
        assertNotNull(SavePicture.mBitmap);
        image.performLongClick();
        assertEquals(chat.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedRecordingIsSentAsVoiceWithItsLengthAndTapPlaysIt() throws Exception {
        // External storage is marked as mounted before the recorder is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginSocket();
        open(USER2, "李四", 0);
        chat.findViewById(R.id.recordSwitchImg).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recordLayout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.messageLayout).getVisibility());

        View recordBtn = chat.findViewById(R.id.recordBtn);
        // ACTION_DOWN creates a new .amr file under RECORD_ROOT_PATH, and the test fills that file
        // with the seed audio.
        recordBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        seedFileCopy("voice.amr", new File(ChatActivity.RECORD_ROOT_PATH).listFiles((d, n) -> n.endsWith(".amr"))[0]);
        // Three seconds of looper time between down and up give the recordTime of 3 that is
        // checked below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        recordBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(waitFor(() -> rows() == 1 && row(0).getStatus() == RecMessageItem.STATUS_SENT));
        assertEquals(2, row(0).getMsgType());
        assertEquals(3, row(0).getRecordTime());
        String url = row(0).getContent();
        assertTrue(server.offlineRows(USER2).get(0).contains("\"recordTime\":3"));
        assertEquals(server.baseUrl() + "/files/" + server.uploads().get(0), url);

        // Playback reads a local .hhxh file named after the URL's file name. Registering 3000 ms
        // of media for that path lets ShadowMediaPlayer prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory()
                + "/Hhxh/record/" + FileUtil.getPathFileNameNoSuffix(url) + ".hhxh"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        rowView(0).findViewById(R.id.chatVoiceLayout).performClick();
        assertTrue(waitFor(() -> VoiceRecorderPlayer.player != null));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(VoiceRecorderPlayer.player).getState());
    }

    @Test
    public void peerMessageShowsOlderPagesComeWithPullDownAndResumeDoesNotDouble() throws Exception {
        // Stores twelve older messages from the peer with increasing minutes, so the chat has more
        // than one page.
        for (int i = 1; i <= 12; i++) {
            MessageManager.getInstance(RuntimeEnvironment.getApplication()).saveMessage(new RecMessageItem(new JSONObject()
                    .put("msgId", "m" + i).put("sendId", USER2).put("receiveId", USER1).put("content", "旧" + i)
                    .put("sendTime", String.format("2024-05-01 10:%02d:00", i))), "李四", "");
        }
        loginSocket();
        open(USER2, "李四", 0);
        // The first page holds the newest 10, messages 3 to 12, so the oldest one shown is number
        // 3.
        assertEquals(10, rows());
        assertEquals("旧3", row(0).getContent());

        // A 1000 px downward drag pulls the list header and loads the two remaining older messages
        // at the top.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
        assertEquals(12, rows());
        assertEquals("旧1", row(0).getContent());
        assertEquals("旧12", row(11).getContent());

        // deliver pushes a SEND_MSG frame over the socket as if the peer had sent it.
        server.deliver(new JSONObject().put("operateType", "SEND_MSG").put("msgId", "p1").put("sendId", USER2)
                .put("receiveId", USER1).put("msgScene", 0).put("msgType", 0).put("content", "新消息")
                .put("sendTime", "2024-05-01 11:00:00").toString());
        assertTrue(waitFor(() -> rows() == 13));
        assertEquals("新消息", row(12).getContent());
        // Pausing and resuming must not append the loaded rows again, so the count stays 13.
        controller.pause().resume();
        assertEquals(13, rows());
    }

    @Test
    public void firstServiceChatSendsTheWelcomeAndItsAnswerShows() throws Exception {
        loginSocket();
        open(SERVICE, "客服", 0);
        // The welcome row arrives only after a round trip to the server, hence the wait.
        assertTrue(waitFor(() -> rows() == 1));
        assertEquals("您好，欢迎咨询，有什么可以帮您？", row(0).getContent());

        // not the first chat: no second welcome
        controller.pause().stop().destroy();
        open(SERVICE, "客服", 0);
        // Sleeping and then idling gives a second welcome time to arrive, so a count of 1 means
        // none was sent.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rows());
    }

    @Test
    public void groupTitleIconOpensGroupInfoAndItsResult10ClosesTheChat() throws Exception {
        open(GROUP, "周末群", 1);
        chat.findViewById(R.id.titleRightImg).performClick();
        ShadowActivity.IntentForResult info = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(GroupsInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(GROUP, info.intent.getStringExtra("userId"));
        // Answering the group info request with the result code GROUP_INFO must make the chat
        // finish.
        shadowOf(chat).receiveResult(info.intent, ChatActivity.GROUP_INFO, null);
        assertTrue(chat.isFinishing());
    }
}
