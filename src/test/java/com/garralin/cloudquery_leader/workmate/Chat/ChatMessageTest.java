/*
 * Chat tests that drive the whole app through AppHarness, with two accounts signing in one after
 * the other. They check that texts and a picture sent to a colleague, and his reply, appear in
 * each side's chat list. They also check that a group text reaches the other member, and that a
 * message lacking the chat's name does not stop later ones from being listed. A further test
 * closes the picture viewer while its download is held open and checks that its progress dialog
 * goes away. Each test gets a fresh harness; teardown clears the chat database singleton and logs
 * out of the IM before stopping the harness.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.dmcbig.mediapicker.entity.Media;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.workmate.MediaSlideActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;


/**
 * Chats between two accounts signed in one after the other (the sign-in signs in to the IM with the token the server
 * issued): what one sends is listed in the other's messages and chat when he signs in, and his reply reaches the first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {
    /**
     * Harness for the running test, replaced in each start and stopped in closeChatDatabase.
     */
    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void closeChatDatabase() {
        // Clearing the singleton makes the next test's getInstance build its database anew instead
        // of reusing this one.
        ChatDbManager.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
        NIMClient.getService(AuthService.class).logout();
        h.stop();
    }

    /** 我的 → 我的工作组: the message list. */
    private Activity workGroups(MainActivity main) throws Exception {
        // The user icon opens the profile panel, and its work-group entry starts the message-list
        // screen that follow returns.
        main.findViewById(R.id.map_iv_user).performClick();
        main.findViewById(R.id.ll_myworkgroup).performClick();
        return h.follow();
    }

    /** The chat a row of the message list opens. */
    private ChatActivity chatFromMessages(MainActivity main, String row) throws Exception {
        // Clicks the row showing the given text, then returns the chat screen that click started.
        AppHarness.click(workGroups(main), row);
        return (ChatActivity) h.follow();
    }

    /**
     * Fills the input box and presses send, so each call adds one outgoing text to the chat.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_send)).setText(text);
        chat.findViewById(R.id.bt_send).performClick();
    }

    @Test
    public void textsAndAPictureReachTheOtherAccountAndHisReplyComesBack() throws Exception {
        Activity contacts = workGroups(h.signIn("zhangsan", "123456"));
        AppHarness.click(contacts, "通讯录");
        // Waits until the contact list has loaded the colleague before the search is used.
        AppHarness.settle(() -> AppHarness.shows(contacts, "李四"));
        contacts.findViewById(R.id.ll_search).performClick(); // the contacts' search
        ((EditText) contacts.findViewById(R.id.searchtitle_et_search)).setText("李四");
        View found = contacts.findViewById(R.id.recycler_search_dep);
        AppHarness.settle(() -> AppHarness.shows(found, "李四"));
        // The search result row holding the name is clicked, opening the colleague's page.
        AppHarness.clickable(AppHarness.find(found, "李四")).performClick();
        h.follow().findViewById(R.id.btn_chat).performClick(); // the colleague's page: 发消息
        ChatActivity chat = (ChatActivity) h.follow();
        send(chat, "下午三点到现场");
        send(chat, "带上测距仪");
        // a picture chosen in the album picker
        chat.findViewById(R.id.ly_album).performClick();
        File photo = new File(h.app.getCacheDir(), "site.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Media> chosen = new ArrayList<>();
        chosen.add(new Media(photo.getPath(), photo.getName(), photo.lastModified(), 1, photo.length(), 1, photo.getParent()));
        // The picker's result is fed back with the same request code and "select_result" key that
        // WorkbenchTest's choosePicture feeds to a screen whose started activity it checks is the
        // picker.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 19901026,
                new Intent().putParcelableArrayListExtra("select_result", chosen));
        // Two texts plus one picture give three entries.
        assertEquals(3, chat.chatList.size());
        // Signing out lets the second account sign in on the same harness.
        h.signOut();

        ChatActivity lisi = chatFromMessages(h.signIn("lisi", "abc123"), "张三");
        // The receiver sees the same three entries in send order.
        assertEquals(3, lisi.chatList.size());
        assertEquals("下午三点到现场", lisi.chatList.get(0).getContent());
        // A user type of 0 marks a received message, while 1 marks the user's own.
        assertEquals(0, lisi.chatList.get(0).getUserType()); // received
        assertEquals("带上测距仪", lisi.chatList.get(1).getContent());
        // A picture is listed with the placeholder text "[图片]" rather than a file name.
        assertEquals("[图片]", lisi.chatList.get(2).getContent());
        send(lisi, "好的，三点见");
        h.signOut();

        ChatActivity again = chatFromMessages(h.signIn("zhangsan", "123456"), "李四");
        // The three sent entries plus the one reply give four, and the reply is last.
        assertEquals(4, again.chatList.size());
        assertEquals(1, again.chatList.get(0).getUserType()); // his own
        assertEquals("好的，三点见", again.chatList.get(3).getContent());
        assertEquals(0, again.chatList.get(3).getUserType());
    }

    @Test
    public void aPictureScreenClosedDuringItsDownloadTakesItsProgressDialogWithIt() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // The file server holds its reply until the latch opens, so the download is still running
        // when the screen is closed.
        HttpServer files = AppHarness.heldFileServer("/p1.jpg", closed); // answers (not found) once the screen is closed
        try {
            MainActivity main = h.signIn("lisi", "abc123");
            ChatMessage picture = new ChatMessage();
            picture.setId("p1");
            picture.setMsgContentType(MsgTypeEnum.image.getValue());
            picture.setImageUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/p1.jpg");
            // The viewer is started for a single image message; its intent is then taken from the
            // application shadow to build the activity.
            MediaSlideActivity.start(main, new ArrayList<>(List.of(picture)), 0);
            ActivityController<MediaSlideActivity> slide =
                    Robolectric.buildActivity(MediaSlideActivity.class, shadowOf(h.app).getNextStartedActivity()).setup();
            slide.get().findViewById(R.id.iv_download).performClick();
            Dialog downloading = ShadowDialog.getLatestDialog();
            assertTrue(downloading.isShowing());
            slide.get().findViewById(R.id.iv_back).performClick();
            // Running the viewer through to destroy is what must dismiss the dialog shown for the
            // download.
            slide.pause().stop().destroy();
            assertFalse(downloading.isShowing());
        } finally {
            // Counting down in finally releases the held request even when an assertion fails, so
            // the server can stop at once.
            closed.countDown();
            files.stop(0);
        }
    }

    @Test
    public void aGroupTextReachesTheOtherMembers() throws Exception {
        Activity contacts = workGroups(h.signIn("zhangsan", "123456"));
        AppHarness.click(contacts, "通讯录");
        AppHarness.click(contacts, "工作组");
        AppHarness.click(contacts, "城关区执法组");
        send((ChatActivity) h.follow(), "明早八点集合");
        h.signOut();

        ChatActivity lisi = chatFromMessages(h.signIn("lisi", "abc123"), "城关区执法组");
        // Only the one group text is in 李四's copy of the group chat, and it names 张三 as the
        // sender.
        assertEquals(1, lisi.chatList.size());
        assertEquals("明早八点集合", lisi.chatList.get(0).getContent());
        assertEquals("张三", lisi.chatList.get(0).getUsername());
    }

    @Test
    public void aTextWithoutTheChatsNameLeavesTheTextsAfterItListed() throws Exception {
        // two texts of 张三 from another client, the first without the chat's name, reach 李四 together
        Map<String, Object> sender = new HashMap<>();
        // The extension map carries the sender's id and name but no "name" key.
        sender.put("userId", "u1");
        sender.put("userName", "张三");
        MsgService im = NIMClient.getService(MsgService.class);
        im.sendAs("c1", "im-u1", "im-u2", SessionTypeEnum.P2P, "到了吗", sender);
        Map<String, Object> named = new HashMap<>(sender);
        // The second message adds "name", the chat's name, which the first lacks.
        named.put("name", "张三");
        im.sendAs("c2", "im-u1", "im-u2", SessionTypeEnum.P2P, "下午三点到现场", named);

        Activity messages = workGroups(h.signIn("lisi", "abc123"));
        // Passing means the second text is listed even though the first, without the name, arrived
        // with it.
        assertTrue(AppHarness.settle(() -> AppHarness.shows(messages, "下午三点到现场")));
    }
}
