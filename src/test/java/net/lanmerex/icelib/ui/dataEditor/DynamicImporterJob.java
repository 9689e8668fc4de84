package net.lanmerex.icelib.ui.dataEditor;

import java.io.File;
import java.nio.file.Files;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

/**
 * DynamicImporter from its main with the user's own import file
 * (src/test/resources/sif/own/desk-floor-import.csv): a new type and option made from the
 * reference floor with a part of the user's catalog, and attribute values, through its file chooser; the new objects and the
 * master query log are read back. The file's first option row names a catalog that is not loaded.
 */
public class DynamicImporterJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		// The user's catalog that the new option's part comes from, as the start loads it
		// (catalog.ResourceLocation, catalog.DatabaseName).
		IceBoxApp.CATALOG_ROOT = args[args.length - 1];
		CatalogManager.loadCatalogDatabase("OWN_DESKS:01-06-2024");
		File file = new File(DynamicImporterJob.class.getResource("/sif/own/desk-floor-import.csv").toURI());
		DialogDriver.start("DynamicImporter", () -> DynamicImporter.main(new String[0]));
		System.out.println("JOB DynamicImporter chose " + DialogDriver.chooseFiles(file));
		System.out.println("JOB DynamicImporter said " + DialogDriver.answer(null, "OK"));
		TypeObject type = Solution.getWorldTypes().get("DeskFloorType");
		OptionObject option = Solution.getWorldOptions().get("DeskFloor");
		System.out.println("JOB DynamicImporter type=" + (type == null ? null : type.getId() + " class=" + type.getEntityClass().getName()));
		System.out.println("JOB DynamicImporter option=" + (option == null ? null : option.getId() + " Catalog_Name=" + option.getAttributeValueAsString("Catalog_Name") + " BasicFloorGridSize=" + option.getAttributeValueAsString("BasicFloorGridSize")
				+ " Display_2D_Grid=" + option.getAttributeValueAsString("Display_2D_Grid")));
		OptionObject lost = Solution.getWorldOptions().get("LostFloor");
		System.out.println("JOB DynamicImporter option=" + (lost == null ? null : lost.getId() + " Display_2D_Grid=" + lost.getAttributeValueAsString("Display_2D_Grid")));
		for (String line : Files.readAllLines(new File(QueryLogger.getDataEditorDir() + "MASTER_LOG.sql").toPath()))
			System.out.println("JOB logged " + line);
	}
}
