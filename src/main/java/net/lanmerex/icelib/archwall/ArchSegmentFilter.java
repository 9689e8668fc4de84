/*
 * Type filter that accepts ArchSegment instances and casts matched objects to ArchSegment.
 */
package net.lanmerex.icelib.archwall;

import net.lanmerex.utilities.TypeFilter;

public class ArchSegmentFilter implements TypeFilter<ArchSegment> {
    public boolean matches(Object object) {
        return object instanceof ArchSegment;
    }

    public ArchSegment get(Object object) {
        return (ArchSegment) object;
    }
}
