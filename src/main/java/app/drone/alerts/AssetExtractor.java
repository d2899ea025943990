/*
 * Prepares the hand_file assets in the app cache directory, then passes that directory's path to
 * JNIManage.initHandFilePath. The copy runs when the cache folder is missing or empty, or when any
 * asset name in hand_file has no matching file there; otherwise the existing files are kept.
 * copyAssets walks an asset folder, writes each file through a decrypting CipherOutputStream built
 * by createCipher, and recurses into names without a dot. Native code receives the path in every
 * case, even when copying failed.
 */
package app.drone.alerts;

import android.content.Context;
import android.content.res.Resources;

import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AssetExtractor {
    public static void extractHandFiles(Context context){
        File handDir = new File(context.getCacheDir(),"hand_res");
        File[] files;
        // The assignment inside the condition runs only when the folder exists, so files is read
        // only after listFiles returned non-null. A null list or zero files means a full copy.
        if (!handDir.exists()||(files = handDir.listFiles())==null||files.length==0){
            copyAssets(context,"hand_file",handDir.getPath());
        }else {
            try {
                Resources resources = context.getResources();
                String[] assetsList = resources.getAssets().list("hand_file");
                // Only existence is checked, not size or content, so any file with the right name
                // counts as present.
                for (String assetName:assetsList){
                    File handFile = new File(handDir,assetName);
                    if (!handFile.exists()){
                        // One missing file triggers a copy of the whole folder again, and the loop
                        // stops.
                        copyAssets(context,"hand_file",handDir.getPath());
                        break;
                    }
                }
            } catch (IOException e) {
                // If listing fails, nothing is copied and the path is still passed to native code
                // below.
                e.printStackTrace();
            }
        }
        JNIManage.initHandFilePath(handDir.getAbsolutePath());
    }


    /**
     * Recursive copy of an asset folder into toFilePath; an empty filePath means the asset root.
     */
    private static void copyAssets(Context context, String filePath, String toFilePath) {
        Resources resources = context.getResources();
        String[] assetsList = null;
        //返回指定路径下所有资源的名称
        try {
            assetsList = resources.getAssets().list(filePath);
        } catch (IOException e) {
            // Without a listing there is nothing to copy, so the method returns without reporting
            // anything.
            return;
        }
        File file = new File(toFilePath);//实例化文件夹
        if (!file.exists() && !file.isDirectory()) {//如果文件夹不存在，则创建新的文件夹
            file.mkdirs();
        }
        for (String fileName : assetsList) {
            try {
                // Names containing a dot are treated as files and all others as subfolders, so a
                // file without a dot would be entered as a folder.
                if (fileName.contains(".")){
                    File targetFile = new File(file,fileName);
                    if (targetFile.exists()){
                        // Removing the old file first means each copy starts from a new file.
                        targetFile.delete();
                    }
                    InputStream is;
                    if (filePath.length()!=0){
                        is = context.getAssets().open(filePath+"/"+fileName);
                    }else {
                        is = context.getAssets().open(fileName);
                    }
                    Cipher aesCipherForDecryption = createCipher("",Cipher.DECRYPT_MODE);
                    OutputStream fos = new FileOutputStream(targetFile);
                    CipherOutputStream cos = new CipherOutputStream(fos,aesCipherForDecryption);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // Reads in 1024-byte blocks; read returns -1 at the end of the stream, which
                    // ends the loop.
                    while ((bytesRead = is.read(buffer)) > 0){
                        cos.write(buffer, 0, bytesRead);
                    }
                    cos.flush();
                    // Closing the cipher stream runs the cipher's final step, which emits the last
                    // block after removing PKCS5 padding, and also closes fos.
                    cos.close();
                    is.close();
                    fos.close();
                }else {
                    if (filePath.length()==0){
                        copyAssets(context, fileName, toFilePath + fileName + "/");
                    }else {
                        copyAssets(context, filePath + "/" + fileName, toFilePath + fileName + "/");
                    }
                }
            } catch (FileNotFoundException e) {
                // A failure on one entry is logged, and the loop moves on to the next name.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an AES/CBC/PKCS5Padding cipher in the given mode; any setup exception is logged and
     * null is returned.
     */
    private static Cipher createCipher(String password, int mode){
        Cipher cipher = null;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(/* iv= */ "".getBytes());
            SecretKeySpec decryptionKeySpec = new SecretKeySpec(password.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, decryptionKeySpec, ivSpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return  cipher;
    }
}
