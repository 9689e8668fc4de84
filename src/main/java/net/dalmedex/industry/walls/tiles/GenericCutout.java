/*
 * Describes a cutout placed on a tile: its base point in local and world space, its dimensions and
 * geometric center, its dimension offset points, attribute editing, and selection and
 * conflict-check flags. It extends GenericFixture and redeclares several of its methods with
 * identical signatures. It also adds an overload of setBasePoint that takes three coordinates.
 */
package net.dalmedex.industry.walls.tiles;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public interface GenericCutout extends GenericFixture {

    Point3f getBasePoint3f();
    float getHeight();
    void setBasePoint(Point3f pStart);
    void calculate();
    float getXDimension();
    float getZDimension();
    Point3f getBasePointWorldSpace();
    OptionObject getCurrentOption();
    void setRotation(float rotation);
    Attribute getAttributeObject(String name);
    Point3f getGeometricCenterPointLocal();
    void modifyAttributeValue(String name, String next);
    void setParentDetailModified(boolean b);
    int getSide();
    Point3f getVerticalDimOffsetPoint();
    Point3f getHorizontalDimOffsetPoint();
    Point3f getGeometricCenterPointWorld();
    void applyChangesForAttribute(String name, String next);
    void setBasePoint(float v, float v1, float v2);
    void destroy();
    String getDescription();
    float getWidth();
    void solve();
    boolean getCreatedByElectrical();
    String getSideIndicator();
    void setNeedToCheckConflicted(boolean b);
    void setSelected(boolean b);
}
