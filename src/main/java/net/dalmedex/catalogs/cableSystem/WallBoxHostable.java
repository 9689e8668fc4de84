/*
 * Contract for an entity that can host wall fixtures: it says whether it hosts, adjusts and
 * accepts fixtures, measures distance to a cutout and lists candidate HostLocations.
 */
package net.dalmedex.catalogs.cableSystem;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

public interface WallBoxHostable {
    boolean isWallBoxHost();

    void adjustWallFixtureBasePoint(WallFixture fixture);
    void acceptWallFixture(net.dalmedex.catalogs.cableSystem.WallFixture fixture);

    float getDistanceToCutout(Point3f pos);

    void setDetailsModified(boolean b);

    List<HostLocation> getPossibleHostLocations();
    void addToTree(EntityObject item);



}
