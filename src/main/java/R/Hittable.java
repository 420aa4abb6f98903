package R;

import app.codec.Copyable;

/**
* Interface for objects that have a width and height and can be hit-tested.
*/
public interface  Hittable extends Copyable
{
	public int getWidth();

	public int getHeight();

	public boolean hit(int x, int y);
}
