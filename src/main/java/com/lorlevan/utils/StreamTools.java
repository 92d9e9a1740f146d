/*
 * Reads an input stream to its end and returns the text.
 */
package com.lorlevan.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public class StreamTools {

    /** 把输入流读完，按 UTF-8 转成字符串 */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        // The stream is closed here, so callers must not reuse it.
        is.close();
        // Decoding only after all bytes are gathered keeps a multi-byte UTF-8 character that is
        // split across two 4096-byte reads intact.
        return baos.toString("UTF-8");
    }
}
