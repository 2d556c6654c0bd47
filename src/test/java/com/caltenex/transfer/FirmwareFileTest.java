/*
 * Checks Crc16 and FirmwareFile: the CRC's known value and its null-input value, how a file is
 * split into pages, a short last page, clipping by setDataLength, and that checksum() matches a
 * single CRC pass over the bytes in use.
 */
package com.caltenex.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltenex.util.ByteUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FirmwareFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Crc16 returns the value as two bytes, which ByteUtils.toUint16 joins into one int for
     * comparison.
     */
    private static int crc(byte[] data, int seed) {
        byte[] c = Crc16.calculate(data, seed);
        return ByteUtils.toUint16(c[0], c[1]);
    }

    @Test
    public void crcPagesClippingAndChainedChecksum() throws Exception {
        // CRC-16/CCITT: "123456789" from 0xFFFF gives 0x29B1; null gives the initial value.
        assertEquals(0x29B1, crc("123456789".getBytes("US-ASCII"), 0xFFFF));
        assertEquals(Crc16.CRC_INIT, crc(null, 0));

        byte[] data = new byte[5000];
        new Random(3).nextBytes(data);
        File f = tmp.newFile("fw.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        FirmwareFile file = FirmwareFile.open(f, 0);
        file.setPageSize(256);
        assertEquals(20, file.getPageCount()); // 19 whole pages plus the remainder
        // The last page holds 5000 - 19*256 = 136 bytes.
        assertEquals(136, file.readPage(19).length);
        // Chained over 4 KB chunks, the checksum equals one pass over the whole file.
        int whole = crc(data, Crc16.CRC_INIT);
        // Seeding the CRC of bytes 4096..5000 with the CRC of the first 4096 bytes must equal one
        // pass, which lets checksum() read the file in chunks.
        assertEquals(whole, crc(Arrays.copyOfRange(data, 4096, 5000), crc(Arrays.copyOf(data, 4096), Crc16.CRC_INIT)));
        assertEquals(whole, file.checksum());

        // 512 / 256 gives exactly 2 pages.
        file.setDataLength(512);
        assertEquals(2, file.getPageCount()); // an exact multiple counts no extra page
        // An index past the last page returns null rather than throwing.
        assertNull(file.readPage(2));
        file.setDataLength(300);
        // With 300 bytes, page 1 holds 300 - 256 = 44 bytes, and the checksum below covers only
        // those 300.
        assertEquals(44, file.readPage(1).length);
        assertEquals(crc(Arrays.copyOf(data, 300), Crc16.CRC_INIT), file.checksum());
        assertEquals(300, file.getLength());
        file.close();

        // Opening a missing file returns null rather than throwing.
        assertNull(FirmwareFile.open(new File(tmp.getRoot(), "none.bin"), 0));
    }
}
