/*
 * Reads a firmware image through a RandomAccessFile, treating the bytes from offset onward as the
 * data. After setPageSize, pages are indexed from offset and readPage returns one page, trimming
 * the last one. setDataLength narrows the data to a limit of offset plus length, which readPage,
 * checksum, getLength and getPageCount then respect. checksum chains Crc16 over 4 KB chunks of the
 * same range, open returns null instead of an object with no file, and close releases the handle.
 */
package com.caltenex.transfer;

import com.caltenex.util.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FirmwareFile {

    private static final String READ_MODE = "r";
    private static final int BUFFER_SIZE = 1024 * 4;
    private static final int UNSET = -1;

    private RandomAccessFile file;
    private int offset;
    /**
     * UNSET means the rest of the file is data; once setDataLength runs, limit holds offset plus
     * that length.
     */
    private int dataLength = UNSET;
    private int limit;
    private int pageSize;
    private int pageCount;

    /**
     * If opening fails, the handle stays null, and open checks that and returns null.
     */
    private FirmwareFile(File file, int offset) {
        this.offset = offset;
        try {
            this.file = new RandomAccessFile(file, READ_MODE);
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    public static FirmwareFile open(File firmwareFile, int offset) {
        if (firmwareFile == null || !firmwareFile.exists()) {
            return null;
        }

        FirmwareFile file = new FirmwareFile(firmwareFile, offset);
        if (file.file == null) {
            return null;
        }

        return file;
    }

    public void close() {
        try {
            if (file != null) {
                file.close();
                file = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: offset 0, page size 256 and data length 600 give a limit of 600. Page 2 starts at
     * 512 and reads only 88 bytes, and page 3 starts at 768, past the limit, and returns null.
     * Without a data length, a short final read is copied to its actual size and a read at end of
     * file returns null.
     */
    public byte[] readPage(int pageIndex) {
        try {
            int pageOffset = offset + pageIndex * pageSize;

            int readSize = pageSize;
            if (UNSET != dataLength) {
                if (limit <= pageOffset) {
                    return null;
                }
                if (limit < pageOffset + pageSize) {
                    readSize = limit - pageOffset;
                }
            }

            file.seek(pageOffset);

            byte[] buffer = new byte[readSize];
            int len = file.read(buffer);

            byte[] pageData = null;
            if (len == pageSize) {
                pageData = buffer;
            } else if (len != -1) {
                pageData = new byte[len];
                System.arraycopy(buffer, 0, pageData, 0, len);
            }

            return pageData;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The position is absolute in the file, not relative to offset, and no data length limit
     * applies. Returns a shorter array on a short read and null at end of file or on error.
     */
    public byte[] readRange(int position, int length) {
        try {
            file.seek(position);

            byte[] buffer = new byte[length];
            int len = file.read(buffer);

            if (len == length) {
                return buffer;
            } else if (len != -1) {
                byte[] dest = new byte[len];
                System.arraycopy(buffer, 0, dest, 0, len);

                return dest;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Counts only whole pages after offset; getPageCount adds the partial one. Call this before
     * setDataLength, readPage or getPageCount, since they divide or multiply by pageSize.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;

        try {
            pageCount = (int) ((file.length() - offset) / this.pageSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at offset from CRC_INIT and feeds each chunk's CRC into the next. With a data length
     * set, the chunk that crosses limit is cut to limit minus pos, and reading stops at limit.
     * Returns -1 on an I/O error.
     */
    public int checksum() {
        try {
            file.seek(offset);
            int pos = offset;

            byte[] buffer = new byte[BUFFER_SIZE];

            int crc = Crc16.CRC_INIT;

            while (true) {
                int len = file.read(buffer);
                if (len == -1) {
                    break;
                }

                byte[] data = null;
                if (UNSET != dataLength) {
                    if (limit <= pos) {
                        break;
                    }
                    if (limit < pos + BUFFER_SIZE) {
                        data = new byte[limit - pos];
                    }
                }

                byte[] dataSlice = buffer;
                if (len != BUFFER_SIZE || data != null) {
                    if (data == null) {
                        data = new byte[len];
                    }
                    System.arraycopy(buffer, 0, data, 0, data.length);
                    dataSlice = data;
                }
                pos += dataSlice.length;

                byte[] crcBuff = Crc16.calculate(dataSlice, crc);
                crc = ByteUtils.toUint16(crcBuff[0], crcBuff[1]);
            }

            return crc;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Example: a data length of 512 with page size 256 gives pageCount 2 and getPageCount 2, and
     * 600 gives 2 and 3.
     */
    public void setDataLength(int length) {
        dataLength = length;
        pageCount = dataLength / pageSize;
        limit = dataLength + offset;
    }

    public int getLength() {
        if (UNSET != dataLength) {
            return dataLength;
        }

        try {
            return (int) (file.length() - offset);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int getPageCount() {
        // Adds one for the remainder, so an exact multiple of the page size counts no extra page.
        return getLength() % pageSize == 0 ? pageCount : pageCount + 1;
    }
}
