package com.garralin.cloudquery_leader.workmate.Chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.dmcbig.mediapicker.entity.Media;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;


/**
 * A chat after the sign-in (which signs in to the IM with the token the server issued): a sent text and a picture
 * show in the conversation and are listed again when the chat is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {
    private AppHarness h;

    @Before
    public void signIn() throws Exception {
        h = AppHarness.start();
        h.signIn();
    }

    @After
    public void closeChatDatabase() {
        ChatDbManager.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
        NIMClient.getService(AuthService.class).logout();
        h.stop();
    }

    private static ChatActivity openChatWith(Personal person) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.CHAT_TYPE, ChatActivity.P2P);
        intent.putExtra(ChatActivity.CHAT_P, person);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return chat;
    }

    @Test
    public void aSentTextAndPictureShowAndAreListedWhenTheChatOpensAgain() throws Exception {
        assertEquals("im-u1", NIMClient.getCurrentAccount()); // the server's IM account of zhangsan
        Personal lisi = new Personal();
        lisi.setId("u2");
        lisi.setName("李四");
        lisi.setAccid("im-u2");

        ChatActivity chat = openChatWith(lisi);
        ((EditText) chat.findViewById(R.id.et_send)).setText("下午三点到现场");
        chat.findViewById(R.id.bt_send).performClick();
        ShadowLooper.idleMainLooper();
        // a picture chosen in the album picker
        chat.findViewById(R.id.ly_album).performClick();
        File photo = new File(h.app.getCacheDir(), "site.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Media> chosen = new ArrayList<>();
        chosen.add(new Media(photo.getPath(), photo.getName(), photo.lastModified(), 1, photo.length(), 1, photo.getParent()));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), 19901026,
                new Intent().putParcelableArrayListExtra("select_result", chosen));
        ShadowLooper.idleMainLooper();
        assertEquals(2, chat.chatList.size());
        assertEquals("下午三点到现场", chat.chatList.get(0).getContent());
        assertEquals("[图片]", chat.chatList.get(1).getContent());
        chat.finish();

        ChatActivity again = openChatWith(lisi);
        assertEquals(2, again.chatList.size());
        assertEquals("下午三点到现场", again.chatList.get(0).getContent());
        assertEquals(1, again.chatList.get(0).getUserType());
        assertEquals("[图片]", again.chatList.get(1).getContent());
    }
}
