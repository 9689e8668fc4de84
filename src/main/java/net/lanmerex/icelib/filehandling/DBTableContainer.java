/*
 * Holds a table's name, its field definitions and a key clause, and builds a CREATE TABLE
 * statement from them. Fields are looked up by name or by position.
 */
package net.lanmerex.icelib.filehandling;

import java.util.Vector;

public class DBTableContainer{

  private String tableName = null;
  private Vector fields = new Vector();
  private String keys = null;

  /**
   * Stores the caller's Vector itself, not a copy, so later changes to that Vector show up here.
   * Keys is used as SQL text after the field list.
   */
  public DBTableContainer(String tableName, Vector fields, String keys){
    this.tableName = tableName;
    this.fields = fields;
    this.keys = keys;
  }

  public String getTableName(){
    return tableName;
  }
  public void setTableName(String tableName){
    this.tableName = tableName;
  }

  /**
   * Scans in order and compares names ignoring case, so "ID" matches a field named "id". The loop
   * stops at the first match. It returns null when nothing matches.
   */
  public DBFieldContainer getField(String fieldName){
    DBFieldContainer ret = null;

    for(int i=0; i<fields.size() && ret == null; i++){
      if( ((DBFieldContainer)fields.elementAt(i)).getName().equalsIgnoreCase(fieldName)){
        ret = (DBFieldContainer)fields.elementAt(i);
      }
    }

    return ret;
  }

  /**
   * With table "t", fields a INT and b CHAR(4), and keys "PRIMARY KEY (a)", this gives "CREATE
   * TABLE t (a INT, b CHAR(4), PRIMARY KEY (a) )".
   */
  public String getCreateStatement(){
    StringBuffer sb = new StringBuffer();

    sb.append( "CREATE TABLE ");
    sb.append(tableName);
    sb.append(" (");

    for(int i=0; i<fields.size(); i++){
      sb.append(((DBFieldContainer)fields.elementAt(i)).getName());
      sb.append(" ");
      sb.append(((DBFieldContainer)fields.elementAt(i)).getFieldDef());
      if( i != (fields.size()-1) ){
        sb.append(", ");
      }
    }
    
    // An empty keys string adds no trailing clause.
    if(keys.length() > 0){
      sb.append(", "+keys);
    }

    sb.append(" )");

    return sb.toString();
  }

  public int getNumberOfFields(){
    return fields.size();
  }

  public DBFieldContainer getField(int i){
    return (DBFieldContainer)fields.elementAt(i);
  }

  @Override
  public String toString(){
    String ret = "";

    ret = "\n-----------------\nTableName: "+tableName+", Fields: ";

    for(int i=0; i<fields.size(); i++){
      ret+="\n\t"+((DBFieldContainer)fields.elementAt(i));
    }

    ret+="\n"+keys;

    return ret;
  }
}
