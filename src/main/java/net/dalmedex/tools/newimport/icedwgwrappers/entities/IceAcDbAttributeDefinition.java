/*
 * Attribute definition: text plus a tag and an invisible flag, which it emits to the parser as a
 * tag entry rather than plain text. Position and height are scaled by the unit factor. Rotation is
 * stored in radians and passed on in degrees.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

public class IceAcDbAttributeDefinition extends IceAcDbText {

    private String tag;
    private boolean invisible;

    public IceAcDbAttributeDefinition() {
    }

    public IceAcDbAttributeDefinition(int handle, int blockid, int layerid, String txt, float xPos, float yPos, float zPos, float height, float rotation, String tag, boolean invisible) {
        super(handle, blockid, layerid, txt, xPos, yPos, zPos, height, rotation);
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

    @Override
    public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
        Point3f pos = new Point3f((float)(this.getPosition().x * unit.getFactor()), (float)(this.getPosition().y * unit.getFactor()), (float)(this.getPosition().z * unit.getFactor()));
        float height = (float)(this.getHeight() * unit.getFactor());
        // Visibility is passed as the negation of invisible, rotation is converted to degrees but
        // not scaled, and the final argument is always an empty string.
        p.addTag(pos, (float) Math.toDegrees(this.getRotation()), height, this.getTextString(), layerName, !this.invisible, this.tag, "");
    }

}
