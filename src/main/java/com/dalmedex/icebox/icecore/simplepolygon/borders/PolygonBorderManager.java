/*
 * Declares a single reset operation that takes an undo-tracked point vector and a linked list of
 * points.
 */
package com.dalmedex.icebox.icecore.simplepolygon.borders;

import java.util.LinkedList;

import javax.vecmath.Point3d;

import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;

public interface PolygonBorderManager {

    public void reset(VectorWithUndo<Point3d> resetPts, LinkedList<Point3d> ptsForResetting);
}
