package net.lanmerex.icebox.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;

import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.DefaultDatabaseInteractor;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.NoDuplicateVector;

/**
 * @description Provides database lookups for material groups and
 * validation of material names
 *
 */
public class DataUtilities {
	
	private TempNode root = null;
	private DefaultDatabaseInteractor ddi = null;
	private Statement statement = null;
	//characters that are not allowed in names
	private String invChars[] = {" " , "'" , "\"" , "&" ,  "\\" };	

	public DataUtilities(DefaultDatabaseInteractor dbi){
		ddi = dbi;
	}
  
  //navigates the tree and builds it based on the root category 
  private void createTempTree(String root, Statement statement) throws SQLException
  {
  	// Rebuilds the tree from scratch on every call, replacing any earlier one. Levels alternate:
  	// option nodes, then their required type nodes, then the one option chosen for each type.
  	this.root = new TempNode(root, 0);
    // Every type node always gets an option child, so the leaves of the finished tree are always
    // option nodes that require no further types.
    exploreBranch(this.root, statement);
  }
  
  private void exploreBranch(TempNode branchRoot, Statement statement) throws SQLException
  {
    Vector requiredTypes = getTypesForOption(branchRoot.getId(), statement);
    for(int i=0; i<requiredTypes.size(); i++){
			// A type node is added for every required type, even when no usable option is found
			// for it below.
			TempNode currentNode = new TempNode((String)requiredTypes.elementAt(i), 1);
      branchRoot.add(currentNode);
      // May be null when every option for the type is rejected.
      String currentOption = findOptionForType((String)requiredTypes.elementAt(i), statement);
			TempNode childNode = new TempNode(currentOption, 0);
      currentNode.add(childNode);
      exploreBranch(childNode, statement);
    }//for(int i=0; ... )

  }//exploreBranch
  
  private Vector<String> getTypesForOption(String option, Statement statement) throws SQLException
  {
    Vector<String> types = new Vector<String>();
    if(statement == null)
			statement = ddi.getStatement(ddi.getDbName());
		if(statement==null)
			System.out.println("No statement!!");

		PreparedStatement ps = statement.getConnection().prepareStatement(
			"SELECT lw_type_id FROM required_types WHERE option_id = ?");
		ps.setString(1, option);
		ResultSet rs = ps.executeQuery();
		
    while(rs.next()){
      types.addElement(DatabaseInteractor.decode(rs, "lw_type_id"));
    }//while(rs... )
    ps.close();
    
    return types;
  }//getTypesForOption
  
  private String findOptionForType(String type, Statement statement) throws SQLException
  {
    String option = null;
    if(statement == null)
			statement = ddi.getStatement(ddi.getDbName());
		if(statement==null)
			System.out.println("No statement!!");
    
		PreparedStatement ps = statement.getConnection().prepareStatement(
			"SELECT option_id FROM possible_options WHERE type_id = ?");
		ps.setString(1, type);
		ResultSet rs = ps.executeQuery();

    // Stops at the first acceptable option. A rejected row sets option back to null, so the loop
    // moves on to the next row.
    while(rs.next() && option == null){
      option = DatabaseInteractor.decode(rs, "option_id");
      //make sure we're not accidentally getting an incompatible option
      if(option.indexOf("~") > -1 || option.toLowerCase().indexOf("undecided") > -1)
        option = null;
    }//while(rs.next()...)
    ps.close();
    
    return option;
  }//findOptionForType
  
  public void getMaterialGroups(String root, JComboBox jcbGroup){
    try{
    	if(statement == null)
  			statement = ddi.getStatement(ddi.getDbName());
  		if(statement==null)
  			System.out.println("No statement!!");
  		//reset combo box
    	jcbGroup.removeAllItems();
    	//create a temporary tree that we will walk to find the material group items
      createTempTree(root, statement);
      
      Vector<String> rootTypes = new Vector<String>();
      NoDuplicateVector<TempNode> matGroups = new NoDuplicateVector<TempNode>();
      // Breadth-first order decides the combo box order: groups nearer the root are listed first.
      Enumeration nodes = this.root.breadthFirstEnumeration();
      while(nodes.hasMoreElements()){
    		TempNode currentNode = (TempNode)nodes.nextElement();
        // A leaf's parent is a type whose chosen option needs nothing more, and that type is the
        // material group.
        if(currentNode.isLeaf() && currentNode.getParent() != null)
          matGroups.addElement((TempNode)currentNode.getParent());
      }
      
      for(int i=0; i<matGroups.size(); i++){
        PreparedStatement ps = statement.getConnection().prepareStatement(
    			"SELECT description FROM types WHERE type_id = ?");
        ps.setString(1, (matGroups .elementAt(i)).getId());
        ResultSet rs = ps.executeQuery();
        // A type with no description row is left out of the combo box without notice.
        if(rs.next())
          jcbGroup.addItem(new ComboBoxItem((matGroups .elementAt(i)).getId(), 
            DatabaseInteractor.decode(rs, "description")));
        rs.close();
        ps.close();
      }
      
    }catch(SQLException e){
      // The combo box has already been cleared, so a failure part way through leaves it with only
      // the items added so far.
      e.printStackTrace();
    }
  }//getMaterialGroups
  
  //checks a name entered by the user to make sure it's valid
  private boolean isValidName(String name, COMWindow comWindow)
  {
    boolean valid = true;
    //if the name contains any of the invalid characters, it is invalid
    if(name.indexOf(" ") > -1 || name.indexOf("'") > -1 || name.indexOf("\"") > -1
			|| name.indexOf("&") > -1 || name.indexOf("\\") > -1)
    {
      valid = false;
      //initialize new version of new window name
      String newName = getSuggestedName(name);
      //construct message to be displayed in pop-up dialog window
      String msg = "The name you specified is invalid.\n\n Name cannot contain any of the following characters:";
      // Every character but the last is quoted and followed by a comma. The last is left unquoted
      // and ends with a period.
      for(int i=0; i<invChars.length-1; i++)
        msg += " '" + invChars[i] + "',";
      msg += " " + invChars[invChars.length-1] + ".";
      
      //creates a simple yes/no dialog box saying that the name is invalid and asks user if they
      // would like for it to be changed automatically
      int value = IceOptionPane.showConfirmDialog(comWindow, msg + "\n\n" + 
				"It is recommended that you change the name of your material.\n" +
				"Do you want to automatically change material name to the following: "+ newName +"?", 
				"Invalid name", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE);
      //if user wants this changed, assume that "_" is ok to replace chars with
      if(value == javax.swing.JOptionPane.YES_OPTION){
        // Answering yes renames the window and counts the name as valid. Any other answer returns
        // false.
        valid = true;
        comWindow.setName(newName);
      }
    }//if{name.indexOf(" ") ... }
    
    return valid;
  }//isValidName
  
  //builds a suggested name that contains only valid characters
  public String getSuggestedName(String name)
  {
    // Each invalid character becomes one underscore, so the length stays the same. For example "my
    // 'mat" becomes "my__mat". String.replace replaces every occurrence, so each while loop body
    // runs at most once.
    for(int i=0; i<invChars.length; i++){
      //if character is not found, indexOf() returns -1
      while(name.indexOf(invChars[i]) > -1)
        name = name.replace(invChars[i], "_");
    }
    return name;
  }

}//class DataUtilities
