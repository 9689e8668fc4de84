/*
 * Describes a fixture hosted on a tile: which CutoutPRT reference position it uses, its distances
 * from the segment's left, right and center, a stamped flag, its base point, side, rotation and
 * attributes. getHostTile and getParentEntity link it to its tile and its owning entity.
 */
package net.dalmedex.industry.walls.tiles;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public interface GenericFixture {
    CutoutPRT getCutoutPRT();
    void setCutoutPRT(CutoutPRT val);
    float getCutoutDistanceSegmentRight();
    void setCutoutDistanceSegmentRight(float val);
    float getCutoutDistanceSegmentLeft();
    void setCutoutDistanceSegmentLeft(float val);
    float getCutoutDistanceSegmentCenter();
    void setCutoutDistanceSegmentCenter(float val);
    boolean isStamped();
    void setStamped(boolean val);

    Point3f getBasePoint3f();

    int getSide();

    void setBasePoint(Point3f pStart);

    void calculate();

    void modifyAttributeValue(String name, String next);

    Attribute getAttributeObject(String name);

    float getXDimension();

    GenericTile getHostTile();

    EntityObject getParentEntity();

    void setRotation(float rotation);
}
