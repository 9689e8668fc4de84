/*
 * Describes a wall tile that other code queries without knowing its concrete class. Most members
 * are boolean tests for material and mounting kind, such as glass, veneer, stickbuilt, door or
 * magnetic. The others split the tile, attach stickers and warnings, expose its edges, door tile
 * and veneer set, and convert a location into wall set space.
 */
package net.dalmedex.industry.walls.tiles;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.WarningObject;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.catalogs.cableSystem.WallFixture;
import net.dalmedex.industry.walls.TextureSide;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.extrusions.GenericStickLineInterface;

/**
 * Defines the basic methods I expect these to have
 */
public interface GenericTile {
    /**
     * Interface fields are implicitly public static final, so these two multipliers are shared
     * constants visible to every implementer and caller.
     */
    float DECON_GLASS_Multiplier = 2.0f;
    float DECON_EXTRUSION_Multiplier = 6.0f;

    boolean isSlaveTile();

    boolean isNoTile();

    boolean isGlass();

    float getThickness();

    int getRealSide();

    boolean isScribedToFloor();

    Collection<? extends WarningObject> getExtraWarnings();

    float getXDimension();

    void verticalSplit(int i, OptionObject opt);

    GenericStickLineInterface getStartEdge();

    GenericStickLineInterface getEndEdge();

    boolean isOversizedTile(boolean quiet);

    void addSticker();

    void addWarning(WarningReason reason);

    boolean canAddSticker();

    GenericDoorTileInterface getGenericDoorTile();

    String getEdgePolishDescription();

    boolean isInsideAngledGlassWall();

    boolean isInAngledFaceMountSegment();
    
    float getMaterialArea();
    
    boolean isDoorTile();
    
    boolean isCenterMount();
    
    boolean isStickbuilt();
    
    boolean isStickbuiltSolid();
    
    boolean isCOMTile();

    boolean isBackpaintedGlass();

    void horizontalSplit(int i);

    void insertTileHole();

    boolean isVeneerTile();

    boolean isHorizontalVeneerTile();

    boolean isInSouthBeachCondition();

    boolean isMagnetic();

    boolean isSelected();

    /**
     * Overload of verticalSplit without an OptionObject; implementers must provide both forms.
     */
    void verticalSplit(int i);
    
    java.util.Vector<GenericTile> getAllGenericTiles();

    float convertLocationToWallSetSpace(float inch, WallFixture dimFixture, boolean b);

    TextureSide getTextureSide();

    String getMaterialDescription();

    boolean getAttributeValueAsBoolean(String attr, boolean reverse);

    boolean isInVeneerSet();

    boolean reportInTileSet();

    GenericTileSet getVeneerSet();
    boolean isReportAsATileSetAndHorizontalTile();
}
