/*
 * Runs a video call screen over WebRTC. At creation it wires the buttons and builds a peer
 * connection factory. It puts the back camera and an echo-cancelled audio source into one local
 * stream and opens a signalling socket. The signalling callbacks create one PeerConnection per
 * remote user id on demand and apply offers, answers and ICE candidates to it. While the socket is
 * open, a background loop sends a location message roughly once a second. The outgoing video can
 * be switched between the back camera, the front camera and a UAV capturer; each switch swaps the
 * single video track inside the shared local stream.
 */
package com.mitavan.zxjg.h5task.video.webrtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavan.onemap.multimedia.hawkeye.HawkeyeView;
import com.mitavan.zxjg.h5task.H5LayoutIds;
import com.mitavan.zxjg.h5task.H5StyleIds;
import com.mitavan.zxjg.h5task.ViewIds;
import com.mitavan.zxjg.h5task.video.BaseVideoActivity;
import com.mitavan.zxjg.h5task.video.webrtc.bean.RTCCandidate;
import com.mitavan.zxjg.h5task.video.webrtc.bean.RTCOfferAnswer;
import com.mitavan.zxjg.h5task.video.webrtc.bean.UserLocation;
import com.mitavan.zxjg.h5task.video.webrtc.bean.VideoCallBackEventBus;

import app.uav.TaskResponse;
import app.uav.UavTaskManager;

import app.rtc.EmptySdpObserver;
import app.rtc.PeerObserver;

import uavlink.CloseMessageTask;
import uavlink.MessageQueue;
import uavlink.SocketClient;
import uavlink.UavVideoCapturer;

import protocol.MessageBuilder2;

import com.orhanobut.logger.Logger;

import app.util.TaskExecutor;

import app.dialog.ConfirmDialog;

import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.WebRtcContext;

public class WebRTCVideoActivity extends BaseVideoActivity {

    /**
     * Created in startSession; used by the signalling callbacks, by the ICE observer of every
     * connection and by the location loop.
     */
    private SignalingClient signalClient;
    /**
     * Created lazily on the first camera toggle and reused afterwards.
     */
    private VideoCapturer frontCapturer;
    private VideoCapturer backCapturer;
    /**
     * The capturer whose track is currently inside localStream; volatile because the UAV polling
     * thread also switches it.
     */
    private volatile VideoCapturer activeCapturer;
    private volatile VideoCapturer uavCapturer;
    private VideoTrack frontVideoTrack;
    private VideoTrack backVideoTrack;
    /**
     * Paired with activeCapturer; switches compare against both before stopping and attaching.
     */
    private volatile VideoTrack activeVideoTrack;
    private volatile VideoTrack uavVideoTrack;
    private HawkeyeView hawkeyeView2;
    private SurfaceViewRenderer remoteRenderer;
    private PeerConnectionFactory peerConnectionFactory;
    private AudioManager audioManager;
    private HeadsetConnectionReceiver headsetReceiver;
    private TextView uavSwitchButton;
    private ImageView hangUpButton;
    private ImageView cameraSwitchButton;
    private TextView statusText;
    /**
     * One EGL context shared by the encoder and decoder factories, the capture texture helper and
     * the renderer.
     */
    private EglBase.Context eglBaseContext;
    private List<PeerConnection.IceServer> iceServers;
    /**
     * The one stream added to every connection, so swapping its video track changes what all peers
     * receive.
     */
    private volatile MediaStream localStream;
    /**
     * Shared by every capturer, so all capture runs on the same "CaptureThread".
     */
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Width, height and frame rate are used by every startCapture call.
     */
    private final int videoWidth = 640;
    private final int videoHeight = 480;
    private final int videoFps = 24;
    private CloseMessageTask closeMessageTask;
    /**
     * Keyed by remote user id; filled only through getOrCreateConnection.
     */
    private HashMap<String, PeerConnection> peerConnections = new HashMap<>();
    /**
     * The back, front and UAV tracks are all created with this same id, and only one of them sits
     * in localStream at a time.
     */
    private final String localVideoTrackId = "100";
    private final String localAudioTrackId = "101";
    /**
     * Opened on the first UAV state "2" or "5"; while it is non-null, further such states open no
     * new socket.
     */
    private volatile SocketClient socketClient;
    /**
     * Created and submitted once; it is not resubmitted while this field is non-null.
     */
    private Runnable heartbeatRunnable;
    /**
     * Set by startUavSwitch and cleared by UAV state "3", by toggleCamera in UAV mode and by
     * onDestroy; clearing it ends the polling loop.
     */
    private volatile boolean uavSwitchRequested = false;
    /**
     * Written on the polling thread and shown on the UI thread by updateStatusText.
     */
    private volatile String statusMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found before startSession, because initWebRtc initialises
        // remoteRenderer.
        super.onCreate(savedInstanceState);
        setContentView(H5LayoutIds.h5RootViewId);
        hawkeyeView2 = findViewById(ViewIds.hawkeyeView);
        hangUpButton = findViewById(ViewIds.hangUpButton);
        uavSwitchButton = findViewById(ViewIds.uavSwitchButton);
        cameraSwitchButton = findViewById(ViewIds.cameraSwitchButton);
        statusText = findViewById(ViewIds.statusText);
        remoteRenderer = findViewById(ViewIds.remoteRenderer);
        setHawkeyeView(hawkeyeView2);

