/*
 * Wraps an input stream, counts every byte actually delivered through read and skip, and can end
 * the stream after a fixed number of bytes. Its big-endian integer readers go through read(), so
 * the count and the limit apply to them too.
 */
package io.counting;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
    /**
     * Only the limit constructor sets this; without it, limit stays 0 and is ignored.
     */
    private boolean limited;
    private long limit;
    private long bytesRead;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public CountingInputStream(InputStream in, int limit) {
        this(in);
        this.limit = limit;
        this.limited = true;
    }

    /**
     * @return the number of bytes read by this.
     */
    public long getBytesRead() {
        return bytesRead;
    }

    /**
     * Reads a big-endian 32 bit value.
     */
    public int readInt() throws IOException {
        return readIntBigEndian();
    }

    /**
     * Reads four bytes and combines them most significant byte first.
     */
    public int readIntBigEndian() throws IOException {
        int ch1 = this.read();
        int ch2 = this.read();
        int ch3 = this.read();
        int ch4 = this.read();
        // read returns -1 at end of stream or at the limit, and OR-ing in any -1 makes the result
        // negative, so one missing byte out of four raises EOFException.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }

        // Example: bytes 0x01 0x02 0x03 0x04 give 0x01020304.
        return (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | ch4;
    }

    /**
     * Reads an unsigned 32 bit value, returning a long value.
     */
    public long readUnsignedInt() throws IOException {
        long value = (long) this.readIntBigEndian();
        // Masking undoes sign extension: bytes FF FF FF FF read as int -1 and become 4294967295.
        return value & 0xFFFFFFFFL;
    }

    /**
     * Reads a 32 bit value as a non-negative int.
     */
    public int readIntChecked() throws IOException {
        long value = readUnsignedInt();
        // Any value with bit 31 set, from 0x80000000 up, throws, so results stay within
        // 0..2147483647.
        if ((value & 0xFFFFFFFF80000000L) != 0) {
            throw new ArithmeticException("Long value too large to fit into an integer.");
        }
        return (int) (value & 0x7FFFFFFFL);
    }

    /**
     * Reads an unsigned 16 bit value, returning an int value.
     */
    public int readUnsignedShort() throws IOException {
        int ch1 = this.read();
        int ch2 = this.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        int result = ((ch1 << 8) | ch2);
        // Example: bytes 0x12 0x34 give 0x1234.
        return result & 0xFFFF;
    }

    /**
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException {
        // Once the limit is reached, end of stream is reported without touching the wrapped
        // stream.
        if (limited && bytesRead >= limit) {
            return -1;
        }
        int result = super.read();
        if (result >= 0) {
            bytesRead++;
        }
        return result;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (limited) {
            // Clamps the skip to the bytes left before the limit. The count then grows by what the
            // wrapped stream actually skipped.
            byteCount = Math.min(byteCount, limit - bytesRead);
        }
        long result = super.skip(byteCount);
        bytesRead += result;
        return result;
    }

    /**
     * @see java.io.FilterInputStream#read(byte[])
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        if (limited && bytesRead >= limit) {
            return -1;
        }

        int sizeToRead = byteCount;
        if (limited) {
            // Example: with limit 10, 8 bytes already read and a request for 5, only 2 are asked
            // of the wrapped stream.
            sizeToRead = (int) Math.min(byteCount, (limit - bytesRead));
        }

        int result = super.read(buffer, byteOffset, sizeToRead);
        // A result of -1 or 0 leaves the count unchanged.
        if (result > 0) {
            bytesRead += result;
        }

        return result;
    }
}
