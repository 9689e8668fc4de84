package net.lanmerex.icelib.filehandling;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.TypeAttributeProxy;

/**
 * Writes the world maps held by Solution into the tables named in DatabaseConstants. saveSolution
 * is the entry point. Each pass prepares its own statements on the shared connection and reports
 * problems to stderr, and most row failures also go to getMessages.
 */
public class DBSave extends DatabaseInteractor implements DatabaseConstants{

  private final boolean DEBUG_MODE = false;
  private long id_gen = 0;
  private String message = "";

  private String databaseName = new String("dataobjects2");

  /**
   * Field initializers run when the object is built, so the connection is fetched once per DBSave
   * instance. Each pass returns without writing when it is null or closed.
   */
  Connection con = getConnection(databaseName);


  /**
   * Save the world type objects into the database.
   *
   */
  private void saveTypeObjects() {
    HashMap worldTypes = Solution.getWorldTypes();
    Set worldTypeSet = worldTypes.keySet();
    Iterator worldType_iter = worldTypeSet.iterator();

    TypeObject tmp_type = null;

    String id = null;
    String description = null;
    String classname = null;

    OptionObject defaultOption = null;

    PreparedStatement stmt = null;

    String query = "INSERT INTO "+TBL_TYPE_TABLE+" (type_id, description, class_name, default_option) VALUES(?,?,?,?)";

    Vector tmp_options = new Vector();

    //create a statement on the database.
    try{

      if( con == null || con.isClosed() ){
        System.err.println("ERROR [DBSave:saveTypeObjects] Not connected to database");
        return;
      }else{
        stmt = con.prepareStatement(query);
      }

    }catch(SQLException e){
      System.err.println("ERROR [DBSave:saveTypeObject] Error creating statement : "+e.getMessage());
      e.printStackTrace();
      closeConnection(databaseName);
      return;
    }


    // load in the typeobject
    while(worldType_iter.hasNext()){
      tmp_type = (TypeObject)worldTypes.get(worldType_iter.next());
      id = tmp_type.getId();
      description = tmp_type.getDescription();
      classname = tmp_type.getEntityClass().getName();

      defaultOption = tmp_type.getDefaultOption();

      tmp_options = tmp_type.getPossibleOptionVector();

      try{
        stmt.setString(1, String.valueOf(id));
        stmt.setString(2, String.valueOf(description));
        stmt.setString(3, classname);
        stmt.setString(4, String.valueOf(defaultOption.getId()));
        stmt.execute();
      }catch(SQLException e){
        //conflict with key: warn and go on with the next type
        if( e.getMessage().indexOf("Duplicate key") > -1){
          message += "\nWARNING [DBSave:saveTypeObject] Duplicate primary key on "+id;
          System.err.println("WARNING [DBSave:saveTypeObject] Duplicate primary key on "+id);
        }else{
          message += "\nERROR [DBSave:saveTypeObject] Error inserting values into type_objects "+id;
          System.err.println("ERROR [DBSave:saveTypeObject] Error inserting values into type_objects ("+id+")");
          System.err.println("Query: "+query);

          // Any other failure ends this pass, so the remaining types are not written. saveSolution
          // still runs the later passes.
          return;
        }
      }

    }
  }

