/*
 * Small path helpers built on the external storage directory and java.io.File.
 */
package com.fendavo.sharecom.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isExistFile(String path) {
        // A null or empty path gives false without touching the file system.
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    /**
     * 取路径中的文件名，不带后缀
     */
    public static String getPathFileNameNoSuffix(String path) {
        // Example: /a/b/photo.v2.jpg gives photo.v2. A name with no dot, or only a leading dot
        // such as .nomedia, is returned whole.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
