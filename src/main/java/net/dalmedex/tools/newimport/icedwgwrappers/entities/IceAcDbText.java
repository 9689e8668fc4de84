/*
 * Holds one single-line text entity read from a drawing and, when asked, hands it to the DXF
 * parser scaled by the drawing unit, with its rotation turned from radians into degrees.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;

/**
 * Single-line text: its string, insertion point, height and rotation (radians).
 */
public class IceAcDbText extends IceAcDbEntity {

    private String textString;
    /**
     * Stays null when the no-argument constructor is used; addEntityToDXFEntity then adds nothing.
     */
    private Point3f position;
    private float height;
    private float rotation;

    public IceAcDbText() {
    }

    public IceAcDbText(int handle, int blockid, int layerid, String text, float xPos, float yPos, float zPos, float height, float rotation) {
        super(handle, blockid, layerid);
        this.textString = text;
        this.position = new Point3f(xPos, yPos, zPos);
        this.height = height;
        this.rotation = rotation;
    }

    public String getTextString() {
        return textString;
    }

    public void setTextString(String textString) {
        this.textString = textString;
    }

    /**
     * Returns the held point itself, so changing it changes this entity.
     */
    public Point3f getPosition() {
        return position;
    }

    public float getHeight() {
        return height;
    }

    /**
     * In radians.
     */
    public float getRotation() {
        return rotation;
    }

    @Override
    public String toString() {
        return super.toString() + " Text: " + textString + " Position: " + position;
    }

    /**
     * Position and height are scaled by the unit factor; the rotation goes to the parser in
     * degrees.
     */
    @Override
    public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {
        if (position == null) {
            return;
        }
        // Each coordinate is multiplied by the unit factor and cast back to float: with a factor
        // of 25.4, (1, 2, 0) becomes (25.4, 50.8, 0).
        Point3f pos = new Point3f((float)(position.x * unit.getFactor()), (float)(position.y * unit.getFactor()), (float)(position.z * unit.getFactor()));
        // Height scales like the position; a rotation of π/2 radians reaches the parser as 90
        // degrees.
        p.addText(pos, textString, layerName, (float) Math.toDegrees(rotation), (float)(height * unit.getFactor()));
    }
}
