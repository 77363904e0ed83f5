/*
 * Reads whole files into byte arrays and writes byte arrays to files, either on the calling thread
 * or on a new thread for each write, and reads the version from a class's SuperTable annotation.
 * Read and write failures are logged, not thrown, so a failed read returns null and a failed write
 * returns nothing to the caller.
 */
package com.tormelin.common.image;

import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.netprotocol.SuperTable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    /**
     * Returns null for a null or empty path without touching the file system.
     */
    public static byte[] readBytes(String path) {
        return !TextUtils.isEmpty(path) ? readBytes(new File(path)) : null;
    }

    /**
     * Returns null when the file is null, missing, or any read fails; otherwise the whole content.
     * An empty file yields an empty array, not null, because the first read returns -1 at once.
     */
    public static byte[] readBytes(File file) {
        byte[] bytes = null;
        if (file != null) {
            if (file.exists()) {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(file));

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bos = new BufferedOutputStream(baos);

                    // each read asks for at most as many bytes as the previous read returned
                    int readResult = 2048;
                    byte[] inBytes = new byte[2048];
                    while ((readResult = bis.read(inBytes, 0, readResult)) != -1) {
                        bos.write(inBytes, 0, readResult);
                    }

                    // Flushing pushes the buffered bytes into baos; without it toByteArray could
                    // miss the tail of the file.
                    bos.flush();

                    bytes = baos.toByteArray();
                } catch (Exception e) {
                    LogUtils.e(e);
                } finally {
                    // Closing bos also closes baos; both streams are closed here whether or not
                    // reading failed.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Each call starts its own thread and returns at once, so the file may not exist yet when this
     * returns.
     */
    public static void writeBytesAsync(final byte[] data, final File dest) {
        new Thread(new FileWriteTask(data, dest)).start();
    }

    public static void writeBytes(byte[] data, File dest) {
        if (data == null || dest == null) {
            return;
        }

        // An existing file is deleted first so the new content fully replaces it; for a new file,
        // missing parent directories are created.
        if (dest.exists()) {
            dest.delete();
        } else {
            File directory = dest.getParentFile();
            directory.mkdirs();
        }

        BufferedOutputStream bos = null;
        try {
            dest.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            bos.write(data, 0, data.length);
            bos.flush();
        } catch (Exception e) {
            // A partly written file is removed, so a failed write leaves no truncated file behind.
            LogUtils.e(e);
            if (dest.exists()) {
                dest.delete();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }

    }

    /*********************************************************************************
     Utilities of SuperTable
     *********************************************************************************/

    /**
     * 获取表版本
     */
    public static int getTableVersion(Class<?> clazz) {
        // 获取类版本
        if (clazz != null) {
            if (clazz.isAnnotationPresent(SuperTable.class)) {
                return clazz.getAnnotation(SuperTable.class).version();
            }
        }
        // A null class, or one without SuperTable, counts as version 1.
        return 1;
    }

    /**
     * Null or empty buffers and empty paths are ignored silently, so this method never creates an
     * empty file.
     */
    public static void writeBytesToPathAsync(byte[] buffer, String path) {
        if (buffer != null && buffer.length > 0) {
            if (!TextUtils.isEmpty(path)) {
                writeBytesAsync(buffer, new File(path));
            }
        }
    }
}
