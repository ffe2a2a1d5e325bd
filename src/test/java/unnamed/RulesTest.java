/*
 * Unit checks of the shared helpers, run on the booted emulator. They cover the string table's
 * file format, the bitmap font's offsets and widths, and glyph and tile drawing under a clip. They
 * also cover text wrapping, high-score ranking, key masks, and fixed point where 4096 stands for
 * 1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on: strings, fonts, wrapping, ranking, keys and fixed point. */
public class RulesTest extends Harness {

	static StringTable strings(String text) throws IOException {
		// Parses the given text as a string table file, read from a byte stream.
		return StringTable.load("t", new ByteArrayInputStream(text.getBytes()), "");
	}

	@Test
	public void stringTableNeedsSequentialIndices() throws Exception {
		// Covers CRLF and LF endings, trimmed spaces, a blank line, a backslash that escapes a
		// leading @, and a last line with no newline.
		StringTable t = strings("0=Exit\r\n1= Play \n\n2=\\@home\n3=no newline");
		assertEquals("Exit", t.getString(0));
		assertEquals("Play", t.getString(1));
		assertEquals("@home", t.getString(2));
		assertEquals("no newline", t.getString(3));
		// A value that starts with an unescaped @ is replaced by what is read from that path.
		assertEquals(true, strings("0=@/font/font.bin\n").getString(0).startsWith(" ABC"));
		try {
			// Indices must run 0, 1, 2 with no gap, so skipping 1 throws IOException.
			strings("0=a\n2=b\n");
			fail("a gap must fail the load");
		} catch (IOException expected) {
		}
		assertEquals("Help", LocaleManager.getInstance().getString(15));
		// An index past the loaded strings returns null rather than throwing.
		assertEquals(null, LocaleManager.getInstance().getString(57));
	}

