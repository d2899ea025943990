/*
 * Sends a firmware image from the app assets to the drone in two phases and shows progress
 * dialogs. After init loads the image and counts its 64-byte packets, sendHeader resends a 34-byte
 * header every 100 ms. The drone's 0xfe reply carries a status byte, and status 1 starts the data
 * transfer. sendNextPacket then resends one 72-byte packet every 100 ms until an 0xfd reply names
 * the next index, and a header reply with status 0 ends the upload. Every send re-arms a 5-second
 * timeout that stops both timers. Calls go getInstance, init, sendHeader, then onResponse for each
 * drone reply.
 */
package app.drone.alerts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.flight.DroneApplication;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上传固件
 */
public class FirmwareUploader {
    /**
     * Used for toasts and dialogs, so it must be able to host dialogs when sendHeader and
     * sendNextPacket run.
     */
    private Context context;
    private String deviceName;
    private String devicePassword;
    private byte[] pairCode;
    private Handler handler;//延时
    /**
     * Resends the header until a header reply or the timeout cancels it.
     */
    private Timer headerTimer;//固件头包
    /**
     * Resends the current data packet until the next packet, status 0 or the timeout replaces or
     * cancels it.
     */
    private Timer chunkTimer;//固件分包
    private ProgressDialog connectingDialog;//固件头进度
    private AlertDialog resultDialog;
    private ProgressDialog progressDialog;//进度

    /**
     * The whole firmware image; packet n covers bytes n*64 through n*64+63.
     */
    private byte[] fileData;
    private int fileSize;
    /**
     * Index of the packet being sent, set from the drone's reply; it also drives the progress bar.
     */
    private int packetIndex;//当前包
    private int packetCount;//总包数

