/*
 * Reads a whole asset file as UTF-8 text and returns it as one String.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    //read asset text to String,just for easy read files
    public static String readAssetAsString(Context context, String filename) {
        String str = "";
        StringBuilder stringBuilder = new StringBuilder();

        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(filename), "utf-8"));
            // readLine strips line terminators and nothing adds them back, so "a\nb" comes back as
            // "ab". On an IOException the method returns the text read so far, which is empty if
            // the open failed.
            while ((str = bf.readLine()) != null) {
                stringBuilder.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
