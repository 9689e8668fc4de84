/*
 * Asks for a type ID and looks it up. After the user picks an insertion point, it creates an
 * entity of that type with its default option, adds it to the solution tree at that point and
 * returns true so the enclosing command solves. An unknown ID shows an error and returns false, as
 * does cancelling either prompt.
 */
package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

public class DropEntityInSolutionViaTypeIDAction extends CommandIceAction
{

  public DropEntityInSolutionViaTypeIDAction(String nameObj, KeyStroke keyStrokeObj)
  {
    super(nameObj, keyStrokeObj);
  }

  public DropEntityInSolutionViaTypeIDAction(String nameObj, String iconObj, KeyStroke keyStrokeObj)
  {
    super(nameObj, iconObj, keyStrokeObj);
  }

  public DropEntityInSolutionViaTypeIDAction(String nameObj, String iconObj, String tipObj, KeyStroke keyStrokeObj)
  {
    super(nameObj, iconObj, tipObj, keyStrokeObj);
  }

  public boolean commandActionPerformed(AppView mainViewObj)
  {
    String selString = IceOptionPane.showInputDialog(mainViewObj.getMainFrame(), "Type ID:");

    if (selString != null)
    {
      TypeObject curTypeObject = Solution.typeObjectByName(selString);
      if (curTypeObject == null)
      {
        IceOptionPane.showMessageDialog(mainViewObj.getMainFrame(), "Invalid Type!");
      }
      else
      {
        Point3f insertionPoint = mainViewObj.getPlanInteractor().getPoint("Insertion Point");
        if (insertionPoint != null)
        {
          EntityObject newEntity = EntityObject.createNewEntity(curTypeObject.getId(), curTypeObject, curTypeObject.getDefaultOption());
          mainViewObj.getSolution().addToTree(newEntity);
          newEntity.setBasePoint(insertionPoint);
          // Line entities get a start at the insertion point and an end 4 * 12 = 48 units further
          // along x, at the same y and z; for insertion (0, 0, 0) the end is (48, 0, 0).
          if (newEntity instanceof BasicILine)
          {
            ((BasicILine) newEntity).setStartPoint(insertionPoint);
            ((BasicILine) newEntity).setEndPoint(insertionPoint.x + 4 * 12, insertionPoint.y, insertionPoint.z);
          }

          newEntity.setModified(true);
          return true;
        }
      }
    }
    return false;
  }
}
