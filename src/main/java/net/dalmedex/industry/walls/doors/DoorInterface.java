/*
 * Declares door behaviour: a check for whether the object is a door, plus clockwise and
 * counterclockwise rotation.
 */
package net.dalmedex.industry.walls.doors;

public interface DoorInterface {
    boolean isDoor();
    
    void rotateDoorCW();
    
    void rotateDoorCCW();
}
