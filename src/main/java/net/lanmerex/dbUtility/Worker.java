package net.lanmerex.dbUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**********************************************************
 * Spawns GUI and DBInteractor, loads SQL/Database
 * settings and prepared SQL actions and passes all of these
 * to GUI and DBInteractor
 * 
 */

public class Worker {
	
	/**
	 * Filled once in the constructor before the GUI is built; getActions hands out this same
	 * vector, not a copy.
	 */
	private Vector<DBAction> actions = new Vector<DBAction>();
	DatabaseInteractor db = null;
	GUI gui = null;
	
	/**********************************************************
	 * Loads the actions and creates the gui
	 */
	public Worker(){

		// Actions are loaded first so that getActions is already filled when the GUI receives this
		// worker.
		initWorker();
		initGUI();
		
	}
	
	/**********************************************************
	 * Initializes database member, connects to a prepared dbsource 
	 */
	private void initDB(){
		db = new DatabaseInteractor();
		db.connect();
	}
	
	/**********************************************************
	 * Creates the GUI member
	 */
	private void initGUI(){
		gui = new GUI(this);
	}
	
	/**********************************************************
	 * Executes the given action and displays the result in
	 * the gui
	 * @param action The action to execute
	 */
	public void executeDBAction(DBAction action){
		String sql = action.getProcessedSQL();
		// A new connection is opened for every action and closed again once the result has been
		// shown.
		initDB();
		ResultSet rs = null;
		// The parameters' values are bound to the SQL's markers, never written into it.
		try {
			PreparedStatement ps = db.getConnection().prepareStatement(sql.endsWith(";") ? sql.substring(0, sql.length()-1) : sql);
			for (int i=0; i<action.getProcessedValues().size(); i++)
				ps.setString(i+1, action.getProcessedValues().elementAt(i));
			if (ps.execute())
				rs = ps.getResultSet();
		} catch (Exception e) {
			System.out.println("ERROR [Worker:executeDBAction] "+e.getMessage()+", Query: "+sql);
		}
		String result = getResultSetAsString(rs, sql);		
		gui.displayResultSet(result);
		db.disconnect();
	}
	
	/**********************************************************
	 * Creates a string representation of the resultset
	 * @param rs The resultset
	 * @param sql The SQL statement used to create it
	 * @return The resultset as text
	 */
	private String getResultSetAsString(ResultSet rs, String sql){
		
		// Output is a header row of column names, then one line per row, each cell followed by two
		// tabs and a bar, e.g. two columns give "A\t\t|B\t\t|".
		StringBuffer sb = new StringBuffer();
		try{
			if (rs != null){
				int numCols = rs.getMetaData().getColumnCount();
				
				int count = 0;
				
				// JDBC column indexes are 1-based, so i runs from 1 to numCols.
				for (int i=1; i<numCols+1; i++){
					sb.append(rs.getMetaData().getColumnName(i) + "\t\t|");
				}
				sb.append("\n");
				
				while (rs.next()){
					for (int i=1; i<numCols+1; i++){
						sb.append(rs.getString(i)+ "\t\t|");
					}
					sb.append("\n");
					count++;
				}
				sb.append("\n\n--------\n" + count + " rows returned.");
				sb.append("\nQuery: " + sql);
			
			}
			else
				sb.append("Ran \"" + sql + "\"\n\nNo resultset has been returned.");
			}catch (SQLException e) {
				// On SQLException the text built up to that point is still returned.
				e.printStackTrace();
			}
			
			return sb.toString();
	}
	
	/**********************************************************
	 * Fetches action configuration files from "./dbUtilitySettings"
	 * and creates an action from the settings in the files
	 */
	private void initWorker(){	
		
		Vector<File> actionFiles = enumerateFiles();
		for (int i=0; i<actionFiles.size(); i++){
			DBAction action = new DBAction();
			// An action whose file fails to read comes back null and is skipped; a readable file
			// with no known keys still adds an action.
			action = loadActionFromFile(actionFiles.elementAt(i), action);
			if (action != null)
				actions.addElement(action);
		}
		
	}
	
	/**********************************************************
	 * Loads database and action settings from the given file and
	 * adds them to the action
	 * @param actionFile The file to load the settings from
	 * @param action The action where to load the settings to
	 * @return Same action as was passed but the settings loaded
	 * to it 
	 */
	private DBAction loadActionFromFile(File actionFile, DBAction action){
		
		BufferedReader br;
		String s;
		StringTokenizer st;
		
		try {
			br = new BufferedReader(new FileReader(actionFile));
			
			while ((s = br.readLine()) != null){
				// A line must split into at least two tokens on '='. The key ends at the first '=';
				// the rest of the line, including any further '=', is the value.
				st = new StringTokenizer(s, "=");
				if (st.countTokens() >= 2){
					s = st.nextToken();
					String value = st.nextToken("").substring(1);
					if (s.equalsIgnoreCase("name")){
						action.setName(value);
					}
					else if (s.equalsIgnoreCase("Description")){
						action.setDescription(value);
					}
					else if (s.equalsIgnoreCase("SQL")){
						action.setSql(value);
					}
					else if (s.startsWith("Param")){
						// The value must contain '[' and end with one closing character, e.g.
						// "Count[rows]" passes "Count" and "rows". The "Param" prefix is matched
						// case-sensitively.
						action.setParameterDescription(value.substring(0,value.indexOf('[')), value.substring(value.indexOf('[')+1, value.length()-1));
					}
						
						
						
						
						
				}
			}						
			br.close();
			
		} catch (IOException e) {
			System.out.println("Error reading action from " + actionFile.getAbsolutePath() + " (" + e.getMessage() + ")");
			// A read error drops the whole action rather than keeping partial settings.
			action = null;
		}
				
		return action;
	}
	
	
	/**********************************************************
	  * Lists the action configuration files (*.cfg) in
	  * "dbUtilitySettings"
	  * @return The configuration files found
	  */
	  private Vector<File> enumerateFiles(){
		
		// Relative to the working directory; only the top level of the folder is listed.
		URI uri = new File("dbUtilitySettings").toURI();		
		File f = new File(uri.getPath());
		File[] flist = f.listFiles();
		
		Vector<File> ret = new Vector<File>();
		
		for (int i=0; flist != null && i<flist.length; i++) {
			if (getExtension(flist[i]).equalsIgnoreCase("cfg"))
				ret.addElement(flist[i]);
		}
		 
		return ret;
		 
	  }

	  /**********************************************************
	   * Returns the extension of the file given
	   * @param f The file to return extension for
	   * @return The extension, or null for a too short path
	   */
	  private String getExtension(File f) {
		  String ext = null;
		  String s = f.getAbsolutePath();
		  if(s != null && s.length() > 1) {
			  // Without a dot, lastIndexOf gives -1 and the whole path is returned; "a/b.cfg"
			  // gives "cfg".
			  ext = s.substring(s.lastIndexOf('.')+1, s.length());
		   }
		  return ext;
	  }

	/**********************************************************
	 * DBUtility starts here
	 */  
	public static void main(String[] args) {		
		new Worker();		
	}

	/**
	 * @return the actions
	 */
	public Vector<DBAction> getActions() {
		return actions;
	}
	
	
	
	
	
}
