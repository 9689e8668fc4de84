/*
 * Pairs an EntityObject with an integer event code, so one queued item records both what changed
 * and what kind of change it was. The code starts as ADD and changes only through setEventType.
 */
package net.lanmerex.icecad;

import net.lanmerex.icelib.main.EntityObject;

public class CadQueueElement {

    private EntityObject entity;
    
    /**
     * These are event codes 0 through 6. setEventType accepts any int and does not check it
     * against them.
     */
    public static final int ADD = 0;
    public static final int DELETE = 1;
    public static final int MODIFY = 2;
    public static final int START_UNDO = 3;
    public static final int END_UNDO = 4;
    public static final int UNLOCK_ICE_LAYER = 5;
    public static final int LOCK_ICE_LAYER = 6;
    
    private int eventType = ADD;

    public CadQueueElement(EntityObject entity) {
        this.entity = entity;
    }
    
    public String toString() {
        return "[CadQueueElement] entity: " + this.entity + " Event Type: " + this.eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public EntityObject getEntity() {
        return entity;
    }

    public void setEntity(EntityObject entity) {
        this.entity = entity;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
