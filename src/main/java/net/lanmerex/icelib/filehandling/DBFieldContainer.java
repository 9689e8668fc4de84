package net.lanmerex.icelib.filehandling;

import java.util.StringTokenizer;

/**
 * Container class for field names and their data type qualifiers.  This
 * encapsulation also holds an alternate data field definition.
 *
 * This object assumes that the tokens that make up the field name and
 * field defintion will be delimited by a single white space character.<br>
 *
 * Example: <code>id text NOT NULL UNIQUE</code> would make up the field
 * definition for the id field.  This includes the field name.
 */
public class DBFieldContainer {

  //___________________________________________________________________________
  //                                                Instance Variables

  private String name = null;
  private String fieldDef = null;
  private String fieldDefAlternate = null;


  //___________________________________________________________________________
  //                                                Constructors

  public DBFieldContainer(String name, String fieldDef) {
    this.name = name;
    this.fieldDef = fieldDef;
    // The alternate definition starts equal to the main one; the other constructor leaves it null.
    this.fieldDefAlternate = fieldDef;
  }

  public DBFieldContainer(String fieldDef) {
    StringTokenizer st = new StringTokenizer(fieldDef, " ");
    // An empty or all-space string leaves both name and definition null.
    if(st.countTokens() > 0) {
      this.name = st.nextToken();
      // Assumes the string starts with the name followed by exactly one space; for example "id
      // text NOT NULL" gives "id" and "text NOT NULL".
      this.fieldDef = fieldDef.substring(this.name.length() + 1);
    }
  }


  //___________________________________________________________________________
  //                                                Public Methods

  public String getFieldDef() {
    return this.fieldDef;
  }

  public void setFieldDef(String fieldDef) {
    this.fieldDef = fieldDef;
  }

  public String getFieldDefAlternate() {
    return this.fieldDefAlternate;
  }

  public void setFieldDefAlternate(String fieldDefAlternate) {
    this.fieldDefAlternate = fieldDefAlternate;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // For example "id:text NOT NULL".
    return this.name + ":" + this.fieldDef;
  }
}
