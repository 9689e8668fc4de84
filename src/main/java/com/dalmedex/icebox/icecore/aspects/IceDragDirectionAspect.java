/*
 * Declares per-axis drag permissions as paired boolean getters and setters for the X, Y and Z
 * axes.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceDragDirectionAspect extends IceAspect {

  boolean isDraggableX();

  boolean isDraggableY();

  boolean isDraggableZ();

  void setDraggableX(boolean draggableX);

  void setDraggableY(boolean draggableY);

  void setDraggableZ(boolean draggableZ);

}
