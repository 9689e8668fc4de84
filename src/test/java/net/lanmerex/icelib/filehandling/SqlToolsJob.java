package net.lanmerex.icelib.filehandling;

import java.io.File;
import java.nio.file.Files;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.sifimport.SQLExport;
import net.lanmerex.icelib.ui.dataEditor.sifimport.SQLExportRemover;
import net.lanmerex.icelib.ui.dataEditor.utility.ONUtil;

/**
 * With data.dbLoc=ext the window has loaded its reference data from the MariaDB server; then the
 * SQL tools run against it: CostChecker, LoadTest and ONUtil (on the sif import database) print
 * their own results, and SQLExport, then SQLExportRemover, read the sif database's rows with the
 * import spec given as the first argument, chosen in their file chooser; the SQL that SQLExport
 * logs is read back.
 */
public class SqlToolsJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		System.out.println("JOB dbLoc=" + IceBoxApp.DATABASE_LOC + " url=" + IceBoxApp.DATABASE_URL + ":" + IceBoxApp.DATABASE_HOST + " types=" + Solution.getWorldTypes().size()
				+ " SolutionType=" + (Solution.getWorldTypes().get("SolutionType") != null));
		new CostChecker().run();
		LoadTest loadTest = new LoadTest();
		loadTest.connectMySQL();
		loadTest.run();
		loadTest.disconnectMySQL();
		File out = File.createTempFile("onutil", ".txt");
		try
		{
			ONUtil.main(new String[] { out.getPath(), "sif" });
			for (String line : Files.readAllLines(out.toPath()))
				System.out.println("JOB ONUtil " + line);
		}
		catch (Exception e)
		{
			System.out.println("JOB ONUtil " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}

		File log = new File(QueryLogger.getDataEditorDir() + "MASTER_LOG.sql");
		log.delete();
		Thread export = DialogDriver.start("SQLExport", () -> SQLExport.main(new String[0]));
		System.out.println("JOB import spec chosen " + DialogDriver.chooseFiles(new File(args[0])));
		export.join(60000);
		Thread remover = DialogDriver.start("SQLExportRemover", () -> SQLExportRemover.main(new String[0]));
		System.out.println("JOB import spec chosen " + DialogDriver.chooseFiles(new File(args[0])));
		remover.join(60000);
		for (String line : Files.readAllLines(log.toPath()))
			System.out.println("JOB logged " + line);
	}
}
