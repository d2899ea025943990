/*
 * Static folder paths that screens set and read across the app.
 */
package com.valdelix.videoeditor;

public class MediaPaths {
    public static String currentPath;
    public static String lastPath;
}
