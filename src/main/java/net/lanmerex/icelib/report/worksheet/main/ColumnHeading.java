package net.lanmerex.icelib.report.worksheet.main;

/**
 * A column of a worksheet: the heading text (which is also how a table shows it) and the
 * preferred width in pixels.
 */
public class ColumnHeading {

	private final String text;
	private final int width;

	public ColumnHeading(String text, int width) {
		this.text = text;
		this.width = width;
	}

	public String getText() {
		return text;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public String toString() {
		return text;
	}
}
