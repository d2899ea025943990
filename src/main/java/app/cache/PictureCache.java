/*
 * Keeps a local cache of pictures fetched over FTP in the picture folder of the app cache
 * directory. downloadThumbnails lists the remote directory on a new thread. For each .jpg it
 * downloads the .thm thumbnail if one is listed, otherwise the full picture, and skips names
 * already cached locally. Each handled picture is reported through callback.onItem and the run
 * ends with callback.onDone, both posted through the inherited handler; clear empties the same
 * folder.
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
 *图片缓存
 */
public class PictureCache extends FtpManager {

    public PictureCache(){
        super("picture");
    }

    @Override
    public void clear() {
        // Removes only the plain files and empty folders directly inside, since File.delete fails
        // on a folder that still has contents.
        File dir = new File(AppUtils.getAppContext().getCacheDir(), "picture");
        if(dir.exists()&&dir.listFiles()!=null){
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 本地缓存图片的目录，不存在则创建
     */
    public File getPictureDir(){
        File picDir = new File(AppUtils.getAppContext().getCacheDir(), "picture");
        if(!picDir.exists()){
           // mkdir creates only the last folder, so the app cache directory has to exist already;
           // its boolean result is only logged.
           VLog.logInfo(picDir.mkdir());
        }
        return picDir;
    }


    /**
     * 通过FTP下载缩略图，每个文件回调一次，结束后回调完成
     */
    @Override
    public void downloadThumbnails(final FileListCallback callback) {
      new Thread(){
          @Override
          public void run() {
              super.run();
              try {
                  //远程文件列表
                  FTPFile[] remoteFiles =  client.listFiles();
                  if (remoteFiles != null && remoteFiles.length > 0) {
                      //缓存路径
                      File pictureDir = getPictureDir();
                      //进行下载
                      for (int i = remoteFiles.length - 1; i >= 0; i--) {
                          // Entries are walked from the last listed to the first, and the walk
                          // stops as soon as the connection is lost; onDone is still posted
                          // afterwards.
                          if (!isConnected()) {
                              break;
                          }
                          String fileName = remoteFiles[i].getName();
                          String thumbnailFileName;
                          File localFile;
                          if (fileName.endsWith(".jpg")) {
                              // For example photo.jpg becomes photo.thm, which is used only if
                              // that exact name appears in the remote listing.
                              thumbnailFileName = fileName.replace(".jpg", ".thm");
                              boolean isExist = false;

                              //远程是否有对应的缩略图，仅限于jpg
                              for (FTPFile remoteFile : remoteFiles) {
                                  if (remoteFile.getName().equals(thumbnailFileName)) {
                                      isExist = true;
                                      break;
                                  }
                              }

                              //存在则下载缩略图  不存在则下载原图
                              if (isExist) {
                                  localFile = new File(pictureDir, thumbnailFileName);
                              } else {
                                  // Without a remote thumbnail the full picture is fetched and
                                  // cached under its own name, for example photo.jpg.
                                  thumbnailFileName = fileName;
                                  localFile = new File(pictureDir, thumbnailFileName);
                              }

                              // A name such as ../x.jpg would resolve outside the cache folder, so
                              // it is skipped and nothing is written.
                              if (!isInsideDir(pictureDir, localFile)) {
                                  VLog.logPlain("非目标文件 跳过", fileName);
                                  continue;
                              }

                              // The cache is keyed by name alone: an existing local file is reused
                              // and the remote copy is not fetched again.
                              if (!localFile.exists()) {
                                  long startTime = System.currentTimeMillis();


                                  FileOutputStream fos = new FileOutputStream(localFile);
                                  boolean retrieved = false;
                                  try {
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

                              //通知
                              final File finalLocalFile = localFile;
                              final String finalFileName = fileName;
                              // Posted for every .jpg that passes the path check, whether just
                              // downloaded or already cached, and it passes the remote .jpg name,
                              // not the thumbnail name.
                              handler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      if(callback!= null) {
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
                  // An IOException from listing, opening or transfer ends the whole walk, so the
                  // remaining entries are not tried.
                  e.printStackTrace();
              }

              // Reached alike after an empty listing, a lost connection, a finished walk or a
              // caught IOException.
              handler.post(new Runnable() {
                  @Override
                  public void run() {
                      if(callback!= null) {
                          callback.onDone();
                      }
                  }
              });
          }
      }.start();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as /cache/picture2 from passing for
        // /cache/picture, and canonical paths resolve .. parts, so /cache/picture/../a.thm becomes
        // /cache/a.thm and fails.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }


}
