/*
 * Contract for a fixture placed on a wall tile, extending GenericFixture with side, base point,
 * rotation, host tile and width access. A fixture keeps the HostLocation it was created from and
 * can generate one. It also exposes calculate and solve steps and can flag its parent's details as
 * modified.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.industry.walls.tiles.GenericFixture;
import net.dalmedex.industry.walls.tiles.GenericTile;

/**
 * Base interface for wall-based fixtures.
 *
 */
public interface WallFixture extends GenericFixture {

    public void setSideIndicator(String sideIndicator);
    public String getSideIndicator();

    void setBasePoint(Point3f location);
    void setRotation(float rotation);
    void calculate();
    void setParentDetailModified(boolean b);
    void solve();
    void setHostCreatedFrom(HostLocation hl);
    HostLocation getHostCreatedFrom();
    void generateHostLocation();

    Point3f getGeometricCenterPointLocal();

    Matrix4f getEntWorldSpaceMatrix();

    int getSide();

	public Attribute getAttributeObject(String name);

	public Point3f getBasePoint3f();

	/**
	 * A float overload of setBasePoint, taking the same location as the Point3f form.
	 */
	public void setBasePoint(float x, float y, float z);

	public GenericTile getHostTile();

	public float getWidth();

}
