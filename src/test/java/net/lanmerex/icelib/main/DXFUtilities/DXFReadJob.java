package net.lanmerex.icelib.main.DXFUtilities;

import java.io.File;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.DXFUtilities.optimized.LightweightDXFParser;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

/**
 * Reads the DXF file named by the first argument (in inches) as a catalog's DXF asset is read, and
 * says whether the read ended within 20 s and how many objects it gave.
 */
public class DXFReadJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File file = new File(args[0]);
		Solution plan = IceApp.getCurrentSolution();
		LightweightDXFParser parser = new LightweightDXFParser(new DXFFile(file, Unit.inch), plan, CommandModule.getInstance(plan));
		Thread reading = new Thread(() -> parser.readDXF(file.length()), "DXF read");
		reading.setDaemon(true);
		reading.start();
		reading.join(20000);
		System.out.println("JOB dxf read ended=" + !reading.isAlive() + " objects=" + parser.getDXFObjects().size());
	}
}
