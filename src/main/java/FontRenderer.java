import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font. Draws a string glyph by glyph from a sheet image, using the tables of character
 * codes, widths, heights, x offsets and rows on the sheet. A character not on the sheet, such as
 * the space, advances without drawing.
 */
final class FontRenderer {
	/**
	 * Counted after every drawn glyph, the last one too, so textWidth includes one trailing gap.
	 */
	private static final int GAP = 1; // Pixels between two glyphs
	/**
	 * A character not on the sheet advances by this alone, with no GAP added.
	 */
	private static final int SPACE_WIDTH = 3; // Advance of a character not on the sheet
	private Image sheet;
	private int lineHeight;
	private byte charCodes[];
	private byte charWidths[];
	private byte charHeights[];
	private int charOffsets[];
	private int charRows[];

	// Constructor
	public FontRenderer(String path, byte lineHeight, byte charCodes[], byte charWidths[], byte charHeights[], int charOffsets[], int charRows[], byte glyphBase, byte renderMode, int width, int height) {
		try {
			sheet = Image.createImage(path);
		} catch (Exception err) {
			System.out.println(" ERROR LOADING FONT " + path + " " + err);
		}
		this.lineHeight = lineHeight;
		this.charCodes = charCodes;
		this.charWidths = charWidths;
		this.charHeights = charHeights;
		this.charOffsets = charOffsets;
		this.charRows = charRows;
	}

	/**
	 * Draws text at x, y. The anchor places the whole line: LEFT, HCENTER or RIGHT across, and TOP
	 * or BOTTOM of the line height.
	 */
	public final void drawText(Graphics graphics, String text, int x, int y, int anchor, boolean visible) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// Integer halving: a width of 21 moves x left by 10.
			x -= textWidth(text) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= textWidth(text);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			// BOTTOM lifts the line by lineHeight, not by the height of its tallest glyph.
			y -= lineHeight;
		}
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphIndex(text.charAt(i));
			if (glyph < 0) {
				x += SPACE_WIDTH;
			} else {
				graphics.drawRegion(sheet, charOffsets[glyph], charRows[glyph], charWidths[glyph], charHeights[glyph], 0, x, y, Graphics.TOP | Graphics.LEFT);
				x += charWidths[glyph] + GAP;
			}
		}
	}

	// Width of text in pixels
	private int textWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphIndex(text.charAt(i));
			// Must add the same advances drawText does, or centred and right-anchored text lands
			// off. For example, a glyph 4 wide and then a space give 4 + 1 + 3 = 8.
			width += glyph < 0 ? SPACE_WIDTH : charWidths[glyph] + GAP;
		}
		return width;
	}

	// Index of a character in the tables, or -1 when it is not on the sheet
	private int glyphIndex(char c) {
		for (int i = 0; i < charCodes.length; i++) {
			// The byte is widened to int before the compare, so a table entry of 128 or more is
			// negative and never matches a char. Only codes 0 to 127 can be found.
			if (charCodes[i] == c) {
				return i;
			}
		}
		return -1;
	}
}
