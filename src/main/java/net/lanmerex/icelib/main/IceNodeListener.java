/*
 * Callback that receives a node's previous and new positions after a move.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;

public interface IceNodeListener {
  public void nodeMoved(Point3f oldPoint, Point3f newPoint);
}
