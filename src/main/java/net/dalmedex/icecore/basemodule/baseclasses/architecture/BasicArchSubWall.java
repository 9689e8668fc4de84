/*
 * Models one piece of an architectural wall. Its length is measured between its own start and end
 * points, while its thickness and height are copied from the parent BasicArchWall whenever
 * dimensions are recalculated. The sorted sub-lines and bucket group are not held here; they come
 * from the parent wall's solver. The segment-sizing methods return fixed neutral values, so no
 * length is rejected or rounded at this level.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.ArchSegmentInterface;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.ArchSubWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.utilities.BasicArchSubWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicArchSubWall extends BasicSubILine implements ArchSubWallInterface
{
    
    /**
     * Constructor
     * @param id the ID of this EntityObject.
     * @param type the type of this EntityObject.
     * @param option the option for this EntityObject.
     */
    public BasicArchSubWall(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
        
        // The sub-wall solver is assigned before setLocalVariables runs, so that call runs with
        // the solver already in place.
        this.solver = new BasicArchSubWallSolver(this);
        this.setLocalVariables();
    }
    /**
     * Arch Subwall
     */
    public void solve()
    {
        super.solve();
    }
    /**
     * subwall for now - has a unique center point
     */
    protected void calculateDimensionsCenterPoint()
    {
        //Dimensions and Geometric Center Point.
        this.setXDimension(MathUtilities.calculateLength(this.startPoint.getCopyPoint(), this.endPoint.getCopyPoint()));
        
        //Get Y and Z from parent, and center Point.
        this.setDimensionFromParent();
        // setDimensionFromParent must run before this line so the Z value is the parent's height.
        // For a length of 120 and a parent height of 96, the center is (60, 0, 48): halfway along
        // the length, on the wall's centre line, and halfway up.
        this.setGeometricCenterPointLocal(new Point3f(this.getXDimension() * 0.5f, 0.0f, this.getZDimension()*0.5f));
    }
    /**
     * Y and Z come from parent
     */
    private void setDimensionFromParent()
    {
        BasicArchWall par = this.getParentBasicArchWall();
        // Without a BasicArchWall parent, Y and Z keep whatever values they already had, and only
        // X is refreshed.
        if(par != null)
        {
            this.setZDimension(par.getZDimension());
            this.setYDimension(par.getYDimension());
        }
    }
    /**
     * Subwall's thickness is it's parent's thickness
     */
    public float getThickness()
    {
        // Thickness is read from Y, which setDimensionFromParent copies from the parent wall
        // during dimension calculation.
        return this.getYDimension();
    }
    /**
     * Clone
     */
    public BasicArchSubWall buildClone(BasicArchSubWall item)
    {
        super.buildClone(item);
        // Start and end points are set after the base clone, using getCopyPoint results from this
        // sub-wall.
        item.setStartPoint(this.startPoint.getCopyPoint());
        item.setEndPoint(this.endPoint.getCopyPoint());
        return item;
    }
    /**
     * clone
     */
    public Object clone()
    {
        BasicArchSubWall ILinePanelEntity = this.buildClone
        (
            new BasicArchSubWall(this.getId(), this.currentType, this.currentOption)
        );
        return ILinePanelEntity;
    }
    /**
     * Layer Name
     */
    public String getDefaultLayerName()
    {
        // The layer follows the parent ILine when there is one, so a sub-wall is drawn on its
        // wall's layer.
        ILineInterface par = this.getMyParentILine();
        if(par != null)
            return par.getDefaultLayerName();
        return super.getDefaultLayerName();
    }
    
    //**************************************************************************/
    //                      ABSTRACT METHODS STILL LEFT
    //**************************************************************************/
    //Taken care of by PARENTS
    public float[] getSortedStandardBaseSegmentSizeArray() { return new float[]{}; }
    /**
     * Returns a fixed 4.0 regardless of wall or style.
     */
    public float getMinimumRemainderLength() { return 4.0f; }
    public String getStyleNameAttributeName() { return null; }
    /**
     * The desired length is returned unchanged. Together with isValidSegmentSize always returning
     * true, any length passes.
     */
    public float getClosestStandardSegmentLength(float desiredLength) { return desiredLength; }
    public Collection<TransformableEntity> getItemsToSelect() { return new Vector(); }
    public float getDesiredBaseSegmentLength() { return 0; }
    public boolean isValidSegmentSize(float mySize) { return true; }
    protected Class<? extends SegmentBase> getSegmentChildInterface() { return ArchSegmentInterface.class; }
    //**************************************************************************/
    
    /**
     * get sorted subilines
     */
    public Iterator<? extends SubILineBaseInterface> getSortedSubILines()
    {
        BasicArchWall par = this.getParentBasicArchWall();
        if(par != null)
        {
            // Returns null when the parent is not a BasicArchWall or has no wall solver, so
            // callers must handle a null iterator.
            BasicILineWallSolver wallSolver = par.getWallSolver();
            if(wallSolver != null)
                return wallSolver.getSortedSubILines();
        }
        return null;
    }
    /**
     * get bucket group
     */
    public BucketGroup getBucketGroup()
    {
        BasicArchWall par = this.getParentBasicArchWall();
        if(par != null)
        {
            // Shares the parent solver's bucket group, and returns null under the same conditions
            // as getSortedSubILines.
            BasicILineWallSolver wallSolver = par.getWallSolver();
            if(wallSolver != null)
                return wallSolver.getBucketGroup();
        }
        return null;
    }
    /**
     * Parent Wall
     */
    public BasicArchWall getParentBasicArchWall()
    {
        ILineInterface par = this.getMyParentILine();

        // instanceof is false for a null parent, so a sub-wall with no parent also yields null.
        if(par instanceof BasicArchWall)
            return ((BasicArchWall)par);
        return null;
    }
    
}
