// Stand-in for the NetEase NIM IM SDK (not served; see NIMClient). No IM server: a message is made
// here from the signed-in account, kept by MsgService when sent; attachments keep their local file.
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
import java.util.UUID;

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
        private final String uuid = UUID.randomUUID().toString();
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final String fromAccount = NIMClient.getCurrentAccount();
        private final MsgTypeEnum msgType;
        private final String content;
        private final MsgAttachment attachment;
        private long time;
        private AttachStatusEnum attachStatus = AttachStatusEnum.def;
        private Map<String, Object> remoteExtension;

        Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                MsgAttachment attachment, long time) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.time = time;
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

        public String getSessionId() {
            return sessionId;
        }

        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public MsgDirectionEnum getDirect() {
            return MsgDirectionEnum.Out;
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
