import java.io.ByteArrayOutputStream;

/**
 * Byte output stream that exposes its array and count, so the bytes can be used without the copy
 * toByteArray makes.
 */
public final class BufferStream extends ByteArrayOutputStream {

    public BufferStream(int initialSize) {
        super(initialSize);
    }

    /**
     * Get a reference to the internal buffer.
     * Modifying the contents of this array will affect this object.
     * DO NOT change it!
     * @return the buffer
     */
    public final byte[] getBuffer() {
        return buf;
    }

    /**
     * Get the amount of bytes in this buffer.
     * It can be smaller than the length of the internal buffer.
     * @return buffer size
     */
    public final int getCount() {
        // Only the first count bytes of getBuffer hold written data.
        return count;
    }


}