  /**
   * Save the light weight type objects into the database.
   *
   * <p>Insert into table <code>net.lanmerex.icelib.filehandling.DatabaseConstants.TBL_LIGHT_WEIGHT_TYPE_TABLE</code>
   * with the following columns.
   * <ul>
   * <li>lw_type_id	-- unique id of this lw_type object.
   * <li>type_id -- id of the type that corresponds to the lw object.
   * <li>PositionX -- default position values for the object.
   * <li>PositionY
   * <li>PositionZ
   * <li>AngleX	-- default rotation information for the object
   * <li>AngleY
   * <li>AngleZ
   * <li>ScaleX	-- default scale information for the object
   * <li>ScaleY
   * <li>ScaleZ
   * </ul>
   * </p>
   * <br>
   * The possible options of the type are entered into <code>net.lanmerex.icelib.filehandling.DatabaseConstants.TBL_POSSIBLE_OPTIONS</code>
   *
   */
  private void saveLightWeightTypeObjects(){
    HashMap worldLW_types = Solution.getWorldLightWeightTypes();
    Object[] worldLW_type_set = worldLW_types.keySet().toArray();



    LightWeightTypeObject tmp_lw = null;


    String id = null;

    float px, py, pz;
    float rx, ry, rz;
    float sx, sy, sz;
    int i = 0;

    PreparedStatement stmt = null;
    PreparedStatement optionStmt = null;

    String query = "INSERT INTO "+TBL_LIGHT_WEIGHT_TYPE_TABLE+" (lw_type_id, type_id, PositionX, PositionY, PositionZ, AngleX, AngleY, AngleZ, ScaleX, ScaleY, ScaleZ) "+
        "VALUES(?,?,?,?,?,?,?,?,?,?,?)";
    String optionQuery = "INSERT INTO "+TBL_POSSIBLE_OPTIONS+" (type_id, option_id) VALUES(?,?)";

    Vector tmp_options = null;

    //create a statement on the database.
    try{
      if(con == null || con.isClosed()){
        System.err.println("ERROR [DBSave:saveLightWeightTypeObject] Not connected to database");
        return;
      }else{
        stmt = con.prepareStatement(query);
        optionStmt = con.prepareStatement(optionQuery);
      }
    }catch(SQLException e){
      System.err.println("ERROR [DBSave:saveLightWeightTypeObject] Error creating statement : "+e.getMessage());
      e.printStackTrace();
      closeConnection(databaseName);
      return;
    }

    for(i=0; i<worldLW_type_set.length; i++){
      tmp_lw = (LightWeightTypeObject)worldLW_types.get(worldLW_type_set[i]);

      id = tmp_lw.getId(); //ID is shared between Type and ITO

      px = tmp_lw.getPosition().x;
      py = tmp_lw.getPosition().y;
      pz = tmp_lw.getPosition().z;

      rx = tmp_lw.getRotation().x;
      ry = tmp_lw.getRotation().y;
      rz = tmp_lw.getRotation().z;

      sx = tmp_lw.getScale().x;
      sy = tmp_lw.getScale().y;
      sz = tmp_lw.getScale().z;



      try{


        //insert in to LW_TYPE table
        stmt.setString(1, String.valueOf(id));
        // The lw id is bound to both lw_type_id and type_id, so each lw row points at the type
        // with the same id.
        stmt.setString(2, String.valueOf(id));
        stmt.setFloat(3, px);
        stmt.setFloat(4, py);
        stmt.setFloat(5, pz);
        stmt.setFloat(6, rx);
        stmt.setFloat(7, ry);
        stmt.setFloat(8, rz);
        stmt.setFloat(9, sx);
        stmt.setFloat(10, sy);
        stmt.setFloat(11, sz);

        stmt.execute();

      }catch(SQLException e){
        if( e.getMessage().indexOf("Duplicate key") > -1){
          message += "\nWARNING [DBSave:saveLightWeightTypeObject] Duplicate primary key on "+id;
          System.err.println("WARNING [DBSave:saveLightWeightTypeObject] Duplicate primary key on "+id);
        }else{
          message += "\nERROR [DBSave:saveLightWeightTypeObject] Error inserting values into type_objects "+id;
          System.err.println("ERROR [DBSave:saveLightWeightTypeObject] Error inserting values into type_objects ("+id+")");
          System.err.println("Query: "+query);
          // A failure other than a duplicate ends the pass, so no option rows are written for this
          // lw type or any later one.
          return;
        }
      }

      int j = 0;
      // The possible options come from the linked type but are stored under the lw id, which
      // equals the type id.
      tmp_options = tmp_lw.getType().getPossibleOptionVector();
      try{
        // j is declared outside the loop so the catch can name the option that failed. The first
        // failure skips the rest of this type's options. After a duplicate, the outer loop goes on
        // with the next lw type.
        for(j=0; j<tmp_options.size(); j++){
          optionStmt.setString(1, String.valueOf(id));
          optionStmt.setString(2, String.valueOf(((OptionObject)tmp_options.elementAt(j)).getId()));

          optionStmt.execute();
        }
      }catch (SQLException e){
        // duplicate key: report the rows that are already stored for this type
        if( e.getMessage().indexOf("Duplicate key") > -1){
          try{
            // Prints the rows already stored for this type to stdout, to show what the new row
            // collided with. A failure of this lookup is only printed.
            PreparedStatement conflictStmt = con.prepareStatement("SELECT * FROM "+TBL_POSSIBLE_OPTIONS+" WHERE type_id = ?");
            conflictStmt.setString(1, String.valueOf(id));
            ResultSet rs1 = conflictStmt.executeQuery();
            while( rs1.next() ){
              System.out.println("Conflicting with: "+rs1.getString("type_id")+"|"+rs1.getString("option_id"));
            }
          }catch(SQLException sqle){
            System.err.println("SQL Error... "+sqle.getMessage());
          }

          message += "\nWARNING [DBSave:saveLightWeightTypeObject] Duplicate primary key on "+
              id+" and "+((OptionObject)tmp_options.elementAt(j)).getId();
          System.err.println("WARNING [DBSave:saveLightWeightTypeObject] Duplicate primary key on "+
              id+" and "+((OptionObject)tmp_options.elementAt(j)).getId());
        }else{
          message += "\nERROR [DBSave:saveLightWeightTypeObject] Duplicate primary key on "+
              id+" and "+((OptionObject)tmp_options.elementAt(j)).getId();
          System.err.println("ERROR [DBSave:saveLightWeightTypeObject] Error inserting values into type_objects lookup table ("+id+")");
          System.err.println("Query: "+optionQuery);
          e.printStackTrace();
          return;
        }
      }
    }
  }


