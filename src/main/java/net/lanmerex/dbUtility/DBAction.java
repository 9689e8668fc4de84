package net.lanmerex.dbUtility;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DBAction {

	//the name of the action
	private String name = null;
	//a description of the action
	private String description = null;	
	//The parameters for the SQL (pname and value)
	private HashMap<String,String> parameters = null;
	//The parameter descriptions (pname and description)
	private HashMap<String,String> parameterDescriptions = null;
	//the SQL query string
	private String sql = null;	
	
	//GUI instance variables
	private JPanel pnlGUI = null;
	private JRadioButton rdoSelect = null; 
	
	public DBAction() {
		name = new String();
		description = new String();
		parameters = new HashMap<String,String>();
		parameterDescriptions = new HashMap<String,String>();
		sql = new String();
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets a description of the parameter described by <code>parameterName</code>
	 * 
	 * @param parameterName the parameter name for which we are getting a description
	 */	
	public String getParameterDescription(String parameterName) {
		return parameterDescriptions.get(parameterName);
	}
	
	public HashMap<String,String> getParameterDescriptions() {
		return parameterDescriptions;
	}	

	public void setParameter(String parameterName, String value) {
		parameters.put(parameterName, value);
	}
	
	public void setParameterDescription(String parameterName, String description) {
		parameterDescriptions.put(parameterName, description);
		parameters.put(parameterName, null);
	}
	
	public HashMap<String,String> getParameters() {
		return parameters;
	}
	
	public void setParameters(HashMap<String,String> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Gets the SQL query string with parameters replaced 
	 * with values from {@link #parameters} hashmap
	 * @return SQL string with parameters replaced
	 */
	public String getProcessedSQL() {
		String parameterName = null;
		String value = null;
		String processedSql = sql;

		for (Iterator<String> i = parameters.keySet().iterator(); i.hasNext(); ) {
			parameterName = i.next();
			value = parameters.get(parameterName);
			if (value != null) {
				processedSql = processedSql.replaceAll(parameterName, value);
			}
		}
		return processedSql;
	}
	
	public String getSql() {
		return sql;
	}
	
	public void setSql(String sql) {
		this.sql = sql;
	}	
	
	public String toString() {
		String parameterName = null;
		StringBuffer sb = new StringBuffer();		
		sb.append("[Action: "+getName()+"]\nDescription: "+getDescription()+"\n");
		for (Iterator<String> i = parameters.keySet().iterator(); i.hasNext(); ) {
			parameterName = i.next();
			sb.append("Parameter: "+parameterName+" ("+parameterDescriptions.get(parameterName)+")\n");
		}
		sb.append("SQL: "+getSql());
		return sb.toString();
	}
	
	/**
	 * Creates the GUI representation of this action
	 */
	public JPanel getGUI() {
		if (pnlGUI == null) 
		{
			pnlGUI = new JPanel();
			pnlGUI.setLayout(new BorderLayout());
			
			rdoSelect = new JRadioButton();
			rdoSelect.setText(getDescription());
			pnlGUI.add(rdoSelect, BorderLayout.CENTER);
		}
		return pnlGUI;
	}		
	
	/**
	 * Gets the radio button associated with this DB action
	 */
	public JRadioButton getRadioButton() {
		return rdoSelect;
	}
}
