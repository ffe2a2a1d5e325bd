package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * The ScrollingTextMenu class splits up a given String into individual lines using TextWrapper.
 * It uses BitmapFont.stringWidth() to determine the width of a given String when rendered at a specified font ID
 * The lines are drawn by calling paint() with the specified Graphics object
 * Scroll arrows are drawn when the text is taller than the menu
 */

public class ScrollingTextMenu {
	// number of visible lines of text
	private int visibleLines;

	// the text to wrap
	String text;
	
	// lines of wrapped text must be broken up and stored in some sort of container
	private String[] lines;
	
	public int lineGap=2;	// pixels between each line of text
	
	// basic bouding box consisting of origin, width, and height
	int originX;	// the X coordinate of the menu
	int originY;	// the Y coordinate of the menu
	int width;		// the total usable width
	int height;		// the height of the menu
	
	
	byte font;
	byte highlightFont;
	// textX and textY are the coordinates of the text block
	int textX;		// the starting X line position of the text
	int textY;		// the starting Y line position of the text
	int firstLine;	// the first line of visible text
	
	// the safety gap between the inside of the bounding box and the actual text itself
	int[] padding = {2, 2, 2, 2};		// ordered left, right, top, bottom[0-3] for the text
	
	// text alignment: 0 left, 1 centered, 2 right
	public int align = 1;

	private Image upArrow;
	private Image downArrow;
	
	// user interaction scrolls up and down the menu
	public boolean scrollable;
	public boolean scrollingDown;
	public boolean scrollingUp;
	
	int scrollAccelDown = FixedMath.fixedDiv(100, 1000);		// how quickly the menu accelerates while scrolling down
	int scrollVelocityDown;					// velocity of the downward scrolling
	int downStep;					// downward spacing
	
	
	int  scrollAccelUp = FixedMath.fixedDiv(100, 1000);		// how quickly the menu accelerates while scrolling up
	int scrollVelocityUp;					// velocity of the upward scrolling
	int upStep;						// upward spacing
	
	
	private int holdTimer;			// delay imposed when holding an arrow key
	private int holdStart;			// value holdTimer is reset to
	 int contentHeight;
	/**
	 * Unclipped variant: the height is derived from the wrapped lines, every line is visible and
	 * scrolling is off. The origin stays at 0,0 until setPosition. Three lines with a 12-pixel
	 * font and a gap of 2 give height 42.
	 */
	public  ScrollingTextMenu(String menuText, byte menuFont, int width) {
		loadArrows();
		this.width = width;
		text = menuText;
		font = menuFont;
		Vector menuLines = TextWrapper.wrapText(text, menuFont, this.width - (padding[0] + padding[1]));
		lines = new String[menuLines.size()];
		menuLines.copyInto(lines);
		height = lines.length * (BitmapFont.fontHeight(font) + lineGap);		// derives the height based on number of lines
		visibleLines = lines.length;		// all lines are visible
		scrollable = false;
	}
	
	public  ScrollingTextMenu(String menuText, byte menuFont, int x,
			int y, int menuWidth, int menuHeight) {
		loadArrows();
		text = menuText;

		originX = x;
		originY = y;
		width = menuWidth;
		height = menuHeight;
		font = menuFont;

		Vector menuLines = TextWrapper.wrapText(text, menuFont, menuWidth
				- (padding[0] + padding[1]));
		lines = new String[menuLines.size()];
		menuLines.copyInto(lines);

		contentHeight = lines.length * (BitmapFont.fontHeight(font) + lineGap);		// derives the height based on number of lines
		// When the text overflows, one extra line is counted for the partly shown last row. Height
		// 100 with 4 pixels of padding and 14-pixel rows gives 96 / 14 + 1 = 7.
		if (contentHeight >= height - (padding[2] + padding[3])) {
			visibleLines = ((height - (padding[2] + padding[3])) 
					/ (BitmapFont.fontHeight(font) + lineGap)) + 1;		// if total text height is higher than the height of the menu
			scrollable = true;
		} else {
			visibleLines = lines.length;		// all lines fit in the menu
		}
		textX = x;
		textY = y;
	}
	
	public void setHighlightFont(byte menuFontHighlight)
	{
		highlightFont = menuFontHighlight;
	}
	
