/*
 * Declares door hardware that reports its locking type and description and appends its quote notes
 * to a caller's collection.
 */
package net.dalmedex.industry.walls.doors;

import java.util.Collection;

public interface GenericDoorHardware {
    
    String getLockingHardwareType();
    String getDescription();
    void addSegmentQuoteNotes(Collection<String> notes);
}
