/*
 * Drives the catalog wizard the way a user would, from a temporary working folder seeded with raw
 * data, and prints what it observes as JOB lines for the caller to check. run builds the raw
 * folder, starts the wizard on a thread of its own, fills the step windows on the event thread,
 * and moves between steps with tab and press. Both helpers wait a fixed time, then answerDialogs
 * closes any option pane a step raised before the current tab title is printed. The static steps
 * field is assigned in run and must be set before press or tab is called.
 */
package net.dalmedex.icebox.catalogWizard;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.findCatalogs.FindCatalogsWindow;
import net.dalmedex.icebox.catalogWizard.steps.productListStep.ProductListStepWindow;
import net.dalmedex.icebox.catalogWizard.steps.rawDataStep.RawDataStepWindow;
import net.dalmedex.icebox.catalogWizard.steps.reportStep.ReportStepWindow;
import net.dalmedex.icebox.catalogWizard.steps.settingsStep.SettingsStepWindow;
import net.dalmedex.icebox.catalogWizard.wizard.mainWizard.MainWizard;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.CatalogUtility;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;

/**
 * The catalog wizard with the user's own SIF files (src/test/resources/sif/own: desks.sif,
 * chairs.sif) as a person fills it: Settings (client, working folder, the local database host),
 * Find Catalogs (a catalog typed in), Raw Data (the SIF files), Extract, SIF Import and Product
 * Parse with its sdb output on, and Next on to the last step; then the catalog loader reads the
 * written catalog. With the argument "archives", the 2D and 3D assets are zip archives, the 3D one
 * cut short, and the job stops after Extract; with "folders", the 3D asset folder holds a file, and
 * the job stops after Extract.
 */
