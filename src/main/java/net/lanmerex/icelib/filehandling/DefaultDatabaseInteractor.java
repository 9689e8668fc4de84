/*
 * A concrete DatabaseInteractor that adds nothing to the abstract base.
 */
package net.lanmerex.icelib.filehandling;

public class DefaultDatabaseInteractor extends DatabaseInteractor {
  
}