  /**
   * Save all the option objects into the database.
   *
   */
  private void saveOptionObjects() {
    HashMap worldOptions = Solution.getWorldOptions();
    Set worldOptionSet = worldOptions.keySet();
    Iterator worldOption_iter = worldOptionSet.iterator();

    OptionObject tmp_option = null;

    String id = null;
    String description = null;
    String classname = null;

    Vector tmp_types = new Vector();

    PreparedStatement stmt = null;
    PreparedStatement typeStmt = null;
    PreparedStatement attStmt = null;

    String query = "INSERT INTO "+TBL_OPTION_TABLE+" (option_id, description) VALUES(?,?)";
    String typeQuery = "INSERT INTO "+TBL_REQUIRED_TYPES+" (option_id, lw_type_id) VALUES(?,?)";
    String attQuery = "INSERT INTO "+TBL_ATTRIBUTE_TABLE+" (attribute_key, option_id, value) VALUES(?,?,?)";

    //create a statement on the database.
    try{
      if(con == null || con.isClosed()){
        System.err.println("ERROR [DBSave:saveOptionObjects] Not connected to database");
        return;
      }else{
        stmt = con.prepareStatement(query);
        typeStmt = con.prepareStatement(typeQuery);
        attStmt = con.prepareStatement(attQuery);
      }
    }catch(SQLException e){
      System.err.println("ERROR [DBSave:saveOptionObject] Error creating statement : "+e.getMessage());
      e.printStackTrace();
      closeConnection(databaseName);
      return;
    }

    // save each option object
    while(worldOption_iter.hasNext()){
      tmp_option = (OptionObject)worldOptions.get(worldOption_iter.next());
      id = tmp_option.getId();
      description = tmp_option.getDescription();
      classname = tmp_option.getClass().getName();

      tmp_types = tmp_option.getTypeList();

      //Populate Option Table
      try{
        stmt.setString(1, String.valueOf(id));
        stmt.setString(2, String.valueOf(description));
        stmt.execute();
      }catch(SQLException e){
        // Every failure here counts as an error but does not stop the pass. The option's type
        // links and attributes are still attempted.
        message += "\nERROR [DBSave:saveOptionObject] Error inserting values into type_objects ("+id+")";
        System.err.println("ERROR [DBSave:saveOptionObject] Error inserting values into type_objects ("+id+")");
        System.err.println("Query: "+query);
        e.printStackTrace();
      }

      //populate Option to LW_TYPE links in the database
      try{
        for(int i=0; i<tmp_types.size(); i++){

          typeStmt.setString(1, String.valueOf(id));
          typeStmt.setString(2, String.valueOf(((LightWeightTypeObject)tmp_types.elementAt(i)).getId()));

          typeStmt.execute();
        }
      }catch(SQLException e){
        System.err.println("ERROR [DBSave:saveOptionObject] Error inserting values into option_objects ("+id+")");
        System.err.println("Query: "+typeQuery);
        e.printStackTrace();
        // A failed link ends the option pass, skipping this option's attributes and every later
        // option.
        closeConnection(databaseName);
        return;
      }

      //populate attribute list
      HashMap lookupAttList = tmp_option.getLookUpAttributeList();
      // Only the option's own attribute keys are saved. Their values are fetched from the lookup
      // list by those keys.
      Object[] keyArray = tmp_option.getOwnAttributeListKeys().toArray();
      Attribute tmp_att = null;
      String attValue = new String();

      try{
        for(int i=0; i<keyArray.length; i++){

          tmp_att = (Attribute)lookupAttList.get(((AttributeKey)keyArray[i]));
          // Encode the value as it is going to the database.
          try{
            // Values are stored URL-encoded in UTF-8: spaces become "+" and reserved or non-ASCII
            // characters become %XX bytes, so "a b&c" is stored as "a+b%26c". Whatever reads the
            // value column has to decode it with the same charset.
            attValue = URLEncoder.encode(tmp_att.getValueAsString(), URLEncoding); // URLEncoding == UTF-8
          }catch(UnsupportedEncodingException ex){
            System.err.println("ERROR [DBSave:saveOptionObjects] UTF-8 is not supported, using un-encoded value for the attribute.");
            attValue = tmp_att.getValueAsString();
            // If UTF-8 is not supported, this is when un-encoded elements will occur.
          }

          // The key column holds the AttributeKey's string form.
          attStmt.setString(1, String.valueOf((AttributeKey)keyArray[i]));
          attStmt.setString(2, String.valueOf(id));
          attStmt.setString(3, String.valueOf(attValue));
          attStmt.execute();
        }
      }catch(SQLException e){
        message += "\nERROR [DBSave:saveOptionObject] Error inserting values into Attribute_Table ("+id+")";
        System.err.println("ERROR [DBSave:saveOptionObject] Error inserting values into Attribute_Table ("+id+")");
        System.err.println("Query: "+attQuery);
        e.printStackTrace();
        closeConnection(databaseName);
        return;
      }

    }
  }

