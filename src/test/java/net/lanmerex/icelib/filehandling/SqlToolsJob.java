package net.lanmerex.icelib.filehandling;

import java.io.File;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.utility.ONUtil;

/**
 * With data.dbLoc=ext the window has loaded its reference data from the MariaDB server; then the
 * SQL tools run against it: CostChecker, LoadTest and ONUtil print their own results.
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
			ONUtil.main(new String[] { out.getPath(), "Core" });
		}
		catch (Exception e)
		{
			System.out.println("JOB ONUtil " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
}
