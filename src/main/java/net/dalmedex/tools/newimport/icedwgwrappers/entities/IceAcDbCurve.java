/*
 * Base for entities with a closed flag. The constructors of the polyline subclasses set it, and
 * their emit methods read it to decide on a closing segment.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

public class IceAcDbCurve extends IceAcDbEntity {

    private boolean closed;

    public IceAcDbCurve() {
    }

    public IceAcDbCurve(int handle, int blockid, int layerid) {
        super(handle, blockid, layerid);
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
