/*
 * Declares a door lock that answers attribute lookups by name and adds its quote notes to a
 * caller's collection.
 */
package net.dalmedex.industry.walls.doors;

import java.util.Collection;

public interface GenericDoorLock {
    
    String getAttributeValueAsString(String attributeName);
    void addSegmentQuoteNotes(Collection<String> notes);
}
