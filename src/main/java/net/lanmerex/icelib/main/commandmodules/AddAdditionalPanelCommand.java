/*
 * Stacks an extra panel of a fixed thickness onto each segment reached from the current selection.
 * doAction maps the selected objects to segments and calls addStackPanelForSegment for each one.
 * That method raises the segment's height by the thickness and inserts a new panel segment at the
 * old height. The solution is solved and model events fired once, after all segments are
 * processed.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

public class AddAdditionalPanelCommand extends Command {
  private static Logger logger = Logger.getLogger(AddAdditionalPanelCommand.class);
  private Solution sol = null;
  public static String version = "$Revision: 14481 $";
  public static enum Mode {ADD, REMOVE};
  Mode mode = Mode.ADD;

  /**
   * Thickness of the added panel. It is used both as the new panel's length and as the amount by
   * which each segment's height grows.
   */
  private float height = 0;

  public AddAdditionalPanelCommand(Solution sol, float thickness) {
    super(sol, true);
    this.sol = sol;
    this.height = thickness;
  }

  @Override
  public boolean doAction() {
    EntityObject parent = null;
    Iterator iter = solution.getSelectedEntityIterator();
    while (iter.hasNext()) {
      Object selObj = iter.next();
      // The first selected object of an accepted kind becomes parent. Its kind decides how that
      // object and every later one is handled.
      if (parent == null && (selObj instanceof BasicFrame || selObj instanceof TileInterface||selObj instanceof BasicPanelSegment || selObj instanceof BasicSegment|| selObj instanceof ILineInterface)) {
        parent = (EntityObject)selObj;
      }
      if(parent != null && (selObj instanceof BasicFrame || selObj instanceof TileInterface||selObj instanceof BasicPanelSegment || selObj instanceof BasicSegment|| selObj instanceof ILineInterface)) {
        // With an ILine parent, only selected ILines are processed. Each contributes every
        // non-null segment of every non-null sub-ILine, and other selected kinds are skipped.
        if (parent instanceof ILineInterface) {
          if (selObj instanceof ILineInterface) {
            for (SubILineInterface subILine : ((ILineInterface) selObj).getSubWallILines()) {
              if (subILine != null) {
                for (Segment s : subILine.getSegments()) {
                  if (s != null) {
                    addStackPanelForSegment((BasicSegment) s);
                  }
                }
              }
            }
          }
        }
        else {
          // Otherwise the chain is walked up from the object itself to the nearest Segment. If two
          // selected objects share a segment, each of them adds a panel to it.
          EntityObject segParent = (EntityObject)selObj;
          while (segParent != null && !(segParent instanceof Segment))
            segParent = segParent.getParentEntity();
          if (segParent != null) {
            addStackPanelForSegment((BasicSegment) segParent);
          }
        }
      }
    }
    
    sol.solve();
    solution.fireModelEvents();
    return true;
  }

  private void addStackPanelForSegment(BasicSegment parentIceSegment) {
    // A segment with no BasicPanelSubILine child is left unchanged.
    BasicPanelSubILine subILine = (BasicPanelSubILine)parentIceSegment.getChildByInterface(BasicPanelSubILine.class);
    if(subILine == null)
      return;
    
    // Example: a segment 80 high with thickness 20 is hard-coded to 100 high. The new panel gets
    // length 20 and base point x = 80, and the segment's z dimension becomes 100.
    float currentHeight = parentIceSegment.getZDimension();
    parentIceSegment.hardCodeHeight(currentHeight+height);
    String typeIndicator = subILine.guessStackingPanelSegmentType(currentHeight, this.height);
    // The type indicator is guessed from the old height and the thickness before the segment is
    // created, and applied to it again after solve().
    PanelSegmentInterface ice_segment = (PanelSegmentInterface)subILine.getNewSegmentForSubILineSolve(currentHeight, typeIndicator);
    ice_segment.solve();
    ice_segment.setTypeIndicator(typeIndicator);
    ice_segment.setXDimension(this.height);
    ice_segment.systemHardCodeLength(this.height);
    subILine.addToTree((EntityObject) ice_segment);
    ice_segment.setRotationVector(0,0,0);
    ice_segment.setBasePoint(currentHeight,0,0);
    parentIceSegment.setZDimension(currentHeight+height);
    // When the segment asks for it, the length and total height are also user-hard-coded, in
    // addition to the system hard-codes set above.
    if(needHardCodeAdditionalStackPanel(parentIceSegment)) {
      ice_segment.userHardCodeLength(this.height);
      parentIceSegment.userHardCodeHeight(currentHeight+height);
    }
    ice_segment.setModified(true);
    ice_segment.setChildrenModified(true);
    parentIceSegment.setModified(true);
  }

  private boolean needHardCodeAdditionalStackPanel(Segment segment) {
    return segment.needHardCodeAdditionalStackPanel();
  }

  public Mode getMode() {
    return mode;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }
}
