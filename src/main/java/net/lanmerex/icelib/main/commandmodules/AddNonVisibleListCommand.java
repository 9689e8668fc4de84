/*
 * Passes the stored entity and the command's solution to NonVisibleItemEditor.getInstance, and
 * reports success whatever that call does.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.NonVisibleItemEditor;

public class AddNonVisibleListCommand extends Command
{
  private TypeableEntity ent;
  
  public AddNonVisibleListCommand(Solution sol, TypeableEntity ent)
  {
    super(sol, true);
    this.ent = ent;
  }
  
  public boolean doAction()
  {        
    NonVisibleItemEditor.getInstance(ent, solution);
    return true;
  }  
}