public class CatalogWizardSdbJob
{
	/**
	 * press and tab both read the selected title from this tab pane.
	 */
	private static JTabbedPane steps;

	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		// Each run gets a fresh folder, which serves as both the working location and the final
		// destination.
		File work = Files.createTempDirectory("wizard").toFile();
		File raw = new File(work, "raw");
		new File(raw, "2d").mkdirs();
		new File(raw, "3d").mkdirs();
		for (String name : new String[] { "desks.sif", "chairs.sif" })
			Files.copy(new File(CatalogWizardSdbJob.class.getResource("/sif/own/" + name).toURI()).toPath(), new File(raw, name).toPath());
		// A single cross-reference row naming OAK-DESK-60 with desk2d and desk3d, the asset names
		// that the archive and folder cases use.
		Files.write(new File(raw, "xref.csv").toPath(), "OAK-DESK-60,desk2d,desk3d\n".getBytes());
		boolean archives = args.length > 0 && args[0].equals("archives");
		boolean folders = args.length > 0 && args[0].equals("folders");
		// Only in the folders case does the 3D folder hold a file, which the Extract check then
		// looks for in the CAD 3D folder.
		if (folders)
			Files.write(new File(raw, "3d/desk3d.max").toPath(), "3D".getBytes());
		if (archives)
		{
			// The zip is built in memory, so the same bytes serve both the full 2D archive and the
			// cut-short 3D one.
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip))
			{
				out.putNextEntry(new ZipEntry("desk2d.svg"));
				out.write("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"60\" height=\"30\"/></svg>\n".getBytes());
			}
			Files.write(new File(raw, "2d.zip").toPath(), zip.toByteArray());
			// The 3D archive ends a few bytes into its first entry's data, as a broken download does.
			Files.write(new File(raw, "3d.zip").toPath(), Arrays.copyOf(zip.toByteArray(), 44));
		}

		// MainWizard.main runs on a driver thread, so this thread stays free to wait for the
		// window and drive it.
		DialogDriver.start("MainWizard", () -> MainWizard.main(new String[0]));
		Window wizard = DialogDriver.waitForWindow("BlackICE 1.0 Alpha: Catalog Import Wizard");
		steps = DialogDriver.find((Container) wizard, JTabbedPane.class);
		SettingsStepWindow settings = (SettingsStepWindow) Registry.getStepList().get(0).getStepWindow();
		// All Settings fields are written inside one invokeAndWait, so they are in place before
		// Next is pressed.
		SwingUtilities.invokeAndWait(() -> {
			settings.getClientNameText().setSelectedItem("Own Furniture");
			settings.getClientAbbreviationText().setSelectedItem("OWN");
			settings.getCatalogDateText().setSelectedItem("01-01-2001");
			settings.getWorkingLocationText().setText(work.getPath());
			settings.getFinalDestinationText().setSelectedItem(work.getPath());
		});
		press(wizard, "Next ->", 2000);
		FindCatalogsWindow find = (FindCatalogsWindow) Registry.getStepList().get(1).getStepWindow();
		SwingUtilities.invokeAndWait(() -> {
			// Together with the abbreviation OWN, the catalog DESKS gives the OWN_DESKS name of
			// the files checked at the end.
			find.getManualEntryText().setText("DESKS");
			find.getManualEntryButton().doClick();
		});
		tab(2);
		RawDataStepWindow rawData = (RawDataStepWindow) Registry.getStepList().get(2).getStepWindow();
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is filled column by column: the catalog, the raw folder, desks.sif, chairs.sif
			// twice, the CSV path, then the 2D and 3D asset paths, which are the zips in the
			// archives case and the folders otherwise.
			Object[] row = { "DESKS", raw.getPath(), "desks.sif", "chairs.sif", "chairs.sif", raw.getPath() + "/xref.csv", raw.getPath() + (archives ? "/2d.zip" : "/2d"),
					raw.getPath() + (archives ? "/3d.zip" : "/3d") };
			for (int c = 0; c < row.length; c++)
				rawData.getCatalogTable().setValueAt(row[c], 0, c);
		});
		tab(4);
		// This step gets the longest wait, 12 seconds, before its output is checked.
		press(wizard, "Run Current Step", 12000);
		// Prints whether the SVG was extracted, whether 2d.zip stays beside it, and whether the
		// cut 3d.zip reached the CAD 3D folder, then stops.
		if (archives)
		{
			System.out.println("JOB wizard extracted desk2d.svg=" + new File(DirectoryStructure.getCatalogsClientCatalogCAD2DFolder("DESKS"), "desk2d.svg").isFile()
					+ " kept 2d.zip=" + new File(DirectoryStructure.getCatalogsClientCatalogCAD2DFolder("DESKS"), "2d.zip").isFile()
					+ " 3d.zip=" + new File(DirectoryStructure.getCatalogsClientCatalogCAD3DFolder("DESKS"), "3d.zip").isFile());
			return;
		}
		if (folders)
		{
			System.out.println("JOB wizard moved desk3d.max to CAD 3D=" + new File(DirectoryStructure.getCatalogsClientCatalogCAD3DFolder("DESKS"), "desk3d.max").isFile());
			return;
		}
		tab(6);
		press(wizard, "Run Current Step", 3000);
		tab(7);
		ProductListStepWindow parse = (ProductListStepWindow) Registry.getStepList().get(7).getStepWindow();
		// The sdb overwrite box is ticked on the event thread before step 7 runs.
		SwingUtilities.invokeAndWait(() -> parse.getProductParsePanel().getOverwriteSDBCheckBox().setSelected(true));
		press(wizard, "Run Current Step", 8000);
		// Next is pressed once for each tab from index 8 up, which makes getTabCount() - 8 presses
		// of 5 seconds each.
		for (int i = 8; i < steps.getTabCount(); i++)
			press(wizard, "Next ->", 5000);

		// The files lie under Catalogs/<catalog date>/<abbreviation>_<catalog>, here 01-01-2001
		// and OWN_DESKS, matching the Settings entries.
		File sdb = new File(work, "Catalogs/01-01-2001/OWN_DESKS.sdb");
		System.out.println("JOB wizard wrote " + sdb.getName() + "=" + sdb.isFile() + " " + new File(work, "Catalogs/01-01-2001/OWN_DESKS.idx").getName() + "="
				+ new File(work, "Catalogs/01-01-2001/OWN_DESKS.idx").isFile());
		for (String line : Files.readAllLines(sdb.toPath()))
			System.out.println("JOB sdb " + line);

		// CATALOG_ROOT must point at the written Catalogs folder before getBroker runs, and the
		// date is parsed in the same dd-MM-yyyy form typed into Settings.
		IceBoxApp.CATALOG_ROOT = new File(work, "Catalogs").getPath();
		CatalogBroker broker = CatalogUtility.getBroker("OWN_DESKS", new SimpleDateFormat("dd-MM-yyyy").parse("01-01-2001"), true);
		System.out.println("JOB catalog loader " + broker.getClass().getSimpleName() + " " + broker.getManufacturerName() + " / " + broker.getProductName()
				+ " parts=" + broker.getParts());
		// The count table of the step at index 12 is printed row by row, with a semicolon after
		// each cell.
		ReportStepWindow report = (ReportStepWindow) Registry.getStepList().get(12).getStepWindow();
		for (int r = 0; r < report.getCountTableModel().getRowCount(); r++)
		{
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < report.getCountTableModel().getColumnCount(); c++)
				row.append(report.getCountTableModel().getValueAt(r, c)).append(';');
			System.out.println("JOB wizard report " + row);
		}
	}

	private static void press(Window wizard, String text, long wait) throws Exception
	{
		// Every button with exactly that text is clicked, not only the first, and each click is
		// queued without waiting.
		for (AbstractButton b : DialogDriver.findAll((Container) wizard, AbstractButton.class))
			if (text.equals(b.getText()))
				SwingUtilities.invokeLater(b::doClick);
		Thread.sleep(wait);
		answerDialogs();
		System.out.println("JOB wizard " + text + " at " + steps.getTitleAt(steps.getSelectedIndex()));
	}

	private static void tab(int index) throws Exception
	{
		// The selection changes on the event thread without waiting, and the sleep gives the step
		// time to react and raise any dialog.
		SwingUtilities.invokeLater(() -> steps.setSelectedIndex(index));
		Thread.sleep(1500);
		answerDialogs();
		System.out.println("JOB wizard at " + steps.getTitleAt(steps.getSelectedIndex()));
	}

	/** Each step's own message is printed and answered (Yes goes on where it asks). */
	private static void answerDialogs() throws Exception
	{
		// Looks over every window of the application, not only the wizard's, for a showing dialog
		// that holds an option pane.
		for (Window w : Window.getWindows())
		{
			if (w.isShowing() && w instanceof Dialog && DialogDriver.find(w, JOptionPane.class) != null)
			{
				boolean yes = false;
				// The flag is ORed over all buttons, so one Yes button anywhere in the dialog is
				// enough to answer Yes.
				for (AbstractButton b : DialogDriver.findAll((Container) w, AbstractButton.class))
					yes |= "Yes".equals(b.getText());
				System.out.println("JOB wizard dialog " + DialogDriver.answer(null, yes ? "Yes" : "OK"));
			}
		}
	}
}
