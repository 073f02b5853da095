// Stand-in for the NetEase NIM IM SDK (not served; see NIMClient), with the IM server's side in this
// process: a sent message is kept (its history) and its sent state told to the state observers of
// MsgServiceObserve; it is handed, as each reader sees it, to the receive observers of the account it
// is for (the other account of a P2P chat, the other members of a team) once that account is signed
// in. The app's server names the teams' members and sends its own messages here, as a real one does
// through the IM server's API. Notifications go nowhere.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /** The IM accounts of a team's members, as the app's server that makes the teams tells them. */
    private static volatile Function<String, Collection<String>> teamMembers = team -> Collections.emptyList();

    private final List<MessageBuilder.Message> history = new ArrayList<>();
    /** What waits for each account until it signs in. */
    private final Map<String, List<IMMessage>> waiting = new HashMap<>();

    /** The IM server's side: the app's server names each team's members. */
    public static void setTeamMembers(Function<String, Collection<String>> members) {
        teamMembers = members;
    }

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        if (NIMClient.getCurrentAccount() == null || message.getSessionId() == null) {
            future.failed(408);
            return future;
        }
        MessageBuilder.Message m = (MessageBuilder.Message) message;
        synchronized (this) {
            m.sent(System.currentTimeMillis());
            if (!history.contains(m)) {
                keep(m);
            }
        }
        NIMClient.getService(MsgServiceObserve.class).notifyStatus(message);
        future.success(null);
        handOver(NIMClient.getCurrentAccount());
        return future;
    }

    /** The IM server's side: the app's server sends a text in the name of account from, under its own id. */
    public void sendAs(String uuid, String from, String to, SessionTypeEnum sessionType, String text, Map<String, Object> ext) {
        MessageBuilder.Message m = new MessageBuilder.Message(uuid, from, to, sessionType, MsgTypeEnum.text, text, null,
                System.currentTimeMillis());
        m.setRemoteExtension(ext);
        synchronized (this) {
            keep(m);
        }
        handOver(NIMClient.getCurrentAccount());
    }

    private void keep(MessageBuilder.Message m) {
        history.add(m);
        for (String account : recipients(m)) {
            waiting.computeIfAbsent(account, a -> new ArrayList<>()).add(m.seenBy(account));
        }
    }

    /** The accounts a message is for: the other account of a P2P chat, the team's members but its sender. */
    private static List<String> recipients(MessageBuilder.Message m) {
        List<String> to = new ArrayList<>(m.getSessionType() == SessionTypeEnum.P2P
                ? Collections.singletonList(m.to) : teamMembers.apply(m.to));
        to.remove(m.getFromAccount());
        return to;
    }

    /** Hands what waits for account, which has signed in, to the receive observers. */
    public void handOver(String account) {
        List<IMMessage> arrived;
        synchronized (this) {
            arrived = account == null ? null : waiting.remove(account);
        }
        if (arrived != null) {
            NIMClient.getService(MsgServiceObserve.class).notifyReceived(arrived);
        }
    }

    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        if (NIMClient.getCurrentAccount() == null) {
            future.failed(408);
        } else {
            future.success(null);
        }
        return future;
    }

    /**
     * The signed-in account's messages of the anchor's session (both directions) between toTime and the anchor's time,
     * newest first (QUERY_OLD).
     */
    public synchronized InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                                             QueryDirectionEnum direction, boolean persist) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage m : seen()) {
            boolean same = m.getSessionId().equals(anchor.getSessionId()) && m.getSessionType() == anchor.getSessionType();
            boolean within = direction == QueryDirectionEnum.QUERY_OLD
                    ? m.getTime() <= anchor.getTime() && m.getTime() >= toTime
                    : m.getTime() >= anchor.getTime() && (toTime == 0 || m.getTime() <= toTime);
            if (same && within) {
                found.add(m);
            }
        }
        found.sort((a, b) -> direction == QueryDirectionEnum.QUERY_OLD
                ? Long.compare(b.getTime(), a.getTime()) : Long.compare(a.getTime(), b.getTime()));
        InvocationFuture<List<IMMessage>> future = new InvocationFuture<>();
        future.success(new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
        return future;
    }

    /** The kept messages that the signed-in account sent or was sent, as he sees them. */
    private List<IMMessage> seen() {
        String reader = NIMClient.getCurrentAccount();
        List<IMMessage> seen = new ArrayList<>();
        for (MessageBuilder.Message m : history) {
            if (Objects.equals(m.getFromAccount(), reader) || recipients(m).contains(reader)) {
                seen.add(m.seenBy(reader));
            }
        }
        return seen;
    }

    public synchronized void clearServerHistory(String sessionId, SessionTypeEnum sessionType, boolean sync) {
        for (IMMessage m : seen()) {
            if (m.getSessionId().equals(sessionId) && m.getSessionType() == sessionType) {
                history.removeIf(kept -> kept.getUuid().equals(m.getUuid()));
            }
        }
    }

    /** The SDK holds back its own notifications of the open chat; it shows none here, so there are none to hold back. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
    }
}
