/*
 * A modesty panel that sizes and places itself from its direct parent worksurface.
 * calculateNamedPoints sets MP_START and MP_END along X, copies the worksurface origin and its
 * WSBL and WSBR points into this entity's space, and only then runs the parent calculation. The
 * panel width is the worksurface's B width for a panel created at MODESTY_PANEL_POINT_B and the
 * suggested A width otherwise, falling back to 48 when there is no worksurface parent.
 * modifyCurrentOption writes that width into Modesty_Panel_Width before handing off to the parent.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

public class BasicModestyPanel extends TransformableTriggerUser
{
	public static String INSET_PULLBACK = "Inset";
	public static String OVERLAYED_PULLBACK = "Overlayed";

	public BasicModestyPanel(String id, TypeObject type, OptionObject __option)
	{
		super(id, type, __option);
		setupNamedPoints();
	}

	public BasicModestyPanel buildClone( BasicModestyPanel clone )
	{
		super.buildClone(clone);
		return clone;
	}
	
	public BasicModestyPanel buildClone2( BasicModestyPanel clone )
	{
		super.buildClone2( clone );
		return clone;
	}

	@Override
	public Object clone() 
	{
		return buildClone(new BasicModestyPanel(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicSupport entityToClone, EntityObject parent)
	{
		super.buildFrameClone(entityToClone, parent);

		return entityToClone;
	}

	protected void setupNamedPoints()
	{
		addNamedPoint("MP_START", new Point3f(0, 0, 0));					// start/end vertical centerline of the modesty panel for geometry/layout purposes
		addNamedPoint("MP_END", new Point3f(0, 0, 0));		
		addNamedPoint("MP_VCL", new Point3f(0, 0, 0));						// horizontal centerline of the modesty panel Left side for ASE
		addNamedPoint("MP_VCR", new Point3f(0, 0, 0));						// horizontal centerline of the modesty panel Right side for ASE
		addNamedPoint("WSBP", new Point3f());								// Baseboard attach point on our worksurface
	}

	@Override
	protected void calculateNamedPoints()
	{
		calculateMPNamedPoints();

		WorksurfaceInterface worksurface = getWorksurface();
		if (worksurface != null)
		{
			// Baseboard attach point on our worksurface
			Point3f wsbp = MathUtilities.convertSpaces(new Point3f(), (EntityObject) worksurface, this);
			getNamedPointLocal("WSBP").set(wsbp);
			
			Point3f a_point = worksurface.getNamedPointLocal("WSBL");
			// WSBL and WSBR may be missing on the worksurface; when one is absent, MP_VCL or
			// MP_VCR keeps its previous value.
			if (a_point != null)
			{
				Point3f b_point = MathUtilities.convertSpaces(a_point, (EntityObject) worksurface, this);
				getNamedPointLocal("MP_VCL").set(b_point);
			}
			a_point = worksurface.getNamedPointLocal("WSBR");
			if (a_point != null)
			{
				Point3f b_point = MathUtilities.convertSpaces(a_point, (EntityObject) worksurface, this);
				getNamedPointLocal("MP_VCR").set(b_point);
			}
		}
		// The parent calculation runs last, after this class has set all of its own points.
		super.calculateNamedPoints();
	}

	protected void calculateMPNamedPoints()
	{
		// MP_START is always at X=0 because getRelatedSupportWidth returns 0, and MP_END sits at
		// the panel width; a width of 60 spans (0,0,0) to (60,0,0).
		getNamedPointLocal("MP_START").set(getRelatedSupportWidth(), 0, 0);
		getNamedPointLocal("MP_END").set(getModestyPanelWidthFromParentWorksurface(), 0, 0);
	}

	private float getRelatedSupportWidth()
	{
		return 0;
	}

	@Override
	public Vector<OptionObject> getPossibleOptions()
	{
		Vector<OptionObject> vector = super.getPossibleOptions();
		return vector;
	}

	protected WorksurfaceInterface getWorksurface()
	{
		EntityObject entity = getParentEntity();
		// Only the direct parent is checked, so a worksurface higher in the tree is not found and
		// null is returned.
		if (entity instanceof WorksurfaceInterface)
		{
			return (WorksurfaceInterface) entity;
		}
		return null;
	}

	public boolean isModestyPanelA()
	{
		// The named point of the type this entity was created from is compared with
		// MODESTY_PANEL_POINT_A, ignoring case.
		if (getLwTypeCreatedFrom().getNamedPoint().equalsIgnoreCase("MODESTY_PANEL_POINT_A")) return true;
		return false;
	}

	public boolean isModestyPanelB()
	{
		if (getLwTypeCreatedFrom().getNamedPoint().equalsIgnoreCase("MODESTY_PANEL_POINT_B")) return true;
		return false;
	}

	protected void validateIndicators()
	{
		validateModestyPanelWidthIndicator();
	}

	protected void validateModestyPanelWidthIndicator()
	{
		// The width is truncated to an int before it is stored as a string, so 47.8 becomes "47".
		createNewAttribute("Modesty_Panel_Width", "" + (int) getModestyPanelWidthFromParentWorksurface());
	}

	public float getModestyPanelWidthFromParentWorksurface()
	{
		WorksurfaceInterface worksurface = getWorksurface();
		if (worksurface != null)
		{
			// Any panel not created at MODESTY_PANEL_POINT_B, whether at point A or anywhere else,
			// takes the suggested A width.
			if (isModestyPanelB())
			{
				return worksurface.getAvailableWidthBAttribute();
			}
			else
			// anything that isn't B is treated as A
			{
				return worksurface.getSuggestedModestyPanelAWidth();
			}
		}
		System.out.println("ERROR [BasicModestyPanel:validateIndicators] Cannot find my worksurface... that's a major problem. Probably something wrong with triggers! Probably something wrong with triggers!");
		// With no worksurface parent, the method prints the error and still returns a width of 48.
		return 48f;
	}

	@Override
	public void modifyCurrentOption()
	{        
		validateIndicators();
		super.modifyCurrentOption();
	}
	
	@Override
	public void printDebugInfo()
	{
		super.printDebugInfo();
		System.out.println("--------Resulting Possible Options----------");
		for (OptionObject oo : getPossibleOptions())
		{
			System.out.println("	" + oo);
		}
	}
	
	@Override
	protected void calculateDimensions()
	{
		// The defaults 40 by 2 by 27 apply to any axis whose attribute is missing or within 0.001
		// of zero.
		calculateDimensions(40f, 2f, 27f);
	}

	protected void calculateDimensions(float x, float y, float z)
	{
		// For each axis, a null attribute or a near-zero value keeps the default, and any other
		// value replaces it; XDimension 36 with no Y or Z attribute yields 36 by 2 by 27.
		FloatAttribute fa = (FloatAttribute) getCurrentOption().getAttributeObject("XDimension_Static", "XDimension");
		if (fa != null)
		{
			float f = fa.getCurrentValue();
			if (!MathUtilities.isSameFloat(0, f, 0.001f))
			{
				x = f;
			}
		}
		fa = (FloatAttribute) getCurrentOption().getAttributeObject("YDimension_Static", "YDimension");
		if (fa != null)
		{
			float f = fa.getCurrentValue();
			if (!MathUtilities.isSameFloat(0, f, 0.001f))
			{
				y = f;
			}
		}
		fa = (FloatAttribute) getCurrentOption().getAttributeObject("ZDimension_Static", "ZDimension");
		if (fa != null)
		{
			float f = fa.getCurrentValue();
			if (!MathUtilities.isSameFloat(0, f, 0.001f))
			{
				z = f;
			}
		}
		setXDimension(x);
		setYDimension(y);
		setZDimension(z);
	}

	@Override
    protected void calculateGeometricCenter() 
    {
		super.calculateGeometricCenter();
    	// This center replaces the one set by the parent call; the default 40 by 2 by 27 panel
    	// gets (20, -1, 13.5).
    	setGeometricCenterPointLocal(new Point3f(getXDimension()*0.5f, getYDimension()*-0.5f , getZDimension()*0.5f));
	}


	@Override
	public void addToCutSolution(Vector parts, Vector tiles, Solution solution, boolean measureOnBackSide)
	{
		// do nothing here because we don't want to have any cuts associated with this entity
	}

	@Override
	public void setModified(boolean status)
	{
		super.setModified(status);
	}

	@Override
	public void solve()
	{
		super.solve();
		
	}

	/**
	 * The panel is not interactive in 3D, and it is also kept out of cut solutions and stock
	 * comparison.
	 */
	@Override
	public boolean is3DInteractive() 
	{
		return false;
	}
	
	private boolean isSnappedFreestandingWorksurface()
	{
		WorksurfaceInterface ws = getWorksurface();
		if (ws != null)
		{
			return ws.isSnappedFreestandingWorksurface();
		}
		return false;
	}

	private Vector<String> getPanelHungTriggerIds()
    {
		Vector<String> list = new Vector<String>();
		list.addElement("VCL");
		list.addElement("VCR");
		return list;
    }
	
	@Override
    public Vector<String> getTriggersToIgnore()
    {
        // on a snapped freestanding worksurface the panel-hung VCL/VCR triggers are ignored
        if (isSnappedFreestandingWorksurface())
        {
            // Both VCL and VCR are ignored, in a new list built on each call.
            return getPanelHungTriggerIds();
        }
		// The result is null rather than an empty list when there is no worksurface parent or the
		// worksurface is not a snapped freestanding one.
		return null;
    }
	
	public boolean isInset()
	{
		// Without a worksurface parent the panel reports that it is not inset.
		WorksurfaceInterface worksurface = getWorksurface();
		if (worksurface != null)
		{
			return worksurface.isInsetModestyPanel();
		}
		return false;
	}

	@Override
	public boolean shouldBeComparedForStock()
	{
		return false;
	}
}
