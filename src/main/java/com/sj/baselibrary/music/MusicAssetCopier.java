/*
 * Copies the bundled music assets into a "music" folder in the app's external cache, so that other
 * code can play and inspect them as real files. copyMusicAssetsIfNeeded runs on its own thread and
 * checks the target folder first. It copies everything when the folder is missing or empty, and
 * copies everything again when any asset name has no matching file. copyAssetDir does the copying.
 * getMusicDir returns the same folder, so readers and the copier agree on the location.
 */
package com.sj.baselibrary.music;

import android.content.Context;

import com.valdelix.baselibrary.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MusicAssetCopier {

    /**
     * Lists assetDir and returns without doing anything if the listing throws. An entry with no
     * dot is treated as a subdirectory and copied recursively. Any other entry is copied byte for
     * byte, replacing an existing file. An IOException on one file is printed and the loop moves
     * on, so the other files are still copied.
     */
    private static void copyAssetDir(Context context, String assetDir, String dirPath) {

        String[] files;
        try {
            files = context.getResources().getAssets().list(assetDir);
        } catch (IOException e) {
            return;
        }

        File targetDir = new File(dirPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        for (String fileName : files) {
            try {
                if (!fileName.contains(".")) {//директория
                    // An empty assetDir is the asset root, so the child asset path is the bare
                    // name, without a leading slash.
                    if (0 == assetDir.length()) {
                        copyAssetDir(context, fileName, dirPath + fileName + "/");
                    } else {
                        copyAssetDir(context, assetDir + "/" + fileName, dirPath + fileName + "/");
                    }
                    continue;
                }
                File outFile = new File(targetDir, fileName);
                // The old file is deleted so that the copy fully replaces it.
                if (outFile.exists())
                    outFile.delete();

                InputStream in = null;
                if (0 != assetDir.length())
                    in = context.getAssets().open(assetDir + "/" + fileName);
                else
                    in = context.getAssets().open(fileName);
                OutputStream out = new FileOutputStream(outFile);

                //复制文件
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the folder that copyMusicAssetsIfNeeded fills and SelectMusicView lists.
     */
    public static File getMusicDir(Context context) {
        return new File(context.getExternalCacheDir(), "music");
    }


    /**
     * Returns at once and does the work on a new thread. Example: the asset folder holds three
     * tracks and the cache holds two. The first missing name starts a full copy of all three, and
     * the break stops the check after that.
     */
    public static void copyMusicAssetsIfNeeded(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                long startTime = System.currentTimeMillis();
                File file = new File(context.getExternalCacheDir(), "music");
                File[] existing;
                if (!file.exists() || (existing = file.listFiles()) == null || existing.length == 0) {
                    copyAssetDir(context, "music", file.getPath());
                } else {
                    try {
                        String[] list = context.getResources().getAssets().list("music");
                        for (String item : list) {
                            File music = new File(file, item);
                            if (!music.exists()) {
                                MusicAssetCopier.copyAssetDir(context, "music", file.getPath());
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Logs the elapsed milliseconds of the check and copy.
                VLog.logPlain("写音乐文件耗时", System.currentTimeMillis() - startTime);
            }
        }.start();

    }
}
