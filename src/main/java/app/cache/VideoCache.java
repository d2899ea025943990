/*
 * Keeps a local cache of video thumbnails fetched over FTP in the video folder of the app cache
 * directory. downloadThumbnails lists the remote directory on a new thread. For each .mp4 it
 * fetches the matching .thm unless a file of that name is already cached. Each handled video goes
 * to callback.onItem and the run ends with callback.onDone, both posted through the inherited
 * handler; clear empties the same folder.
 */
package app.cache;

import app.ftp.FtpManager;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.VLog;
import org.apache.commons.net.ftp.FTPFile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频缓存
 */

public class VideoCache extends FtpManager{

    public VideoCache() {
        super("video");
    }

    /**
     * 本地缓存视频的目录，不存在则创建
     */
    public static File getVideoDir() {
        File videoDir = new File(AppUtils.getAppContext().getCacheDir(), "video");
        if (!videoDir.exists()) {
            VLog.logInfo(videoDir.mkdir());
        }
        return videoDir;
    }

    @Override
    public void clear() {
        // Deletes the plain files and empty folders directly inside; a folder that still has
        // contents stays.
        File dir = new File(AppUtils.getAppContext().getCacheDir(), "video");
        if(dir.exists()&&dir.listFiles()!=null){
             File[] files = dir.listFiles();
             for (File file : files) {
                file.delete();
             }
        }
    }

    /**
     * 通过FTP下载视频缩略图，每个文件回调一次，结束后回调完成
     */
    @Override
    public void downloadThumbnails(final FileListCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //远程文件列表
                    FTPFile[] remoteFiles = client.listFiles();
                    if (remoteFiles != null && remoteFiles.length > 0) {
                        //缓存路径
                        File videoDir = getVideoDir();
                        //进行下载
                        for (int i = remoteFiles.length - 1; i >= 0; i--) {
                            // Walks from the last listed entry to the first and stops once the
                            // connection is lost.
                            if (!isConnected()) {
                                break;
                            }
                            String fileName = remoteFiles[i].getName();
                            if (fileName.endsWith(".mp4")) {
                                // Unlike pictures there is no fallback: clip.mp4 always maps to
                                // clip.thm, even if no such remote file is listed.
                                String thumbnailFileName = fileName.replace(".mp4", ".thm");
                                File localFile = new File(videoDir, thumbnailFileName);
                                // Skips names whose canonical path leaves the video folder, such
                                // as ../clip.mp4.
                                if (!isInsideDir(videoDir, localFile)) {
                                    VLog.logPlain("非目标文件 跳过", fileName);
                                    continue;
                                }
                                if (!localFile.exists()) {
                                    long startTime = System.currentTimeMillis();


                                    FileOutputStream fos = new FileOutputStream(localFile);
                                    boolean retrieved = false;
                                    try {
                                        // If the server has no clip.thm the retrieve reports
                                        // false, and the empty local file is then deleted in
                                        // finally.
                                        retrieved = client.retrieveFile(thumbnailFileName, fos);
                                    } finally {
                                        fos.close();
                                        // A transfer that broke off leaves no partial file to pass
                                        // as cached.
                                        if (!retrieved) {
                                            localFile.delete();
                                        }
                                    }

                                    VLog.logPlain("下载完成：", System.currentTimeMillis() - startTime);
                                } else {
                                    VLog.logPlain("已经存在 跳过");
                                }

                                final File finalLocalFile = localFile;
                                final String finalFileName = fileName;
                                // Posted for every .mp4 that passes the path check, whether
                                // downloaded or already cached, with the remote video name.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onItem(finalFileName, finalLocalFile);
                                        }
                                    }
                                });

                            } else {
                                VLog.logPlain("非目标文件 跳过", fileName);
                            }
                        }

                        VLog.logInfo("DOWNLOAD_COMPLETE");

                    }
                } catch (IOException e) {
                    // An IOException abandons the remaining entries; onDone is still posted below.
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The added separator stops a sibling folder such as video2 from matching the video
        // folder.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
