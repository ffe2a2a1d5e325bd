package unnamed;

/**
 * Public mutable rectangle; toString prints all four fields for logging.
 */
public final class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds(int x, int y, int width, int height)
	{
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
	}

	public final String toString()
	{
		return new StringBuffer().append("x = ").append(this.x).append(" y = ").append(this.y).append(" width = ").append(this.width).append(" height = ").append(this.height).toString();
	}
}
