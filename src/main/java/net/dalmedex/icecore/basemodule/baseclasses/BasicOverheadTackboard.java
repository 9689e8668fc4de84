/*
 * Models a tackboard accessory under an overhead: before each option change it copies
 * "Overhead_Width" from the nearest BasicOverhead ancestor, and calculateGeometricCenter prefers
 * that width to its own X dimension. Most other methods only call the superclass.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class BasicOverheadTackboard extends TransformableTriggerUser
{
	public BasicOverheadTackboard(String id_, TypeObject currentType_, OptionObject currentOption_)
	{
		super(id_, currentType_, currentOption_);
        // Runs in the constructor, so any subclass override runs before that subclass's own field
        // initializers.
        setupNamedPoints();
	}

	public BasicOverheadTackboard buildClone(BasicOverheadTackboard basicOverheadTackboard)
	{
		super.buildClone(basicOverheadTackboard);
		return basicOverheadTackboard;
	}

	public BasicOverheadTackboard buildClone2(BasicOverheadTackboard basicOverheadTackboard)
	{
		super.buildClone2(basicOverheadTackboard);
		return basicOverheadTackboard;
	}

	public Object clone()
	{
		BasicOverheadTackboard _this = new BasicOverheadTackboard(getId(), currentType, currentOption);
		return buildClone(_this);
	}

	public EntityObject buildFrameClone(BasicOverheadTackboard basicOverheadTackboard, EntityObject parent)
	{
		super.buildFrameClone(basicOverheadTackboard, parent);
		return basicOverheadTackboard;
	}


	public void solve()
	{
		super.solve();
	}

	protected void setupNamedPoints()
	{
	}

	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
	}

	protected void calculateGeometricCenter()
	{
		float xOffset = this.getXDimension();
		float yOffset = this.getYDimension();
		float zOffset = this.getZDimension();
		String overheadVal = getAttributeValueAsString("Overhead_Width");
		if(overheadVal!=null){	
			// Example: an Overhead_Width of "36" and a Z dimension of 2 give a center of (18, 0,
			// -1); a value that is not a number makes parseFloat throw NumberFormatException.
			this.setGeometricCenterPointLocal(new Point3f(0.5f*Float.parseFloat(overheadVal),0,-0.5f*zOffset));
		}
		else{
			this.setGeometricCenterPointLocal(new Point3f(0.5f*xOffset,0,-0.5f*zOffset));
		}
	}
	
	public BasicOverhead getMyParentOverhead()
	{
		// Walks up the parent chain and returns the nearest BasicOverhead ancestor, or null when
		// there is none.
		EntityObject tempParent = this.getParentEntity();
		while (tempParent!=null)
		{
			if (tempParent instanceof BasicOverhead) return (BasicOverhead)tempParent;
			tempParent = tempParent.getParentEntity();
		}
		return null;
	}

	public void modifyCurrentOption()
	{
		// The width is copied before the superclass call, so the option change sees the overhead's
		// current width.
		validateIndicators();
		super.modifyCurrentOption();
	}

	protected void validateIndicators()
	{
		// Without an overhead ancestor, no attribute is changed.
		BasicOverhead overhead = getMyParentOverhead();
		if(overhead!=null)
		{
			applyChangesForAttribute("Overhead_Width", overhead.getAttributeValueAsString("Overhead_Width"));
		}
	}

	public void addOnTheFlyAttribute()
	{
		super.addOnTheFlyAttribute();
	}

	public void getOnTheFlyAttributes(Collection<Attribute> tempVector)
	{
		super.getOnTheFlyAttributes(tempVector);
	}

	public void setLocalVariables(String layoutContents)
	{
		super.setLocalVariables(layoutContents);
	}

	/**
	 * Places this item under "Accessories" in the property editor.
	 */
	public String getPropertyEditorCategoryDefault()
    {
        return "Accessories";
    }
}
