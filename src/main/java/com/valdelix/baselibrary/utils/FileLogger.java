/*
 * Buffers log lines in memory and appends them to one file in the Logcat directory under the
 * external cache. The static initializer picks the file once, on first use of the class. With
 * LOG_SAVE_TYPE 0 the name is the day's yyyy-MM-dd plus fileExtension; otherwise the name also
 * holds the time to the second, so each process start gets its own file. append grows a shared
 * StringBuffer and calls flush once it reaches 1000 characters; flush appends the buffer to the
 * file and empties it. listLogFiles and readLogFile let callers browse and read the stored logs.
 */
package com.valdelix.baselibrary.utils;

import app.ui.AppContext;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    private static File logFile;
    private static String logDirName="Logcat";
    public static String fileExtension=".db";

    static {
        String fileName=null;
        File dirFile = null;
        // LOG_SAVE_TYPE and fileExtension are read only here, so changing them after the class has
        // loaded does not move logging to a new file.
        if(ConfigureInfo.LOG_SAVE_TYPE==0){
            String today=new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(System.currentTimeMillis()));
            fileName=today+fileExtension;

        }else {
            String today=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis()));
            fileName=today+fileExtension;
        }

        dirFile = new File(AppContext.getContext().getExternalCacheDir(), logDirName);
        // mkdir creates only the last directory level, so this step relies on the external cache
        // directory already existing.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        logFile=new File(dirFile,fileName);
        // With the daily type, a restart on the same day finds the existing file, and later
        // flushes append to it.
        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static StringBuffer buffer=new StringBuffer();

    public static void log(String line){
        append(true,line);
    }


    public static void append(boolean isNewLine,String line){

        // A newline separator is added only when ByteUtils.isEmpty reports text already in the
        // buffer. A timestamped entry looks like "14:03:22   message", with three spaces before
        // the message.
        if(isNewLine){
            String time=new SimpleDateFormat("HH:mm:ss",Locale.US).format(new Date(System.currentTimeMillis()));
            if(!ByteUtils.isEmpty(buffer.toString())){
                buffer.append("\n");
            }
            buffer.append(time).append("   ").append(line);
        }else {
            if(!ByteUtils.isEmpty(buffer.toString())){
                buffer.append("\n");
            }
            buffer.append(line);
        }

        // Because of the 1000-character threshold, shorter output stays in memory until flush is
        // called directly.
        if(buffer.length()>=1000){
            flush();
        }
    }

    public static File[] listLogFiles(){
        File logDir=new File(AppContext.getContext().getExternalCacheDir(),logDirName);
        if(!logDir.exists()){
            logDir.mkdir();
        }

        File[] files=logDir.listFiles();
        // Sorts newest first by lastModified: a file modified later compares as smaller.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long sub=o1.lastModified()-o2.lastModified();
                if(sub>0){
                    return -1;//desc
                }else if(sub==0){
                    return 0;
                }
                return 1;
            }
        });
        return files;
    }

    public static void flush() {

        // The FileWriter opens in append mode and println adds a trailing newline, so each flushed
        // batch ends on its own line.
        if (logFile!=null && buffer.length()>0) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(logFile, true);
                PrintWriter printWriter=new PrintWriter(writer);
                printWriter.println(buffer);
                printWriter.flush();
                writer.flush();
                printWriter.close();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer.setLength(0);
        }
    }

    public static String readLogFile(File logFile){
        StringBuilder content = new StringBuilder();// 文件内容字符串
        //1.打开文件输入流
        try {
            FileReader reader = new FileReader(logFile);
            BufferedReader bufferedReader = new BufferedReader(reader);

            String line = null;
            //2.读取文件内容
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
                content.append("\n");
            }
            //3.关闭输入流，释放资源
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

}
