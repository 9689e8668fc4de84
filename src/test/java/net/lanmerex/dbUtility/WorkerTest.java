package net.lanmerex.dbUtility;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.lanmerex.ToolMain;
import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * The database utility from its main, in a folder with the user's own dbUtilitySettings: the
 * reference database (the embedded one the build makes) and an action with a parameter. The
 * action is picked, its parameter typed, and its rows are shown.
 */
public class WorkerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void anActionWithAParameterListsItsRows() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File settings = settingsForTheReferenceDatabase();
		Files.write(new File(settings, "types.cfg").toPath(), ("name=Types\nDescription=Types whose id starts with a text\n"
				+ "SQL=SELECT type_id, description FROM types WHERE type_id LIKE 'START%' ORDER BY type_id\nParam1=START[the start of the type id]\n").getBytes());
		String out = ToolMain.run(folder.getRoot(), 90, WorkerTest.class, "Types whose id starts with a text", "BasicFloorL");
		assertTrue(out, out.contains("JOB asked Input: Please enter the value for the start of the type id\n"));
		assertTrue(out, out.contains("JOB rows TYPE_ID\t\t|DESCRIPTION\t\t|\nBasicFloorLabelManagerType\t\t|Floor label manager\t\t|\n"
				+ "BasicFloorLayerType\t\t|Floor layer\t\t|\n\n\n--------\n2 rows returned."));
	}

	/** An action whose SQL has an '=' of its own keeps the whole SQL after the key's '='. */
	@Test(timeout = 120000)
	public void anActionWhoseSqlHasAnEqualsSignListsItsRows() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File settings = settingsForTheReferenceDatabase();
		Files.write(new File(settings, "type.cfg").toPath(), ("name=Type\nDescription=The type with an id\n"
				+ "SQL=SELECT type_id, description FROM types WHERE type_id = 'ID'\nParam1=ID[the type id]\n").getBytes());
		String out = ToolMain.run(folder.getRoot(), 90, WorkerTest.class, "The type with an id", "BasicFloorLayerType");
		assertTrue(out, out.contains("JOB rows TYPE_ID\t\t|DESCRIPTION\t\t|\nBasicFloorLayerType\t\t|Floor layer\t\t|\n\n\n--------\n1 rows returned."));
	}

	/** A value with a quote of its own is looked for as it is. */
	@Test(timeout = 120000)
	public void aValueWithAQuoteIsLookedForAsItIs() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File settings = settingsForTheReferenceDatabase();
		Files.write(new File(settings, "type.cfg").toPath(), ("name=Type\nDescription=The types with a description\n"
				+ "SQL=SELECT type_id, description FROM types WHERE description = 'TEXT'\nParam1=TEXT[the description]\n").getBytes());
		String out = ToolMain.run(folder.getRoot(), 90, WorkerTest.class, "The types with a description", "Floor layer's");
		assertTrue(out, out.contains("JOB rows TYPE_ID\t\t|DESCRIPTION\t\t|\n\n\n--------\n0 rows returned."));
	}

	/** The utility's settings folder, its db.ini naming the reference database. */
	private File settingsForTheReferenceDatabase() throws Exception
	{
		File settings = folder.newFolder("dbUtilitySettings");
		Files.write(new File(settings, "db.ini").toPath(), ("driver=org.apache.derby.jdbc.EmbeddedDriver\nurl=jdbc:derby\nip="
				+ new File("target/classes/catalogs").getAbsolutePath() + "\ndbname=Core\n").getBytes());
		return settings;
	}

	/** The child: picks the action (args[0]), gives its parameter (args[1]) and prints the rows shown. */
	public static void main(String[] args) throws Exception
	{
		DialogDriver.start("Worker", () -> Worker.main(new String[0]));
		Window window = DialogDriver.waitForWindow("inSight Database Utility");
		for (JRadioButton button : DialogDriver.findAll(window, JRadioButton.class))
		{
			if (args[0].equals(button.getText()))
				SwingUtilities.invokeAndWait(button::doClick);
		}
		BehindTheCheck.press(window, "Next");
		System.out.println("JOB asked " + DialogDriver.answer(args[1], "OK"));
		for (int i = 0; i < 60; i++)
		{
			for (Window w : Window.getWindows())
			{
				JTextArea rows = w.isShowing() && w instanceof Dialog ? DialogDriver.find(w, JTextArea.class) : null;
				if (rows != null)
				{
					System.out.println("JOB rows " + rows.getText());
					System.out.flush();
					BehindTheCheck.press(w, "OK");
					Thread.sleep(30000);
				}
			}
			Thread.sleep(500);
		}
		System.exit(1);
	}
}
