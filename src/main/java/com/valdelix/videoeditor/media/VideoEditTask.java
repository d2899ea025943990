/*
 * Runs a video export on a background thread as a chain of FFmpeg commands through RxFFmpeg. It
 * cuts each clip to its time range, rewraps the cuts as MPEG-TS and joins them with the concat
 * protocol into one MP4. It then optionally strips the original sound and/or lays looped
 * background music over the video, and copies the result into MediaPaths.lastPath. Each step
 * starts the next one from its finish callback, so the order is fixed, and the clips' path fields
 * carry each step's output to the next. The handler receives 9008 with the step count, 9009 with a
 * TaskProgress, 9001 on error and 9002 with the saved path. Intermediate files live in an Editor
 * folder in the external cache and are cleared at the start of a run.
 */
package com.valdelix.videoeditor.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valdelix.videoeditor.MediaPaths;
import com.valdelix.videoeditor.model.EditorProject;
import com.valdelix.videoeditor.model.LocalMusic;
import com.valdelix.videoeditor.model.TaskProgress;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VideoEditTask {
    static {
        // Turns off RxFFmpeg's debug logging once for the whole process, when the class loads.
        RxFFmpegInvoke.getInstance().setDebug(false);
    }

    /**
     * This is the project's own list. The cut step and the TS step each overwrite Clip.path with
     * their output file, and the next step reads that path.
     */
    private final List<EditorProject.Clip> clips;
    private final LocalMusic music;
    private final Handler handler;
    private final Context context;
    private final File workDir;

    /**
     * Path of the latest joined file. mergeClips sets it, removeOriginalAudio moves it to the
     * silent copy, and addMusic reads it as input.
     */
    private String outputPath;

    private boolean keepOriginalAudio = true;
    /**
     * Three fixed steps (cut, TS, merge), plus one each for removing the sound and adding music.
     * The total is sent once, as message 9008.
     */
    private int stepTotal = 3;
    /**
     * Counts the steps started. The optional steps use it as their progress id, so with both
     * enabled, removal is step 4 and music is step 5.
     */
    private int stepIndex = 0;
    /**
     * Sum of the clip lengths in milliseconds. cutClips rebuilds it, and addMusic uses it as the
     * -t limit.
     */
    private int totalDuration;


    /**
     * Keeps the project's clip list itself, so the path changes made during the export show up in
     * the project's Clip objects.
     */
    public VideoEditTask(Context context, EditorProject config, Handler handler) {

        this.context = context;
        this.clips = config.getClips();
        this.music = config.getMusic();
        this.keepOriginalAudio = config.isKeepOriginalAudio();

        this.handler = handler;


        File cacheDir = context.getExternalCacheDir();
        workDir = new File(cacheDir, "Editor");
        // Uses mkdir, not mkdirs, so only the Editor folder is created; the cache folder must
        // already exist.
        if (!workDir.exists()) workDir.mkdir();

    }

    /**
     * 删除临时文件
     */
    private void clearTempFiles() {
        // listFiles returns null if the folder is missing or unreadable, and requireNonNull turns
        // that into a NullPointerException on the worker thread. Only direct entries are deleted,
        // and each delete result is ignored.
        File[] files = workDir.listFiles();
        for (File file : Objects.requireNonNull(files)) {
            file.delete();
        }
    }


    /**
     * Runs on the worker thread: it announces the step count, empties the work folder and starts
     * the cut step. The rest of the chain runs from FFmpeg callbacks.
     */
    private void runPipeline() {
        // Dropping the original sound and adding music gives 3 + 1 + 1 = 5 steps.
        stepTotal = 3;
        if (!keepOriginalAudio) stepTotal++;//需要去原声，则多走一个去原声步骤
        if (music != null) stepTotal++;//多一个添加音乐步骤



        //步骤总数初始化（消息9008）
        Message msg = new Message();
        msg.what = 9008;
        msg.obj = stepTotal;
        handler.sendMessage(msg);

        // Outputs of an earlier run have the same fixed names, so they are removed before new
        // files are written.
        clearTempFiles();

        //第一步，视频裁剪
        cutClips();
    }


    /**
     * 根据原视频与时间段裁剪
     */
    private void cutClips() {
        //任务进度id为1
        stepIndex++;
        // Announces step 1 at 0%. The same TaskProgress object is sent again at 100% when the last
        // cut finishes.
        TaskProgress progress = new TaskProgress();
        progress.setId(1);
        progress.setProgress(0);
        progress.setTitle("裁剪");
        Message msg = new Message();
        msg.what = 9009;//进度更新
        msg.obj = progress;
        handler.sendMessage(msg);

        // Reset so that a second run starts its total from zero.
        totalDuration = 0;

        // Clips are cut one at a time in list order. runCommand returns the command's result code,
        // which is checked below before the next clip starts.
        for (int i = 0; i < clips.size(); i++) {
            EditorProject.Clip clip = clips.get(i);
            // Milliseconds become seconds with three decimals and a decimal point whatever the
            // phone's language: 12500 becomes 12.500.
            String startTime = String.format(Locale.US, "%.3f", clip.getStartTime() / 1000f);
            String endTime = String.format(Locale.US, "%.3f", clip.getEndTime() / 1000f);
            String input = clip.getFile().getAbsolutePath();
            // The clip's index keeps two cuts of one video apart.
            String output = String.format("%s/clipping_%s_%s", workDir.getAbsoluteFile(), i, clip.getFile().getName());

            // A clip from 2000 to 14500 adds 12500 ms. There is no check here that the end comes
            // after the start.
            totalDuration += (clip.getEndTime() - clip.getStartTime());

            RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
            // With -ss and -to before -i, FFmpeg seeks within the input itself. With stream copy,
            // a cut can only begin on a keyframe, so it may start a little before the requested
            // time.
            cmdList.append("-ss");
            cmdList.append(startTime);
            cmdList.append("-to");
            cmdList.append(endTime);
            cmdList.append("-i");
            cmdList.append(input);
            // Both streams are copied, not re-encoded, so the cut keeps the source codecs.
            cmdList.append("-vcodec");
            cmdList.append("copy");
            cmdList.append("-acodec");
            cmdList.append("copy");
            cmdList.append(output);

            // The anonymous subscriber needs an effectively final copy of the loop index.
            int finalI = i;
            int result = RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), new RxFFmpegSubscriber() {
                @Override
                public void onError(String message) {
                    Logger.error(message);
                    handler.sendEmptyMessage(9001);//出错
                }

                @Override
                public void onFinish() {
                    // Points the clip at its cut file, which convertToTs reads as its input.
                    clip.setPath(output);
                    // Only the callback for the last list index advances to the TS step, and only
                    // when every cut before it succeeded.
                    if (finalI >= clips.size() - 1) {

                        //完成父进度
                        progress.setProgress(100);
                        Message msg = new Message();
                        msg.what = 9009;
                        msg.obj = progress;
                        handler.sendMessage(msg);


                        convertToTs();//第二步，转码，转封装
                    }
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                }

                @Override
                public void onCancel() {
                }
            });
            // A failed cut has reported 9001: the later clips and steps are not run.
            if (result != 0) {
                return;
            }
        }
    }


    /**
     * 将裁剪后的素材转封装为TS格式
     */
    private void convertToTs() {
        //任务进度id为2
        stepIndex++;
        TaskProgress progress = new TaskProgress();
        progress.setId(2);
        progress.setProgress(0);
        progress.setTitle("封装为TS格式");
        Message msg = new Message();
        msg.what = 9009;
        msg.obj = progress;
        handler.sendMessage(msg);


        for (int i = 0; i < clips.size(); i++) {
            EditorProject.Clip clip = clips.get(i);
            // The input is the cut file recorded by cutClips, not the source video.
            String input = clip.getPath();
            // Every "mp4" in the name is replaced, so a.mp4 becomes a.ts; the index keeps two cuts
            // of one video apart.
            String output = clip.getFile().getName().replace("mp4", "ts");
            String outPath = String.format("%s/ts_%s_%s", workDir.getAbsoluteFile(), i, output);

            RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
            cmdList.append("-i");
            cmdList.append(input);
            cmdList.append("-c");
            cmdList.append("copy");
            // h264_mp4toannexb rewrites H.264 from MP4's length-prefixed form to Annex B start
            // codes, which MPEG-TS carries. The streams are otherwise copied.
            cmdList.append("-bsf:v");
            cmdList.append("h264_mp4toannexb");
            cmdList.append("-f");
            cmdList.append("mpegts");
            cmdList.append(outPath);

            int finalI = i;
            int result = RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), new RxFFmpegSubscriber() {
                @Override
                public void onError(String message) {
                    Logger.infoVarargs("onError", message);
                    handler.sendEmptyMessage(9001);

                }

                @Override
                public void onFinish() {
                    // From here on, the clip's path names its TS file, which mergeClips joins.
                    clip.setPath(outPath);
                    if (finalI >= clips.size() - 1) {

                        //完成父进度
                        progress.setProgress(100);
                        Message msg = new Message();
                        msg.what = 9009;
                        msg.obj = progress;
                        handler.sendMessage(msg);


                        mergeClips();
                    }
                }

                @Override
                public void onProgress(int progress, long progressTime) {


                }

                @Override
                public void onCancel() {

                }
            });
            // A failed conversion has reported 9001: the merge is not run.
            if (result != 0) {
                return;
            }
        }
    }

    /**
     * 合并素材，输出mp4
     */
    private void mergeClips() {
        //任务进度id为3
        stepIndex++;
        TaskProgress progress = new TaskProgress();
        progress.setId(3);
        progress.setProgress(0);
        progress.setTitle("合并");
        Message msg = new Message();
        msg.what = 9009;
        msg.obj = progress;
        handler.sendMessage(msg);


        // Builds input for FFmpeg's concat protocol, which joins files byte by byte, for example
        // concat:/w/ts_0_a.ts|/w/ts_1_b.ts for two clips. Byte joining works for MPEG-TS.
        StringBuilder inputString = new StringBuilder("concat:");
        for (int i = 0; i < clips.size(); i++) {
            inputString.append(clips.get(i).getPath());
            // No separator is added after the last path.
            if (i < clips.size() - 1) {
                inputString.append("|");
            }
        }

        // The joined file has a fixed name in the work folder, and outputPath holds it for the
        // later steps.
        outputPath = String.format("%s/merge.mp4", workDir.getAbsoluteFile());

        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-i");
        cmdList.append(inputString.toString());
        cmdList.append("-c");
        cmdList.append("copy");

        // aac_adtstoasc turns the ADTS AAC frames carried in TS into the form MP4 stores.
        cmdList.append("-bsf:a");
        cmdList.append("aac_adtstoasc");

        // +faststart moves the MP4 index to the front of the file, so playback can begin before
        // the whole file is read.
        cmdList.append("-movflags");
        cmdList.append("+faststart");

        cmdList.append(outputPath);


        // The merge's result code is not checked; a failure reaches the handler only through
        // onError.
        RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), new RxFFmpegSubscriber() {
            @Override
            public void onError(String message) {
                Logger.error(message);
                handler.sendEmptyMessage(9001);
            }

            @Override
            public void onFinish() {

                // Keep sound, no music: save merge.mp4. Keep sound with music: mix the music in.
                // Drop sound: strip it first, and removeOriginalAudio then adds music if there is
                // any.
                if (music == null && keepOriginalAudio) {
                    saveResult(outputPath);//保存结果
                } else {
                    if (keepOriginalAudio) addMusic();//混合背景音乐
                    else removeOriginalAudio();//去原声
                }
            }

            @Override
            public void onProgress(int percent, long progressTime) {
                // Values above 100 are capped, so the reported percentage never goes past 100.
                if (percent > 100)
                    percent = 100;
                progress.setProgress(percent);
                progress.setElapsed(progressTime);
                Message msg = new Message();
                msg.what = 9009;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 不需要原始视频声效，则去掉原声
     */
    private void removeOriginalAudio() {
        stepIndex++;
        TaskProgress task = new TaskProgress();
        task.setId(stepIndex);
        task.setProgress(0);
        task.setTitle("去掉原声");
        Message msg = new Message();
        msg.what = 9009;
        msg.obj = task;
        handler.sendMessage(msg);

        // The output has a fixed name in the work folder. Only the video stream is copied, and -an
        // leaves out every audio stream.
        String noMusicTempPath = String.format("%s/no_music.mp4", workDir.getAbsoluteFile());

        //去掉原始音频
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-i");
        cmdList.append(outputPath);
        cmdList.append("-c:v");
        cmdList.append("copy");
        cmdList.append("-an");
        cmdList.append(noMusicTempPath);

        RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), new RxFFmpegSubscriber() {
            @Override
            public void onError(String message) {
                Logger.error(message);
                handler.sendEmptyMessage(9001);
            }

            @Override
            public void onFinish() {

                // Later steps read outputPath, so addMusic now starts from the silent file.
                outputPath = noMusicTempPath;
                Logger.info("--去掉原视频音轨--");

                if (music == null) {
                    saveResult(noMusicTempPath);//保存结果
                } else addMusic();//混合背景音乐

            }

            @Override
            public void onProgress(int percent, long progressTime) {
                if (percent > 100)
                    percent = 100;
                task.setProgress(percent);
                task.setElapsed(progressTime);
                Message msg = new Message();
                msg.what = 9009;
                msg.obj = task;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 加入背景音乐
     */
    private void addMusic() {
        stepIndex++;
        TaskProgress task = new TaskProgress();
        task.setId(stepIndex);
        task.setProgress(0);
        task.setTitle("添加音乐");
        Message msg = new Message();
        msg.what = 9009;
        msg.obj = task;
        handler.sendMessage(msg);

        String mergeTempPath = String.format("%s/music.mp4", workDir.getAbsoluteFile());


        // Total length in seconds for -t, with a decimal point: 23450 ms becomes 23.450.
        String duration = String.format(Locale.US, "%.3f", totalDuration / 1000f);

        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-i");
        cmdList.append(outputPath);

        //原始语音或音效
        if (keepOriginalAudio) {

            // -stream_loop -1 before -i repeats the music input without end; -t below ends the
            // output at the clips' total length.
            cmdList.append("-stream_loop");
            cmdList.append("-1");
            cmdList.append("-i");
            cmdList.append(music.getPath());


            cmdList.append("-filter_complex");

            // Reads the merged file's metadata to learn whether it still has an audio track.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(outputPath);
            String hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

            // With two mix inputs, amix needs audio from both files, so a video without sound gets
            // inputs=1.
            if (!TextUtils.isEmpty(hasAudio) && hasAudio.equals("yes")) {
                cmdList.append("amix=inputs=2");//输入流个数
            } else {
                cmdList.append("amix=inputs=1");//输入流个数
            }
        }
        //仅有音乐
        else {
            // Without a filter graph, FFmpeg chooses the streams itself. Since the original sound
            // was removed, the only audio it finds is the looped music.
            cmdList.append("-stream_loop");  //无限循环音乐，补齐视频时长
            cmdList.append("-1");
            cmdList.append("-i");
            cmdList.append(music.getPath());
        }

        //限制输出时间与视频相同
        cmdList.append("-t");
        // For example, a total of 23450 ms gives -t 23.450, which ends the endless music loop
        // together with the video.
        cmdList.append(duration);

        //视频不变
        cmdList.append("-vcodec");
        // The video is copied. No audio codec is set, so the audio goes through FFmpeg's default
        // encoder for the MP4 output.
        cmdList.append("copy");

        cmdList.append(mergeTempPath);


        RxFFmpegInvoke.getInstance().runCommand(cmdList.build(), new RxFFmpegSubscriber() {
            @Override
            public void onError(String message) {
                Logger.error(message);
                handler.sendEmptyMessage(9001);

            }

            @Override
            public void onFinish() {
                // The copy is saved before the work folder is cleared, because the saved copy is
                // read from music.mp4 in that folder.
                saveResult(mergeTempPath);//保存结果
                clearTempFiles();//清理临时文件
            }

            @Override
            public void onProgress(int percent, long progressTime) {
                if (percent > 100)
                    percent = 100;
                task.setProgress(percent);
                task.setElapsed(progressTime);
                Message msg = new Message();
                msg.what = 9009;
                msg.obj = task;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 保存视频
     */
    private void saveResult(String path) {
        // Names the file from the local date and time to the second, as year, month, day,
        // underscore, hours, minutes, seconds.
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String dateStr = formato.format(new Date());
        // The destination folder comes from MediaPaths.lastPath, and the file name starts with
        // Edit_.
        String outputPath = String.format("%s/Edit_%s.mp4", MediaPaths.lastPath, dateStr);
        // A copy that fails (no folder, full storage) is an error, not a finished export.
        if (!this.copyFile(path, outputPath)) {
            handler.sendEmptyMessage(9001);
            return;
        }
        // 9002 is sent before the gallery scan starts. The scan runs separately, and its callback
        // only logs.
        Message msg = new Message();
        msg.what = 9002;//完成，附带输出路径
        msg.obj = outputPath;
        handler.sendMessage(msg);

        // Asks the media scanner to index the new file so gallery apps can list it. A null uri is
        // only skipped in the log.
        MediaScannerConnection.scanFile(context,
                new String[]{outputPath},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            Logger.debug("刷新相册成功", path, uri.getPath());
                        }
                    }
                });
    }


    /**
     * Copies in 1 KB chunks and returns true on success. A source that is missing, not a plain
     * file or unreadable returns false before anything is opened. Any exception is printed and
     * also returns false.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File source = new File(oldPath);
            if (!source.exists() || !source.isFile() || !source.canRead()) return false;
            FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream outStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            inStream.close();
            outStream.flush();
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Returns at once. All work and callbacks run on a new thread, so the caller gets results only
     * through the handler.
     */
    public void startEdit() {
        new Thread(this::runPipeline).start();
    }

}
