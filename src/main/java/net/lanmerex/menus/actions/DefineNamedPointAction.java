/*
 * Defines or replaces a named point, with a description, on every selected transformable entity,
 * at locations the user picks in the plan. Picking repeats until cancelled; each pick converts the
 * location into each entity's space, replaces the point of that name on its current option and
 * re-solves, so the last pick is kept. actionPerformed copies the remembered name, description and
 * offset preview into name, desc and context before the command runs, and commandActionPerformed
 * clears them afterwards.
 */
package net.lanmerex.menus.actions;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.pointrenders.PlanCanvas;
import net.lanmerex.appviews.pointrenders.PointRenderer;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;

public class DefineNamedPointAction extends CommandIceAction
{

  /**
   * The last* fields persist across runs; name, desc and context hold preset values for a single
   * run, where null means ask the user.
   */
  String lastNamedPoint = null;
  String lastDescription = null;
  String name = null;
  String desc = null;
  Context context = null;
  Context lastcontext = null;

  public DefineNamedPointAction(String nameObj, KeyStroke keyObj)
  {
    super(nameObj, keyObj);
  }

  public boolean commandActionPerformed(AppView mainView)
  {
    if (mainView.getSolution().getSelectedEntityCount() > 0)
    {
      Vector<TransformableEntity> currentTEs = new Vector<TransformableEntity>();
      for (Iterator itrSln = mainView.getSolution().getSelectedEntityIterator(); itrSln.hasNext();)
      {
        Object currentEntity = itrSln.next();
        if (currentEntity instanceof TransformableEntity)
        {
          currentTEs.add((TransformableEntity) currentEntity);
        }
      }

      String namedPoint = null;
      if (name == null)
        namedPoint = IceOptionPane.showInputDialog(mainView.getMainWindow(), "Name:", lastNamedPoint);
      else
        namedPoint = name;
      if (namedPoint != null)
      {
        String namedDesc = null;
        if (desc == null)
          namedDesc = IceOptionPane.showInputDialog(mainView.getMainWindow(), "Description:", lastDescription);
        else
          namedDesc = desc;
        // A cancelled description dialog becomes an empty description rather than aborting.
        if (namedDesc == null)
          namedDesc = "";
        lastNamedPoint = namedPoint;
        lastDescription = namedDesc;
        Point3f reference = null;
        /* if we are not using last point then get a reference point */
        if (context == null)
        {
          // A reference point is only requested on runs without a preset context, so its offset
          // can be recorded at the end.
          reference = mainView.getPlanInteractor().getPoint("Select reference point");
        }        
        Point3f namedPointValue = null;
        Point3f tmpNamedPointValue = mainView.getPlanInteractor().getPoint("Selected Location", context);
        while (tmpNamedPointValue != null)
        {
          namedPointValue = tmpNamedPointValue;
          for (TransformableEntity currenttE : currentTEs)
          {
            Point3f namedPointValueFin = MathUtilities.convertSpaces(namedPointValue, mainView.getSolution(), currenttE);
            OptionObject currentOption = currenttE.getCurrentOption();
            // Deleting before adding makes each pick replace the earlier point of the same name
            // instead of adding a second one.
            currentOption.deleteNamedPointFromEditor(namedPoint);
            currentOption
                .addNamedPointFromEditor(namedPoint, namedPointValueFin.x + "", namedPointValueFin.y + "", namedPointValueFin.z + "",
                    namedDesc);
            currenttE.setModified(true);
          }
          mainView.getSolution().solve();

          // Views that are ICadIceDocumentListener rebuild through reconstruct; other views get
          // model events fired instead.
          if (mainView instanceof ICadIceDocumentListener)
          {
            ICadIceDocumentListener mainViewFin = (ICadIceDocumentListener) mainView;
            mainViewFin.reconstruct();
          }
          else
          {
            mainView.getSolution().fireModelEvents();
          }

          tmpNamedPointValue = mainView.getPlanInteractor().getPoint("Reselect (cancel to take last point)", context);
        }

        // The offset preview is recorded only on runs that asked for a reference and ended with at
        // least one pick; the Context keeps reference's x and y as they stand after
        // point3fSubtract.
        if (context == null && namedPointValue != null && reference != null)
        {
          // set the reference point
          MathUtilities.point3fSubtract(reference, namedPointValue);
          // set the last context
          lastcontext = new Context(reference.x, reference.y);
        }
      }      
      name = null;
      desc = null;
      context = null;
    }
    // Always returns false, so the enclosing command does not solve again; solving happens after
    // each pick above.
    return false;
  }
  
  @Override
  public void actionPerformed(AppView mainViewObj)
  {
    // set the previous context
    name = lastNamedPoint;
    desc = lastDescription;
    context = lastcontext;
    super.actionPerformed(mainViewObj);
  }
  
  class Context implements PointRenderer
  {
    Color color = Color.BLUE;
    float x;
    float y;
    float lineLength = 5;
        
    Context(float x, float y)
    {
      this.x = x;
      this.y = y;
    }
    
    public void mouseMoved(Point3f point, PlanCanvas planCanvas)
    {
      // The cross is centered at the cursor shifted by the stored offset, with arms lineLength
      // long each way; for cursor (100, 50) and offset (-3, 2) the vertical arm runs from (97, 47)
      // to (97, 57).
      float newX = point.x + x;
      float newY = point.y + y;
      planCanvas.drawLine(new Point3f(newX, newY - lineLength, 0), new Point3f(newX, newY + lineLength, 0), color);
      planCanvas.drawLine(new Point3f(newX - lineLength, newY, 0), new Point3f(newX + lineLength, newY, 0), color);
    }
    public void keyPressed(KeyEvent keyEvent)
    {
    }
    public Point3f getModifiedPoint3f()
    {
      return null;
    }
  }
}
