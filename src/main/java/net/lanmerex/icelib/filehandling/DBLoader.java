/*
 * Contract for loading table schemas through a SQL statement.
 */
package net.lanmerex.icelib.filehandling;

import java.sql.Statement;

public interface DBLoader {
  
  public void load(DBRead tableSchema, String lastTable, Statement stmt);
  
  public void initWorld();
  
}
