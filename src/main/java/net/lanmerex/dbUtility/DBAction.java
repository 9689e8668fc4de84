package net.lanmerex.dbUtility;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	//the values for the markers of the processed SQL, in their order
	private Vector<String> processedValues = new Vector<String>();
	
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
	 * by JDBC markers ("?"): a quoted text holding parameters becomes one marker
	 * for the text with the values from {@link #parameters} hashmap, a parameter
	 * outside quotes one marker for its value; the values are then in
	 * {@link #getProcessedValues()}, in the markers' order
	 * @return SQL string with parameters replaced
	 */
	public String getProcessedSQL() {
		String parameterName = null;
		String value = null;
		StringBuffer names = new StringBuffer();
		StringBuffer processedSql = new StringBuffer();
		processedValues = new Vector<String>();

		for (Iterator<String> i = parameters.keySet().iterator(); i.hasNext(); ) {
			parameterName = i.next();
			value = parameters.get(parameterName);
			if (value != null) {
				names.append((names.length() > 0 ? "|" : "") + Pattern.quote(parameterName));
			}
		}
		if (names.length() == 0)
			return sql;
		// a quoted text ('...' or "...", the quote doubled inside it) or a parameter outside one
		Matcher m = Pattern.compile("'[^']*(''[^']*)*'|\"[^\"]*(\"\"[^\"]*)*\"|" + names).matcher(sql);
		Pattern parameterNames = Pattern.compile(names.toString());
		while (m.find()) {
			String text = m.group();
			String quote = text.substring(0, 1);
			if (quote.equals("'") || quote.equals("\""))
				text = text.substring(1, text.length() - 1).replace(quote + quote, quote);
			Matcher p = parameterNames.matcher(text);
			StringBuffer bound = new StringBuffer();
			boolean found = false;
			while (p.find()) {
				p.appendReplacement(bound, Matcher.quoteReplacement(parameters.get(p.group())));
				found = true;
			}
			p.appendTail(bound);
			if (found) {
				m.appendReplacement(processedSql, "?");
				processedValues.add(bound.toString());
			}
		}
		m.appendTail(processedSql);
		return processedSql.toString();
	}
	
	/**
	 * Gets the values for the markers of the SQL that {@link #getProcessedSQL()} gave last
	 */
	public Vector<String> getProcessedValues() {
		return processedValues;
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
