package app.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A little-endian byte buffer that records are written into, grown on request.
 */
public class BufferSink
{
    private ByteBuffer m_buffer;

    public BufferSink()
    {
        this( 1024 );
    }

    public BufferSink( int capacity )
    {
        // ByteBuffer.allocate is big-endian by default, hence the explicit order here and again
        // when growing.
        m_buffer = ByteBuffer.allocate( capacity ).order( ByteOrder.LITTLE_ENDIAN );
    }

    /**
     * Makes room for count more bytes after the position, growing the buffer (at least doubling
     * it) and keeping what was written.
     */
    public void checkLimit( int count )
    {
        if( m_buffer.remaining() < count )
        {
            // With capacity 1024 and position 1000, count 100 gives 2048 and count 3000 gives
            // 4000.
            int capacity = Math.max( m_buffer.capacity() * 2, m_buffer.position() + count );
            ByteBuffer grown = ByteBuffer.allocate( capacity ).order( ByteOrder.LITTLE_ENDIAN );
            // flip limits the old buffer to the bytes written. After put, the new buffer's
            // position is where writing left off.
            m_buffer.flip();
            grown.put( m_buffer );
            m_buffer = grown;
        }
    }

    /** The buffer to write into; it changes when checkLimit grows it. */
    public ByteBuffer getByteBuffer()
    {
        return m_buffer;
    }
}
