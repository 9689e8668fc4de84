package net.dalmedex.icecore.inventory;

import java.io.IOException;

import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.Logger;

/**
 * An inventory report of a reconfiguration file: it names the existing inventory that a
 * reconfiguration reuses, and the report (such as a quote) that must be compiled to gather it.
 * The solution keeps its reports by name and saves them with the file. A change of the plan
 * throws away what was gathered, so it is gathered again from the changed plan.
 */
public class InventoryReport implements DataModelListener
{
	private static Logger logger = Logger.getLogger(InventoryReport.class);

	private static final String NAME_TAG = "name";
	private static final String REQUIRED_REPORT_TAG = "requiredReport";

	private String name = "";
	private String requiredReportName = "";
	private int listenerId;
	private ExistingInventoryCompiler existingInventoryCompiler = new ExistingInventoryCompiler();

	public InventoryReport()
	{
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Adds the stock typicals of the existing inventory to the product palette. The existing
	 * inventory of a report read from a file holds no typicals of its own, so there is nothing
	 * to add until a plugin supplies them.
	 */
	public void addStockTypicalsToPalette()
	{
		logger.debug("Inventory report " + name + " has no stock typicals to add");
	}

	/**
	 * The gatherer of the existing inventory, filled while the required report compiles.
	 */
	public ExistingInventoryCompiler getExistingInventoryCompiler()
	{
		return existingInventoryCompiler;
	}

	/**
	 * True when a required report is named and nothing has been gathered from it yet.
	 */
	public boolean isMissingRequiredReport()
	{
		return requiredReportName.length() > 0 && existingInventoryCompiler.getInventory().getItems().isEmpty();
	}

	/**
	 * The number of entities in the gathered existing inventory.
	 */
	public int getNumberOfEntitiesToSave()
	{
		return existingInventoryCompiler.getInventory().getNumberOfEntities();
	}

	public void setFieldInfoFromXML(Node reportNode, PersistentFileManager.FileReader reader)
	{
		name = XmlFileUtilities.getStringValueFromXML(NAME_TAG, reportNode, "");
		requiredReportName = XmlFileUtilities.getStringValueFromXML(REQUIRED_REPORT_TAG, reportNode, "");
	}

	public void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		writer.writeTextElement(NAME_TAG, name);
		writer.writeTextElement(REQUIRED_REPORT_TAG, requiredReportName);
	}

	public void dataModelChanged(DataModelChangedEvent e)
	{
		existingInventoryCompiler = new ExistingInventoryCompiler();
	}

	public void setListenerId(int id)
	{
		this.listenerId = id;
	}

	public int getListenerId()
	{
		return listenerId;
	}

	public int getStage()
	{
		return REPORT_STAGE;
	}
}
