package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributesTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview.TriggerAttributeLookupTableModel;
import net.lanmerex.icelib.ui.dataEditor.proxyView.AttributeDataModel;
import net.dalmedex.icecore.basemodule.util.TriggerAttribute;

/**
 * The data editor behind the licence check: a type's and an option's description are edited in
 * their own views, an attribute value of the option in its attribute table (a wrong value first),
 * and the master query log is read back. With "trigger", a trigger id is renamed in the option's
 * trigger attribute table instead. With "proxy", an attribute proxy is saved from its own editor
 * panel instead.
 */
public class DataEditorEditsJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		if (args.length > 0 && args[0].equals("proxy"))
		{
			saveProxy();
			return;
		}
		DialogDriver.start("DataEditor", () -> DataEditorMainFrame.getInstance());
		DialogDriver.waitForWindow("Ice Sculptor");
		DataEditorMainFrame editor = DataEditorMainFrame.getInstance();
		File log = new File(QueryLogger.getDataEditorDir() + "MASTER_LOG.sql");
		if (args.length > 0 && args[0].equals("trigger"))
		{
			renameTrigger(editor);
			printLog(log);
			return;
		}

		TypeObject type = Solution.getWorldTypes().get("BasicFloorType");
		edit(editor, type, type.getDescription(), "Floor of the user");
		System.out.println("JOB type " + type.getId() + " description=" + type.getDescription());

		OptionObject option = Solution.getWorldOptions().get("BasicFloor");
		edit(editor, option, option.getDescription(), "Floor option of the user");
		System.out.println("JOB option " + option.getId() + " description=" + option.getDescription());

		AttributeProxy proxy = Solution.attributeProxyByName("BasicFloorGridSize");
		SwingUtilities.invokeAndWait(() -> editor.openView(proxy));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> type(editor, AttributeDataModel.class, "max_value", "120"));
		System.out.println("JOB attribute " + proxy.getKey() + " max=" + proxy.getMaxValueForEditor());

		SwingUtilities.invokeAndWait(() -> editor.openView(option));
		Thread.sleep(1000);
		for (String value : new String[] { "wide", "500" })
		{
			SwingUtilities.invokeLater(() -> type(editor, AttributesTableModel.class, "BasicFloorGridSize", value));
			System.out.println("JOB option value " + value + " said " + DialogDriver.answer(null, "OK"));
			Thread.sleep(500);
			System.out.println("JOB option value after " + value + "=" + option.getAttributeList().get("BasicFloorGridSize").getValueAsString());
		}
		SwingUtilities.invokeAndWait(() -> type(editor, AttributesTableModel.class, "BasicFloorGridSize", "36"));
		System.out.println("JOB option value after 36=" + option.getAttributeList().get("BasicFloorGridSize").getValueAsString());

		printLog(log);
	}

	/** Builds an attribute proxy's own editor panel and saves it unchanged, as its Save button does. */
	private static void saveProxy() throws Exception
	{
		AttributeProxy proxy = Solution.attributeProxyByName("BasicFloorGridSize");
		SwingUtilities.invokeAndWait(() -> {
			proxy.getDataEditorGUI(null);
			System.out.println("JOB proxy visible=" + proxy.isVisible());
			System.out.println("JOB proxy saved " + proxy.saveFromGui(false) + " visible=" + proxy.isVisible());
		});
	}

	private static void printLog(File log) throws Exception
	{
		System.out.println("JOB log " + log.getPath().replace(System.getProperty("user.home"), "~"));
		for (String line : Files.readAllLines(log.toPath()))
			System.out.println("JOB logged " + line);
	}

	/**
	 * Gives the option two trigger attributes on the same attribute, value and required flag, then
	 * renames the first one's trigger id in the option's trigger attribute table.
	 */
	private static void renameTrigger(DataEditorMainFrame editor) throws Exception
	{
		OptionObject option = Solution.getWorldOptions().get("BasicFloor");
		option.addTriggerAttribute("BasicFloorGridSize", "Small", false, "48", null);
		option.addTriggerAttribute("BasicFloorGridSize", "Large", false, "48", null);
		SwingUtilities.invokeAndWait(() -> editor.openView(option));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			for (GenericTable table : DialogDriver.findAll(editor.getContentPane(), GenericTable.class))
			{
				if (table.getModel() instanceof TriggerAttributeLookupTableModel)
				{
					for (int r = 0; r < table.getModel().getRowCount(); r++)
						if ("Small".equals(((DataCell) table.getModel().getValueAt(r, 1)).getData()))
							table.setValueAt("Medium", table.convertRowIndexToView(r), table.convertColumnIndexToView(1));
				}
			}
		});
		for (TriggerAttribute trigger : option.getOwnTriggerAttributeList())
			System.out.println("JOB trigger " + trigger.getTriggerID());
	}

	/** Opens the view and types the new description into its description field, as focus moves in and out. */
	private static void edit(DataEditorMainFrame editor, DataEditorViewable view, String old, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> editor.openView(view));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField field : DialogDriver.findAll(editor.getContentPane(), JTextField.class))
			{
				if (field.isEditable() && old.equals(field.getText()))
				{
					field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
					field.setText(text);
					field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
					return;
				}
			}
		});
	}

	/** Types the value into the value cell of the row that the label heads, in the showing table of the model. */
	private static void type(DataEditorMainFrame editor, Class<?> model, String label, String value)
	{
		for (GenericTable table : DialogDriver.findAll(editor.getContentPane(), GenericTable.class))
		{
			if (table.getModel().getClass() == model && table.isShowing())
			{
				for (int r = 0; r < table.getModel().getRowCount(); r++)
					if (label.equals(((DataCell) table.getModel().getValueAt(r, 0)).getData()))
						table.setValueAt(value, table.convertRowIndexToView(r), table.convertColumnIndexToView(1));
			}
		}
	}
}
