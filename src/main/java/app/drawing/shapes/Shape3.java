/*
 * Declares an abstract shape that subclasses size with set() and test with hit(), along with a
 * static table of path records shared by every subclass.
 */
package app.drawing.shapes;

import app.codec.ByteBuffer2;

public abstract class Shape3
{
    /**
     * Holds one PathData record built by chained puts: an int value and a 40-byte buffer filled by
     * ten putInt calls.
     */
    static PathData[] paths = {
	new PathData()
	.putInt       ((short)0x0144, 1)
	.putByteBufferDirect((short)0x0145,
			     ByteBuffer2.allocate(40)
			     .putInt(0)
			     .putInt(0)
			     .putInt(0)
			     .putInt(21600)
			     .putInt(21600)
			     .putInt(21600)
			     .putInt(21600)
			     .putInt(0)
			     .putInt(0)
			     .putInt(0))
    };

    public abstract void set(int cx, int cy, int x1, int y1);

    /**
     * @return TRUE if pt is inside of this shape
     */
    public abstract boolean hit(int x, int y, boolean includeFrame);
};