	@Test
	public void fontOffsetsLineDropsItsLastCharacter() {
		// With a trailing space all three numbers parse. Without it the last character is lost, so
		// 11 reads as 1.
		assertArrayEquals(new short[] { 0, 6, 11 }, BitmapFont.parseOffsets("0,6,11 ", 2));
		assertArrayEquals(new short[] { 0, 6, 1 }, BitmapFont.parseOffsets("0,6,11", 2));
		assertEquals(BitmapFont.charWidth('M', (byte) 6) * 2, BitmapFont.stringWidth("MM", (byte) 6));
		// '~' has zero width as a single character, yet the string "~" measures 5.
		assertEquals(5, BitmapFont.stringWidth("~", (byte) 6));
		assertEquals(0, BitmapFont.charWidth('~', (byte) 6));
		assertEquals(20, BitmapFont.fontHeight(7));
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void glyphsAndTilesUseTheirOwnStripAndTheCallersClip() {
		Image a = Image.createImage(40, 20), b = Image.createImage(40, 20);
		// drawChar takes no Graphics, so it draws into the one given to the last drawString call,
		// which is b's here. The pixels of b must then match a.
		BitmapFont.drawString(a.getGraphics(), "A", 0, 0, 9);
		BitmapFont.drawString(b.getGraphics(), "", 0, 0, 1);
		BitmapFont.drawChar('A', (byte) 9, 0, 0);
		assertArrayEquals(pixels(a), pixels(b));
		Image sheet = Image.createImage(20, 20);
		sheet.getGraphics().fillRect(0, 0, 20, 20);
		Graphics g = a.getGraphics();
		// Pixel 15, 15 lies under the 20 by 20 tile placed at 5, 5 but outside the 10 by 10 clip.
		// It must therefore keep the white that a new mutable image starts with.
		g.setClip(0, 0, 10, 10);
		TiledAnimation tile = new TiledAnimation(sheet, 20, 20);
		tile.setPosition(5, 5);
		tile.paint(g);
		assertEquals(0xffffffff, pixels(a)[15 * 40 + 15]);
	}

	@Test
	public void wrapperBreaksAtBarsAndAtWidth() {
		// A '|' forces a line break whatever the width.
		Vector lines = TextWrapper.wrapText("Hi|ZED", (byte) 9, 300);
		assertEquals(2, lines.size());
		assertEquals("Hi", lines.elementAt(0));
		assertEquals("ZED", lines.elementAt(1));
		lines = TextWrapper.wrapText("one two three four five six seven", (byte) 9, 120);
		for (int i = 0; i < lines.size(); i++)
			assertEquals(true, BitmapFont.stringWidth((String) lines.elementAt(i), (byte) 9) <= 120);
		assertEquals(true, lines.size() > 2);
		// At width 40, "A AAA" does not fit on one line, so AAA starts the second line.
		lines = TextWrapper.wrapText("A AAA BB", (byte) 9, 40);
		assertEquals("A", lines.elementAt(0));
		assertEquals("AAA", lines.elementAt(1));
	}

	@Test
	public void insertedScoreRanksAboveEqualScoresAndPushesTheLastOut() {
		ScoreTable table = new ScoreTable();
		table.resetDefaults();
		// 6000 ties Tomas, and the new row goes above the tie, so TIE takes row 2 and Tomas moves
		// to row 3.
		table.insertScore(6, "TIE", 6000);
		assertEquals("TIE", table.getName(2));
		assertEquals("Tomas", table.getName(3));
		assertEquals("Keiko", table.getName(4));
		// Reloading from the store shows the table cut back to five rows: Pavel's 4000 is gone and
		// Keiko's 5000 is now the lowest.
		table.reload();
		assertEquals(5, table.getRecordCount());
		assertEquals(5000, table.getLowestScore());
		// 100 is below the lowest score, so the table is unchanged.
		table.insertScore(6, "LOW", 100);
		table.reload();
		assertEquals("Keiko", table.getName(4));
	}

	@Test
	public void keyCodesMapToMasks() {
		// Every mask has the top bit set, even for the unmapped key 99. The low bits mark the key,
		// so -6 sets 0x20000.
		assertEquals(0x80000001, MainCanvas.keyCodeToMask(-1));
		assertEquals(0x80000008, MainCanvas.keyCodeToMask(-3));
		assertEquals(0x80000004, MainCanvas.keyCodeToMask(-4));
		assertEquals(0x80020000, MainCanvas.keyCodeToMask(-6));
		assertEquals(0x80000020, MainCanvas.keyCodeToMask('0'));
		assertEquals(0x80008000, MainCanvas.keyCodeToMask('*'));
		assertEquals(0x80000000, MainCanvas.keyCodeToMask(99));
		canvas.keyPressed(-1);
		canvas.keyPressed(-2);
		// After the release, isKeyHeld(2) is true and isKeyHeld(1) is false, so releasing one key
		// leaves the other held.
		canvas.keyReleased(-1);
		assertEquals(true, MainCanvas.isKeyHeld(2));
		assertEquals(false, MainCanvas.isKeyHeld(1));
	}

	@Test
	public void fixedPointArithmetic() {
		// 6144 is 1.5 and rounds to 2, -6144 rounds to -2, and -4096 is exactly -1.
		assertEquals(2, FixedMath.fixedToInt(6144));
		assertEquals(-2, FixedMath.fixedToInt(-6144));
		assertEquals(-1, FixedMath.fixedToInt(-4096));
		assertEquals(FixedMath.toFixed(6), FixedMath.fixedMul(FixedMath.toFixed(2), FixedMath.toFixed(3)));
		// 0.2 in this format is 819.2, which is cut to 819.
		assertEquals(819, FixedMath.fixedDiv(200, 1000));
		assertEquals(FixedMath.toFixed(3), FixedMath.fixedDiv(FixedMath.toFixed(6), FixedMath.toFixed(2)));
		assertEquals(FixedMath.toFixed(1), FixedMath.fixedSub(FixedMath.toFixed(3), FixedMath.toFixed(2)));
	}
}
