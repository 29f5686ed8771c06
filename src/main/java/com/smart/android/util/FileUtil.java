package com.smart.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

    /**
     * Folder `type` in the app's external cache (the internal cache when there is none), created
     * if missing.
     */
    public static File getExternalCacheDirectory(Context context, String type) {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File dir = new File(cache, type);
        dir.mkdirs();
        return dir;
    }

    /**
     * The files in a folder, or null when it is no folder.
     */
    public static List<File> getFiles(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Copies a raw resource to the app's files folder under fileName and returns its path.
     */
    public static String copyRawToNative(Context context, String fileName, int rawId) throws Exception {
        File file = new File(context.getFilesDir(), fileName);
        InputStream in = context.getResources().openRawResource(rawId);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
        return file.getAbsolutePath();
    }
}
