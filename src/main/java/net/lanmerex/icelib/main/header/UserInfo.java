package net.lanmerex.icelib.main.header;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

import org.apache.log4j.Logger;

/**
 * This class is responsible for holding settings set by the user.
 */
public class UserInfo extends EntityObject{
	private static Logger logger=Logger.getLogger(UserInfo.class);
	HashMap dataTable = new HashMap();

	public UserInfo()
	{

	}

	public UserInfo(String inName) {
		super(inName, "User Info Object");

		loadUserInfo();
	}

	/**
	 * These defaults exist only until XML is read. readDataTableFromXML clears the table first,
	 * even when the file has no data table.
	 */
	private void loadUserInfo()
	{
		addField("Name", "Alex Sample");
		addField("Address", "100 Example Street");
		addField("Phone", "(555)010-0000");
	}

	/**
	 * Returns the value previously stored under the key, or null.
	 */
	public Object addField(final String inKey, Object inObject) {
		return dataTable.put(inKey, inObject);
	}

	public Object getField(final String inKey) {
		return dataTable.get(inKey);
	}

	public Object removeField(final String inKey) {
		return dataTable.remove(inKey);
	}

	public void clearAllFields() {
		dataTable.clear();
	}

	public int numOfField() {
		return dataTable.size();
	}

	public Iterator getKeys() {
		return dataTable.keySet().iterator();
	}

	public Iterator getValues() {
		return dataTable.values().iterator();
	}

	public boolean containsKey(final String inKey) {
		return dataTable.containsKey(inKey);
	}

	@Override
	public String toString() {
		Iterator keys=null;
		String key=null;
		StringBuffer retval=new StringBuffer();

		retval.append("User Information ("+getId()+")");

		keys = getKeys();

		while (keys.hasNext()) {
			key=""+keys.next();
			// Output order follows HashMap iteration and is not stable.
			retval.append("\n"+key+"="+getField(key));
		}

		return retval.toString();
	}

	public void printUserInfo()
	{
	}
	
	/**
	 * Keys must be Strings that are valid XML element names, because each key becomes an element.
	 * Values are written as their string form, so a null value is saved as "null".
	 */
	private void writeDataTableToXML(XMLWriter pw) throws IOException{
		Iterator keys;
		String key;
		TreeMap orderedDataTable = null;
		String value = null;
		
		orderedDataTable = new TreeMap(dataTable);
		
		pw.writeElement("dataTable");
		
		keys = getKeys();
		while(keys.hasNext()){
			key = (String)keys.next();
			value = getField(key)+"";
			
			pw.writeElement(key);
			pw.writeTextElement("value", value);
			pw.closeElement(key);
		}
		
		pw.closeElement("dataTable");
	
	}
	
	@Override
	protected void writeXMLFields(XMLWriter pw,PersistentFileManager.FileWriter xmlFile) throws IOException {
		super.writeXMLFields(pw,xmlFile);
		writeDataTableToXML(pw);
	}
	
	@Override
	protected void setFieldInfoFromXML(Node inNode, DefaultMutableTreeNode parentNode, PersistentFileManager.FileReader xmlFile)
	{
		super.setFieldInfoFromXML(inNode, parentNode, xmlFile);
		// Read the data table information
		readDataTableFromXML(inNode);
	}
	
	/**
	 * Every value reads back as a String, whatever type it was saved from. A missing value element
	 * gives "".
	 */
	private void readDataTableFromXML(Node inNode)
	{
		NodeList nodeList = inNode.getChildNodes();
		NodeList dataTableList = null;
		dataTable.clear();
		Node currentDataTableNode = null;
		
		//find the data table node
		for(int pos = 0; pos < nodeList.getLength(); pos++)
		{
			if(nodeList.item(pos).getNodeName().equalsIgnoreCase("dataTable"))
			{
				//stop when the correct node is reached
				//get its child nodes
				dataTableList = nodeList.item(pos).getChildNodes();
				break;
			}
		}
		
		//no data table node present, nothing to read
		if(dataTableList == null)
		{
			return;
		}
		
		//step through each of the values in the data table
		//there should be no need to check them.
		//If it is the data table, there should only be key/value pairs
		//just add them to the dataTable
		for(int pos = 0; pos < dataTableList.getLength(); pos++)
		{
			currentDataTableNode = dataTableList.item(pos);
			addField(currentDataTableNode.getNodeName(), getStringValueFromXML("value", currentDataTableNode, ""));
		}
	}

}
