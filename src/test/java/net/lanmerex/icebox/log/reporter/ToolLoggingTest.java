package net.lanmerex.icebox.log.reporter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.lanmerex.ToolMain;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * The mains of the tool programs that configure no logging of their own, or configure
 * log4j.properties from the working folder, in a child JVM in the build's output folder (the
 * working folder of the start command): each error dialog's main opens its dialog (the log folder
 * found through the shipped logging), and the CAD parsers log their failure to reach a CAD host.
 */
public class ToolLoggingTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 180000)
	public void theDialogsOpenAndTheParsersLog() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		folder.newFile("desk.dwg");
		String out = ToolMain.run(new File("target/classes"), 150, ToolLoggingTest.class, folder.getRoot().getAbsolutePath());
		for (String opened : new String[] { "AbnormalShutdownErrorDialog 'Abnormal Shutdown Report'", "CommandErrorDialog ''",
				"CriticalErrorDialog 'Unexpected Critical Error'", "RecoverableErrorDialog 'Unexpected Recoverable Error'",
				"StampLoadErrorDialog 'Problems loading Typicals & Styles'", "ConfirmUploadCrashFileDialog 'Unsent Error Reports'" })
		{
			assertTrue(out, out.contains("JOB opened " + opened + "\n"));
		}
		assertTrue(out, out.contains("FATAL [main] BaseParser - Fatal COM Error (The drawing "));
		assertTrue(out, out.contains("FATAL [main] OlsonsParser - Fatal COM Error ("));
		assertFalse(out, out.contains("Exception in thread") || out.contains(" threw ") || out.contains("log4j:ERROR"));
	}

	/**
	 * The child: opens each dialog's main in turn (each is left open: closing one reports to the
	 * program's server), then runs the parsers on args[0].
	 */
	public static void main(String[] args) throws Exception
	{
		Class<?>[] dialogs = { AbnormalShutdownErrorDialog.class, CommandErrorDialog.class, CriticalErrorDialog.class, RecoverableErrorDialog.class,
				StampLoadErrorDialog.class, ConfirmUploadCrashFileDialog.class };
		for (Class<?> dialog : dialogs)
		{
			DialogDriver.start(dialog.getSimpleName(), () -> dialog.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
			Window shown = null;
			for (int i = 0; i < 40 && shown == null; i++)
			{
				Thread.sleep(500);
				for (Window w : Window.getWindows())
				{
					if (w.isShowing() && dialog.isInstance(w))
						shown = w;
				}
			}
			System.out.println("JOB opened " + dialog.getSimpleName() + (shown == null ? " nothing" : " '" + ((Dialog) shown).getTitle() + "'"));
		}
		net.dalmedex.icebox.acad.BaseParser.main(new String[] { "OWN", "2024-01-01", args[0] });
		net.dalmedex.icebox.acad.OlsonsParser.main(new String[] { args[0] });
		System.exit(0);
	}
}
