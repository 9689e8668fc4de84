package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check DynamicImporter reads the user's own import file: a new type and an
 * option of a part of the user's catalog made from the reference floor, with the file's attribute
 * values, each change logged as SQL; an option row whose catalog is not loaded gives its option and
 * attribute values all the same, and the next row is imported too; a type row that ends in an
 * empty field is imported as well.
 */
public class DynamicImporterTest
{
	@Test(timeout = 240000)
	public void theDynamicImporterMakesTheUsersTypeAndOption() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(DynamicImporterJob.class, "-", new File("src/test/resources/catalogs").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB DynamicImporter said Message: Finished\n"
				+ "JOB DynamicImporter type=DeskFloorType class=net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor\n"
				+ "JOB DynamicImporter option=DeskFloor Catalog_Name=OWN_DESKS BasicFloorGridSize=0.0 Display_2D_Grid=false\n"
				+ "JOB DynamicImporter option=LostFloor Display_2D_Grid=false\n"
				+ "JOB logged insert into types values ('DeskFloorType','','net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor');\n"
				+ "JOB logged insert into types values ('ShelfFloorType','','net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor');\n"
				+ "JOB logged insert into options values ('LostFloor','');\n"
				+ "JOB logged insert into options values ('DeskFloor','');\n"));
		assertTrue(out, out.contains("JOB logged insert into attributes values('Catalog_Name','DeskFloor','null_option','OWN_DESKS');\n"
				+ "JOB logged insert into attributes values('Base_SKU','DeskFloor','null_option','DSK-1200');\n"
				+ "JOB logged insert into possible_options values ('DeskFloorType', 'LostFloor', '1.0');\n"
				+ "JOB logged insert into possible_options values ('DeskFloorType', 'DeskFloor', '2.0');\n"
				+ "JOB logged insert into possible_options values ('ShelfFloorType', 'LostFloor', '1.0');\n"
				+ "JOB logged insert into possible_options values ('ShelfFloorType', 'DeskFloor', '2.0');\n"
				+ "JOB logged update attributes set value = '0' where attribute_id = 'BasicFloorGridSize' and option_id = 'DeskFloor' and reference_option = 'null_option';\n"
				+ "JOB logged update attributes set value = 'No' where attribute_id = 'Display_2D_Grid' and option_id = 'DeskFloor' and reference_option = 'null_option';\n"
				+ "JOB logged insert into attributes values ('Display_2D_Grid','LostFloor','null_option','No');\n"));
		assertTrue(out, !out.contains(" threw "));
	}
}
