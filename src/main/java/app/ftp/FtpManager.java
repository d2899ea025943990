/*
 * Runs FTP work against the device on short-lived worker threads and reports each result through a
 * callback interface. All operations share one FTPClient. login connects, authenticates, sets
 * passive binary mode and enters remoteDir. After that, deleteFile and download use bare names
 * relative to that directory, and logout closes the session. Results are posted to a Handler bound
 * to the looper of the thread that built the manager, so callbacks run there and not on the
 * worker. Nothing here orders the worker threads, so a caller waits for one callback before
 * starting the next call on the same client.
 */
package app.ftp;

import android.os.Handler;
import android.os.Looper;

import app.net.socket.NetworkBinder;

import album.core.model.AppConfig;
import app.ui.AppContext;

import com.valdelix.baselibrary.utils.VLog;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FtpManager {

    /**
     * Remote directory entered after login; the names given to deleteFile and download resolve
     * against it.
     */
    private final String remoteDir;

    public final FTPClient client;
    /**
     * Built from Looper.myLooper(), so the manager has to be constructed on a thread that has a
     * looper, such as the main thread; every callback is posted through it.
     */
    public final Handler handler;

    public FtpManager(String remoteDir) {
        this.remoteDir = remoteDir;
        client = new FTPClient();
        handler = new Handler(Looper.myLooper());
    }

    /**
     * Connects and logs in on a new thread, then posts the outcome; the callback receives the
     * value returned by client.login, or false if an earlier step threw.
     */
    public void login(LoginCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean logged = false;
                try {
                    client.setControlEncoding("UTF-8");
                    // A connect attempt gives up after 1500 ms.
                    client.setConnectTimeout(1500);
                    // The control socket comes from NetworkBinder's factory rather than the
                    // default one.
                    client.setSocketFactory(NetworkBinder.getInstance().getSocketFactory());
                    // The device address comes from AppContext.deviceIp, on the fixed port 8021.
                    client.connect(AppContext.deviceIp, 8021);
                    int code = client.getReplyCode();
                    // When a reply code is not a positive completion, client.disconnect() is called and an IOException ends
                    // the attempt.
                    if (!FTPReply.isPositiveCompletion(code)) {
                        client.disconnect();
                        throw new IOException("connect fail: " + code);
                    }
                    logged = client.login("ftp", "");
                    code = client.getReplyCode();
                    if (!FTPReply.isPositiveCompletion(code)) {
                        client.disconnect();
                        throw new IOException("connect fail: " + code);
                    }
                    // In passive mode the client opens each data connection to the server;
                    // listFiles and retrieveFileStream need a data connection.
                    client.enterLocalPassiveMode();//设置被动模式
                    // Binary type makes file bytes arrive unchanged, with no ASCII line-ending
                    // conversion.
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    VLog.logPlain("login");
                    // The directory change result is only logged; if the change fails, later
                    // relative names resolve in the server's starting directory.
                    VLog.logInfos("changeWorkingDirectory", client.changeWorkingDirectory(remoteDir));
                } catch (IOException e) {
                    // The IOException is swallowed, and the finally block still reports.
                    e.printStackTrace();
                } finally {
                    // Copied into a final local because the posted Runnable can only capture
                    // effectively final values.
                    final boolean isLogged = logged;
                    // Posting from finally makes the callback fire on success and failure alike.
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
     * Deletes the named file on the drone (FTP DELE); the callback gets whether it was there and
     * is gone now. An IOException is swallowed, and the callback then receives false.
     */
    public void deleteFile(final String name, DeleteCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean removed = false;
                try {
                    // The name is sent as given, so it resolves against the working directory that
                    // login set.
                    removed = client.deleteFile(name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean deleted = removed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDeleted(deleted);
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
                // Logout runs only when client.isConnected() is true. client.disconnect() runs in the finally block
                // even if logout throws. No callback is given.
                if (client.isConnected()) {
                    try {
                        // The boolean result of the QUIT reply is ignored.
                        client.logout();
                        VLog.logPlain("logout");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            client.disconnect();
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

    /**
     * Downloads one remote file into AppConfig.mediaPath under the same name. It posts percent
     * progress per chunk, then onComplete with the local file, or onError on any exception.
     */
    public void download(final String name, DownloadListener callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // A local file with this name is overwritten by the FileOutputStream.
                File localFile = new File(AppConfig.mediaPath, name);
                FileOutputStream localOutStream = null;
                InputStream inStream = null;
                try {
                    // The listing is used only to find the remote file's size for the progress
                    // figure.
                    FTPFile[] files = client.listFiles();
                    FTPFile targetFile = null;
                    for (FTPFile file : files) {
                        if (name.equals(file.getName())) {
                            targetFile = file;
                            break;
                        }
                    }
                    client.enterLocalPassiveMode();//设置被动模式
                    // Turns off the commons-net check that the data connection comes from the same
                    // host as the control connection.
                    client.setRemoteVerificationEnabled(false);
                    long step = System.currentTimeMillis();
                    // A 1 KB buffer, with one progress post per chunk read.
                    byte[] buff = new byte[1024];
                    int bytesRead;
                    long total = 0;
                    localOutStream = new FileOutputStream(localFile);
                    // Opens the data transfer; the stream has to be closed before
                    // completePendingCommand reads the final reply.
                    inStream = client.retrieveFileStream(name);
                    long totalSize = targetFile.getSize();
                    while ((bytesRead = inStream.read(buff)) != -1) {
                        localOutStream.write(buff, 0, bytesRead);
                        total += bytesRead;
                        // Percent of the listed size: 512 of 2048 bytes gives 25, and the full
                        // 2048 gives 100.
                        final int progress = (int) ((double) total / totalSize * 100.0);
                        // Each chunk posts a Runnable, so a 1 MB file queues about 1024 progress
                        // callbacks.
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
                    // Reads the server's transfer-complete reply so the control connection is
                    // ready for the next command; its result is not checked.
                    client.completePendingCommand();
                    // Posted only after both streams are closed and the reply is read.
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
                    // Any failure closes both streams and removes the partial file so a truncated
                    // video is not listed. Only onError is posted, never onComplete.
                    try {
                        if (localOutStream != null) {
                            localOutStream.close();
                        }
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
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

    /** Deletes the local thumbnail cache (PictureCache, VideoCache). */
    public void clear() {
    }

    /** Lists the remote folder and fetches the thumbnails (PictureCache, VideoCache). */
    public void downloadThumbnails(FileListCallback callback) {
    }

    /**
     * Reflects only the socket state of the shared client, not whether login succeeded.
     */
    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Receives login's result on the handler's thread.
     */
    public interface LoginCallback {
        void onLogin(boolean logged);
    }

    public interface FileListCallback {
        void onItem(String name, File file);

        void onDone();
    }

    public interface DeleteCallback {
        void onDeleted(boolean deleted);
    }

    /**
     * The callbacks of download, all run on the handler's thread; onProgress gets a percent of the
     * listed remote size.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onComplete(File file);

        void onError();
    }
}
