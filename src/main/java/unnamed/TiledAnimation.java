/*
 * Cuts a sprite sheet into equal tiles and draws one of them at a set position, clipped to that
 * tile. `init` records the top-left corner of each tile in row-major order, and `frameOrder` maps
 * a frame index to a tile. `nextFrame` and `setFrame` move `frameIndex`, and `paint` uses
 * `frameOrder[frameIndex]` to shift the whole sheet so only the chosen tile shows inside the clip,
 * then restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledAnimation
{
    private Image sheet;
    
    private int tileWidth, tileHeight, tileCount;
    
    private int[] tileXs, tileYs;
    
    public int frameIndex;
    
    public int[] frameOrder;
    
    private boolean ordered;
    
    private int drawX, drawY;
    
    private int imageWidth, imageHeight;
    
    private boolean visible = true;
    
    public int drawOffsetX, drawOffsetY;
    
    public TiledAnimation(javax.microedition.lcdui.Image image,  int tileWidth, int tileHeight)
    {
        // Tiles must be at least 1 pixel and divide the image exactly, so every tile is whole and
        // `init` fills each array slot exactly once.
        if (tileWidth < 1 || tileHeight < 1 || image.getWidth() % tileWidth != 0 || image.getHeight() % tileHeight != 0)
        {
            throw new IllegalArgumentException();
        }
        this.init(image, tileWidth, tileHeight, false);
    }
    
    /**
     * Common construction initialization code
     */
    private void init(javax.microedition.lcdui.Image image, int tileWidth, int tileHeight, boolean keepSequence)
    {
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        // For a 64x32 image with 16x16 tiles: 4 columns, 2 rows, 8 tiles; cell 5 is row 1, column
        // 1, at (16, 16).
        int columns = imageWidth / tileWidth;
        int rows = imageHeight / tileHeight;
        this.sheet = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileCount = columns * rows;
        this.tileXs = new int[this.tileCount];
        this.tileYs = new int[this.tileCount];
        if (!keepSequence)
        {
            this.frameIndex = 0; // restart at the first frame
        }
        // `ordered` is never set in this class, so it stays false and `frameOrder` is always
        // rebuilt here as 0, 1, 2 and so on, one entry per tile.
        if (!ordered)
        {
            // default frame order: one frame per tile
            this.frameOrder = new int[tileCount];
        }
        int cell = 0;
        for (int y = 0; y < imageHeight; y += tileHeight)
        {
            for (int x = 0; x < imageWidth; x += tileWidth)
            {
                this.tileXs[cell] = x;
                this.tileYs[cell] = y;
                if (!ordered)
                {
                    this.frameOrder[cell] = cell;
                }
                cell++;
            }
        }
    }
    
    public void setFrame(int frame)
    {
        // The caller must keep `frame` within 0 to `frameOrder.length - 1`; otherwise `paint`
        // throws `ArrayIndexOutOfBoundsException`.
        this.frameIndex = frame;
    }
    public void nextFrame()
    {
        // Wraps around, so with 8 frames index 7 goes to 0.
        this.frameIndex = (this.frameIndex+1)%this.frameOrder.length;
    }
    
    public final void paint(Graphics g)
    {
        if(g==null)
        {
            throw new NullPointerException();
        }
        if(this.visible)
        {
            int setClipX=0,setClipY=0,setClipWidth=0,setClipHeight=0;
            setClipX=g.getClipX();
            setClipY=g.getClipY();
            setClipWidth=g.getClipWidth();
            setClipHeight=g.getClipHeight();
            // `clipRect` intersects with the current clip, so the tile never draws outside an area
            // the caller already limited.
            g.clipRect(this.drawX,this.drawY, this.tileWidth, this.tileHeight);
            // Shifts the sheet so the tile's corner lands on the draw position: with `drawX` 100
            // and tile x 16, the sheet is drawn at 84.
            this.drawOffsetX=this.drawX-this.tileXs[this.frameOrder[this.frameIndex]];
            this.drawOffsetY=this.drawY-this.tileYs[this.frameOrder[this.frameIndex]];
            g.drawImage(this.sheet, this.drawOffsetX,this.drawOffsetY,Graphics.LEFT | Graphics.TOP);
            g.setClip(setClipX, setClipY, setClipWidth, setClipHeight);
        }
    }
    public int getTileWidth()
    {
        return this.tileWidth;
    }
    public int getTileHeight()
    {
        return this.tileHeight;
    }
    public int getImageWidth()
    {
        return this.imageWidth;
    }
    /**
     * Sets the position at which the current frame is drawn, in pixels.
     * 
     * @param x the horizontal position, in pixels
     * @param y the vertical position, in pixels
     */
    public void setPosition(int x, int y)
    {
        this.drawX=x;
        this.drawY=y;
    }
    
    /**
     * Hides or reveals this animation. The default visibility is true.
     * 
     * @param visible true if this animation is to be visible, and false otherwise
     */
    public void setVisible(boolean visible)
    {
        this.visible=visible;
    }
}
