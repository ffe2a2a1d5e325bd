package unnamed;

import java.util.Vector;

/**
 * Splits text into lines narrower than maxLineWidth, measured with BitmapFont. A '|' forces a line
 * break.
 */
public class TextWrapper {

	private static char widthChar = 'W'; 

	/**
	 * Returns the first index of c in [start, start + maxLen), limited to the array, or -1.
	 */
	private static int indexOfChar(char[] array, char c, int start, int maxLen) {
		int end = start + maxLen;
		for (int i = start; i < array.length && i < end; ++i) {
			if (array[i] == c) {
				return i;
			}
		}
		return -1; 
	}

	private static boolean fitsWidth(char[] array, int start, int len,
			int maxWidth, int charWidth, byte fontid) {
		// A cheap estimate using the width of 'W'. The string is measured exactly only when the
		// estimate fails.
		if (len * charWidth < maxWidth) {

			return true;
		} else {

			return BitmapFont.stringWidth(new String(array, start, len), fontid) < maxWidth;
		}
	}

	
	public static  Vector wrapText(String originalString, byte fontId, int maxLineWidth) {
		String separatingWhiteSpace = "\t\r";
		Vector lines = new Vector();
		int maxWidth = maxLineWidth;

		char[] array = originalString.toCharArray();
		int charWidth = BitmapFont.charWidth(widthChar, fontId);
		// At least one character, even when maxWidth is smaller than one character.
		int wordWrapEstimation = Math.max(1, (maxWidth) / charWidth);

		int startSplit = 0;
		// An empty string gives stopSplit 0, the loop never runs, and an empty Vector is returned.
		int stopSplit = Math.max(Math.min(array.length - 1, startSplit
				+ wordWrapEstimation), 0);

		while (stopSplit < array.length) {

			if (stopSplit > array.length) {
				stopSplit = array.length;
			}

			String line = "";
			int lastStopSplit = -1, idx;
			// split position used when no separator is found
			int fallbackSplit = stopSplit;
			int end = stopSplit;

			while (end < array.length) {

				if (!fitsWidth(array, startSplit, end - startSplit,
						maxWidth, charWidth, fontId)) {

					break;
				}
				char c = array[end];
				if (separatingWhiteSpace.indexOf(c) > -1) {

					// Tab and CR are replaced by spaces in the array itself, so they act as break
					// points and show up as spaces.
					array[end] = ' ';
					c = ' ';
				}
				if (c == ' ' || c == '|') {

					lastStopSplit = end;

					if (c == '|')
						break;
				}
				fallbackSplit++;
				end++;
			}

			// Reaching the end of the text, or stopping on a separator, is also a valid break when the
			// text before it fits.
			if ((end == array.length || array[end] == ' ' ||

			array[end] == '|') && fitsWidth(array, startSplit, end - startSplit, maxWidth, charWidth, fontId)) {
				lastStopSplit = end;
			}

			if (lastStopSplit != -1) {
				// find a forced break '|'
				idx = indexOfChar(array, '|', startSplit, lastStopSplit
						- startSplit);
				if (idx > -1 && idx < lastStopSplit) {
					lastStopSplit = idx;
				}

				line = new String(array, startSplit, lastStopSplit - startSplit);
				// The +1 skips the separator so it does not start the next line.
				startSplit = lastStopSplit + 1;
			} else {

				int i = stopSplit;
				while (lastStopSplit == -1 && i >= startSplit) {
					char c = array[i];
					if (c == ' ' || c == '|' || c == '\t') {
						lastStopSplit = i;

						idx = indexOfChar(array, '|', startSplit, lastStopSplit
								- startSplit);
						if (idx > -1 && idx < lastStopSplit) {
							lastStopSplit = idx;
						}

						line = new String(array, startSplit, lastStopSplit
								- startSplit);
						startSplit = lastStopSplit + 1; // on ne double pas
														// l'espace
					}
					i--;
				}
				// No separator was found, so the word is cut hard one character before fallbackSplit,
				// where the width broke, keeping at least one character.
				if (lastStopSplit == -1) {

					if (--fallbackSplit <= startSplit) {
						fallbackSplit = startSplit + 1;
					}

					line = new String(array, startSplit, fallbackSplit
							- startSplit);
					startSplit = fallbackSplit;
				}
			}

			lines.addElement(line);
			stopSplit = startSplit;

		}

		return lines;

	}
}
