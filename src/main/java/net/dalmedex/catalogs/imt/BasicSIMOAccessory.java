/*
 * Positions an accessory by its own dimensions and lets it snap to the CAB_TV_SP target that
 * BasicIMTCabinet publishes. Named points are registered in the constructor and set in
 * calculateNamedPoints. TV2CAB_SP_CCT sits at mid-height on the X center line at depth Z, and
 * addSimpleSnappables ties it to CAB_TV_SP with a 180-degree rule. The base point's Z follows the
 * otf_asset_height attribute when that attribute is present.
 */
package net.dalmedex.catalogs.imt;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;

public class BasicSIMOAccessory extends TransformableEntity
{
	public BasicSIMOAccessory(final String id,final TypeObject typeToSet,final OptionObject optionToSet)
	{
		super(id,typeToSet,optionToSet);
		
		// Registers the named points here so calculateNamedPoints can set them later.
		setupNamedPoints();
	}
	
	public BasicSIMOAccessory buildClone(final BasicSIMOAccessory newBasicSIMOAccessory)
	{
		super.buildClone(newBasicSIMOAccessory);
		return newBasicSIMOAccessory;
	}
	
	public BasicSIMOAccessory buildClone2(final BasicSIMOAccessory newBasicSIMOAccessory)
	{
		super.buildClone2(newBasicSIMOAccessory);
		return newBasicSIMOAccessory;
	}
	
	public Object clone()
	{
		return buildClone(new BasicSIMOAccessory(getId(),currentType,currentOption));
	}
	
	public EntityObject buildFrameClone(final BasicSIMOAccessory newBasicSIMOAccessory,final EntityObject theParent)
	{
		super.buildFrameClone(newBasicSIMOAccessory,theParent);
		return newBasicSIMOAccessory;
	}
	
	@Override
	public void solve()
	{
		// When the entity is modified, the option is updated and child types are validated before
		// the base solve runs.
		if(isModified())
		{
			modifyCurrentOption();
			
			validateChildTypes();
		}
		
		super.solve();
	}
	
	protected void setupNamedPoints()
	{
		addNamedPoint("ASEIP",new Point3f());
		addNamedPoint("TV2CAB_SP_CCT",new Point3f());
	}
	
	protected void calculateNamedPoints()
	{
		getNamedPointLocal("ASEIP").set(-getXDimension()/2.0f,0.0f,0.0f);
		getNamedPointLocal("TV2CAB_SP_CCT").set(0.0f,-getYDimension()/2.0f,getZDimension());
		
	}
	
	protected void calculateGeometricCenter()
	{  
		super.calculateGeometricCenter();
		Point3f newCenter = new Point3f();
		
		System.out.println("Rotation:" + this.getRotation()); 
		
		// The center becomes (0, -Y/2, Z/2), replacing the one the base class computed: Y=20 and
		// Z=10 give (0,-10,5).
		newCenter.z = this.getZDimension() / 2.0f; // half depth
		newCenter.y = -this.getYDimension() / 2.0f; // half height - in negative Y
		newCenter.x = 0;
		
		setGeometricCenterPointLocal(newCenter);	
	}
	
	
	protected void calculateDimensions()
	{ 
		super.calculateDimensions();
		
		FloatAttribute floatAttribute = ((FloatAttribute) getAttributeObject( "otf_asset_height" ));
		 
		if (floatAttribute != null)
		{ 
			// The base point is replaced only when its Z differs from the height attribute.
			if (getBasePoint3f().z != floatAttribute.getCurrentValue())
				setBasePoint(new Point3f(getBasePoint3f().x, getBasePoint3f().y, floatAttribute.getCurrentValue()));
		}
	}
	
	protected SimpleSnapper addSimpleSnappables(final boolean isMeasuring,final SimpleSnapper simpleSnapper)
	{
		SimpleSnapper snapper = super.addSimpleSnappables(true, simpleSnapper);
		
		// The rule name matches the CAB_TV_SP target that BasicIMTCabinet adds.
		snapper.addPointToPointSnapRule("CAB_TV_SP",getNamedPointLocal("TV2CAB_SP_CCT"),(float)Math.toRadians(180),10.0f,true);
		
		return snapper;
	}
	
}
