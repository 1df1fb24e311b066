/*
 * Checks Base64Util and Base64OutputStream: padded encoding, round trips of every byte value,
 * decoding that skips CR and LF but throws IOException on bad input, and a stream that encodes and
 * decodes the same as the static methods.
 */
package com.sj4399.pay.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The Base64 that the session store (PrefsStore, UserSerializer) keeps users in. */
public class Base64UtilTest {

    @Test
    public void encodesWithPaddingAndDecodesBack() throws Exception {
        // A last group that is short is padded with =: one byte gives two characters and ==, two
        // bytes give three and =, and three bytes give four with no padding.
        String[][] cases = { { "", "" }, { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" }, { "foob", "Zm9vYg==" } };
        for (String[] c : cases) {
            assertEquals(c[1], Base64Util.encodeBytes(c[0].getBytes()));
            assertEquals(c[0], new String(Base64Util.decode(c[1])));
        }
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, Base64Util.decode(Base64Util.encodeBytes(all)));
    }

    @Test
    public void decodingSkipsWhiteSpaceAndRefusesBrokenText() throws Exception {
        assertEquals("foob", new String(Base64Util.decode("Zm9v\r\nYg==")));
        // Each must fail: * is not a Base64 character, five characters leave an incomplete group,
        // and one character before === holds only six bits, too few for a byte.
        for (String broken : new String[] { "Zm9v*g==", "Zm9vY", "Z===" }) {
            try {
                Base64Util.decode(broken);
                fail(broken);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void theStreamEncodesAsEncodeBytesAndDecodesBack() throws Exception {
        byte[] data = "a user, serialised".getBytes();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Mode 1 acts as the encoder and mode 0 as the decoder; the 18 input bytes make six whole
        // groups, so 24 characters with no padding.
        Base64OutputStream encoder = new Base64OutputStream(text, 1);
        encoder.write(data, 0, data.length);
        encoder.close();
        assertEquals(Base64Util.encodeBytes(data), text.toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Base64OutputStream decoder = new Base64OutputStream(bytes, 0);
        decoder.write(text.toByteArray(), 0, text.size());
        decoder.close();
        assertArrayEquals(data, bytes.toByteArray());
    }
}
