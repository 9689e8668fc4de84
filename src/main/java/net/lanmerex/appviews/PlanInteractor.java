/*
 * Lets commands ask the plan view for a point, optionally with a prompt, previous point, preview
 * renderer or cursor, and read the lines currently selected there.
 */
package net.lanmerex.appviews;

import java.awt.Cursor;
import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.pointrenders.PointRenderer;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;

/**
 * Asks the plan view for points and selected lines.
 */
public interface PlanInteractor
{
    Point3f getPoint(String prompt);

    Point3f getNextPoint(String prompt, Point3f point3f);

    Point3f getPoint(String prompt, final PointRenderer renderer);

    Point3f getPoint(String prompt, Cursor cursor);

    Collection<SimplePlanLine> getSelectedLines();
}
