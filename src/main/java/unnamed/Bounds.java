/*
 * Mutable rectangle with public position and size fields, whose toString prints all four as "name
 * = value" pairs.
 */
package unnamed;

public final class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final String toString()
	{
		return new StringBuffer().append("x = ").append(this.x).append(" y = ").append(this.y).append(" width = ").append(this.width).append(" height = ").append(this.height).toString();
	}
}
