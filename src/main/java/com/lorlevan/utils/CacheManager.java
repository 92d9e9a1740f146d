/*
 * Stores Serializable objects in files named cache_ plus a key in the internal files directory,
 * and reads and deletes them. Saving the same key again replaces the earlier file.
 */
package com.lorlevan.utils;

import com.lorlevan.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 按 key 把对象序列化到应用私有目录
 */
public class CacheManager {

    private static File file(String key) {
        return new File(MyApplication.getContext().getFilesDir(), "cache_" + key);
    }

    public static boolean saveObject(Serializable object, String key) {
        // try-with-resources closes the stream on both paths; an object graph with a
        // non-serializable part fails here and returns false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 没有缓存或读取失败时返回 null */
    public static Serializable readObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // Callers cast the result to the type they saved; a file whose class has changed since
            // it was written can fail to deserialize, which returns null.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteObject(String key) {
        // Returns false when no file exists for the key.
        return file(key).delete();
    }
}
