package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.ui.dataEditor.sifimport.SIFAnalyzer;

/**
 * SIFAnalyzer from its main with the user's own configuration (sif/own/desks-analysis.cfg,
 * catalog OWN_DESKS) through its file chooser, once for each catalog root given: it opens its
 * report window, loads the world, reads the catalog's parts through SIFBroker and compiles its
 * report, whose tree rows are printed with whether its progress pane still shows. Two of the
 * user's own desks are first added to the world as custom items, each with its catalog part in
 * Base_SKU and its model (sif-analyzer/desk.ASE) in ASE_Path and ASE_File.
 */
public class SifAnalyzerJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File config = new File(SifAnalyzerJob.class.getResource("/sif/own/desks-analysis.cfg").toURI());
		File ase = new File(SifAnalyzerJob.class.getResource("/sif-analyzer/desk.ASE").toURI());
		for (String[] desk : new String[][] { { "OAK-DESK-60", "Oak desk 60" }, { "MAPLE-DESK-60", "Maple desk 60" } })
		{
			OptionObject option = new OptionObject(desk[0], desk[1], new Vector<RequiredChildTypeContainer>(),
					new HashMap<AttributeKey, Attribute>(), new HashMap<String, Attribute>());
			option.addAttribute("Base_SKU", null, desk[0]);
			option.addAttribute("ASE_Path", null, ase.getParent() + "/");
			option.addAttribute("ASE_File", null, ase.getName());
			Solution.getWorldOptions().put(option.getId(), option);
			Solution.getWorldTypes().get("KingMakerCustomItem_Type").addPossibleOption(option);
		}
		for (String root : args)
		{
			IceBoxApp.CATALOG_ROOT = root;
			Thread analyzer = DialogDriver.start("SIFAnalyzer", () -> SIFAnalyzer.main(new String[0]));
			System.out.println("JOB SIFAnalyzer chose " + DialogDriver.chooseFiles(config));
			analyzer.join(60000);
			JFrame report = (JFrame) DialogDriver.waitForWindow("SIF Analysis Report");
			JTree tree = DialogDriver.find((Container) report, JTree.class);
			StringBuilder rows = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				for (int r = 0; r < tree.getRowCount(); r++)
					tree.expandRow(r);
				for (int r = 0; r < tree.getRowCount(); r++)
					rows.append(tree.getPathForRow(r).getLastPathComponent()).append(';');
				rows.append(" progress=").append(report.getGlassPane().isVisible());
				report.dispose();
			});
			System.out.println("JOB SIFAnalyzer " + root + " report rows=" + rows);
		}
	}
}