    // 超时：关闭对话框并停止发送
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread 5 s after the last send unless a reply removed it. Both
            // timers stop, so nothing more is sent until sendHeader is called again.
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
                connectingDialog = null;
            }
            if (headerTimer != null) {
                headerTimer.cancel();
                headerTimer = null;
            }
            if (chunkTimer != null) {
                chunkTimer.cancel();
                chunkTimer = null;
            }
            showToast("");
        }
    };

    /**
     * 单例获取
     */
    private FirmwareUploader() {
    }

    public static FirmwareUploader getInstance() {
        if (instance == null)
            instance = new FirmwareUploader();
        return instance;
    }

    private static FirmwareUploader instance = null;

    /**
     * 显示Toast
     *
     * @param content toast内容
     */
    private void showToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public void init(Context context) {
        this.context = context;
        deviceName = "";
        devicePassword = "";
        pairCode = ByteUtils.stringToBytes("");
        // Looper.myLooper() binds the timeout to the thread calling init. That thread must have a
        // Looper, normally the UI thread, because timeoutTask dismisses dialogs.
        handler = new Handler(Looper.myLooper());
        try {
            InputStream is = DroneApplication.getInstance().getAssets().open("");
            // available() is taken as the full asset size, and a single read is expected to fill
            // the buffer; a short read is only logged.
            fileSize = is.available();
            fileData = new byte[fileSize];
            int bytesRead = is.read(fileData);
            if (bytesRead != fileSize) {
                VLog.logError("");
            }
            // Ceiling division: a 1000-byte image gives 15 full packets plus one for the remaining
            // 40 bytes, 16 in all.
            packetCount = fileSize / 64;
            if (fileSize % 64 > 0) packetCount += 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送完固件头和固件包的反馈
     * @param data 数据
     */
    public void onResponse(byte[] data) {
        // Byte 1 selects the reply type, so replies shorter than 2 bytes are ignored.
        if (data == null || data.length < 2) {
            return;
        }
        switch (data[1])
        {
            case -3://0xfd 包 响应
            {
                if (data.length < 7) {
                    break;
                }
                // Bytes 3 to 6 hold the packet index the drone asks for next, decoded by
                // UnitConverter.bytesToIntLittleEndian.
                int index = UnitConverter.bytesToIntLittleEndian(new byte[]{data[3], data[4], data[5], data[6]});
                // An index outside 0 to packetCount-1 would read past fileData, so such replies
                // are dropped and the current packet keeps repeating.
                if (index < 0 || index >= packetCount) {
                    break;
                }
                packetIndex = index;
                // Sending the requested index also re-arms the timeout, so each accepted reply
                // extends the upload by another 5 s.
                sendNextPacket();
            }
            break;
            case -2://0xfe 头 响应
            {
                if (data.length < 28) {
                    break;
                }
                // The status sits at byte 27, which is why a header reply must be at least 28
                // bytes.
                byte status = data[27];
                VLog.logInfos("", (int) status);
                // Any header reply ends header resending and the pending timeout, whatever its
                // status.
                if (headerTimer != null) {
                    headerTimer.cancel();
                    headerTimer = null;
                }
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                    connectingDialog = null;
                }
                handler.removeCallbacks(timeoutTask);
                switch (status) {
                    // Status 0 ends the transfer: the data timer stops and a result dialog
                    // appears.
                    case 0: {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (chunkTimer != null) {
                            chunkTimer.cancel();
                            chunkTimer = null;
                        }
                        // resultDialog is never cleared, so the result dialog appears at most once
                        // per instance.
                        if (resultDialog == null) {
                            resultDialog = new AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setMessage("")
                                    .setPositiveButton("", null)
                                    .show();
                        }
                    }
                    break;
                    case 1:
                        // Status 1 starts the data transfer from the first packet.
                        packetIndex = 0;
                        sendNextPacket();
                        break;
                    case 2:
                        showToast("");
                        break;
                    case 3:
                        showToast("");
                        break;
                    case 4:
                        showToast("");
                        break;
                    case 5:
                        break;
                    case 6:
                        showToast("");
                        break;
                    case 7:
                        showToast("");
                        break;
                }
            }
            break;
        }
    }

    /**
     * 发送下一组固件包
     */
    public void sendNextPacket() {
        // The progress dialog is created once, with packetCount as its maximum, and reused for
        // later packets.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(packetCount);
            progressDialog.setMessage("");
            progressDialog.show();
        }
        progressDialog.setProgress(packetIndex);
        // Only one packet is resent at a time: the previous timer stops before the new one is
        // built.
        if (chunkTimer != null) {
            chunkTimer.cancel();
        }
        // Layout: bytes 0 to 2 are fixed header bytes, 3 to 6 the index from
        // UnitConverter.intToBytes, 7 to 70 up to 64 bytes of the image, and 71 a checksum.
        final byte[] packet = new byte[72];
        packet[0] = 0x68;
        packet[1] = 0x7d;
        packet[2] = 0x44;
        System.arraycopy(UnitConverter.intToBytes(packetIndex), 0, packet, 3, 4);
        // For the last packet only the remainder is copied: with 1000 bytes, packet 15 takes 1000
        // - 960 = 40 bytes, and bytes 47 to 70 stay zero.
        int length = Math.min(fileSize - packetIndex * 64, 64);
        System.arraycopy(fileData, packetIndex * 64, packet, 7, length);
        byte code = 0;
        // The checksum XORs bytes 1 to 70, leaving out byte 0.
        for (int i = 1; i <= 70; i++) code ^= packet[i];
        packet[71] = code;
        VLog.logInfos(packetIndex, ByteUtils.bytesToString(packet));
        chunkTimer = new Timer();
        chunkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DroneApplication.getInstance().sendData(packet);
            }
        }, 0, 100);
        handler.removeCallbacks(timeoutTask);
        // Replaces any earlier timeout, so only the latest send counts.
        handler.postDelayed(timeoutTask, 5000);
    }

    /**
     * 开始发送固件头
     */
    public void sendHeader() {
        // Each call creates a new connecting dialog, which the header reply or the timeout
        // dismisses.
        connectingDialog = new ProgressDialog(context);
        connectingDialog.setMessage("");
        connectingDialog.setCanceledOnTouchOutside(false);
        connectingDialog.show();
        DroneApplication.sendReturnHome();
        final byte[] packet = new byte[34];
        packet[0] = 0x68;
        packet[1] = 0x7e;
        packet[2] = 0x1e;
        // Bytes 3 to 14 take 12 bytes of the name, and bytes 15 to 26 take 12 bytes of the
        // password.
        System.arraycopy(deviceName.getBytes(), 0, packet, 3, 12);
        System.arraycopy(devicePassword.getBytes(), 0, packet, 15, 12);
        // Bytes 27 to 30 carry fileSize as produced by UnitConverter.intToBytes.
        System.arraycopy(UnitConverter.intToBytes(fileSize), 0, packet, 27, 4);
        // The two pair code bytes go in swapped order, with pairCode[1] first.
        packet[31] = pairCode[1];
        packet[32] = pairCode[0];
        byte code = 0;
        // XOR of bytes 1 to 32, stored in byte 33 in the same way as the data packet checksum.
        for (int i = 1; i <= 32; i++) code ^= packet[i];
        packet[33] = code;

        if (headerTimer != null)
            headerTimer.cancel();
        headerTimer = new Timer();
        headerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VLog.logInfo(ByteUtils.bytesToString(packet));
                DroneApplication.getInstance().sendData(packet);
            }
        }, 200, 100);
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 5000);
    }

}
