package net.lanmerex.icelib.main.snapping;

import java.util.Vector;

/**
 * <p>Title: Hostable.java</p>
 * <p>Description: An object which can manage other attached or snappable objects, such as an attached panel</p>
 */
public interface Hostable{

    /**
     * Takes the same snapper and snappee pair as findHost and mergeSnappables.
     */
    public boolean isHost( Snappable testSnapper, Snappable testSnappee  );

    public Hostable findHost( Snappable testSnapper, Snappable testSnappee  );

    /**
     * useHostBehavior acts like a toggle to either remove snappables from the managed set or add them
     * @param testSnapper Snappable
     * @param testSnappee Snappable
     * @param useHostBehavior boolean
     */
    public void mergeSnappables( Snappable testSnapper, Snappable testSnappee, boolean useHostBehavior );

    /**
     * @return Vector
     * returns the snap set of for the children, which recurse if they are Hostable, else they are plain children
     */
    public Vector getSnappableChildren();

}
