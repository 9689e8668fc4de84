/*
 * Carries one dimension update between callers. Every field is set only by one of three
 * constructors and read through getters; there are no setters. The (disable, iceDim) form sets the
 * disable flag. The six-argument form chains to it with disable false and fills in the locations,
 * the delta, the T-move and the text flag. The style form sets only the style name and the
 * dimension. Fields a constructor skips keep their defaults: null, -1 for newDimTMove and false
 * for disable.
 */
package com.dalmedex.icebox.icecore.dimensions;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.IceDimension;

public class DimensionCadUpdateInfo
{

    private Point3f dimTextPointLocation = null;
    private Point3f dimPointWorldDelta = null;
    private Point3f dimPointWorldLocation = null;
    /**
     * -1 marks that no T-move value was supplied.
     */
    private int newDimTMove = -1;
    private boolean disable = false;
    private IceDimension iceDim = null;
    private String dimStyleName = null;
    /**
     * Boxed so that null can mean "not given", separate from true and false.
     */
    private Boolean useDefaultTextLocation = null;

    public DimensionCadUpdateInfo(boolean disable, IceDimension iceDim)
    {
        this.disable = disable;
        this.iceDim = iceDim;
    }
    
    public DimensionCadUpdateInfo(Point3f dimTextPointLocation, Point3f dimPointWorldDelta, Point3f dimPointWorldLocation, IceDimension iceDim, int newDimTMove, Boolean useDefaultTextLocation)
    {
        // Chaining sets disable to false and stores iceDim before the other fields are filled in.
        this(false, iceDim);
        this.dimTextPointLocation = dimTextPointLocation;
        this.dimPointWorldDelta = dimPointWorldDelta;
        this.dimPointWorldLocation = dimPointWorldLocation;
        this.newDimTMove = newDimTMove;
        this.useDefaultTextLocation = useDefaultTextLocation;
    }
    
    public DimensionCadUpdateInfo(String dimStyleName, IceDimension iceDim)
    {
        this.iceDim = iceDim;
        this.dimStyleName = dimStyleName;
    }

    /**
     * @return the dimTextPointLocation
     */
    public Point3f getDimTextPointLocation()
    {
        return dimTextPointLocation;
    }

    /**
     * @return the dimPointWorldDelta
     */
    public Point3f getDimPointWorldDelta()
    {
        return dimPointWorldDelta;
    }

    /**
     * @return the dimPointWorldLocation
     */
    public Point3f getDimPointWorldLocation()
    {
        return dimPointWorldLocation;
    }

    /**
     * @return the newDimTMove
     */
    public int getNewDimTMove()
    {
        return newDimTMove;
    }

    /**
     * @return the disable
     */
    public boolean isDisable()
    {
        return disable;
    }

    /**
     * @return the iceDim
     */
    public IceDimension getIceDim()
    {
        return iceDim;
    }
    
    public String getDimStyleName()
    {
        return this.dimStyleName;
    }
    
    /**
     * @return the useDefaultTextLocation
     */
    public Boolean getUseDefaultTextLocation()
    {
        return useDefaultTextLocation;
    }
}
