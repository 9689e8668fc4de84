/*
 * Declares the instawall contract for line-based entities. Capability checks cover instawall,
 * centerwall, edgewall and snapping. Walls are built in a Solution either from a SimplePlanLine or
 * from two points. Accessors expose drawing offsets, the ILine and a minimum dimension. The
 * interface also extends IceAspectInitialization, so implementers take on that contract as well.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;

public interface IceInstawallAspect extends IceAspect, IceAspectInitialization {

  boolean isInstaWallable();

  void doInstawall(Solution sol, SimplePlanLine line);

  boolean isCenterWallable();

  void doCenterwall(Solution sol, Point3f s, Point3f e);

  boolean isEdgeWallable();

  DrawingSideOffset[] getDrawingOffsets();

  ILine getILine();

  boolean isSnappable();

  float getMinDim();

  void updateFromILine(ILine tempHoldILine);

  void initNewInstwallLine();

  void validateIndicatorsForDrawnOffset(DrawingSideOffset off);

  /**
   * Start and end points are passed as three separate floats, whereas doCenterwall takes Point3f
   * objects.
   */
  void setStartPoint(float startPointX, float startPointY, float startPointZ);

  void setEndPoint(float endPointX, float endPointY, float endPointZ);

  IceEntity getEntityToAddToSolution();

  /**
   * Returns a boolean result; the copies flag is passed through unchanged to the implementation.
   */
  boolean addNewEntity(Solution sol, ILine line, boolean copies);

  void setModified();

}
