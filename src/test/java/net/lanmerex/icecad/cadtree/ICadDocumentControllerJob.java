package net.lanmerex.icecad.cadtree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * Loads a drawing's uncompressed ice data, a few bytes long, as the CAD link does; the data
 * records are given by the job rather than read from a CAD host. Prints the files it would open.
 */
public class ICadDocumentControllerJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		ICadDocumentController controller = new ICadDocumentController(null, null, null)
		{
			@Override
			public void getIceXRecordData(BufferedWriter bw)
			{
				try
				{
					bw.write("<ice/>");
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			}

			@Override
			public void openIceFile(File file)
			{
				System.out.println("JOB opened " + file.getName() + " length " + file.length());
			}
		};
		controller.loadFromDWGNoCompression();
		new File("dwgtoice.tmp").delete();
	}
}
