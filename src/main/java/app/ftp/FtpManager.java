package app.ftp;

import android.os.Handler;
import android.os.Looper;

import app.net.socket.NetworkBinder;

import app.video.model.AppConfig;

import com.valdelix.baselibrary.utils.VLog;

import e.a.a.a.f.c_2;
import e.a.a.a.f.m;
import e.a.a.a.f.g;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every operation runs on a new thread against the one shared client. Nothing here orders
 * concurrent calls. Callbacks are posted to the Looper of the thread that built the manager.
 */
public class FtpManager {

    private final String remoteDir;

    public final c_2 client;
    public final Handler handler;

    public FtpManager(String remoteDir) {
        this.remoteDir = remoteDir;
        client = new c_2();
        // Looper.myLooper() is null on a thread without a Looper, so this must be constructed on a
        // looper thread such as the main one.
        handler = new Handler(Looper.myLooper());
    }

    public void login(LoginCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean logged = false;
                try {
                    client.W("UTF-8");
                    client.o(1500);
                    client.r(NetworkBinder.getInstance().getSocketFactory());
                    client.f("172.16.10.1", 8021);
                    int code = client.J();
                    // When a reply code fails m.a, client.g() is called and an IOException ends
                    // the attempt.
                    if (!m.a(code)) {
                        client.g();
                        throw new IOException("connect fail: " + code);
                    }
                    logged = client.D0("ftp", "");
                    code = client.J();
                    if (!m.a(code)) {
                        client.g();
                        throw new IOException("connect fail: " + code);
                    }
                    client.m0();//设置被动模式
                    client.I0(2);//文件类型
                    VLog.logPlain("login");
                    VLog.logInfos("changeWorkingDirectory", client.j0(remoteDir));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block guarantees exactly one onLogin per call, even when the
                    // connect or login steps throw.
                    final boolean isLogged = logged;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLogin(isLogged);
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * An IOException is swallowed, and the callback then receives false.
     */
    public void checkExists(final String name, ExistsCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean exists = false;
                try {
                    exists = client.l0(name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean isExists = exists;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onExists(isExists);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    public void logout() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Logout runs only when client.n() is true. client.g() runs in the finally block
                // even if E0 throws. No callback is given.
                if (client.n()) {
                    try {
                        client.E0();
                        VLog.logPlain("logout");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            client.g();
                            VLog.logPlain("disconnect");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public void download(final String name, DownloadListener callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The download is written under the same name into the folder the video list
                // scans, and it replaces any existing file.
                File localFile = new File(AppConfig.VIDEO_DIR, name);
                try {
                    g[] files = client.B0();
                    g targetFile = null;
                    for (g file : files) {
                        if (name.equals(file.a())) {
                            targetFile = file;
                            break;
                        }
                    }
                    client.m0();//设置被动模式
                    client.J0(false);
                    long step = System.currentTimeMillis();
                    // One progress message is posted per 1024-byte chunk, so a 10 MiB file posts
                    // about 10240 of them.
                    byte[] buff = new byte[1024];
                    int bytesRead;
                    long total = 0;
                    FileOutputStream localOutStream = new FileOutputStream(localFile);
                    InputStream inStream = client.H0(name);
                    long totalSize = targetFile.c();
                    while ((bytesRead = inStream.read(buff)) != -1) {
                        localOutStream.write(buff, 0, bytesRead);
                        total += bytesRead;
                        // The division is done in double so it is not truncated. For example, 512
                        // KiB of 2 MiB gives 25.
                        final int progress = (int) ((double) total / (double) totalSize * 100.0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onProgress(progress);
                                }
                            }
                        });
                    }
                    localOutStream.flush();
                    localOutStream.close();
                    inStream.close();
                    VLog.logPlain("下载完成：", System.currentTimeMillis() - step, localFile.length());
                    client.k0();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(localFile);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    VLog.logPlain("---Exception--");
                    // Any failure removes the partial file so a truncated video is not listed.
                    // Only onError is posted, never onComplete.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public boolean isConnected() {
        return client.n();
    }

    public interface LoginCallback {
        void onLogin(boolean logged);
    }

    public interface FileListCallback {
        void onItem(String name, File file);

        void onDone();
    }

    public interface ExistsCallback {
        void onExists(boolean exists);
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onComplete(File file);

        void onError();
    }
}
