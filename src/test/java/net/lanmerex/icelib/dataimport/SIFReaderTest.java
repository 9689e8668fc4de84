package net.lanmerex.icelib.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A catalog of one product with two options (section 3) and a PN line for one of them (section
 * 2), read in the order run() reads it.
 */
public class SIFReaderTest {

	@Test
	public void readsBothOptionsAndThePnLineOfOne() throws Exception {
		SIFReader sifReader = new SIFReader();
		sifReader.reader.openFile(new File(getClass().getResource("/sif/two-options.sif").toURI()));

		sifReader.readCatalogInfo();
		sifReader.readTOCStructure();
		sifReader.readOptionData();
		sifReader.readObjectAttributes();
		sifReader.reader.closeFile();

		TreeItem desk = sifReader.findOption("DESK");
		assertEquals(2, desk.getChildCount());
		assertEquals("OAK", desk.getChildAt(0).getId());
		assertEquals("MAPLE", desk.getChildAt(1).getId());
		assertEquals("Oak desk top", sifReader.findOption("OAK").getDescription());
		assertEquals("Maple_top", sifReader.findOption("MAPLE").getDescription());
		assertTrue(SQLContainer.getInstance().getTableQueries("pricing_values").contains("INSERT INTO pricing_values VALUES ('A', 'OAK', '110');"));
	}

	/** A group line after the product's weight puts the group under that product. */
	@Test
	public void readsTheGroupLinesOfAProduct() throws Exception {
		SIFReader sifReader = new SIFReader();
		sifReader.reader.openFile(new File(getClass().getResource("/sif/option-group.sif").toURI()));

		sifReader.readCatalogInfo();
		sifReader.readTOCStructure();
		sifReader.readOptionData();
		sifReader.readObjectAttributes();
		sifReader.reader.closeFile();

		assertEquals("LEGS", sifReader.findOption("OAK").getChildAt(0).getId());
	}
}
