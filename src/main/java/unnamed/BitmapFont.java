/*
 * Draws text from 12 bitmap fonts, each a horizontal strip image of glyphs with a list of its
 * characters and their x offsets in the strip. loadFont must run once, after GameMIDlet.instance
 * is set, to fill the static arrays from /font/font_N.png and /font/font.bin. To draw a glyph, the
 * Graphics is clipped to that glyph's column, the whole strip is drawn shifted so the glyph lands
 * at the pen, the clip is restored and the pen moves right. drawString and drawChar share the pen
 * and the stored Graphics, and widths come from differences between consecutive offsets.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private static Bounds clip = new Bounds(0,0,0,0);

    /**
     * One strip image per font index 0 to 11; this index is the fontStyle argument of the draw and
     * width methods.
     */
    private static final Image glyphImages[] = new Image[12];

    /**
     * For font f, glyph i starts at glyphX[f][i] in the strip and ends at glyphX[f][i+1], so each
     * array has one more slot than the font has characters.
     */
    private static final short glyphX[][] = new short[12][];

    private static final char glyphChars[][] = new char[12][];

    /**
     * Pen position, moved right by each glyph's width while a string is drawn.
     */
    private static int penX, penY;

    private static Graphics graphics;

    public BitmapFont() {
    }

    public static final void loadFont() {
        ByteArrayOutputStream bout = null;
        InputStream in = null;

        try {
            bout = new ByteArrayOutputStream();

            for (int i = 0; i < glyphImages.length; i++) {
                glyphImages[i] = Image.createImage(new StringBuffer().append("/font/font_").append(i).append(".png").toString());
            }

            in = GameMIDlet.instance.getClass().getResourceAsStream("/font/font.bin");

            int ch;
            int num = 0;

            // lines alternate: glyph characters, then their x offsets in the image
            while ((ch = in.read()) != -1) {
                if (ch == '\n') {
                    String str = bout.toString();

                    if (num % 2 == 0) {
                        glyphChars[num / 2] = parseChars(str);
                    } else {
                        glyphX[num / 2] = parseOffsets(str, glyphChars[num / 2].length);
                    }

                    bout.reset();
                    num++;

                } else {
                    bout.write(ch);
                }
            }

        } catch (Exception e) {
            // A failure is only printed; any font not reached before it stays unloaded.
            e.printStackTrace();
        } finally {

            try {
                if (bout != null) {
                    bout.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                ;
            }

        }
    }

    public static final char[] parseChars(String str) {
        return str.toCharArray();
    }

    public static final short[] parseOffsets(String str, int length) {
        // One extra slot holds the end of the last glyph.
        short widths[] = new short[length + 1];

        int x = 0;
        int temp = 0;

        for (int i = 0; i < str.length(); i++) {
            temp = str.indexOf(",", x);

            // With no comma left this is the last field, read up to but not including the line's
            // final character.
            if (temp == -1) {
                widths[i] = (short) Integer.parseInt(str.substring(x, str.length() - 1));
                break;
            }

            widths[i] = (short) Integer.parseInt(str.substring(x, temp));
            x = temp + 1;
        }

        return widths;
    }

    private static final Image glyphImage(int index) {
        return glyphImages[index];
    }

    /**
     * Each glyph's top-left sits at the pen. fontStyle must be 0 to 11. The Graphics is kept for
     * drawChar.
     */
    public static final void drawString(Graphics g, String str, int x, int y, int fontStyle) {
        graphics = g;
        penX = x;
        penY = y;

        if (str != null) {
            int i = 0, n = str.length();

            while (n > i) {
                drawGlyph(str.charAt(i), (byte) fontStyle);
                i++;
            }
        }

    }

    /**
     * Always returns 0. It reuses the Graphics of the last drawString call; strip image and
     * offsets come from fontStyle.
     */
    public static final int drawChar(char ch, byte fontStyle, int x, int y) {
        penX = x;
        penY = y;
        drawGlyph(ch, fontStyle);
        return 0;
    }

    private static final int drawGlyph(char ch, byte fontIndex) {
        int i = 0;

        boolean flag = true;

        // Linear search of this font's characters; running past the end marks the character as
        // missing.
        while (ch != glyphChars[fontIndex][i]) {
            i++;

            if (i >= glyphChars[fontIndex].length) {
                flag = false;
                break;
            }
        }

        if (flag) {
            // Width is the gap to the next offset: offsets 0, 5, 11 give widths 5 and 6 for glyphs
            // 0 and 1.
            int glyphW = glyphX[fontIndex][i + 1] - glyphX[fontIndex][i];

            int cx = graphics.getClipX();
            int cy = graphics.getClipY();
            int cw = graphics.getClipWidth();
            int ch2 = graphics.getClipHeight();

            clip.x = cx; clip.y = cy; clip.width = cw; clip.height = ch2;
            // Only the glyph's column is clipped; the vertical clip range stays as it was, so only
            // this glyph of the strip shows.
            graphics.setClip(penX, cy, glyphW, ch2);
            // The strip is shifted left by the glyph's start offset so the glyph's left edge lands
            // at penX; anchor 0 is top-left.
            graphics.drawImage(glyphImage(fontIndex), penX - glyphX[fontIndex][i], penY, 0);
            // The clip is restored from the saved locals, so the caller's clip is unchanged
            // afterwards.
            graphics.setClip(cx, cy, cw, ch2);
            penX += glyphW;
            return 0;
        }

        // A missing character draws nothing but still moves the pen 5 pixels and returns 1.
        penX += 5;

        return 1;
    }

    /**
     * Adds up the same advances drawGlyph makes, including 5 for each missing character, so it
     * matches how far drawString moves the pen; null gives 0.
     */
    public static final int stringWidth(String str, byte index) {
        int w = 0;
        boolean flag = true;

        if (str == null) {
            return w;
        }

        int i, n = str.length();
        i = 0;

        while (n > i) {
            flag = true;
            int j = 0;
            char c1 = str.charAt(i);

            while (c1 != glyphChars[index][j]) {
                j++;

                if (j >= glyphChars[index].length) {
                    flag = false;
                    break;
                }
            }

            if (flag == true) {
                w += glyphX[index][j + 1] - glyphX[index][j];
            } else {
                w += 5;
            }

            i++;
        }
        return w;
    }

    /**
     * Unlike stringWidth, a character missing from the font gives 0 here rather than 5.
     */
    public static final int charWidth(char c, byte index) {
        int w = 0;
        boolean flag = false;

        int i = 0;

        if (c == glyphChars[index][i]) {
            flag = true;
        }

        while (c != glyphChars[index][i]) {
            i++;
            flag = true;

            if (i >= glyphChars[index].length) {
                flag = false;
                break;
            }
        }

        if (flag == true) {
            w = glyphX[index][i + 1] - glyphX[index][i];
        }

        return w;
    }

    /**
     * Font height is the height of that font's strip image.
     */
    public static final int fontHeight(int index) {
        return glyphImage(index).getHeight();
    }
}
