/*
 * Checks that readPadding reads four-byte little-endian values at offsets 12, 16, 20 and 24 as
 * left, right, top and bottom.
 */
package com.sj4399.pay.settings.theme;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NinePatchUtilsTest {

    @Test
    public void paddingIsReadAsUnsignedLittleEndianInts() {
        byte[] chunk = new byte[32];
        chunk[12] = (byte) 200; // left
        chunk[16] = 3; // right
        // 0x90 + 1 × 256 = 144 + 256 = 400; bytes 200 and 0xff would turn negative if read as
        // signed.
        chunk[20] = (byte) 0x90; // top: 400
        chunk[21] = 1;
        chunk[24] = (byte) 0xff; // bottom
        assertEquals(new Rect(200, 400, 3, 255), NinePatchUtils.readPadding(chunk));
    }
}
