package com.garralin.cloudquery_leader.workmate.Chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** A chat: a sent text shows in the conversation and is listed again when the chat is opened anew. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    @After
    public void closeChatDatabase() {
        ChatDbManager.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
        NIMClient.getService(AuthService.class).logout();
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
    public void aSentMessageShowsAndIsListedWhenTheChatOpensAgain() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // what an online sign-in sets: the user (and with it the chat database, copied from the
        // assets on first use), the online state and the IM account
        app.setUserID("u1");
        app.initDbManager(new StringBuffer());
        app.setOnlineLogin(true);
        NIMClient.getService(AuthService.class).login(new LoginInfo("zhangsan_im", "token"));
        Personal lisi = new Personal();
        lisi.setId("u2");
        lisi.setName("李四");
        lisi.setAccid("lisi_im");

        ChatActivity chat = openChatWith(lisi);
        ((EditText) chat.findViewById(R.id.et_send)).setText("下午三点到现场");
        chat.findViewById(R.id.bt_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, chat.chatList.size());
        assertEquals("下午三点到现场", chat.chatList.get(0).getContent());
        chat.finish();

        ChatActivity again = openChatWith(lisi);
        assertEquals(1, again.chatList.size());
        assertEquals("下午三点到现场", again.chatList.get(0).getContent());
        assertEquals(1, again.chatList.get(0).getUserType());
    }
}