	public void setPosition(int x, int y) {
		textX = x;
		textY = y;
		
		originX = x;
		originY = y;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void loadArrows() {
		// create the scroll arrows
		downArrow = ImageBank.getImage(ImageBank.DOWN_ARROW);
		upArrow = ImageBank.getImage(ImageBank.UP_ARROW);
	}

	public void setArrows(Image up, Image down) {
		downArrow = down;
		upArrow = up;
	}

	/**
	 * Renders each of the wrapped lines of text inside the menu's bounds,
	 * plus the scroll arrows when the text does not fit.
	 * Lines starting with '~' are drawn with the highlight font.
	 * @param g the graphics object to draw with
	 */
	public void paint(Graphics g) {
		// set the clipping rectangle
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipWidth=g.getClipWidth();
		int clipHeight=g.getClipHeight();
		
		// Lines are drawn from textY, so moving textY scrolls the text inside this fixed box.
		g.setClip(originX, originY, width, height);
		int lineCount=0, x=0;
		
		for (int i = 0; i < lines.length; i++) {
			
			switch (align) {
			

			case 0: // left-aligned
				x = textX + padding[0];
				break;

			case 1: // centered and |<padding | |padding|>
				
				x = textX + padding[0]
						+ ((width - (padding[0] + padding[1]) - BitmapFont
								.stringWidth(lines[i], font)) / 2);
				
				if(lines[i].length()!=0){
					// A line starting with '~' is measured with the highlight font, shrunk by 5
					// pixels for centring, then shifted 5 pixels left.
					if(lines[i].charAt(0) == '~'){				
						x = textX
							+ padding[0]
							+ ((width - (padding[0] + padding[1]) - (BitmapFont
									.stringWidth(lines[i], highlightFont) - 5)) / 2) - 5;			
					}
				}
				break;

			case 2: // right-aligned
				x = textX + width - padding[1] - BitmapFont.stringWidth(lines[i], font);
				if(lines[i].length()!=0){
					
					if(lines[i].charAt(0) == '~'){				
						x = textX
							+ width
							- padding[1]
							- BitmapFont.stringWidth(lines[i], highlightFont);
					}
				}
				break;
			}

			// render the string
			if(lines[i].length()!=0 && lines[i].charAt(0) == '~')
				BitmapFont.drawString(g, lines[i], x, textY + padding[2] + lineCount
						* (BitmapFont.fontHeight(font) + lineGap),highlightFont);
			else							
				BitmapFont.drawString(g, lines[i], x, textY + padding[2] + lineCount
						* (BitmapFont.fontHeight(font) + lineGap), font);
			lineCount++;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		
		// The arrows sit below the box and are drawn after the clip is restored, so the box clip
		// does not cut them off.
		if (scrollable) {
			if (canMoveUp())
				g.drawImage(upArrow, originX + (width - upArrow.getWidth())
						/ 2, originY + height + 3, 0);
			if (canMoveDown())
				g.drawImage(downArrow, originX + (width - upArrow.getWidth())
					/ 2, originY	+ height + upArrow.getHeight()
							+ 5, 0);
			// originX and originY remain unchanged, however the scrolling effect is effectivvely achieved by shifting the current position upward incrementally
		}
	}

	public void stepUp() {
		firstLine--;							// scrolling up decrements the line count
		if (firstLine < 0) firstLine = 0; // doesn't scroll past the top
	}

	public void stepDown() {
		firstLine++;											// scrolling down increments the line count
		// firstLine is kept so that firstLine + visibleLines never exceeds the line count.
		if (firstLine + visibleLines > lines.length) 	// doesn't scroll past the bottom
			firstLine--;
	}

	public boolean canMoveUp() {
		// textY above or at originY means the text has not been moved up, so there is nothing to
		// scroll back to.
		if (textY >= originY)
			return false;
		return true;
	} 

	public boolean canMoveDown() {
		if (textY <= -(contentHeight - height - visibleLines
				- originY))
			return false;
		return true;
	}
	
	/**
	 * Scrolls the text using fixed point velocities and steps through the lines
	 * @param deltaTime the elapsed time
	 */
	public void update(long deltaTime) {
		// The velocity is fixed point. Only its whole-pixel part is applied, and the fraction is
		// carried into the next update, so slow speeds still move eventually.
		if (scrollingDown)
		{
			scrollVelocityDown += FixedMath.fixedMul(scrollAccelDown, FixedMath.toFixed((int)deltaTime));
			downStep = FixedMath.fixedToInt(scrollVelocityDown);
			if(downStep>0)
			{
				// basic uniform downward acceleration shifts the text up
				if (textY > -(contentHeight - height - originY))
					textY -= downStep; // decrement from the y value of the menu
				
				scrollVelocityDown = FixedMath.fixedSub(scrollVelocityDown,FixedMath.toFixed(downStep));
			}
		} 
		else if (scrollingUp) {
			scrollVelocityUp += FixedMath.fixedMul(scrollAccelUp, FixedMath.toFixed((int)deltaTime));
			upStep = FixedMath.fixedToInt(scrollVelocityUp);
			
			
			if(upStep>0)
			{
				if (textY < originY)
					textY += upStep; // increment from the y value of the menu
				scrollVelocityUp = FixedMath.fixedSub(scrollVelocityUp, FixedMath.toFixed(upStep));
			}
		}
		// While scrollingDown, each update also calls stepDown. While only scrollingUp, it calls
		// stepUp instead. Either path resets holdTimer to holdStart.
		if (!scrollingDown && ((holdTimer - holdStart) <= 0 || holdTimer == 0)) {
			if (scrollingUp || ((holdTimer - holdStart) < 0 && holdTimer != 0)) {
				stepUp();
				holdTimer = holdStart;
			}
		} else {
			stepDown();
			holdTimer = holdStart;
		}
	}
	/**
	 * After release, text, lines and padding are null, so paint() and wrapping must not be called
	 * again.
	 */
	public void release()
	{
		text = null;
		lines=null;
		padding=null;
	}
}
