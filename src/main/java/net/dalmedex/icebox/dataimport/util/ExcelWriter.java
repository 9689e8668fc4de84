package net.dalmedex.icebox.dataimport.util;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes text cells into a single sheet of a new Excel workbook. The workbook is written to its
 * file by {@link #close()}.
 */
public class ExcelWriter
{
	public final WritableFont DEFAULT_FONT = new WritableFont(WritableFont.ARIAL, 10);
	public final WritableFont BOLD_FONT = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
	public final Colour HEADDER_COLOR = Colour.GREY_25_PERCENT;
	/** No background colour. */
	public final Colour NO_FILL = null;

	private final WritableWorkbook workbook;
	private final WritableSheet sheet;

	public ExcelWriter(File file, String sheetName) throws IOException
	{
		workbook = Workbook.createWorkbook(file);
		sheet = workbook.createSheet(sheetName, 0);
	}

	/**
	 * Puts the text in the cell at the row and column (both from 0) with the given alignment,
	 * font and background (none when null).
	 */
	public void createTextCell(int row, int column, String text, Alignment alignment, WritableFont font, Colour background)
			throws WriteException
	{
		WritableCellFormat format = new WritableCellFormat(font);
		format.setAlignment(alignment);
		if (background != null)
		{
			format.setBackground(background);
		}
		sheet.addCell(new Label(column, row, text, format));
	}

	/**
	 * Writes the workbook to its file and closes it.
	 */
	public void close() throws WriteException, IOException
	{
		workbook.write();
		workbook.close();
	}
}
