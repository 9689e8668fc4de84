/*
 * Asks the custom library to add an entity for the key. On a non-null result it flags the library
 * modified, solves, fires events and returns true. Otherwise it returns false and changes nothing.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.custom.CustomLibrary;

public class AddCustomEntityCommand extends Command {

  private CustomLibrary customLibrary;
  private String key;

  public AddCustomEntityCommand(CustomLibrary customLibrary, String key) {
    super(customLibrary.getSolution(), true);
    this.customLibrary = customLibrary;
    this.key = key;
  }

  protected boolean doAction() {
    if (customLibrary.addCustomEntity(key) != null) {
      customLibrary.setModified(true);
      getSolution().solve();
      getSolution().fireModelEvents();
      return true;
    }
    return false;
  }
}
