/*
 * Contract for snap targets: report availability to a guest and perform the snap.
 */
package net.dalmedex.icecore.basemodule.util;

public interface SnapHost {
    public boolean doSnap(SnapGuest snapper);
    public boolean isAvailableFor(SnapGuest snapper);
}
