/*
 * Contract for objects that snap onto a SnapHost: find the closest host, measure distance, limit
 * range, perform the snap.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Collection;

import net.lanmerex.icelib.main.Solution;

public interface SnapGuest {
    public float distanceToHost(SnapHost host);
    public SnapHost findClosestHost(Solution solution);
    public boolean isMySnapHost(SnapHost host);
    public float maxSnapDistance();
    public boolean handleSnap(Solution sln);
    public boolean needSnapToHost();
    public Collection<Class> getSnapHostClasses();
}
