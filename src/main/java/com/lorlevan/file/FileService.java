/*
 * Reads a whole text file from the app's internal files directory as UTF-8 through StreamTools,
 * which also closes the stream.
 */
package com.lorlevan.file;

import com.lorlevan.application.MyApplication;
import com.lorlevan.utils.StreamTools;

import java.io.File;
import java.io.FileInputStream;

/**
 * 读取应用私有目录中的文本文件
 */
public class FileService {

    /** 文件不存在时返回空串 */
    public String read(String fileName) throws Exception {
        // Needs MyApplication to have been created, because the directory comes from its static
        // Context.
        File file = new File(MyApplication.getContext().getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        return StreamTools.readStream(new FileInputStream(file));
    }
}
