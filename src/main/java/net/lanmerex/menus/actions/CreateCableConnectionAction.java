/*
 * Links two selected cable connections to each other when the selection holds exactly two entities
 * and both are CableConnection instances. It marks both as modified and returns true so the
 * enclosing command solves; any other selection leaves everything unchanged and returns false.
 */
package net.lanmerex.menus.actions;

import java.util.Vector;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class CreateCableConnectionAction extends CommandIceAction
{

  public CreateCableConnectionAction(String nameObj, KeyStroke keyStrokeObj)
  {
    super(nameObj, keyStrokeObj);
  }

  public CreateCableConnectionAction(String nameObj, String iconObj, KeyStroke keyStrokeObj)
  {
    super(nameObj, iconObj, keyStrokeObj);
  }

  public CreateCableConnectionAction(String nameObj, String iconObj, String tipObj, KeyStroke keyStrokeObj)
  {
    super(nameObj, iconObj, tipObj, keyStrokeObj);
  }

  public boolean commandActionPerformed(AppView mainViewObj)
  {
    // Works on a clone of the selection vector, so later changes to the live selection do not
    // affect the two entities read here.
    Vector currentSelection = (Vector) mainViewObj.getSolution().getSelectedEntities().clone();
    if (currentSelection.size() == 2)
    {
      Selectable firstEntity = (Selectable) currentSelection.get(0);
      Selectable secondEntity = (Selectable) currentSelection.get(1);
      if (firstEntity instanceof CableConnection && secondEntity instanceof CableConnection)
      {
        CableConnection cb1 = ((CableConnection) firstEntity);
        CableConnection cb2 = ((CableConnection) secondEntity);
        cb1.setConnetion(cb2);
        cb2.setConnetion(cb1);
        cb1.setModified(true);
        cb2.setModified(true);
        return true;
      }
    }
    return false;
  }
}
