/*
 * Builds timestamped file names for images and videos under a given directory, and asks the system
 * media scanner to index finished files. None of the create methods creates the file itself; each
 * only computes a File or a canonical path, and the caller writes the data.
 */
package com.valdelix.baselibrary.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import app.ui.AppContext;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFileUtils {


    /**
     * Returns a File under path named IMG_ plus the timestamp plus .jpg. Neither the file nor its
     * directory is created.
     */
    public static File createImageFile(String path) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File file = new File(path, imageFileName);
        return file;
    }

    /**
     * create videoPath eg: path/20180409_160750.mp4
     *
     * @return videoPath
     */
    public static String createVideoFile(String path) {
        // Names have one-second resolution, so two calls within the same second yield the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = timeStamp + ".mp4";
        File dataFile = new File(path, videoFileName);

        String videoPath = null;
        try {
            // getCanonicalPath resolves relative parts of the path. If it throws IOException, the
            // method returns null, so callers must handle null.
            videoPath = dataFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoPath;
    }

    public static String createGlVideoFile(String path) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "GL_" + timeStamp + ".mp4";
        File dataFile = new File(path, videoFileName);

        // Unlike createVideoFile, this method creates any missing parent directories.
        if (!dataFile.getParentFile().exists()) {
            dataFile.getParentFile().mkdirs();
        }

        String videoPath = null;
        try {
            videoPath = dataFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoPath;
    }

    public static boolean deleteFile(String path){
        File file=new File(path);
        // Returns false both when nothing exists at path and when the deletion fails.
        if(file.exists()){
           return file.delete();
        }
        return false;
    }

    public static void scanMedia(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Passing null MIME types lets the scanner infer the type from the file extension. The
        // callback only logs, and only when a Uri comes back.
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        if (null != uri) {
                            VLog.logDebugs("刷新相册成功", scannedPath, uri.getPath());
                        }
                    }
                });
    }

}