  /**
   * Save the attribute proxiess for the objects.
   *
   */
  private void saveAttributeProxyObjects() {
    HashMap aProxies = Solution.getWorldAttributeProxy();
    Set aProxiesSet = aProxies.keySet();
    Iterator aProxies_iter = aProxiesSet.iterator();

    AttributeProxy tmp_aProxy = null;

    String key = null; //attribute_key

    String prompt = null; // attribute_prompt
    String editable = null; // is_editable
    String attType = null; // attribute_type
    String attFormat = null; // Type of Attribute: boolean / integer / float / option / string / type
    String isImage = null; // Is option an image type

    Vector tmp_vect = new Vector(); // vector for storing option values for the attributes

    PreparedStatement stmt = null; //statement for the attribute proxy table
    PreparedStatement valueStmt = null; //statement for the option attribute values table

    String query = "INSERT INTO "+TBL_ATTRIBUTE_PROXY_TABLE+" (attribute_key, prompt, is_editable, attribute_type, "+
        "attribute_format, is_image_option, max_value, min_value) VALUES(?,?,?,?,?,?,?,?)";
    String valueQuery = "INSERT INTO "+TBL_OPTION_ATTRIBUTE_VALUES_TABLE+" (attribute_key, value) VALUES(?,?)";

    String classname = null; //Class name of the proxy

    //create a statement on the database.
    try{
      if(con == null || con.isClosed()){
        System.err.println("ERROR [DBSave:saveAttributeProxyObjects] Not connected to database");
        return;
      }else{
        stmt = con.prepareStatement(query);
        valueStmt = con.prepareStatement(valueQuery);
      }
    }catch(SQLException e){
      System.err.println("ERROR [DBSave:saveAttributeProxy] Error creating statement : "+e.getMessage());
      e.printStackTrace();
      closeConnection(databaseName);
      return;
    }

    // load in the attributeproxies
    while(aProxies_iter.hasNext()){
      tmp_aProxy = (AttributeProxy)aProxies.get(aProxies_iter.next());
      key = tmp_aProxy.getKey();

      prompt = tmp_aProxy.getPrompt();
      // is_editable is filled from isVisible(), as the text "true" or "false".
      editable = tmp_aProxy.isVisible()+"";

      // Set the classname of the proxy
      classname = tmp_aProxy.getClass().getName(); //net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy

      // Get the shorthand name from the classname
      classname = classname.substring(classname.lastIndexOf(".")+1, classname.length());

      // The format is picked by the simple class name alone, ignoring case. A proxy subclass with
      // any other name falls through to the unknown branch.
      if(classname.equalsIgnoreCase("FloatAttributeProxy")){
        attFormat = "float";
      }else if(classname.equalsIgnoreCase("OptionAttributeProxy")){
        attFormat = "option";
      }else if(classname.equalsIgnoreCase("IntegerAttributeProxy")){
        attFormat = "integer";
      }else if(classname.equalsIgnoreCase("BooleanAttributeProxy")){
        attFormat = "boolean";
      }else if(classname.equalsIgnoreCase("StringAttributeProxy")){
        attFormat = "string";
      }else if(classname.equalsIgnoreCase("TypeAttributeProxy")){
        attFormat = "type";
      }else{
        message += "\nERROR [DBSave:saveAttributeProxyObjects] Unknown attribute class: "+classname;
        System.err.println("ERROR [DBSave:saveAttributeProxyObjects] Unknown attribute class: "+classname);
        // An unknown proxy class ends the pass. Proxies already inserted stay, and the remaining
        // ones are not written.
        return;
      }

      // The next two are only for OPTION attributes

      tmp_vect.clear();  // make the vector empty
      // isImage and tmp_vect are reset for each proxy, so values from the previous option or type
      // proxy do not carry over. For other formats, String.valueOf stores the text "null" in
      // is_image_option, not SQL NULL.
      isImage = null;
      if( attFormat.equalsIgnoreCase("option") ){
        // Set whether or not this is a image option
        if( ((OptionAttributeProxy)tmp_aProxy).isImage() ){
          isImage = "true";
        }else{
          isImage = "false";
        }

        // Get the option prompts if it is an option type.
        for(int i=0; i<((OptionAttributeProxy)tmp_aProxy).getPossibleValues().size(); i++){
          tmp_vect.add( ((OptionAttributeProxy)tmp_aProxy).getPossibleValues().elementAt(i) );
        }
      }

      //If the attribute is of type
      if( attFormat.equalsIgnoreCase("type") ){
        // Get the values that it is possible to search on.
        for(int i=0; i<((TypeAttributeProxy)tmp_aProxy).getPossibleValues().size(); i++){
          tmp_vect.add( ((TypeAttributeProxy)tmp_aProxy).getPossibleValues().elementAt(i) );
        }
      }

      // Ranges are set only for integer and float (min and max value) and for string (min and max
      // length). For the other formats, max_value and min_value receive the text "null".
      String maxV = null, minV = null; //max and min ranges for integer, float and string values

      // Get the max and min for Integer ranges
      if(attFormat.equalsIgnoreCase("integer")){
        // Concatenating with "" turns the number into its decimal text, so 100 becomes "100" and a
        // float 2.5 becomes "2.5".
        maxV = ((IntegerAttributeProxy)tmp_aProxy).getMaxValue()+""; // store it as a string
        minV = ((IntegerAttributeProxy)tmp_aProxy).getMinValue()+""; // store it as a string
      }
      // Get the max and min for Float ranges
      if(attFormat.equalsIgnoreCase("float")){
        maxV = ((FloatAttributeProxy)tmp_aProxy).getMaxValue()+""; // store it as a string
        minV = ((FloatAttributeProxy)tmp_aProxy).getMinValue()+""; // store it as a string
      }

      // Get the max and min for String lengths
      if(attFormat.equalsIgnoreCase("string") ){
        maxV = ((StringAttributeProxy)tmp_aProxy).getMaxLength()+""; // store it as a string
        minV = ((StringAttributeProxy)tmp_aProxy).getMinLength()+""; // store it as a string
      }

      int i = 0;
      try{
        stmt.setString(1, String.valueOf(key));
        stmt.setString(2, String.valueOf(prompt));
        stmt.setString(3, editable);
        stmt.setString(4, String.valueOf(attType));
        stmt.setString(5, attFormat);
        stmt.setString(6, String.valueOf(isImage));
        stmt.setString(7, String.valueOf(maxV));
        stmt.setString(8, String.valueOf(minV));

        stmt.execute();
      }catch(SQLException e){
        message += "\nERROR [DBSave:saveAttributeProxy] Error inserting values into type_objects ("+key+")";
        System.err.println("ERROR [DBSave:saveAttributeProxy] Error inserting values into type_objects ("+key+")");
        System.err.println("Query: "+query);
        e.printStackTrace();
        return;
      }

      try{
        // tmp_vect is filled only for option and type formats, so only those proxies get value
        // rows.
        for(i=0; i<tmp_vect.size(); i++){
          valueStmt.setString(1, String.valueOf(key));
          valueStmt.setString(2, String.valueOf(tmp_vect.elementAt(i)));
          valueStmt.execute();
        }
      }catch(SQLException e){
        message += "\nERROR [DBSave:saveAttributeProxy] Error inserting values into attribute_OptionValues ("+key+")";
        System.err.println("ERROR [DBSave:saveAttributeProxy] Error inserting values into attribute_OptionValues ("+key+")");
        System.err.println("Query: "+valueQuery);
        e.printStackTrace();
        closeConnection(databaseName);
        return;
      }
    }
  }

