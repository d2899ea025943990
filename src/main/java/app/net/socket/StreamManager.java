/*
 * Single entry point for the live stream. start picks a source, either an attached accessory or a
 * TCP or UDP client chosen by PlayInfo.transportMode, and registers itself as that source's
 * StreamCallbacks. Incoming bytes go into the VNDK native buffer; after the first start event, a
 * DecodeThread pulls frames out and hands them to the FrameListener. reconnectTask on the handler
 * rebuilds the client after errors, after a 15-second TCP data gap, or while no device link
 * exists. Call setIpAddress and setMediaType before start; stop undoes everything.
 */
package app.net.socket;

import android.os.Handler;
import android.os.Looper;

import app.ui.AppContext;

import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.sdk.Define;
import com.valdelix.sdk.VNDK;

public class StreamManager implements StreamCallbacks {
    /**
     * Bound to the looper of the thread that first calls getInstance, which must have one;
     * reconnectTask runs there.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * Guards onStreamStart so native stream creation and decoder setup happen once per start-stop
     * cycle; stop clears it.
     */
    private boolean streaming = false;
    private TcpClient tcpClient;
    private UdpClient udpClient;
    private String ipAddress;
    private int mediaType;
    private DecodeThread decodeThread;
    private FrameListener frameListener;

    private static StreamManager instance;
    private StreamManager(){}

    public static StreamManager getInstance() {
        if(instance==null){
            instance=new StreamManager();
        }
        return instance;
    }

    @Override
    public void onStreamData(byte[] data, int len) {
        if(PlayInfo.is872()){
            VNDK.add872Stream(data,len);
        }else {
            VNDK.addStream(data,len);
        }
        // In TCP mode each chunk pushes the reconnect 15 seconds further out, so the client is
        // rebuilt only after 15 seconds without data.
        if(tcpClient!=null&&PlayInfo.transportMode == PlayInfo.TransportMode.TCP){
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask,15*1000);
        }
    }

    @Override
    public void onStreamStart() {
        VLog.logInfo("初始化/连接 成功");
        if (!streaming) {
            streaming = true;
            VNDK.createStream(PlayInfo.streamType.getType());
            if(PlayInfo.streamType == PlayInfo.StreamType.H264||PlayInfo.streamType == PlayInfo.StreamType.H264_VGA ) {
                if (!VNDK.initDecodeH264()) {
                    throw new RuntimeException("初始化解码器失败");
                }
            }
            // stop nulls this field, so each start-stop cycle gets one new decode thread.
            if (decodeThread == null) {
                decodeThread = new DecodeThread();
                decodeThread.start();
            }
        }
    }

    @Override
    public void onStreamError() {
        VLog.logInfo("初始化/连接 失败");
        // Removing first keeps repeated errors from stacking pending reconnects; only the latest
        // 3-second delay stands.
        handler.removeCallbacks(reconnectTask);
        handler.postDelayed(reconnectTask,3*1000);
    }

    private class DecodeThread extends Thread {
        /**
         * Cleared by interrupt; the loop ends once the current getOneFrame call returns.
         */
        private boolean running = true;

        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                byte[] frame = VNDK.getOneFrame();
                if(frame!=null){
                    // A 5-byte result is not shown: a one-byte request, which the log names an
                    // I-frame request, goes out through AppContext instead.
                    if(frame.length==5){
                        VLog.logPlain("发送请求I帧");
                        AppContext.getInstance().sendPacket(new byte[]{0x27});
                        continue;
                    }
                    // Only plain H264 is decoded here; every other type, H264_VGA included,
                    // reaches the listener raw with width and height -1.
                    if(PlayInfo.streamType == PlayInfo.StreamType.H264) {
                        Define.FrameInfo frameInfo = VNDK.decodeH264(frame);
                        if(frameInfo.getFrame()!=null&&frameListener!=null){
                            frameListener.onFrame(frameInfo.getWidth(), frameInfo.getHeight(), frameInfo.getFrame());
                        }
                    }else {
                        if(frameListener!=null){
                            frameListener.onFrame(-1, -1, frame);
                        }
                    }

                }
            }
        }
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void start(FrameListener frameListener){
        VLog.logInfo("-------start------");
        this.frameListener=frameListener;
        // With no device link, start only schedules reconnectTask, which keeps checking every 5
        // seconds.
        if(!AppContext.isConnected()){
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask,5*1000);
            return;
        }
        // An attached accessory wins over either network transport.
        if(AccessoryConnection.getInstance().isConnected()) {
            AccessoryConnection.getInstance().setListener(this);
        }else if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
            tcpClient = new TcpClient(ipAddress, AppContext.DATA_PORT, this);
            tcpClient.connect();
        } else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP) {
            udpClient = new UdpClient(ipAddress,mediaType,8888,AppContext.COMMAND_PORT,this);
            udpClient.startHeartbeat();
        }
    }

    public void stop(){
        VLog.logInfo("-------stop------");
        // Cleared first so the decode thread stops delivering frames to the old listener.
        frameListener=null;
        streaming = false;
        handler.removeCallbacks(reconnectTask);
        AccessoryConnection.getInstance().clearListener();
        if (decodeThread!= null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
        if(tcpClient!=null) {
            tcpClient.close();
            tcpClient=null;
        }
        if(udpClient!=null) {
            udpClient.close();
            udpClient=null;
        }
        // streaming is false again, so the next onStreamStart recreates what is released here.
        VNDK.releaseStream();
        VNDK.releaseDecode();
    }

    /**
     * Closes any old client before building a new one, so only one client per transport is live;
     * while the link is down it re-posts itself every 5 seconds until connected or removed by
     * stop.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            VLog.logInfos("重连 检查",AppContext.isConnected());
            if(AppContext.isConnected()){
                if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
                    if(tcpClient!=null){
                        tcpClient.close();
                    }
                    tcpClient = new TcpClient(ipAddress, AppContext.DATA_PORT, StreamManager.this);
                    tcpClient.connect();
                } else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP){
                    if(udpClient!=null) {
                        udpClient.close();
                    }
                    udpClient = new UdpClient(ipAddress,mediaType,8888,AppContext.COMMAND_PORT,StreamManager.this);
                    udpClient.startHeartbeat();
                }
            }else {
                handler.removeCallbacks(reconnectTask);
                handler.postDelayed(reconnectTask,5*1000);
            }
        }
    };

    /**
     * 视频帧监听
     */
    public interface FrameListener {
        void onFrame(int width ,int height ,byte[] data); // 回调视频帧数据
    }
}
