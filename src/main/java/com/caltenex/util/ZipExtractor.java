/*
 * Extracts a zip archive into a new folder beside it, named after the archive without its
 * extension, and returns that folder or null. Each entry is checked against the destination's
 * canonical path before any bytes are written, and writeStreamToFile copies one entry's stream and
 * closes it.
 */
package com.caltenex.util;

import com.caltenex.ble.util.BleLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip 解压
 *
 */
public class ZipExtractor {

    private static final int BUFFER_SIZE = 8192;

    private ZipExtractor() {
    }

    public static File unzip(File srcFile) {
        if (!srcFile.exists()) {
            return null;
        }

        String fileName = srcFile.getName();
        // Takes the name before the last dot, so fw.v2.zip extracts into a folder named fw.v2.
        String folderName = fileName.substring(0, fileName.lastIndexOf('.'));
        File destFile = new File(srcFile.getParentFile().getPath(), folderName);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        try (ZipFile zipFile = new ZipFile(srcFile)) {

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();

                InputStream zipInputStream = zipFile.getInputStream(zipEntry);

                File file = new File(destFile, entryName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                // Tests the path on disk, so an entry whose target already exists as a directory
                // is skipped.
                if (file.isDirectory()) {
                    continue;
                }

                String fileCanonicalPath = file.getCanonicalPath();
                // Any entry resolving outside the destination, for example through ../, aborts the
                // whole extraction with null; files written by earlier entries stay on disk.
                if (!fileCanonicalPath.startsWith(destFile.getCanonicalPath() + File.separator)) {
                    BleLog.e("unzip SecurityException");
                    return null;
                }

                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    writeStreamToFile(zipInputStream, file);
                }
            }
        } catch (IOException e) {
            // An unreadable archive or a failed write also yields null, again keeping whatever was
            // already extracted.
            e.printStackTrace();
            return null;
        }

        return destFile;
    }

    private static void writeStreamToFile(InputStream zipInputStream, File file) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferByteLength = 0;
            // read returns -1 at the end of the entry, which ends the loop.
            while ((bufferByteLength = zipInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferByteLength);
            }
        } finally {
            zipInputStream.close();
            fileOutputStream.close();
        }
    }
}
