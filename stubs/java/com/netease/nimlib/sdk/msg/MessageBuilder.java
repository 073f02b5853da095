// Stand-in for the NetEase NIM IM SDK (not served; see NIMClient). A message is made here from the
// signed-in account and kept by MsgService when sent; each reader sees it from his side (seenBy);
// attachments keep their local file.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Messages are built locally with a random UUID and the signed-in account as sender, which is null
 * when no one is signed in. Nothing is uploaded, so sent only stamps the time and marks any
 * attachment transferred.
 */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new Message(sessionId, sessionType, MsgTypeEnum.text, text, null, System.currentTimeMillis());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new Message(sessionId, sessionType, MsgTypeEnum.image, displayName,
                new ImageAttachment(file.getAbsolutePath(), 0), System.currentTimeMillis());
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        return new Message(sessionId, sessionType, MsgTypeEnum.audio, MsgTypeEnum.audio.getSendMessageTip(),
                new AudioAttachment(file.getAbsolutePath(), duration), System.currentTimeMillis());
    }

    /**
     * Width and height are ignored here, so the attachment keeps only the path and duration.
     */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return new Message(sessionId, sessionType, MsgTypeEnum.video, displayName,
                new VideoAttachment(file.getAbsolutePath(), duration), System.currentTimeMillis());
    }

    /** An anchor for history queries: only its session and time count. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new Message(sessionId, sessionType, MsgTypeEnum.text, "", null, time);
    }

    static class Message implements IMMessage {
        private final String uuid;
        /** The session as its sender addressed it: the other account of a P2P chat, or the team. */
        final String to;
        private final SessionTypeEnum sessionType;
        private final String fromAccount;
        /** The account whose side this copy shows. */
        private final String reader;
        private final MsgTypeEnum msgType;
        private final String content;
        private final MsgAttachment attachment;
        private long time;
        private AttachStatusEnum attachStatus = AttachStatusEnum.def;
        private Map<String, Object> remoteExtension;

        /** A message of the signed-in account. */
        Message(String to, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment, long time) {
            this(UUID.randomUUID().toString(), NIMClient.getCurrentAccount(), to, sessionType, msgType, content, attachment, time);
        }

        Message(String uuid, String fromAccount, String to, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                String content, MsgAttachment attachment, long time) {
            this.uuid = uuid;
            this.fromAccount = fromAccount;
            this.reader = fromAccount;
            this.to = to;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
        }

        /**
         * A reader's copy shares the original's attachment and extension map, so a change made
         * through one copy shows in all.
         */
        private Message(Message m, String reader) {
            this.uuid = m.uuid;
            this.fromAccount = m.fromAccount;
            this.reader = reader;
            this.to = m.to;
            this.sessionType = m.sessionType;
            this.msgType = m.msgType;
            this.content = m.content;
            this.attachment = m.attachment;
            this.time = m.time;
            this.attachStatus = m.attachStatus;
            this.remoteExtension = m.remoteExtension;
        }

        /** The message as the account reader sees it. */
        Message seenBy(String reader) {
            return new Message(this, reader);
        }

        void sent(long when) {
            time = when;
            if (attachment != null) {
                attachStatus = AttachStatusEnum.transferred;
            }
        }

        public String getUuid() {
            return uuid;
        }

        /** A P2P message received is in the chat with its sender; a team's stays in the team. */
        public String getSessionId() {
            return sessionType == SessionTypeEnum.P2P && !isOwn() ? fromAccount : to;
        }

        private boolean isOwn() {
            return Objects.equals(fromAccount, reader);
        }

        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public MsgDirectionEnum getDirect() {
            return isOwn() ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        }

        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public MsgAttachment getAttachment() {
            return attachment;
        }

        public AttachStatusEnum getAttachStatus() {
            return attachStatus;
        }

        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension;
        }
    }
}
