package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;

/**
 * Contract for an entity that can carry a pin; Pin.destroy calls removePin on a parent that
 * implements it.
 */
public interface Pinnable {
    public void addPin();
    public void removePin();
    public boolean isPinned();
    public void handlePin();
    public Point3f getBasePoint3f();
}
