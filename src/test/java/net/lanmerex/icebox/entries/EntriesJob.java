package net.lanmerex.icebox.entries;

import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.find;
import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.findAll;
import static net.lanmerex.icelib.ui.dataEditor.DialogDriver.waitForWindow;

import java.awt.Color;
import java.awt.Window;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemsSummaryAction;
import com.dalmedex.icebox.icecore.system.settings.actions.LaunchICEFileSettingsAction;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;
import net.lanmerex.icelib.main.attributes.proxy.ColorAttributeProxy;
import net.lanmerex.icelib.ui.ColorSelector;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.ImageCreator;

/**
 * Entries of the main window's menus and toolbar, each opened as the window opens it; each prints
 * what it shows as "JOB ..." lines.
 */
public class EntriesJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		// Edit > Current File Settings: the plan's elevation spacing among its settings, then OK.
		SwingUtilities.invokeLater(() -> new LaunchICEFileSettingsAction().getIceBoxMainPanelAction(panel).actionPerformed(null));
		Window settings = waitForWindow("Current File Settings");
		JList<?> categories = find(settings, JList.class);
		for (int i = 0; i < categories.getModel().getSize(); i++)
		{
			if (String.valueOf(categories.getModel().getElementAt(i)).startsWith("Elevation"))
			{
				final int elevations = i;
				SwingUtilities.invokeAndWait(() -> categories.setSelectedIndex(elevations));
			}
		}
		System.out.println("JOB settings " + categories.getSelectedValue() + ": " + texts(settings));
		BehindTheCheck.press(settings, "OK");
		Thread.sleep(2000);
		// The toolbar's Draw Area.
		SwingUtilities.invokeLater(() -> Menus.getInstance().drawSelectionAreaAction.getIceBoxMainPanelAction(panel).actionPerformed(null));
		Thread.sleep(2000);
		// Edit > Properties, Edit > Finishes.
		SwingUtilities.invokeLater(() -> Menus.getInstance().propertiesV3.getIceBoxMainPanelAction(panel).actionPerformed(null));
		System.out.println("JOB properties " + tabs(waitForWindow("Properties and Finishes Editor")));
		SwingUtilities.invokeLater(() -> Menus.getInstance().finishEditorV3.getIceBoxMainPanelAction(panel).actionPerformed(null));
		Thread.sleep(2000);
		System.out.println("JOB finishes " + tabs(waitForWindow("Properties and Finishes Editor")));
		// Edit > Non-visible Items, then a custom item added as non-visible as the palette's
		// non-visible entry adds it (the sheet opens again with it).
		SwingUtilities.invokeLater(() -> new LaunchCatalogItemsSummaryAction().getIceBoxMainPanelAction(panel).actionPerformed(null));
		System.out.println("JOB non-visible rows=" + rows(waitForWindow("Non-Visible Items")));
		TypeObject type = Solution.typeObjectByName("KingMakerCustomItem_Type");
		KingMakerCustomItem item = new KingMakerCustomItem("KingMakerCustomItem", type, type.getDefaultOption());
		item.applyChangesForAttribute("KingMaker_QuoteSKU", "NV-100");
		item.applyChangesForAttribute("KingMaker_QuoteDescription", "Delivery");
		// (the palette's entry runs on the program's event queue; this thread stands for it)
		IceThreadRegistry.registerThread(Thread.currentThread());
		KingMakerMigrationUtilities.addNonVisibleKingMakerItem(item, 2, true);
		Thread.sleep(4000);
		System.out.println("JOB non-visible rows=" + rows(waitForWindow("Non-Visible Items")));
		// A colour chosen in the colour selector of a colour attribute: its swatch is written, and
		// read back where the 2D elevation of a tile reads it.
		Color colour = new Color(12, 200, 34);
		File written = new File(ImageCreator.COLOR_SAMPLES_PATH + ImageCreator.createFilenameFromColor(colour));
		written.delete();
		SwingUtilities.invokeLater(() -> new ColorSelector(new ColorAttributeProxy("Colour", "Colour"), Color.WHITE, 0, 0, true));
		Window selector = waitForWindow("Colour");
		SwingUtilities.invokeAndWait(() -> find(selector, JColorChooser.class).setColor(colour));
		BehindTheCheck.press(selector, "OK");
		Thread.sleep(1000);
		System.out.println("JOB swatch written " + written.getPath() + " " + written.exists());
		File swatch = new File(ImageCreator.getColorSampler(colour));
		Color read = new Color(ImageIO.read(swatch).getRGB(20, 20));
		// (a JPEG: the colour comes back within a few steps)
		boolean near = Math.abs(read.getRed() - colour.getRed()) + Math.abs(read.getGreen() - colour.getGreen()) + Math.abs(read.getBlue() - colour.getBlue()) < 12;
		System.out.println("JOB swatch read " + swatch.getPath() + " " + (near ? "the colour" : read));
		// Settings > Configure ICE Memory.
		SwingUtilities.invokeLater(() -> Menus.getInstance().iceMemory.getIceBoxMainPanelAction(panel).actionPerformed(null));
		Window memory = waitForWindow("Configure ICE Memory");
		System.out.println("JOB memory " + texts(memory));
		BehindTheCheck.press(memory, "Cancel");
		Thread.sleep(1000);
	}

	private static String texts(Window w)
	{
		StringBuilder s = new StringBuilder();
		for (JLabel label : findAll(w, JLabel.class))
			s.append(label.getText()).append('|');
		return s.toString();
	}

	private static String tabs(Window w)
	{
		StringBuilder s = new StringBuilder();
		JTabbedPane tabs = find(w, JTabbedPane.class);
		for (int i = 0; tabs != null && i < tabs.getTabCount(); i++)
			s.append(tabs.getTitleAt(i)).append(tabs.getIconAt(i) == null ? "" : "(icon)").append(';');
		return s.toString();
	}

	private static String rows(Window w)
	{
		StringBuilder s = new StringBuilder();
		JTable table = find(w, JTable.class);
		s.append(table.getRowCount());
		for (int r = 0; r < table.getRowCount(); r++)
		{
			s.append(" [");
			for (int c = 0; c < table.getColumnCount(); c++)
				s.append(table.getColumnName(c)).append('=').append(table.getValueAt(r, c)).append(c + 1 < table.getColumnCount() ? ", " : "");
			s.append(']');
		}
		return s.toString();
	}
}
