package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

/**
 * An interface that provides the minimum amount of information required
 * to perform simple mathematical line calculations.
 */

public interface SimplePlanLine {
    /**
     * The two endpoints are all the simple line maths needs.
     */
    public Point3f getStartPoint3f();

    public Point3f getEndPoint3f();
    
    public void destroy();
}
