/*
 * Declares what a door tile must provide: door state, clerestory and double door creation, lock
 * and handle note text for manufacturing, and access to its hardware, tiles, drawing number, pivot
 * stop and typed children.
 */
package net.dalmedex.industry.walls.doors;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.industry.walls.frames.GenericAssembly;
import net.dalmedex.industry.walls.tiles.GenericTile;

/*
 * All the methods that a DoorTile must have
 * 
 */

public interface GenericDoorTileInterface {
    
    // Constants
    public static final int DOOR_CLOSED_STATE = 0;
    /**
     * The four state constants hold distinct values from 0 to 3, so an int door state can be
     * tested against them with plain equality.
     */
    public static final int DOOR_OPEN_STATE = 1;
    public static final int DOOR_OPENING_STATE = 2;
    public static final int DOOR_CLOSING_STATE = 3;
    
    // Methods
    
    // Adds in the Notes for a Door Handle
    void getDoorHandleManufacturingDescription(Collection<String> notes);
    /**
     * Handle notes are appended to a passed collection, while lock notes come back as a single
     * string.
     */
    public String getLockTypeNotes();
    
    public GenericDoorHardware getDoorHardware();
    
    public void createClereStoryDoor();
    
    public void createDoubleDoor();
    
    public int getDOOR_STATE();
    
    public int door3DOpen();
    
    public String getLockingHardware();
    
    boolean isGlassTile();
    
    /*
     * ***************************************************************************************
     * Get Methods
     * ***************************************************************************************
     */
    
    public Vector<GenericTile> getAllGenericTiles();
    String getDrawingNumber();
    
    public GenericAssembly getPivotDoorStop();
    
    /**
     * Finds a child by a type string rather than by class.
     */
    public EntityObject getChildByType(String entityType);
}
