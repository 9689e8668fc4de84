/*
 * Attaches a text annotation with an arrow to an entity in the plan by storing it in the entity's
 * PlanDetailAnnotations attribute. The user picks the target entity from a list, enters a label,
 * then picks an arrow point and a label point. Both points are converted into the chosen entity's
 * space, optionally unrotated, and written as one text record. When exactly one plan detail is
 * selected, the candidates are that detail's parent and its connectors, and the points pass
 * through the detail's space first.
 */
package net.lanmerex.menus.actions;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.extrusions.GenericConnector;

public class AddPlanDetailAnnotationAction extends CommandIceAction
{

  public AddPlanDetailAnnotationAction(String nameObj, KeyStroke keyObj)
  {
    super(nameObj, keyObj);
  }

  public AddPlanDetailAnnotationAction(String nameObj, String iconObj, KeyStroke keyObj)
  {
    super(nameObj, iconObj, keyObj);
  }

  public AddPlanDetailAnnotationAction(String nameObj, String iconObj, String tipObj, KeyStroke keyObj)
  {
    super(nameObj, iconObj, tipObj, keyObj);
  }

  /**
   * Returns true only when an annotation was written, which makes the enclosing command solve the
   * solution and fire model events; every cancel or rejected input returns false.
   */
  @Override
public boolean commandActionPerformed(AppView mainView)
  {
    List<PlanDetailEntity> currentDetails = mainView.getSolution().getSelectedEntitiesByClass(PlanDetailEntity.class
        , true);
    PlanDetailEntity currentPlanDetail = null;
    // Detail mode applies only when exactly one PlanDetailEntity is selected; zero or several
    // leave currentPlanDetail null and fall back to all selected transformable entities.
    if (currentDetails.size() == 1)
    {
      currentPlanDetail = currentDetails.get(0);
    }

    List<TransformableEntity> currentEntities = null;
    if (currentPlanDetail == null)
    {
      currentEntities = mainView.getSolution().getSelectedEntitiesByClass(TransformableEntity.class, true);
    }
    else
    {
      // The parent goes in first so it sits at index 0, which is the dialog's preselected entry;
      // connectors follow in the order returned.
      currentEntities = new Vector<TransformableEntity>();
      //add base entity first...
      TransformableEntity teParent = (TransformableEntity) currentPlanDetail.getParentForDetail();
      currentEntities.add(teParent);

      //add connectors...
      List<GenericConnector> connectors = teParent.getChildrenByClass(GenericConnector.class, true, true);
      for (GenericConnector connector : connectors)
      {
        currentEntities.add((TransformableEntity) connector);
      }
    }

    String[] c_values = new String[currentEntities.size()];
    int ndx = 0;
    for (TransformableEntity te : currentEntities)
    {
      c_values[ndx++] = te.getClass().getSimpleName() + " --> " + te.getCurrentOption().getId() + " --> " + te
          .getCurrentOption().getDescription();
    }

    // With nothing to offer, the dialog is skipped, since c_values[0] would fail on an empty
    // array.
    if (c_values.length == 0)
    {
      return false;
    }

    Object selection = IceOptionPane.showInputDialog(mainView.getMainWindow(), "Apply annotation to:", null,
        JOptionPane.QUESTION_MESSAGE, null, c_values, c_values[0]);

    if (selection != null)
    {
      TransformableEntity currentEntity = null;
      ndx = 0;
      for (String c_value : c_values)
      {
        // Matching is by identity, so the returned selection must be one of the very strings
        // passed to the dialog; its index then picks the entity at the same position.
        if (selection == c_value)
        {
          currentEntity = currentEntities.get(ndx);
          break;
        }
        ndx++;
      }

      AbstractIntersection parentForSpace = null;
      // The space parent is the chosen entity itself if it is an intersection, otherwise its
      // nearest AbstractIntersection ancestor; with neither, the method ends returning false.
      if (currentEntity instanceof AbstractIntersection)
      {
        parentForSpace = (AbstractIntersection) currentEntity;
      }
      else
      {
        parentForSpace = currentEntity.getParent(net.dalmedex.industry.walls.AbstractIntersection.class);
      }

      if (parentForSpace != null)
      {
        String label = IceOptionPane.showInputDialog("Label:");
        // Commas are refused because stored annotations are joined with commas inside brackets,
        // and a comma in a label would split one record into two. A null label means the dialog
        // was cancelled.
        if (label != null && label.contains(","))
        {
          IceOptionPane.showMessageDialog(mainView.getMainWindow(), "A label may not contain ','.");
          return false;
        }
        if (label != null)
        {

          String lineDescription = "";

          Point3f pointP1 = mainView.getPlanInteractor().getPoint("Select Arrow Location");
          if (pointP1 == null)
          {
            return false;
          }

          Point3f pointP2 = mainView.getPlanInteractor().getPoint("Select Desired Label Location");
          if (pointP2 == null)
          {
            return false;
          }

          Point3f convLabelPoint1 = null;
          Point3f convLabelPoint2 = null;
          // Without a detail, plan points go straight from solution space to the entity's space;
          // with one, they go from solution space to the detail's space, then from the
          // intersection's space to the entity's space.
          if (currentPlanDetail == null)
          {
            //need to convert into spaceID -- make sure that handles PlanDetailEntity
            convLabelPoint1 = MathUtilities.convertSpaces(pointP1, mainView.getSolution(), currentEntity);
            convLabelPoint2 = MathUtilities.convertSpaces(pointP2, mainView.getSolution(), currentEntity);
          }
          else
          {
            //first, make sure label is on detail...
            Point3f convViewLabelPoint1 = MathUtilities.convertSpaces(pointP1, mainView.getSolution(), currentPlanDetail);
            Point3f convViewLabelPoint2 = MathUtilities.convertSpaces(pointP2, mainView.getSolution(), currentPlanDetail);
            //then convert into spaceID --
            convLabelPoint1 = MathUtilities.convertSpaces(convViewLabelPoint1, parentForSpace, currentEntity);
            convLabelPoint2 = MathUtilities.convertSpaces(convViewLabelPoint2, parentForSpace, currentEntity);
          }

          // When the entity reports a rotation addition, both points are rotated about the origin
          // by its negative before being stored.
          Float rotateAdjust = currentEntity.getNormalizeRotationAddition();
          if (rotateAdjust != null)
          {
            Point3f origin = new Point3f();
            convLabelPoint1 = MathUtilities.rotatePoint(origin, convLabelPoint1, -rotateAdjust);
            convLabelPoint2 = MathUtilities.rotatePoint(origin, convLabelPoint2, -rotateAdjust);
          }

          // Record format is x1:y1|x2:y2|label; for arrow (10.5, 2.0), label point (20.0, 4.0) and
          // label A it becomes 10.5:2.0|20.0:4.0|A. Z coordinates are dropped.
          lineDescription += convLabelPoint1.x + ":" + convLabelPoint1.y + "|" + convLabelPoint2.x + ":"
              + convLabelPoint2.y + "|" + label;

          String currentDescription = currentEntity.getAttributeValueAsString("PlanDetailAnnotations");
          if (currentDescription == null)
          {
            currentEntity.getCurrentOption()
                .addAttributeFromEditor("PlanDetailAnnotations", null, lineDescription, mainView.getMainWindow());
          }
          else
          {
            //decode array
            Collection<String> vals;
            // An existing value is either a multi-value list, split into its items, or a single
            // record that becomes a one-item list.
            if (OptionAttributeProxy.isMultiValueAttribute(currentDescription))
            {
              vals = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(currentDescription);
            }
            else
            {
              vals = new Vector<String>();
              vals.add(currentDescription);
            }

            vals.add(lineDescription);

            //re-encode as a bracketed, comma separated list
            String newdata = "[";
            // skip suppresses the comma before the first item; one old record plus the new one
            // gives [old,new].
            boolean skip = true;
            for (String value : vals)
            {
              if (skip)
              {
                skip = false;
              }
              else
              {
                newdata += ",";
              }
              newdata += value;
            }
            newdata += "]";

            currentEntity.getCurrentOption().setAttributeValueFromEditor("PlanDetailAnnotations", null, newdata
                , mainView.getMainFrame());
          }
          currentEntity.setModified(true);

          return true;
        }
      }

    }

    return false;
  }
}
