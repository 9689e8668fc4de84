/*
 * Holds one layer's name, CAD color, CAD lock state, visibility, always-visible flag and ice lock
 * flag, with plain getters and setters. Every constructor delegates to the six-argument one,
 * filling omitted values from the static defaults, or with false for the always-visible and ice
 * lock flags.
 */
package net.lanmerex.icebox.canvas2d;

public class IceLayer
{
    /**
     * These defaults are public and non-final and are read at each construction, so reassigning
     * one changes layers built afterwards but not existing ones.
     */
    public static int DEFAULT_CAD_COLOR = 2;
    public static boolean DEFAULT_CAD_LOCK_STATE = true;        
    public static boolean DEFAULT_VISIBLE_STATE = true;
    
    private String layerName;
    /**
     * Wrapper types can hold null; IceElevationLayerDefinitions passes null for both color and
     * lock state.
     */
    private Integer cadColor;
    private Boolean cadLockState;
    private Boolean visible;
    private boolean alwaysVisible;
    /**
     * This initial false is always overwritten, because every constructor ends in the six-argument
     * one.
     */
    private boolean iceLockState = false;
    
    public IceLayer(String layerName)
    {
        // For example, new IceLayer("X") gets color 2, CAD lock true and visible true, and is
        // neither always visible nor ice locked.
        this(layerName, DEFAULT_CAD_COLOR, DEFAULT_CAD_LOCK_STATE,DEFAULT_VISIBLE_STATE,false, false);
    }
    
    public IceLayer(String layerName, Integer cadColor, Boolean cadLockState)
    {
        this(layerName, cadColor, cadLockState, DEFAULT_VISIBLE_STATE, false, false);
    }
            
    public IceLayer(String layerName, Integer cadColor, Boolean cadLockState, Boolean visible, boolean alwaysVisible)
    {
        this(layerName, cadColor, cadLockState, visible, alwaysVisible,false);
    }
    
    public IceLayer(String layerName, Integer cadColor, Boolean cadLockState, Boolean visible, boolean alwaysVisible, boolean iceLockState)
    {
        this.layerName = layerName;
        this.cadColor = cadColor;
        this.cadLockState = cadLockState;
        this.visible = visible;
        this.alwaysVisible = alwaysVisible;
        this.iceLockState = iceLockState;
    }

    public String getLayerName()
    {
        return layerName;
    }

    public Integer getCadColor()
    {
        return cadColor;
    }

    public Boolean getCadLockState()
    {
        return cadLockState;
    }

    public void setCadColor(Integer cadColor)
    {
        this.cadColor = cadColor;
    }

    public void setCadLockState(Boolean cadLockState)
    {
        this.cadLockState = cadLockState;
    }

    /**
     * Returns the wrapper as stored, which is null if null was passed as visible.
     */
    public Boolean isVisible()
    {
        return visible;
    }

    public void setVisible(Boolean visible)
    {
        this.visible = visible;
    }
    
    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    public boolean getIceLockState()
    {
        return iceLockState;
    }

    public void setIceLockState(boolean iceLockState)
    {
        this.iceLockState = iceLockState;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

}
