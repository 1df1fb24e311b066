package com.sj4399.pay.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 with the standard alphabet and '=' padding, for PrefsStore, UserSerializer and
 * Base64OutputStream. The options those pass (1 encode, 8 line breaks) concern the stream only.
 */
public class Base64Util {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    /** For each 7-bit character: its value, -1 for '=', -5 for white space, -9 for anything else. */
    private static final byte[] DECODABET = new byte[128];

    static {
        java.util.Arrays.fill(DECODABET, (byte) -9);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET['='] = -1;
        DECODABET[' '] = DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = -5;
    }

    public static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    /** Writes the first n (1 to 3) bytes of src as four characters into b4, '='-padded, and returns b4. */
    public static byte[] encode3to4(byte[] b4, byte[] src, int n, int options) {
        int bits = (src[0] & 0xff) << 16 | (n > 1 ? (src[1] & 0xff) << 8 : 0) | (n > 2 ? src[2] & 0xff : 0);
        for (int i = 0; i < 4; i++) {
            b4[i] = i <= n ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
        }
        return b4;
    }

    /** Reads the four characters at src[srcOffset] into dst[dstOffset] and returns how many bytes (1 to 3) they held. */
    public static int decode4to3(byte[] src, int srcOffset, byte[] dst, int dstOffset, int options) {
        int bits = 0;
        int n = 3;
        for (int i = 0; i < 4; i++) {
            byte c = src[srcOffset + i];
            if (c == '=') {
                n = Math.min(n, i - 1);
            } else {
                bits |= DECODABET[c & 0x7f] << (18 - 6 * i);
            }
        }
        for (int i = 0; i < n; i++) {
            dst[dstOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return n;
    }

    public static String encodeBytes(byte[] data) {
        StringBuilder text = new StringBuilder((data.length + 2) / 3 * 4);
        byte[] group = new byte[3];
        byte[] b4 = new byte[4];
        for (int i = 0; i < data.length; i += 3) {
            int n = Math.min(3, data.length - i);
            System.arraycopy(data, i, group, 0, n);
            text.append(new String(encode3to4(b4, group, n, 1)));
        }
        return text.toString();
    }

    /** White space is skipped; any other character outside the alphabet, or a broken group, throws. */
    public static byte[] decode(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] group = new byte[4];
        byte[] out = new byte[3];
        int n = 0;
        for (char c : text.toCharArray()) {
            int value = c < 128 ? DECODABET[c] : -9;
            if (value == -5) {
                continue;
            }
            if (value == -9) {
                throw new IOException("Invalid character in Base64 data.");
            }
            group[n++] = (byte) c;
            if (n == 4) {
                int length = decode4to3(group, 0, out, 0, 0);
                if (length < 1) {
                    throw new IOException("Base64 input not properly padded.");
                }
                bytes.write(out, 0, length);
                n = 0;
            }
        }
        if (n != 0) {
            throw new IOException("Base64 input not properly padded.");
        }
        return bytes.toByteArray();
    }
}
