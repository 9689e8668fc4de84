/*
 * Copies the bundled desk workbook into a temporary catalog folder with one extra row inserted,
 * then checks that the broker still reads a desk's description from that desk's own row and not
 * from the row above it.
 */
package net.dalmedex.icebox.dataimport.sif;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * XSSFBroker reads the user's own small catalog (catalogs/01-06-2024/OWN_DESKS.xlsx), here with a
 * row that has no part number above the second desk.
 */
public class XSSFBrokerTest {

	@Test
	public void aPartBelowARowWithNoPartNumberIsReadFromItsOwnRow() throws Exception {
		File root = Files.createTempDirectory("catalogs").toFile();
		// The sub-folder is named in the same dd-MM-yyyy form as the date given to the broker
		// below.
		File folder = new File(root, "01-06-2024");
		folder.mkdir();
		try (InputStream in = getClass().getResourceAsStream("/catalogs/01-06-2024/OWN_DESKS.xlsx"); Workbook book = WorkbookFactory.create(in)) {
			Sheet products = book.getSheet("Products");
			// Rows from index 2 to the last move down one, leaving index 2 free; the new row there
			// has a value only in its third column, so it carries no part number.
			products.shiftRows(2, products.getLastRowNum(), 1);
			products.createRow(2).createCell(2).setCellValue("Desks");
			try (OutputStream out = new FileOutputStream(new File(folder, "OWN_DESKS.xlsx"))) {
				book.write(out);
			}
		}

		XSSFBroker broker = new XSSFBroker(root, "OWN_DESKS", new SimpleDateFormat("dd-MM-yyyy").parse("01-06-2024"), true, false);

		// If the broker took its values from the inserted row, this description would not match.
		assertEquals("Desk 1600 x 800", broker.getPart("DSK-1600").getAttributeValue("PD", ""));
	}
}
