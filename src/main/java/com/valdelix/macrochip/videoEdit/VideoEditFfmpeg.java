/*
 * Static wrappers that build ffmpeg argument lists and run them through RxFFmpeg for the video
 * editor. Results go back to the caller's Handler as message codes: 9001 after thumbnails, 9002 or
 * 9003 after a clip, and 9004 after a merge. tempDir must be set before extractThumbnails or
 * mergeVideos, since their working files are written there. A merge first converts each input to
 * an MPEG-TS segment, blocking, and then joins the segments in one asynchronous run. Clips and
 * merges copy streams without re-encoding and write a new file into the media directory.
 */
package com.valdelix.macrochip.videoEdit;

import android.os.Handler;

import app.ui.AppContext;

import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.VLog;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoEditFfmpeg {

    /**
     * Set by the activity in onCreate; thumbnails and .ts segments are written here.
     */
    public static String tempDir;

    static {
        // Runs once when the class loads and turns off the library's debug output.
        RxFFmpegInvoke.getInstance().setDebug(false);
    }

    public static void extractThumbnails(final File inputFile, final double durationSecond, final Handler messageHandler) {
        // frame rate that spreads the thumbnails over the whole video; ffmpeg reads a decimal point
        double intervalSecond = 1.0 / (durationSecond / 6.0);
        String value = String.format(Locale.US, "%.2f", intervalSecond);
        VLog.logInfo(value);

        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        // -y overwrites the previous video's thumbnails without asking.
        cmdlist.append("-y");
        cmdlist.append("-i");
        cmdlist.append(inputFile.getAbsolutePath());
        cmdlist.append("-f");
        cmdlist.append("image2");
        cmdlist.append("-vframes");
        cmdlist.append("7");
        cmdlist.append("-r");
        cmdlist.append(value);
        cmdlist.append("-s");
        cmdlist.append("160x90");
        // %2d is expanded by ffmpeg to the frame number
        cmdlist.append(tempDir + "/thumbnail%2d.jpg");

        VLog.logInfo("--开始--");
        // Runs in the background. 9001 is sent only from onFinish, so a failed extraction sends
        // nothing.
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                VLog.logInfo("--end--");
                messageHandler.sendEmptyMessage(9001);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public static void clipVideo(final File inputFile, double startMsec, double endMsec, final Handler messageHandler) {
        // Converts to seconds with three decimals and a decimal point whatever the phone's language,
        // e.g. 12345 ms becomes "12.345".
        String startSecond = String.format(Locale.US, "%.3f", startMsec / 1000.0);
        String endSecond = String.format(Locale.US, "%.3f", endMsec / 1000.0);
        VLog.logInfos(inputFile, startSecond, endSecond);

        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        // Both -ss and -to come before -i, so they are positions in the source; for example,
        // 12.345 and 20.000 keep about 7.655 s. With stream copy the cut falls on keyframes, so
        // the edges may shift slightly.
        cmdlist.append("-ss");
        cmdlist.append(startSecond);
        cmdlist.append("-to");
        cmdlist.append(endSecond);
        cmdlist.append("-i");
        cmdlist.append(inputFile.getAbsolutePath());
        // Copying both streams avoids re-encoding, so the clip is quick and keeps the source
        // codecs.
        cmdlist.append("-vcodec");
        cmdlist.append("copy");
        cmdlist.append("-acodec");
        cmdlist.append("copy");

        // The new file goes into the media directory, so the reload after 9002 lists it.
        String outputPath = MediaFileUtils.createVideoFile(AppContext.mediaDir);
        cmdlist.append(outputPath);

        VLog.logInfos("--开始--", startSecond, endSecond);
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                VLog.logInfo("--end--");
                messageHandler.sendEmptyMessage(9002);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                // 9003 reports the failure to the caller.
                messageHandler.sendEmptyMessage(9003);
            }
        });
    }

    public static void mergeVideos(final File file1, final File file2, final Handler messageHandler) {
        List<File> files = new ArrayList<>();
        files.add(file1);
        files.add(file2);

        VLog.logInfo(files);
        // A copy is passed because convertToTs removes entries as it goes. files stays intact for
        // the concat loop below. A failed conversion ends the merge like a failed concat: logged,
        // with no message, rather than joining missing or old segments.
        if (!convertToTs(new ArrayList<>(files))) {
            VLog.logInfos("onError", "convert");
            return;
        }

        VLog.logInfo(files);
        // the first file was written as the highest index, so concatenate from the top down
        StringBuilder stringBuilder = new StringBuilder("concat:");
        // For example, with two files, file1 became input1.ts and file2 became input0.ts. This
        // gives concat:tempDir/input1.ts|tempDir/input0.ts, so file1 plays first.
        for (int index = files.size() - 1; index >= 0; index--) {
            stringBuilder.append(String.format("%s/input%s.ts", tempDir, index));
            if (index != 0) {
                stringBuilder.append("|");
            }
        }

        VLog.logInfo(stringBuilder.toString());
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(stringBuilder.toString());
        // Stream copy again. aac_adtstoasc turns the segments' ADTS AAC audio back into the form
        // MP4 needs, and +faststart puts the index at the front so playback can begin before the
        // whole file is read.
        cmdlist.append("-c");
        cmdlist.append("copy");
        cmdlist.append("-bsf:a");
        cmdlist.append("aac_adtstoasc");
        cmdlist.append("-movflags");
        cmdlist.append("+faststart");

        String outputFile = MediaFileUtils.createVideoFile(AppContext.mediaDir);
        cmdlist.append(outputFile);

        VLog.logInfo("--开始--");
        RxFFmpegInvoke.getInstance().runCommandAsync(cmdlist.build(), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                VLog.logInfo("--end--");
                // Only success is reported; onError below just logs.
                messageHandler.sendEmptyMessage(9004);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                VLog.logInfos("onError", message);
            }
        });
    }

    // converts the files to MPEG-TS segments one after another, synchronously; true when all were
    private static boolean convertToTs(final List<File> files) {
        // An empty list ends the chain and counts as success.
        if (!files.isEmpty()) {
            final File item = files.get(0);
            // Removing the item first makes the remaining count the output index. With two files,
            // the first is written as input1.ts and the second as input0.ts.
            files.remove(item);
            // An array is used because the callback cannot assign a local variable. It stays false
            // unless onFinish runs and the rest of the chain succeeds.
            final boolean[] converted = {false};

            RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
            // -y overwrites the segments of an earlier merge.
            cmdlist.append("-y");
            cmdlist.append("-i");
            cmdlist.append(item.getAbsolutePath());
            cmdlist.append("-c");
            cmdlist.append("copy");
            cmdlist.append("-bsf:v");
            cmdlist.append("h264_mp4toannexb");
            cmdlist.append("-f");
            cmdlist.append("mpegts");
            cmdlist.append(String.format("%s/input%s.ts", tempDir, files.size()));

            VLog.logInfo("--开始--");
            // Blocks until ffmpeg returns, so converted[0] already holds the callback's result
            // when it is read below.
            RxFFmpegInvoke.getInstance().runCommand(cmdlist.build(), new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    VLog.logInfo("--end--");
                    // The next conversion is chained from here. On error the chain stops, the
                    // remaining files stay unconverted and false is returned.
                    converted[0] = convertToTs(files);
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String message) {
                    VLog.logInfos("onError", message);
                }
            });
            return converted[0];
        }
        return true;
    }
}
