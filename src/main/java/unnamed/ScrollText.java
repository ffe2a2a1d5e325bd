/*
 * Wraps a string into lines with TextWrapper and draws them inside a clipped box scrolled by a
 * pixel offset. The constructors fix the wrapped lines and their total height. updateDirection
 * turns held MainCanvas keys into a direction of -1, 0 or 1, and advance turns elapsed time into
 * whole pixels along that direction. render then draws only the lines inside the box, plus up and
 * down arrows below it, so it follows each advance through the shared scrollOffset, totalHeight
 * and height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollText
{
	private int visibleLines;
	private String text;
	private String[] lines;
	private int lineSpacing = 2;
	private int originX;
	private int originY;
	int width;
	int height;
	private byte fontSize;
	byte highlightFont;
	int scrollLine;
	/**
	 * Indices 0 and 1 are the left and right insets used for wrap width and horizontal placement;
	 * 2 and 3 are only summed to shrink the height that counts visible lines.
	 */
	private int[] padding = new int[]
	                                 {
		2, 2, 2, 2
	};
	/**
	 * 0 draws lines left, 1 centres them between the side insets, 2 aligns them against the right
	 * inset; any other value draws them left like 0.
	 */
	private int alignment = 1;
	private Image topArrow;
	private Image bottomArrow;
	public boolean autoScroll;
	public boolean scrollEnabled;
	/**
	 * Fractional pixels carried between advance calls, so a slow speed still moves the text over
	 * several frames.
	 */
	private int scrollRemainder;
	private int scrollDirection;
	private int firstVisible;
	private int lastVisible;
	private int lineCount;
	private int scrollSpeed = FixedPoint.div(100, 1000);
	private int totalHeight;
	private int contentX;
	/**
	 * Pixels the text is scrolled up; render subtracts it from each line's y, and advance clamps
	 * it at totalHeight minus height.
	 */
	private int scrollOffset;

	/**
	 * Wraps at a fixed 200-pixel width minus the side insets at font size 10 and sets height to
	 * totalHeight so every line fits; origin and visibleLines stay 0.
	 */
	public ScrollText(String text, byte fontSize, int textWidth)
	{
		this.initImages();
		this.width = 200;
		this.text = text;
		this.fontSize = 10;
		Vector wrapped = TextWrapper.wrapLines(this.text, (byte) 10, this.width - (this.padding[0] + this.padding[1]));
		this.lines = new String[wrapped.size()];
		wrapped.copyInto(this.lines);
		this.lineCount = this.lines.length;
		this.totalHeight = this.height = this.lines.length * (TextRenderer.fontHeight(10) + this.lineSpacing);
	}

	public ScrollText(String text, byte fontSize, int originX, int originY, int w, int h)
	{
		try
		{
			this.initImages();
			this.text = text;
			this.originX = originX;
			this.originY = originY;
			this.width = w;
			this.height = h;
			this.fontSize = fontSize;
			Vector wrapped = TextWrapper.wrapLines(this.text, fontSize, this.width - (this.padding[0] + this.padding[1]));
			this.lines = new String[wrapped.size()];
			wrapped.copyInto(this.lines);
			this.lineCount = this.lines.length;
			this.totalHeight = this.lines.length * (TextRenderer.fontHeight(fontSize) + this.lineSpacing);
			this.contentX = 0;
			// Counts lines that fit in the padded height plus one partly shown line; e.g. h = 50
			// with a font height of 12 gives (50 - 4) / 14 + 1 = 4.
			if (0 < this.height - (this.padding[2] + this.padding[3]))
			{
				this.visibleLines = (this.height - (this.padding[2] + this.padding[3])) / (TextRenderer.fontHeight(fontSize) + this.lineSpacing) + 1;
				System.out.println(new StringBuffer().append("visible line =").append(this.visibleLines).toString());
			}
			else
			{
				// A height no larger than the vertical insets counts every line as visible.
				this.visibleLines = this.lines.length;
				System.out.println(new StringBuffer().append("visible_line=").append(this.visibleLines).toString());
			}
		}
		catch (Exception e)
		{
			// A failure leaves the fields set so far and only prints the exception.
			System.out.println(new StringBuffer().append("Exception in textarea const ").append(e).toString());
		}
	}

	public final void setOrigin(int x, int y)
	{
		this.originX = x;
		this.originY = y;
	}

	private void initImages()
	{
		this.bottomArrow = Images.get(Images.ARROW_DOWN);
		this.topArrow = Images.get(Images.ARROW_UP);
	}

	public final void setArrows(Image top, Image bottom)
	{
		this.bottomArrow = bottom;
		this.topArrow = top;
	}

	public final void render(Graphics g)
	{
		try
		{
			// The caller's clip is saved and restored after the lines, so the arrows can draw
			// below the box outside the text clip.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(this.originX, this.originY, this.width, this.height);
			this.firstVisible = this.scrollOffset / (TextRenderer.fontHeight(this.fontSize) + this.lineSpacing) - 1;
			this.lastVisible = (Math.abs(this.scrollOffset) + this.height) / (TextRenderer.fontHeight(this.fontSize) + this.lineSpacing) + 1;
			if (this.lastVisible > this.lineCount)
			{
				this.lastVisible = this.lineCount;
			}
			if (this.firstVisible < 0)
			{
				this.firstVisible = 0;
			}
			for (int index = this.firstVisible; index < this.lastVisible; ++index)
			{
				int lineX;
				switch (this.alignment)
				{
					case 0:
						lineX = this.originX + this.contentX;
						break;
					case 1:
						// lines starting with '~' use the highlight font
						if (this.lines[index].length() != 0 && this.lines[index].charAt(0) == 126)
						{
							// A highlighted line is measured in the highlight font so it is
							// centred by its drawn width.
							lineX = this.originX + this.contentX + this.padding[0] + (this.width - (this.padding[0] + this.padding[1]) - TextRenderer.stringWidth(this.lines[index], this.highlightFont)) / 2;
							break;
						}
						lineX = this.originX + this.contentX + this.padding[0] + (this.width - (this.padding[0] + this.padding[1]) - TextRenderer.stringWidth(this.lines[index], this.fontSize)) / 2;
						break;
					case 2:
						lineX = this.originX + this.contentX + this.width - this.padding[1] - TextRenderer.stringWidth(this.lines[index], this.fontSize);
						break;
					default:
						lineX = this.originX + this.contentX;
				}
				int lineY = this.originY + index * (TextRenderer.fontHeight(this.fontSize) + this.lineSpacing) - this.scrollOffset;
				if (this.lines[index].length() != 0 && this.lines[index].charAt(0) == 126)
				{
					TextRenderer.drawString(g, this.lines[index], lineX, lineY, this.highlightFont);
				}
				else
				{
					TextRenderer.drawString(g, this.lines[index], lineX, lineY, this.fontSize);
				}
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			// The up arrow shows once the text has scrolled; the down arrow shows while the offset
			// is short of the bottom limit.
			if (this.scrollOffset > 0)
			{
				g.drawImage(this.topArrow, this.originX + (this.width - this.topArrow.getWidth()) / 2, this.originY + this.height + 3, 0);
			}
			if (this.scrollOffset < this.totalHeight - this.height)
			{
				g.drawImage(this.bottomArrow, this.originX + (this.width - this.topArrow.getWidth()) / 2, this.originY + this.height + this.topArrow.getHeight() + 5, 0);
			}
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("Exception in text render ").append(e).toString());
		}
	}

	/**
	 * Undoes the step if the visible window would pass the last line; e.g. 10 lines with 4 visible
	 * stop scrollLine at 6.
	 */
	public final void nextLine()
	{
		++this.scrollLine;
		if (this.scrollLine + this.visibleLines > this.lines.length)
		{
			--this.scrollLine;
		}
	}

	/**
	 * Key codes 2 or 8192 give direction 1 and take priority; otherwise 1 or 128 give -1, and none
	 * of them gives 0, which stops advance from moving the text.
	 */
	public final void updateDirection()
	{
		if (!MainCanvas.isHeld(2) && !MainCanvas.isHeld(8192))
		{
			if (!MainCanvas.isHeld(1) && !MainCanvas.isHeld(128))
			{
				this.scrollDirection = 0;
			}
			else
			{
				this.scrollDirection = -1;
			}
		}
		else
		{
			this.scrollDirection = 1;
		}
	}

	/**
	 * Adds speed times delta to the remainder, moves by its whole-pixel part in the current
	 * direction and keeps the fraction; nothing moves while the text is shorter than the box.
	 */
	public final void advance(long delta)
	{
		try
		{
			int pixels;
			if (this.autoScroll)
			{
				this.scrollRemainder += FixedPoint.mul(this.scrollSpeed, FixedPoint.toFixed((int) delta));
				if ((pixels = FixedPoint.toInt(this.scrollRemainder)) > 0 && this.height <= this.totalHeight)
				{
					this.scrollRemainder = FixedPoint.sub(this.scrollRemainder, FixedPoint.toFixed(pixels));
					this.scrollOffset += pixels * this.scrollDirection;
					// Auto-scroll stops at the bottom; the manual branch below clamps at both ends.
					if (this.scrollOffset >= this.totalHeight - this.height)
					{
						this.scrollDirection = 0;
						this.scrollOffset = this.totalHeight - this.height;
					}
				}
			}
			else
			{
				if (this.scrollEnabled)
				{
					this.scrollRemainder += FixedPoint.mul(this.scrollSpeed, FixedPoint.toFixed((int) delta));
					if ((pixels = FixedPoint.toInt(this.scrollRemainder)) > 0 && this.height <= this.totalHeight)
					{
						this.scrollRemainder = FixedPoint.sub(this.scrollRemainder, FixedPoint.toFixed(pixels));
						this.scrollOffset += pixels * this.scrollDirection;
						// Reaching either end sets the direction to 0, so updateDirection must run
						// again before scrolling resumes.
						if (this.scrollOffset <= 0)
						{
							this.scrollDirection = 0;
							this.scrollOffset = 0;
						}
						else if (this.scrollOffset >= this.totalHeight - this.height)
						{
							this.scrollDirection = 0;
							this.scrollOffset = this.totalHeight - this.height;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("Exception in cycle :").append(e).toString());
		}
	}

	/**
	 * Drops the text, lines and insets; the object must not be rendered or stepped by lines
	 * afterwards.
	 */
	public final void release()
	{
		this.text = null;
		this.lines = null;
		this.padding = null;
	}
}
