/*
 * Text entity that adds a tag and an invisible flag to the inherited text data. It defines no
 * drawing step of its own. IceAcDbBlockReference reads its tag and text string when it emits
 * attributes for a block insert.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

public class IceAcDbAttribute extends IceAcDbText {

    private String tag;
    private boolean invisible;

    public IceAcDbAttribute() {
    }

    public IceAcDbAttribute(int handle, int blockid, int layerid, String s, float xPos, float yPos, float zPos, float height, float rotation, String tag, boolean invisible) {
        super(handle, blockid, layerid, s, xPos, yPos, zPos, height, rotation);
        this.tag = tag;
        this.invisible = invisible;
    }

    public String getTag() {
        return tag;
    }

    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public String toString() {
        return super.toString() + " Tag: " + tag;
    }
}
