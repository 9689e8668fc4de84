/*
 * Declares a door track that reports its extension and soft-close status and takes modified flags
 * for its hangers and track. It also exposes the intersection it opens into, the wall segments it
 * runs through and a parent looked up by class.
 */
package net.dalmedex.industry.walls.doors;

import java.util.Vector;

import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSegment;

public interface GenericDoorTrack {
    
    boolean isExtensionHost();
    boolean isExtended();
    boolean isSoftClose();
    void setHangersModified(boolean isModified);
    void setTrackModified(boolean isModified);
    AbstractIntersection getOpeningIntoIntersection();
    Vector<AbstractWallSegment> getWallSegmentsBDTrackRunsThrough();
    <E> E getParent(Class<E> theClass);
}
