/*
 * Fetches one full-size frame from the device over a fresh socket on its own thread and reports it
 * through FrameCallback. run() opens the socket through NetworkBinder and writes a request header
 * picked by device type, firmware and the static StreamConfig. It then reads a chunk that starts
 * with a header carrying the payload length, followed by payload chunks, into frameBuffer. A
 * Timer-driven TimeoutTask closes the streams whenever two seconds pass without a chunk, and each
 * chunk re-arms it. Set the callback, name, bitmap and frame info before start(); every ending
 * calls onFinished, except a complete frame, which goes to onData.
 */
package app.net.socket;

import android.graphics.Bitmap;

import app.ui.AppContext;

import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class FrameReader extends Thread{
    // Closed by the timeout on the timer's thread while the reader uses its own references.
    private volatile OutputStream output;
    private volatile Socket socket;
    private volatile InputStream input;

    /**
     * Payload length read from bytes 2 to 5 of the header chunk; receivedSize counts payload bytes
     * copied so far, and the two drive progress and completion.
     */
    private int expectedSize = 0;
    private int receivedSize = 0;

    public static class FrameInfo{
        public FrameInfo(int width,int height) {

        }
    }

    /**
     * Order in run(): onPreview once with the preset bitmap before reading, onProgress after each
     * accepted chunk, then either onData with the full payload or onFinished with the preset
     * bitmap, name and frame info.
     */
    public interface FrameCallback{
        void onProgress(int progress);
        void onPreview(Bitmap bitmap);
        void onFinished(Bitmap bitmap,String filePath,FrameInfo frameInfo);
        void onData(byte[] frame, String filePath);
    }

    /**
     * Sized exactly to expectedSize when a header chunk arrives; while it is still null, a chunk
     * without a header ends the run.
     */
    private byte[] frameBuffer;
    private String name;
    private Bitmap bitmap;
    private FrameCallback callback;
    private FrameInfo frameInfo;


    /**
     * Cleared only by closeStreams, from either thread, and never set back to true, so an instance
     * runs once.
     */
    private volatile boolean running = true; //运行标志，控制线程停止

    /**
     * When false, run() connects and sends the request but reports onFinished without reading;
     * run() also forces it false for devices that get the preset bitmap.
     */
    private boolean readEnabled=true;

    /**
     * Runs on the Timer's own thread; closing the socket makes a blocked read on the reader thread
     * throw, which lands in the catch of run() and reports onFinished.
     */
    public class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            VLog.logDebug("取原图超时,关闭流");
            closeStreams();
        }
    }

    /**
     * Synchronized because the timer thread and the reader both call it; fields are nulled after
     * closing, so repeat calls only clear running, and the reader's local references keep it free
     * of NullPointerExceptions.
     */
    private synchronized void closeStreams() {
        running=false;
        try {
            if(socket!=null) {
                socket.close();
                socket = null;
            }
            if(input!=null) {
                input.close();
                input = null;
            }
            if(output!=null) {
                output.close();
                output = null;
            }

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When set, the default request header grows to 14 bytes and each option flips one trailing
     * byte from 0 to 1.
     */
    public static class StreamConfig {
        public MediaPixel pixel;
        public boolean flagEnabled=true;
    }

    /**
     * Static, so one setting applies to every reader started afterwards; null keeps the 12-byte
     * header.
     */
    private static StreamConfig streamConfig;

    public static void setStreamConfig(StreamConfig streamConfig) {
        FrameReader.streamConfig = streamConfig;
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void setReadEnabled(boolean readEnabled) {
        this.readEnabled = readEnabled;
    }

    public void setFileName(String name) {
        this.name = name;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
    }

    @Override
    public void run() {
        super.run();


        // 创建一个Timer对象，用于安排定时任务
        Timer timer = new Timer();
// 定义一个任务，这里使用TimerTask的子类TimeoutTask
        TimerTask timeoutTask = new TimeoutTask();
// 安排这个任务在2秒后执行
        timer.schedule(timeoutTask, 2000);

        try {
            // These devices never open a socket: the preset bitmap is reported as preview and as
            // the finished result at once, and the still-scheduled timeout later finds nothing to
            // close.
            if (PlayInfo.deviceType==PlayInfo.DeviceType.VGA2||
                    PlayInfo.deviceType==PlayInfo.DeviceType.VGA2_872ET_320_320||
                    PlayInfo.deviceType==PlayInfo.DeviceType.VGA2_872AT_640_640||
                    PlayInfo.deviceId==PlayInfo.DeviceId._872_720.getId()||
                    PlayInfo.deviceId==PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()
            ) {
                readEnabled = false;
                if(callback !=null){
                    callback.onPreview(bitmap);
                    callback.onFinished(bitmap,name,frameInfo);
                }
                return;
            }else if(PlayInfo.deviceType==PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048
                    && ("V3.2.6".equals(PlayInfo.firmwareVer)||"V3.2.5".equals(PlayInfo.firmwareVer))){
                readEnabled = false;
                if(callback !=null){
                    callback.onPreview(bitmap);
                    callback.onFinished(bitmap,name,frameInfo);
                }
                return;
            }

            // Chained assignment: the fields let closeStreams close these from the timer thread,
            // while the locals keep working after the fields are nulled.
            Socket connection = socket = NetworkBinder.getInstance().createSocket(AppContext.deviceIp, AppContext.DATA_PORT);
            InputStream in = input = connection.getInputStream();
            OutputStream out = output = connection.getOutputStream();

            byte[] globalHead = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x11, 0x11};
            if (PlayInfo.firmwareVer.equals("V3.6.1") && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                byte[] sendBytes = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x16, 0x16};
                out.write(sendBytes);
            } else if ("V3.1.6".compareTo(PlayInfo.firmwareVer) <= 0 && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
                byte[] nameData = ByteUtils.stringToBytes("name=Acme" + "&" + "model=QC 90 GPS");

                // Layout: 12 header bytes, one length byte, then the name payload from offset 13.
                byte[] sendBytes = new byte[12 + 1 + nameData.length];

                sendBytes[0] = 0x00;
                sendBytes[1] = 0x01;
                sendBytes[2] = 0x02;
                sendBytes[3] = 0x03;
                sendBytes[4] = 0x04;
                sendBytes[5] = 0x05;
                sendBytes[6] = 0x06;
                sendBytes[7] = 0x07;
                sendBytes[8] = 0x08;
                sendBytes[9] = 0x09;
                sendBytes[10] = 0x17;
                sendBytes[11] = 0x17;

                // One byte holds the length, so the payload must stay below 256 bytes; the fixed
                // string here does.
                sendBytes[12] = (byte) nameData.length;

                System.arraycopy(nameData, 0, sendBytes, 13, nameData.length);
                out.write(sendBytes);
            } else {
                if(streamConfig !=null){
                    // Bytes 12 and 13 start at 0 and become 1 for the P_6K pixel option and for a
                    // disabled flag respectively.
                    globalHead = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x11, 0x11,0x00,0x00};
                    if (streamConfig.pixel==MediaPixel.P_6K){
                        globalHead[12] = 0x01;
                    }
                    if (!streamConfig.flagEnabled){
                        globalHead[13] = 0x01;
                    }
                }
                out.write(globalHead);
            }

            if (callback != null) {
                callback.onPreview(bitmap);
            }

            if (readEnabled) {
                while (true) {
                    // The timeout may have fired while connecting, before there was a socket to
                    // close: it ends the run like a failed read.
                    if (!running) {
                        throw new IOException("timed out");
                    }
                    // Each read returns at most 1 MiB, so a larger frame arrives over several
                    // passes of the loop.
                    byte[] buffer = new byte[1 * 1024 * 1024];
                    int bytesRead = in.read(buffer);
                    if (bytesRead > 0) {
                        byte[] trimmed = new byte[bytesRead];
                        System.arraycopy(buffer, 0, trimmed, 0, bytesRead);

                        // A header is recognised only at the start of a read: two 0xFF bytes, four
                        // size bytes, then payload. Example: a 1030-byte read announcing 4096
                        // allocates 4096 bytes and records 1024 received.
                        if (bytesRead >= 6 && trimmed[0] == (byte) 0xFF && trimmed[1] == (byte) 0xFF) {

                            int p = 2;
                            byte[] frameSizeBytes = new byte[]{trimmed[p++], trimmed[p++], trimmed[p++], trimmed[p++]};
                            expectedSize = ByteUtils.bytesToInt(frameSizeBytes);
                            // A negative size, or a first chunk already longer than the announced
                            // payload, ends the run with onFinished and no data.
                            if (expectedSize < 0 || bytesRead - 6 > expectedSize) {
                                closeStreams();
                                if (callback != null) {
                                    callback.onFinished(bitmap, name,frameInfo);
                                }
                                break;
                            }
                            frameBuffer = new byte[expectedSize];
                            if (bytesRead > 6) {
                                System.arraycopy(trimmed, 6, frameBuffer, 0, bytesRead - 6);
                                receivedSize = bytesRead - 6;
                            }

                        } else if (frameBuffer != null) {
                            // The chunk must fit in the space left: with 4000 of 4096 received, a
                            // 200-byte read is rejected since only 96 bytes remain.
                            if (bytesRead > frameBuffer.length - receivedSize) {
                                closeStreams();
                                if (callback != null) {
                                    callback.onFinished(bitmap, name,frameInfo);
                                }
                                break;
                            }
                            System.arraycopy(trimmed, 0, frameBuffer, receivedSize, bytesRead);
                            receivedSize += bytesRead;
                        } else {
                            if (callback != null) {
                                callback.onFinished(bitmap, name,frameInfo);
                            }
                            break;
                        }

                        // A cancelled TimerTask cannot be scheduled again, so each chunk needs a
                        // fresh task to restart the two-second window.
                        timeoutTask.cancel();
                        timeoutTask = new TimeoutTask();
                        timer.schedule(timeoutTask, 2000);

                        VLog.logDebugs("正在取原图", receivedSize, expectedSize);

                        if (callback != null) {
                            // Float ratio times 100, truncated to int: 1024 of 4096 gives 25.
                            callback.onProgress((int) (((float) receivedSize / expectedSize) * 100));
                        }

                        // 接收完整帧
                        if (receivedSize == expectedSize) {
                            expectedSize = 0;
                            receivedSize = 0;
                            if (callback != null) {
                                callback.onData(frameBuffer, name);
                                closeStreams();
                                break;
                            }
                        }

                    } else {
                        // With a non-empty buffer, read returns -1 only when the stream has ended;
                        // a complete frame would already have left through onData.
                        closeStreams();
                        if (callback != null) {
                            callback.onFinished(bitmap, name,frameInfo);
                        }
                        break;
                    }
                }
            }else {
                closeStreams();
                if (callback != null) {
                    callback.onFinished(bitmap, name,frameInfo);
                }
            }
            closeStreams();
        } catch (IOException e) {
            e.printStackTrace();
            closeStreams();
            if (callback != null) {
                callback.onFinished(bitmap, name,frameInfo);
            }
        }
    }

}
