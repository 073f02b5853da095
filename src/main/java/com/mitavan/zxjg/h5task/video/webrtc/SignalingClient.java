/*
 * Keeps one WebSocket connection that carries WebRTC signaling for one user in one room. The user
 * and room ids go into the socket URL's query string. Each incoming text frame is parsed by
 * RTCMessage.fromJson and passed, by its event type, to the matching SignalingCallback method. The
 * send methods build RTCMessage envelopes stamped with this user's id and write their Gson text to
 * the same socket. All socket handlers share the callback field, which close clears, so no events
 * reach the caller once close has run.
 */
package com.mitavan.zxjg.h5task.video.webrtc;

import android.util.Log;

import com.mitavan.zxjg.h5task.video.webrtc.bean.BaseData;
import com.mitavan.zxjg.h5task.video.webrtc.bean.EventType;
import com.mitavan.zxjg.h5task.video.webrtc.bean.RTCCandidate;
import com.mitavan.zxjg.h5task.video.webrtc.bean.RTCMessage;
import com.mitavan.zxjg.h5task.video.webrtc.bean.RTCOfferAnswer;
import com.mitavan.zxjg.h5task.video.webrtc.bean.UserLocation;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalingClient {
    private WebSocketClient webSocketClient;
    /**
     * Set by the constructor and nulled by close; every handler checks it first, so frames or
     * close events that arrive after close are dropped.
     */
    private SignalingCallback callback;
    private String roomId;
    private String userId;

    public SignalingClient(String url, String userId, String roomId, SignalingCallback callback) {
        this.callback = callback;
        this.userId = userId;
        this.roomId = roomId;
        // The ids are appended as they are: a base url U with userId u1 and roomId r9 gives
        // U?sid=u1&rid=r9.
        webSocketClient = new WebSocketClient(URI.create(url + "?sid=" + userId + "&rid=" + roomId)) {
            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e("JWebSocketClient", "onClose()");
                // The anonymous subclass reaches the outer callback through SignalingClient.this,
                // because it has no callback field of its own.
                if (SignalingClient.this.callback != null) {
                    SignalingClient.this.callback.onClose2();
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("JWebSocketClient", "onError()");
                if (SignalingClient.this.callback != null) {
                    SignalingClient.this.callback.onError2(ex);
                }
            }

            @Override
            public void onMessage(String message) {
                Log.e("JWebSocketClient", "onMessage()");
                // fromJson has already chosen the concrete Data class from the Event field, so
                // each cast below matches the case it sits in.
                RTCMessage<BaseData> msg = RTCMessage.fromJson(message);
                EventType type = msg.getEvent();
                // None has no case here, so such a frame is parsed and then ignored.
                switch (type) {
                    case RTC_IceCandidate: {
                        RTCCandidate data = (RTCCandidate) msg.getData();
                        if (SignalingClient.this.callback != null) {
                            SignalingClient.this.callback.onIceCandidate(msg.getUserID(), data);
                        }
                        break;
                    }
                    case RTC_Offer: {
                        RTCOfferAnswer data = (RTCOfferAnswer) msg.getData();
                        if (SignalingClient.this.callback != null) {
                            SignalingClient.this.callback.onOffer(msg.getUserID(), data);
                        }
                        break;
                    }
                    case RTC_Answer: {
                        RTCOfferAnswer data = (RTCOfferAnswer) msg.getData();
                        if (SignalingClient.this.callback != null) {
                            SignalingClient.this.callback.onAnswer(msg.getUserID(), data);
                        }
                        break;
                    }
                    // A join carries no payload, only the sender id and the room size taken from
                    // the frame's Count field.
                    case Peer_Join:
                        if (SignalingClient.this.callback != null) {
                            SignalingClient.this.callback.onPeerJoin(msg.getUserID(), msg.getCount());
                        }
                        break;
                    case Peer_Location: {
                        UserLocation data = (UserLocation) msg.getData();
                        if (SignalingClient.this.callback != null) {
                            SignalingClient.this.callback.onLocation(msg.getUserID(), data);
                        }
                        break;
                    }
                    case Peer_Leave: {
                        if (SignalingClient.this.callback != null) {
                            // A leave is always reported with isChallenge true and an empty
                            // challenge string.
                            SignalingClient.this.callback.onPeerLeave(msg.getUserID(), msg.getCount(), true, "");
                        }
                    }
                }
            }

            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                if (SignalingClient.this.callback != null) {
                    SignalingClient.this.callback.onOpen2();
                }
                Log.e("JWebSocketClient", "onOpen()");
            }
        };
    }

    /**
     * A Java-WebSocket client instance can call connect only once, so a socket that is closing,
     * closed or flushing before close is restarted with reconnect. A socket that is already open
     * is left alone.
     */
    public void connect() {
        if (!webSocketClient.isOpen()) {
            if (webSocketClient.isClosing() || webSocketClient.isClosed()
                    || webSocketClient.isFlushAndClose()) {
                webSocketClient.reconnect();
            } else {
                webSocketClient.connect();
            }
        }
    }

    /**
     * The text is sent as the bytes of String.getBytes in the platform default charset, with no
     * target id. Gson writes a byte array as a JSON array of numbers.
     */
    public void sendLocation(String message) {
        RTCMessage msg = new RTCMessage<>();
        msg.setUserID(userId);
        msg.setEvent(EventType.Peer_Location);
        msg.setData(message.getBytes());
        webSocketClient.send(msg.toString());
    }

    /**
     * The three candidate fields are copied into the wire bean, and toId goes into targetID so the
     * server can route the frame.
     */
    public void sendIceCandidate(IceCandidate message, String toId) {
        RTCMessage<RTCCandidate> msg = new RTCMessage<>();
        msg.setUserID(userId);
        msg.setTargetID(toId);
        msg.setEvent(EventType.RTC_IceCandidate);
        RTCCandidate data = new RTCCandidate();
        data.setCandidate(message.sdp);
        data.setSdpMid(message.sdpMid);
        data.setSdpMLineIndex(message.sdpMLineIndex);
        msg.setData(data);
        webSocketClient.send(msg.toString());
    }

    /**
     * The type is the lowercase SDP kind "answer", and the SDP text is taken unchanged from the
     * SessionDescription.
     */
    public void sendAnswer(SessionDescription message, String toId) {
        RTCMessage<RTCOfferAnswer> msg = new RTCMessage<>();
        msg.setUserID(userId);
        msg.setTargetID(toId);
        msg.setEvent(EventType.RTC_Answer);
        RTCOfferAnswer data = new RTCOfferAnswer();
        data.setType("answer");
        data.setSdp(message.description);
        msg.setData(data);
        webSocketClient.send(msg.toString());
    }

    public void close() {
        // The callback is cleared before the socket closes, so the onClose that this close
        // triggers is not passed on to the caller.
        callback = null;
        if (!webSocketClient.isClosed()) {//说明还没关闭的（包括正在连接）
            webSocketClient.close();
        }
    }

    public void sendOffer(SessionDescription message, String toId) {
        RTCMessage<RTCOfferAnswer> msg = new RTCMessage<>();
        msg.setUserID(userId);
        msg.setTargetID(toId);
        msg.setEvent(EventType.RTC_Offer);
        RTCOfferAnswer data = new RTCOfferAnswer();
        // Mirrors sendAnswer except for the event and the lowercase type "offer".
        data.setType("offer");
        data.setSdp(message.description);
        msg.setData(data);
        webSocketClient.send(msg.toString());
    }

    /**
     * Methods ending in 2 report socket lifecycle events; the others receive the sender id taken
     * from the frame's UserID.
     */
    public interface SignalingCallback {
        void onOpen2();
        void onClose2();
        void onError2(Exception msg);
        void onOffer(String fromId, RTCOfferAnswer data);
        void onAnswer(String fromId, RTCOfferAnswer data);
        void onIceCandidate(String fromId, RTCCandidate data);

        void onLocation(String fromId, UserLocation data);
        void onPeerJoin(String fromId,int roomSize);
        void onPeerLeave(String fromId, int roomSize, boolean isChallenge, String Challenge);
    }
}
