/*
 * A filter stream that Base64-encodes or Base64-decodes bytes as they are written; option bit 1
 * chooses encoding. Input collects in buffer, 3 bytes when encoding and 4 when decoding. Each full
 * group is converted by Base64Util and written to the wrapped stream. finishEncoding handles the
 * final partial group. close calls it and then closes the wrapped stream.
 */
package com.sj4399.pay.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean encode;
    /**
     * Count of bytes currently held in buffer, from 0 up to bufferLength - 1 between writes.
     */
    private int position;
    private byte[] buffer;
    private int bufferLength;
    /**
     * Output characters written since the last newline; only used when encoding.
     */
    private int lineLength;
    private boolean breakLines;
    /**
     * Scratch array: it receives the 4 encoded characters when encoding, or up to 3 decoded bytes
     * when decoding.
     */
    private byte[] b4;
    private boolean suspendEncoding;
    private int options;
    private byte[] decodabet;

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        // option bit 8: break lines, bit 1: encode
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        this.bufferLength = encode ? 3 : 4;
        this.buffer = new byte[bufferLength];
        this.position = 0;
        this.lineLength = 0;
        this.suspendEncoding = false;
        this.b4 = new byte[4];
        this.options = options;
        // Used only when decoding, to classify each incoming byte before it is buffered.
        this.decodabet = Base64Util.getDecodabet(options);
    }

    public void finishEncoding() throws IOException {
        // When encoding, 1 or 2 leftover bytes are encoded with their real count, giving one last
        // 4-character group. When decoding, leftovers mean the input was not a multiple of 4
        // Base64 characters, so the method throws.
        if (position > 0) {
            if (encode) {
                out.write(Base64Util.encode3to4(b4, buffer, position, options));
                position = 0;
            } else {
                throw new IOException("Base64 input not properly padded.");
            }
        }

    }

    public void close() throws IOException {
        try {
            // The finally block closes the wrapped stream even when finishEncoding throws. The two
            // fields below are then not cleared.
            finishEncoding();
        } finally {
            super.close();
        }
        // After close, buffer and out are null, so the stream cannot be written again.
        buffer = null;
        out = null;
    }

    public void write(int theByte) throws IOException {
        if (suspendEncoding) {
            out.write(theByte);
        } else {
            if (encode) {
                buffer[position++] = (byte) theByte;
                if (position >= bufferLength) {
                    out.write(Base64Util.encode3to4(b4, buffer, bufferLength, options));
                    // Each full group yields 4 characters. With breakLines, a newline follows once
                    // 76 are reached, which is after 19 groups.
                    lineLength += 4;
                    if (breakLines && lineLength >= 76) {
                        out.write('\n');
                        lineLength = 0;
                    }

                    position = 0;
                }
            } else if (decodabet[theByte & 0x7f] > -5) {
                buffer[position++] = (byte) theByte;
                if (position >= bufferLength) {
                    // decode4to3 returns how many bytes it put into b4, and only that many are
                    // forwarded.
                    int len = Base64Util.decode4to3(buffer, 0, b4, 0, options);
                    out.write(b4, 0, len);
                    position = 0;
                }
            } else if (decodabet[theByte & 0x7f] != -5) {
                throw new IOException("Invalid character in Base64 data.");
            }
        }

    }

    public void write(byte[] theBytes, int off, int len) throws IOException {
        if (suspendEncoding) {
            out.write(theBytes, off, len);
        } else {
            // Bulk writes go through write(int) one byte at a time, so grouping and line breaks
            // behave the same as for single-byte writes.
            for (int i = 0; i < len; ++i) {
                write(theBytes[off + i]);
            }

        }
    }
}
