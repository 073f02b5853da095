// Stand-in for the NetEase NIM IM SDK (not served; see NIMClient). No IM server can be had: a sent
// message is kept in this process (its history) and its sent state is told to the state observers
// of MsgServiceObserve; nothing arrives from other accounts, and notifications go nowhere.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    private final List<IMMessage> history = new ArrayList<>();

    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        if (NIMClient.getCurrentAccount() == null || message.getSessionId() == null) {
            future.failed(408);
            return future;
        }
        if (message instanceof MessageBuilder.Message) {
            ((MessageBuilder.Message) message).sent(System.currentTimeMillis());
        }
        if (!history.contains(message)) {
            history.add(message);
        }
        NIMClient.getService(MsgServiceObserve.class).notifyStatus(message);
        future.success(null);
        return future;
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

    /** The kept messages of the anchor's session between toTime and the anchor's time, newest first (QUERY_OLD). */
    public synchronized InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                                             QueryDirectionEnum direction, boolean persist) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage m : history) {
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

    public synchronized void clearServerHistory(String sessionId, SessionTypeEnum sessionType, boolean sync) {
        history.removeIf(m -> m.getSessionId().equals(sessionId) && m.getSessionType() == sessionType);
    }

    /** The SDK holds back notifications of the open chat; nothing arrives here, so there are none to hold back. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
    }
}
