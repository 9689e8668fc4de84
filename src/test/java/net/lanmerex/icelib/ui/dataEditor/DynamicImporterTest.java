package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

import com.dalmedex.database.commons.ConnectionManager;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;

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

	/**
	 * A file whose second type row asks for required types: the first row makes the type Cable_LW
	 * from CableType, the second makes DeskCable from it and its light weight type Cable_LW; the
	 * required types step opens a connection of its own, which is closed afterwards.
	 */
	@Test(timeout = 240000)
	public void theRequiredTypesStepClosesItsConnection() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		// The setting debug.multipleDatabaseLogger, with which types know their database.
		File settings = Files.createTempDirectory("settings").toFile();
		settings.deleteOnExit();
		File debug = new File(settings, "Property_Files/iceDebug.properties");
		debug.getParentFile().mkdirs();
		debug.getParentFile().deleteOnExit();
		debug.deleteOnExit();
		Files.copy(new File("target/classes/Property_Files/iceDebug.properties").toPath(), debug.toPath());
		Files.write(debug.toPath(), Arrays.asList("", "debug.multipleDatabaseLogger=true"), StandardOpenOption.APPEND);
		String out = BehindTheCheck.run(settings, RequiredTypesJob.class, "-");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB DynamicImporter said Message: Finished\n"
				+ "JOB connected managers 0 more\n"));
	}

	public static class RequiredTypesJob
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			File file = File.createTempFile("required-types", ".csv");
			file.deleteOnExit();
			Files.write(file.toPath(), Arrays.asList("section=types", "Old;New;Create_New;Create_RequiredTypes",
					"CableType;Cable_LW;true;false", "Cable_LW;DeskCable;true;true"));
			int before = connectedManagers();
			DialogDriver.start("DynamicImporter", () -> new DynamicImporter(file).importData());
			System.out.println("JOB DynamicImporter said " + DialogDriver.answer(null, "OK"));
			System.out.println("JOB connected managers " + (connectedManagers() - before) + " more");
		}

		/** The connection managers made so far that still have a database connected. */
		private static int connectedManagers() throws Exception
		{
			Field field = ConnectionManager.class.getDeclaredField("MANAGERS");
			field.setAccessible(true);
			int n = 0;
			synchronized (field.get(null))
			{
				for (Object m : (Set<?>) field.get(null))
					n += ((ConnectionManager) m).getConnectedDatabases().isEmpty() ? 0 : 1;
			}
			return n;
		}
	}
}
