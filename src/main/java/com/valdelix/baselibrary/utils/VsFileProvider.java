package com.valdelix.baselibrary.utils;

import androidx.core.content.FileProvider;

/**
 * create an empty extends FileProvider and place it in your project
 * FileProvider 的子类
 */
public class VsFileProvider extends FileProvider {
}
