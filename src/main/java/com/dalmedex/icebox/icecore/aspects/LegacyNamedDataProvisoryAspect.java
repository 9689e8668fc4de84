/*
 * Adapts the named-data aspect onto an EntityObject host. Writes of named points, scales and
 * rotations reach the host only when it is a TypeableEntity and are dropped otherwise. Reads go to
 * the host's local getters for any EntityObject.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class LegacyNamedDataProvisoryAspect implements IceNamedDataProvisoryAspect, IceAspectInitialization {
    /**
     * Set by assignHost and used without a null check, so assignHost must run first.
     */
    private EntityObject hostEntity;
    @Override
    public void assignHost(IceEntity host) {
        if (!(host instanceof EntityObject))
            throw new IllegalArgumentException("The legacy named data aspect can only be applied to EntityObjects");
        this.hostEntity = (EntityObject) host;
    }

    @Override
    public void initialize() {

    }

    /**
     * There is no else branch: on a host that is not a TypeableEntity the point is discarded
     * without error, and the same holds for scales and rotations below.
     */
    @Override
    public void putNamedPoint(String name, Point3f point) {
        if (hostEntity instanceof TypeableEntity)
            ((TypeableEntity) hostEntity).addNamedPoint(name, point);
    }

    @Override
    public void putNamedScale(String name, Vector3f scale) {
        if (hostEntity instanceof TypeableEntity)
            ((TypeableEntity) hostEntity).addNamedScale(name, scale);
    }

    @Override
    public void putNamedRotation(String name, Vector3f rotation) {
        if (hostEntity instanceof TypeableEntity)
            ((TypeableEntity) hostEntity).addNamedRotation(name, rotation);
    }

    /**
     * Reads use the local getters, which every EntityObject host has, so they work even where the
     * matching put was dropped.
     */
    @Override
    public Point3f getNamedPoint(String name) {
        return hostEntity.getNamedPointLocal(name);
    }

    @Override
    public Vector3f getNamedScale(String name) {
        return hostEntity.getNamedScaleLocal(name);
    }

    @Override
    public Vector3f getNamedRotation(String name) {
        return hostEntity.getNamedRotationLocal(name);
    }
}
