/*
 * Maps the size aspect onto a TransformableEntity host. The X, Y and Z getters and setters forward
 * directly. The named setters map width to X, height to Z and depth to Y, so setHeight(2f) changes
 * the value that getZDimension reads. The named getters call the host's own width, height and
 * transform-depth methods rather than the dimension getters. assignHost rejects other host types
 * and must run first.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TransformableEntity;

public class LegacySizeProvisoryAspect implements IceSizeProvisoryAspect, IceAspectInitialization {
    private TransformableEntity hostEntity;

    @Override
    public void assignHost(IceEntity host) {
        if (!(host instanceof TransformableEntity))
            throw new IllegalArgumentException("LegacySizeProvisoryAspect::assignHost is for legacy purposes" +
                    " and required being hosted on a TransformableEntity or one of its descendants.");
        this.hostEntity = (TransformableEntity) host;
    }

    @Override
    public void initialize() {

    }

    @Override
    public float getXDimension() {
        return hostEntity.getXDimension();
    }

    @Override
    public float getYDimension() {
        return hostEntity.getYDimension();
    }

    @Override
    public float getZDimension() {
        return hostEntity.getZDimension();
    }

    @Override
    public float getWidth() {
        return hostEntity.getWidth();
    }

    @Override
    public float getHeight() {
        return hostEntity.getHeight();
    }

    /**
     * Depth is read from getTransformDepth, while setDepth writes the Y dimension.
     */
    @Override
    public float getDepth() {
        return hostEntity.getTransformDepth();
    }

    @Override
    public void setXDimension(float x) {
        hostEntity.setXDimension(x);
    }

    @Override
    public void setYDimension(float y) {
        hostEntity.setYDimension(y);
    }

    @Override
    public void setZDimension(float z) {
        hostEntity.setZDimension(z);
    }

    @Override
    public void setWidth(float width) {
        hostEntity.setXDimension(width);
    }

    /**
     * Height is stored on the Z axis, not on Y.
     */
    @Override
    public void setHeight(float height) {
        hostEntity.setZDimension(height);
    }

    @Override
    public void setDepth(float depth) {
        hostEntity.setYDimension(depth);
    }
}
