/*
 * Holds three float dimensions, zero by default, and turns them into a bounding cube centered on
 * the origin.
 */
package net.dalmedex.icecore.basemodule.util;

import net.lanmerex.icelib.main.BoundingCube;

public class DimensionHandler {

    private float xDim;
    private float yDim;
    private float zDim;

    public DimensionHandler() {
        this(0, 0, 0);
    }

    public DimensionHandler(float xDim, float yDim, float zDim) {
        this.xDim = xDim;
        this.yDim = yDim;
        this.zDim = zDim;
    }

    public float getXDim() {
        return xDim;
    }

    public void setXDim(float xDim) {
        this.xDim = xDim;
    }

    public float getYDim() {
        return yDim;
    }

    public void setYDim(float yDim) {
        this.yDim = yDim;
    }

    public float getZDim() {
        return zDim;
    }

    public void setZDim(float zDim) {
        this.zDim = zDim;
    }

    public void setDimensions(float xDim, float yDim, float zDim) {
        this.xDim = xDim;
        this.yDim = yDim;
        this.zDim = zDim;
    }

    /**
     * Each axis spans from minus half to plus half its dimension: 10, 4, 2 give lower (-5, -2, -1)
     * and upper (5, 2, 1). A new cube is built on every call, so later setter calls do not change
     * a cube already returned.
     */
    public BoundingCube getBoundingCube() {
        BoundingCube bc = new BoundingCube();
        bc.setLower(-(getXDim() * 0.5f), -(getYDim() * 0.5f), -(getZDim() * 0.5f));
        bc.setUpper((getXDim() * 0.5f), (getYDim() * 0.5f), (getZDim() * 0.5f));
        return bc;
    }
}
