/*
 * Mutable record of one progress source, holding its owner id, message, goal, current count and
 * last-update time, with helpers that turn current and goal into a display percentage.
 */
package net.lanmerex.icecomponents;

import net.lanmerex.ProgressStatusOwnerID;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;

public class ICEProgressState
{
    /**
     * Every constructor replaces this default with the owner it is given.
     */
    private ProgressStatusOwnerID statusOwnerId = IceProgressManager.ICEProgressStatusOwnerID.NULL_ID;
    private String message = "";
    private int goal = 0;
    private int current = 0;
    private long lastProgressUpdate = 0L;
    
    public ICEProgressState(ProgressStatusOwnerID statusOwnerId, int goal, String message)
    {
        super();
        this.statusOwnerId = statusOwnerId;
        this.goal = goal;
        this.message = message;
    }
    
    /**
     * Goal and current stay 0, so getPercentage reports 100 until a goal is set.
     */
    public ICEProgressState(ProgressStatusOwnerID statusOwnerId, String message)
    {
        super();
        this.statusOwnerId = statusOwnerId;
        this.message = message;
    }
    
    public ICEProgressState(ProgressStatusOwnerID statusOwnerId)
    {
        super();
        this.statusOwnerId = statusOwnerId;
    }
    
    /**
     * Copies all five fields; the owner id reference is shared with the source.
     */
    public ICEProgressState(ICEProgressState pState)
    {
        this.statusOwnerId = pState.getStatusOwner();
        this.goal = pState.getGoal();
        this.current = pState.getCurrent();
        this.message = pState.getMessage();
        this.lastProgressUpdate = pState.getLastProgressUpdate();
    }
    
    public ProgressStatusOwnerID getStatusOwner()
    {
        return statusOwnerId;
    }
    
    public void setStatusOwner(ProgressStatusOwnerID statusOwnerId)
    {
        this.statusOwnerId = statusOwnerId;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String getMessagePercentage()
    {
        // Empty for goal 0, otherwise the percentage formatted by MathUtilities.df2 inside
        // parentheses with a leading space.
        return goal==0?"":" ("+MathUtilities.df2.format(getPercentage())+"%)";
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public int getGoal()
    {
        return goal;
    }
    
    public void setGoal(int goal)
    {
        this.goal = goal;
    }
    
    public int getCurrent()
    {
        return current;
    }
    
    public void setCurrent(int current)
    {
        this.current = current;
    }
    
    public long getLastProgressUpdate()
    {
        return lastProgressUpdate;
    }
    
    public void setLastProgressUpdate(long lastProgressUpdate)
    {
        this.lastProgressUpdate = lastProgressUpdate;
    }
    
    public float getPercentage()
    {
        // A zero goal counts as complete; otherwise 100 * current / goal in float, capped at 100
        // but not floored: 3 of 8 gives 37.5, 12 of 8 gives 100, a negative current stays
        // negative.
        return Math.min(100f,goal==0 ? 100f : (100f * current / goal));
    }
}
