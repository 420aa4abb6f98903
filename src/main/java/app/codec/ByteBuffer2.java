package app.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Helpers for the byte buffers of the drawing records. The records store their numbers
 * little-endian, so every buffer made here is set to that order.
 */
public final class ByteBuffer2
{
	private ByteBuffer2()
	{
	}

	/** A new little-endian buffer of size bytes, backed by an array. */
	public static ByteBuffer allocate( int size )
	{
		// ByteBuffer starts out big-endian, so the order must be set on every new buffer or
		// numbers would be read with their bytes reversed.
		return ByteBuffer.allocate( size ).order( ByteOrder.LITTLE_ENDIAN );
	}

	/** A little-endian buffer over the whole array; changes to one show in the other. */
	public static ByteBuffer wrap( byte[] bytes )
	{
		return ByteBuffer.wrap( bytes ).order( ByteOrder.LITTLE_ENDIAN );
	}

	/** Moves the position of the buffer count bytes on, past bytes that are filled in later. */
	public static void skip( ByteBuffer buffer, int count )
	{
		// Only the buffer checks the bounds. A position past the limit, or below zero, throws
		// IllegalArgumentException, and a negative count moves the position back.
		buffer.position( buffer.position() + count );
	}
}