        hangUpButton.setOnClickListener(this::onHangUpClick);
        uavSwitchButton.setOnClickListener(this::onUavSwitchClick);
        cameraSwitchButton.setOnClickListener(this::onCameraSwitchClick);
        // The comparison runs with the constant first, so a null config value simply hides the
        // button instead of throwing.
        boolean isMbHangUp = "true".equalsIgnoreCase(videoConfig.getMbHangUp());
        hangUpButton.setVisibility(isMbHangUp ? View.VISIBLE : View.GONE);
        boolean isUavEnabled = "true".equalsIgnoreCase(videoConfig.getUavVideo());
        uavSwitchButton.setVisibility(isUavEnabled ? View.VISIBLE : View.GONE);
        setupFiveParams(getIntent());
        startSession();
    }

    private void onHangUpClick(View view) {
        showHangupDialog();
    }

    private void onUavSwitchClick(View view) {
        startUavSwitch();
    }

    private void onCameraSwitchClick(View view) {
        toggleCamera();
    }

    /**
     * 循环上报设备信息
     */
    private void postInitLoop() {
        // Runs on the executor because sendInitLoop blocks, sleeping between sends until
        // cameraReady turns false.
        TaskExecutor.getInstance().execute(this::sendInitLoop);
    }

    private void postCloseMessage() {
        TaskExecutor.getInstance().execute(this::sendCloseMessage);
    }

    /**
     * Callable from any thread; the toast is always posted to the UI thread.
     */
    private void showStatus(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    /**
     * Touches a view, so it must run on the UI thread; handleUavMessage posts it there.
     */
    private void updateStatusText() {
        statusText.setText(statusMessage);
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void startUavSwitch() {
        // The flag is set before the early returns, so it stays true even when no switch starts.
        uavSwitchRequested = true;
        if (uavCapturer != null && isDroneAppRunning()) {
            return;
        }

        // The hang-up button becomes visible in onOpen2. When the config already shows it, this
        // check also passes before the connection opens.
        if (hangUpButton.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, "连接成功后才能切换无人机！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Created and started once, then reused until sendCloseMessage sends the end state and
        // nulls it.
        if (null == closeMessageTask) {
            closeMessageTask = new CloseMessageTask();
            TaskExecutor.getInstance().execute(closeMessageTask);
        }
        // The manager hands an Intent to the callback, and launchUavApp starts it with the same
        // request code passed to startTask here.
        UavTaskManager.getInstance().setResultCallback(result -> launchUavApp(result));
        UavTaskManager.getInstance().clearGeometries();
        UavTaskManager.getInstance().addGeometry(videoLine.getShapeTag(), videoLine.getShape());
        UavTaskManager.getInstance().startTask(this, 1113, videoLine.getMbUserName(), "");

        if (heartbeatRunnable == null) {
            heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    // Spins on the executor thread while the flag holds, handing each non-null
                    // response from the queue to handleUavMessage.
                    while (uavSwitchRequested) {
                        TaskResponse taskResponse = MessageQueue.getInstance().poll();
                        if (taskResponse != null) {
                            handleUavMessage(taskResponse);
                        }
                    }
                }
            };
            TaskExecutor.getInstance().execute(heartbeatRunnable);
        }
    }

    /**
     * Any exception thrown while starting the external activity, such as no app matching the
     * intent, ends in a centred long toast.
     */
    private void launchUavApp(Intent intent) {
        try {
            startActivityForResult(intent, 1113);
        } catch (Exception e) {
            ToastUtils.setGravity(getApplicationContext(), Gravity.CENTER, 0, 0);
            ToastUtils.showLong(getApplicationContext(), "无法启动无人机应用，请更新无人机应用！");
        }
    }

    /**
     * Runs on the polling thread. State "5" sets a status message and falls through into "2". Both
     * states open the local socket and switch to UAV video, "3" stops polling and shows the
     * response message in a dialog, and any other state only refreshes the status text.
     */
    private void handleUavMessage(TaskResponse taskResponse) {
        switch (taskResponse.getState()) {
            case "5":
                statusMessage = "请切换无人机应用，并登录大疆账号，避免飞行控制出现异常！";
                // 提示后继续建立无人机视频连接
            case "2":
                try {
                    if (socketClient == null) {
                        // Connects to port 8099 on the local host with a 3 second read timeout. If
                        // the connection throws, socketClient stays null and the next "2" tries
                        // again.
                        Socket socket = new Socket(InetAddress.getLocalHost(), 8099);
                        socket.setSoTimeout(3000);
                        socketClient = new SocketClient(socket);
                        TaskExecutor.getInstance().execute(socketClient);
                        // Called only right after the socket is opened, so later "2" messages do
                        // not switch the video again.
                        useUavCapture();
                    }
                } catch (Exception e) {
                    Log.e("WebRTCVideoActivity", e.toString());
                    e.printStackTrace();
                }
                break;
            case "3":
                // Clearing the flag first ends the polling loop after this message.
                uavSwitchRequested = false;
                runOnUiThread(() -> {
                    showUavAlert(taskResponse);
                });
                break;
        }
        // Runs for every state, including unknown ones, so the text shows the latest
        // statusMessage.
        runOnUiThread(() -> updateStatusText());;
    }

    private void showUavAlert(TaskResponse taskResponse) {
        new ConfirmDialog(this, H5StyleIds.h5DialogStyle, taskResponse.getMessage()).show();
    }

    /**
     * Uses the Camera1 API and returns the first device with the requested facing whose capturer
     * could be created, or null when there is none.
     */
    private VideoCapturer createCamera(boolean front) {
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        for (String device : enumerator.getDeviceNames()) {
            boolean match = front ? enumerator.isFrontFacing(device) : enumerator.isBackFacing(device);
            if (!match) {
                continue;
            }
            CameraVideoCapturer capturer = enumerator.createCapturer(device, null);
            if (capturer != null) {
                return capturer;
            }
        }
        return null;
    }

    private void initWebRtc() {
        iceServers = new ArrayList<>();
        // STUN and TURN both point at the same endpoint, and the TURN entry carries the user name
        // and password from videoLine.
        PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder("stun:" + videoLine.getTcpClientEndpoint()).createIceServer();
        iceServers.add(stunServer);

        PeerConnection.IceServer.Builder turnBuilder = PeerConnection.IceServer.builder("turn:" + videoLine.getTcpClientEndpoint());
        turnBuilder.setUsername(videoLine.getMbUserName());
        turnBuilder.setPassword(videoLine.getMbUserPwd());
        iceServers.add(turnBuilder.createIceServer());

        eglBaseContext = WebRtcContext.getEglBase().getEglBaseContext();
        // The global initialisation has to happen before the factory builder below is used.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this)
                .createInitializationOptions());
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // The two flags enable the Intel VP8 encoder and H.264 High profile in the hardware
        // encoder factory.
        VideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBaseContext, true, true);
        VideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBaseContext);
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();

        String threadName = "CaptureThread";
        surfaceTextureHelper = SurfaceTextureHelper.create(threadName, eglBaseContext);

        // The back camera starts capturing at 640x480 and 24 fps as soon as WebRTC is set up,
        // before any peer joins.
        backCapturer = createCamera(false);
        VideoSource videoSource = peerConnectionFactory.createVideoSource(backCapturer.isScreencast());
        backCapturer.initialize(surfaceTextureHelper, getApplicationContext(), videoSource.getCapturerObserver());
        backCapturer.startCapture(videoWidth, videoHeight, videoFps);

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Communication mode is what lets updateAudioRoute switch between speaker and earpiece.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        MediaConstraints audioConstraints = new MediaConstraints();
        MediaConstraints.KeyValuePair echoCancellationConstraint =
                new MediaConstraints.KeyValuePair("googEchoCancellation", "true");
        MediaConstraints.KeyValuePair noiseCancellationConstraint =
                new MediaConstraints.KeyValuePair("googNoiseSuppression", "true");
        audioConstraints.mandatory.add(noiseCancellationConstraint);
        audioConstraints.mandatory.add(echoCancellationConstraint);
        AudioSource audioSource = peerConnectionFactory.createAudioSource(audioConstraints);

        // The local video track is drawn into this renderer, so it serves as the local preview.
        remoteRenderer.setMirror(false);
        remoteRenderer.init(eglBaseContext, null);
        backVideoTrack = peerConnectionFactory.createVideoTrack(localVideoTrackId, videoSource);
        AudioTrack audioTrack = peerConnectionFactory.createAudioTrack(localAudioTrackId, audioSource);
        backVideoTrack.addSink(remoteRenderer);

        localStream = peerConnectionFactory.createLocalMediaStream("mediaStream");
        localStream.addTrack(backVideoTrack);
        localStream.addTrack(audioTrack);
        // The back camera is the initial active pair that later switches compare against.
        activeCapturer = backCapturer;
        activeVideoTrack = backVideoTrack;
    }

    /**
     * WebRTC has to be set up before signalling connects, because the callbacks reach
     * getOrCreateConnection, which needs the factory, the ICE servers and localStream.
     */
    protected void startSession() {
        initWebRtc();
        registerHeadsetReceiver();
        String endPoint = videoLine.getWebRtcSocketUrl().replace("http", "ws");
        signalClient = new SignalingClient(endPoint + "/ws", videoLine.getUserID(), videoLine.getRoomName(), new SignalingClient.SignalingCallback() {
            @Override
            public void onOpen2() {
                runOnUiThread(this::showHangUp);
                showStatus("连接成功！");
                enableSpeaker();
                // cameraReady is set before postInitLoop, because sendInitLoop exits as soon as
                // the flag reads false.
                cameraReady.set(true);
                postInitLoop();
            }

            private void showHangUp() {
                hangUpButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClose2() {
                // Clearing cameraReady ends the location loop, and every peer connection is then
                // disposed.
                cameraReady.set(false);
                showStatus("已断开连接！");
                closeAllConnections();
            }

            @Override
            public void onError2(Exception error) {
                // Stops the location loop but leaves the existing peer connections open.
                cameraReady.set(false);
                showStatus("连接出现异常:" + error.getMessage());
            }

            @Override
            public void onPeerJoin(String userId, int peerCount) {
                showStatus("PeerJoined！");
                // A newly joined peer is offered to from this side. The local description is set
                // before the offer is sent over signalling.
                PeerConnection connection = getOrCreateConnection(userId);
                connection.createOffer(new EmptySdpObserver(userId) {
                    @Override
                    public void onCreateSuccess(SessionDescription sdp) {
                        try {
                            connection.setLocalDescription(new EmptySdpObserver(userId), sdp);
                            signalClient.sendOffer(sdp, userId);
                            showStatus("发起成功！");
                        } catch (Exception e) {
                            Log.e("JWebSocketClient", "setLocalDescription()" + e.getMessage());
                        }
                    }
                }, new MediaConstraints());
            }

            @Override
            public void onPeerLeave(String userId, int users, boolean self, String readyState) {
                // An unknown id gets a fresh connection that is removed and disposed at once. Only
                // when the leaving id matches the PC user name does the screen post code 502 on
                // the EventBus and finish.
                PeerConnection connection = getOrCreateConnection(userId);
                peerConnections.remove(userId);
                connection.removeStream(localStream);
                connection.close();
                connection.dispose();
                if (!TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(videoLine.getPCUserName())) {
                    showStatus("对方已挂断！");
                    cameraReady.set(false);
                    EventBus.getDefault().post(new VideoCallBackEventBus(502, "对方已挂断！"));
                    finish();
                }
            }

            @Override
            public void onLocation(String userId, UserLocation location) {
                showStatus("LocationReceived！");
            }

            @Override
            public void onOffer(String userId, RTCOfferAnswer answer) {
                PeerConnection connection = getOrCreateConnection(userId);
                // The remote offer is applied first. The answer is then created, set as the local
                // description and sent back to the same user.
                SessionDescription description = new SessionDescription(SessionDescription.Type.OFFER, answer.getSdp());
                connection.setRemoteDescription(new EmptySdpObserver(userId), description);

                MediaConstraints constraints = new MediaConstraints();
                constraints.optional.add(new MediaConstraints.KeyValuePair("audio", "true"));
                constraints.optional.add(new MediaConstraints.KeyValuePair("video", "true"));
                connection.createAnswer(new EmptySdpObserver(userId) {
                    @Override
                    public void onCreateSuccess(SessionDescription sdp) {
                        super.onCreateSuccess(sdp);
                        // The answer observer itself also serves as the observer for setting the
                        // local description.
                        connection.setLocalDescription(this, sdp);
                        signalClient.sendAnswer(sdp, userId);
                    }
                }, constraints);
            }

            @Override
            public void onAnswer(String userId, RTCOfferAnswer answer) {
                // Completes the exchange that onPeerJoin started with its offer.
                PeerConnection connection = getOrCreateConnection(userId);
                connection.setRemoteDescription(new EmptySdpObserver(userId), new SessionDescription(SessionDescription.Type.ANSWER, answer.getSdp()));
            }

            @Override
            public void onIceCandidate(String userId, RTCCandidate candidate) {
                PeerConnection connection = getOrCreateConnection(userId);
                // A candidate for an id with no connection yet creates one, so early candidates
                // are not dropped.
                connection.addIceCandidate(new IceCandidate(candidate.getSdpMid(), candidate.getSdpMLineIndex(), candidate.getCandidate()));
            }
        });
        // Connects only after the callback is in place.
        signalClient.connect();
    }

    /**
     * Synchronized so that callbacks racing for the same id share one connection. A new connection
     * gets localStream before it is stored, and it forwards each local ICE candidate to that user
     * through signalling.
     */
    private synchronized PeerConnection getOrCreateConnection(String userId) {
        if (peerConnections.containsKey(userId)) {
            return peerConnections.get(userId);
        }

        PeerConnection connection = peerConnectionFactory.createPeerConnection(iceServers, new PeerObserver(userId) {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                signalClient.sendIceCandidate(iceCandidate, userId);
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                super.onAddStream(mediaStream);
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                super.onRemoveStream(mediaStream);
            }
        });
        connection.addStream(localStream);
        peerConnections.put(userId, connection);
        return connection;
    }

    private void sendInitLoop() {
        String sendMessage;
        // In debug mode, which useUavCapture turns on, the message carries no location. Otherwise
        // it carries the location and the videoRunning flag. An error while sending or sleeping is
        // logged and the loop goes on while cameraReady holds.
        while (cameraReady.get()) {
            if (UavTaskManager.debugMode) {
                sendMessage = MessageBuilder2.buildMessage((byte) 3, videoLine.getUserID(), videoLine.getXzqdm());
            } else {
                sendMessage = MessageBuilder2.buildLocationMessage((byte) 3, videoLine.getUserID(), videoLine.getXzqdm(), location, videoRunning.get());
            }
            if (!TextUtils.isEmpty(sendMessage)) {
                try {
                    signalClient.sendLocation(sendMessage);
                    Log.i("WebRTCVideoActivity", "initSDK: " + sendMessage);
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    String message = e.getMessage();
                    Log.i("WebRTCVideoActivity", "initSDK: --------------" + message);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the executor from onDestroy. It sends the end state, closes the task and removes it
     * from the executor. Nulling the field makes the next startUavSwitch create a new task.
     */
    private void sendCloseMessage() {
        try {
            String msg = UavTaskManager.getInstance().buildEndState();
            closeMessageTask.send(msg);
            closeMessageTask.close();
            TaskExecutor.getInstance().remove(closeMessageTask);
            closeMessageTask = null;
            Log.i("WebRTCVideoActivity", "sendCloseMsg2Uav: " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A wired plug event and a Bluetooth connection change both re-run updateAudioRoute; onDestroy
     * unregisters the receiver.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetConnectionReceiver(this::onHeadsetAction);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, filter);
    }

    private void onHeadsetAction(HeadsetConnectionReceiver.HeadsetAction action) {
        updateAudioRoute();
    }

    /**
     * The speaker goes on only when no wired headset is in and the Bluetooth headset profile is
     * not connected. With a wired headset the speaker turns off; with nothing attached and
     * Bluetooth disconnected it turns on. The setter is called only when the state differs.
     */
    public void updateAudioRoute() {
        boolean useSpeaker = false;
        if (audioManager.isWiredHeadsetOn()) {
            audioManager.isSpeakerphoneOn();
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            int headset = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (BluetoothProfile.STATE_CONNECTED != headset) {
                adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                useSpeaker = true;
            }
        }
        if (audioManager.isSpeakerphoneOn() != useSpeaker) {
            audioManager.setSpeakerphoneOn(useSpeaker);
        }
    }

    /**
     * Each connection drops the shared stream, closes and is disposed. Clearing the map makes
     * later lookups build new connections.
     */
    private void closeAllConnections() {
        for (Map.Entry<String, PeerConnection> entry : peerConnections.entrySet()) {
            entry.getValue().removeStream(localStream);
            entry.getValue().close();
            entry.getValue().dispose();
        }
        peerConnections.clear();
    }

    /**
     * Runs on the polling thread. The UAV capturer and its track are built once on the shared
     * texture helper. The switch happens only when both the capturer and the track differ from the
     * active ones.
     */
    private void useUavCapture() {
        if (uavCapturer == null) {
            uavCapturer = new UavVideoCapturer();
            VideoSource videoSource = peerConnectionFactory.createVideoSource(uavCapturer.isScreencast());
            uavCapturer.initialize(surfaceTextureHelper, getApplicationContext(), videoSource.getCapturerObserver());
            uavVideoTrack = peerConnectionFactory.createVideoTrack(localVideoTrackId, videoSource);
        }
        try {
            if (uavCapturer != activeCapturer && uavVideoTrack != activeVideoTrack) {
                stopCurrentCapture();
                attachVideoSource(uavCapturer, uavVideoTrack);
            }
            remoteRenderer.setMirror(false);
            // Debug mode makes sendInitLoop send messages without a location and makes the next
            // toggleCamera go back to the back camera.
            UavTaskManager.debugMode = true;
        } catch (Exception e) {
            Logger.t("WebRTCVideoActivity").e(e.getMessage());
        }
    }

    private void toggleCamera() {
        // If the device has no front camera, the field stays null and creation is retried on each
        // press. Outside UAV mode the press then does nothing.
        if (frontCapturer == null) {
            frontCapturer = createCamera(true);
            if (frontCapturer == null) {
                if (!UavTaskManager.debugMode) {
                    return;
                }
            } else {
                VideoSource frontVideoSource = peerConnectionFactory.createVideoSource(frontCapturer.isScreencast());
                frontCapturer.initialize(surfaceTextureHelper, getApplicationContext(), frontVideoSource.getCapturerObserver());
                frontVideoTrack = peerConnectionFactory.createVideoTrack(localVideoTrackId, frontVideoSource);
            }
        }
        try {
            if (!UavTaskManager.debugMode) {
                // videoRunning true means the front camera is live. Starting from false, a press
                // switches to the front camera, turns mirroring on and sets the flag true; the
                // next press goes back to the back camera unmirrored.
                boolean meta = videoRunning.get();
                VideoCapturer newCapturer = meta ? backCapturer : frontCapturer;
                VideoTrack newTrack = meta ? backVideoTrack : frontVideoTrack;

                if (newCapturer != activeCapturer && newTrack != activeVideoTrack) {
                    stopCurrentCapture();
                    attachVideoSource(newCapturer, newTrack);
                }
                remoteRenderer.setMirror(!meta);
                videoRunning.set(!meta);
            } else {
                // Leaving UAV mode always returns to the back camera and clears the flags that
                // keep polling and debug messages going.
                if (backCapturer != activeCapturer && backVideoTrack != activeVideoTrack) {
                    stopCurrentCapture();
                    attachVideoSource(backCapturer, backVideoTrack);
                }
                remoteRenderer.setMirror(false);
                uavSwitchRequested = false;
                UavTaskManager.debugMode = false;
                videoRunning.set(false);
            }
        } catch (Exception e) {
            Logger.t("WebRTCVideoActivity").e(e.getMessage());
        }
    }

    /**
     * Must follow stopCurrentCapture, so that localStream never holds two video tracks with the
     * same id.
     */
    private void attachVideoSource(VideoCapturer capturer, VideoTrack videoTrack) {
        capturer.startCapture(videoWidth, videoHeight, videoFps);
        videoTrack.addSink(remoteRenderer);
        localStream.addTrack(videoTrack);
        activeCapturer = capturer;
        activeVideoTrack = videoTrack;
    }

    /**
     * stopCapture can throw InterruptedException, and the callers' catch blocks take it.
     */
    private void stopCurrentCapture() throws InterruptedException {
        activeCapturer.stopCapture();
        activeVideoTrack.removeSink(remoteRenderer);
        localStream.removeTrack(activeVideoTrack);
    }

    @Override
    protected void onDestroy() {
        // Capturers are stopped first. Then signalling, the headset receiver, the UAV close
        // message, polling, the local socket and the peer connections are shut down in that order.
        // Last the stream, the texture helper, the renderer and the factory are released.
        super.onDestroy();
        try {
            if (backCapturer != null) {
                backCapturer.stopCapture();
                backCapturer.dispose();
                backCapturer = null;
            }
            if (frontCapturer != null) {
                frontCapturer.stopCapture();
                frontCapturer.dispose();
                frontCapturer = null;
            }
            if (uavCapturer != null) {
                uavCapturer.stopCapture();
                uavCapturer.dispose();
                uavCapturer = null;
            }
            // activeCapturer always refers to one of the three capturers above. Here it is only
            // stopped again and nulled, since disposal went through its own field.
            if (activeCapturer != null) {
                activeCapturer.stopCapture();
                activeCapturer = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (signalClient != null) {
            signalClient.close();
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        if (closeMessageTask != null) {
            // The close message runs on the executor, so it is sent after this method returns.
            postCloseMessage();
        }
        // Clearing the flag lets the polling loop end.
        uavSwitchRequested = false;
        if (heartbeatRunnable != null) {
            TaskExecutor.getInstance().remove(heartbeatRunnable);
            heartbeatRunnable = null;
        }
        if (socketClient != null) {
            socketClient.close();
            TaskExecutor.getInstance().remove(socketClient);
            socketClient = null;
        }
        closeAllConnections();
        if (localStream != null) {
            localStream.dispose();
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        // Released without a null check, so it relies on onCreate having found the renderer.
        remoteRenderer.release();
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
