/*
 * Runnable that performs FileUtils.writeBytes on the bytes and file given at construction, on
 * whichever thread runs it.
 */
package com.tormelin.common.image;

import java.io.File;

class FileWriteTask implements Runnable {
    private final byte[] bytes;
    private final File file;

    FileWriteTask(byte[] bytes, File file) {
        this.bytes = bytes;
        this.file = file;
    }

    @Override
    public void run() {
        FileUtils.writeBytes(bytes, file);
    }
}