  /**
   * Clear all data from the tables in the database.
   *
   */
  private void clearAllData(){
    // Empties the eight tables that saveSolution refills. The first failing DELETE skips the rest,
    // and the error is only printed, so saving goes on over whatever rows remain.
    Statement statement = null;
    //create a statement on the database.
    try{

      if( con == null || con.isClosed() ){
        System.err.println("ERROR [DBRead:clearAllData] Not connected to database");
        return;
      }else{
        statement = con.createStatement();
      }

      statement.execute("DELETE FROM "+TBL_ATTRIBUTE_PROXY_TABLE);
      statement.execute("DELETE FROM "+TBL_ATTRIBUTE_TABLE);
      statement.execute("DELETE FROM "+TBL_OPTION_ATTRIBUTE_VALUES_TABLE);
      statement.execute("DELETE FROM "+TBL_TYPE_TABLE);
      statement.execute("DELETE FROM "+TBL_REQUIRED_TYPES);
      statement.execute("DELETE FROM "+TBL_OPTION_TABLE);
      statement.execute("DELETE FROM "+TBL_POSSIBLE_OPTIONS);
      statement.execute("DELETE FROM "+TBL_LIGHT_WEIGHT_TYPE_TABLE);

    }catch(SQLException e){
      System.err.println("ERROR [DBSave:clearAllData] Error deleting data : "+e.getMessage());
    }
  }

  /**
   * Returns the warnings and errors collected so far, each starting with a newline, or an empty
   * string if none were recorded. Connection checks, statement creation and clearAllData report to
   * stderr only and add nothing here.
   */
  public String getMessages(){
    return message;
  }

  /**
   * This is the method that should be called when the database is to be save
   * to.
   */
  public void saveSolution() {
    // Clearing first keeps the inserts from colliding with rows left by an earlier save. A pass
    // that returns early does not stop the following passes.
    clearAllData();
    saveTypeObjects();
    saveLightWeightTypeObjects();
    saveOptionObjects();
    saveAttributeProxyObjects();

    disconnect();
  }
}
