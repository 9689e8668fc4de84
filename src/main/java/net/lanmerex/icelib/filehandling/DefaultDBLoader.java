/*
 * A DBLoader whose initWorld and load methods both do nothing.
 */
package net.lanmerex.icelib.filehandling;

import java.sql.Statement;

public class DefaultDBLoader implements DBLoader {
  
  public void initWorld() {
  }
  
  public void load(DBRead dbRead, String dbname, Statement stmt) {
  }
  
}
