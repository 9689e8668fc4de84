/*
 * A left-hand gusset that adds no named points of its own and leaves its behaviour to BasicGusset;
 * constructing, cloning, solving, attribute handling and named-point calculation all pass straight
 * to the parent, and only the geometric center is placed differently.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class BasicLeftGusset extends BasicGusset
{
	public BasicLeftGusset(String id, TypeObject type, OptionObject __option)
	{
		super(id, type, __option);
		setupNamedPoints();
	}

	public BasicLeftGusset buildClone( BasicLeftGusset clone )
	{
		super.buildClone(clone);
		return clone;
	}
	
	public BasicLeftGusset buildClone2( BasicLeftGusset clone )
	{
		super.buildClone2(clone);
		return clone;
	}
	
	@Override
	public Object clone() 
	{
		// The fresh instance is built with the same id, type and option, and buildClone then
		// copies the rest of the state onto it.
		return buildClone(new BasicLeftGusset(getId(), currentType, currentOption));
	}
	
    public EntityObject buildFrameClone(BasicLeftGusset entityToClone, EntityObject parent)
    {
        super.buildFrameClone(entityToClone, parent);

        return entityToClone;
    }

	/**
	 * The body is empty and does not call super, so a call that dispatches here registers no named
	 * points for this entity.
	 */
	@Override
	protected void setupNamedPoints()
	{
	}
	
	@Override
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
	}
	
    @Override
	protected void calculateGeometricCenter() 
    {
    	// The center lies at half the X and half the Z dimension on the negative Z side; for
    	// example X=24 and Z=30 give (12, 0, -15).
    	setGeometricCenterPointLocal(new Point3f(getXDimension()/2,0,-getZDimension()/2));
	}

	@Override
    public void solve()
    {
    	super.solve();
    }
	
    @Override
    public void addOnTheFlyAttribute()
    {
    	super.addOnTheFlyAttribute();
    }
	
    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> list)
    {
    	super.getOnTheFlyAttributes(list);
    }

    @Override
    public void setLocalVariables(String nodeName)
    {
    	super.setLocalVariables(nodeName);
    }
}
