/*
 * Reads a file into one string and writes a string to a file, using the platform default charset
 * for both.
 */
package app.drone.alerts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

    /**
     * 读文件
     * @param file 文件
     * @return 文件内容
     * @throws IOException
     */
    public static String readFileText(File file) throws IOException {
        //读流
        FileInputStream fis = new FileInputStream(file);
        // No charset is given, so bytes are decoded with the platform default.
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // readLine strips line terminators and none are added back, so the lines "a" and "b"
            // come back as "ab".
            sb.append(line);
        }
        // Closing the BufferedReader also closes the wrapped reader and file stream.
        br.close();
        return sb.toString();
    }

    /**
     * 写文件
     * @param text 文件内容
     * @param file 文件
     * @throws IOException
     */
    public static void writeFileText(String text, File file) throws IOException {
        //写流
        FileOutputStream fos = new FileOutputStream(file);
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
        outputStreamWriter.write(text);
        outputStreamWriter.flush();
        outputStreamWriter.close();
    }

}
