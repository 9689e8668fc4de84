/*
 * Corner worksurface with two arms from a shared origin. Arm B runs along +x, and arm A leaves the
 * origin at the negated getShapeRotation angle. The X and Y dimensions come from the WidthB and
 * WidthA attributes, with a fixed thickness of 1.25. calculateNamedPoints places the floor-level
 * corner points from those dimensions and the raised copies 28 units up. Subclasses change only
 * the rotation to get other corner angles.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;

public class Catelog90CornerWorksurface extends TransformableEntity {	
	
	public Catelog90CornerWorksurface(String id, TypeObject currentType,OptionObject currentOption){
		super(id,currentType,currentOption);	
        setupNamedPoints();
	}
	
    public Catelog90CornerWorksurface buildClone(Catelog90CornerWorksurface clone){
        super.buildClone(clone);
        return clone;               
    }
    
    public Catelog90CornerWorksurface buildClone2(Catelog90CornerWorksurface clone){
        super.buildClone2(clone);
        return clone;               
    }
    
	public Object clone(){
		return buildClone(new Catelog90CornerWorksurface(getId(),currentType,currentOption));
	}
	
    public EntityObject buildFrameClone(Catelog90CornerWorksurface clone, EntityObject parent){
        super.buildFrameClone(clone, parent);
        return clone;               
    }
    
    /**
     * Registers every named point as a zero placeholder; calculateNamedPoints overwrites them and
     * needs them to exist already.
     */
    protected void setupNamedPoints() {
        addNamedPoint("WSBL", new Point3f());
        addNamedPoint("WSBR", new Point3f());
        
        addNamedPoint("ASE_IP", new Point3f());
        addNamedPoint("ASE_IP_2", new Point3f());
        
        addNamedPoint("WSBL_UP", new Point3f());
        addNamedPoint("WSBR_UP", new Point3f());

        addNamedPoint("UP", new Point3f());
    }
    
    protected void calculateNamedPoints() { 
    	
        getNamedPointLocal("ASE_IP").set(0, 0, 0);
        // ASE_IP_2 and WSBL are set to the same point: the Y dimension measured from the origin
        // along the negated rotation.
        getNamedPointLocal("ASE_IP_2").set(MathUtilities.calculateNextPoint(-getShapeRotation(), 
        		getYDimension(), new Point3f()));
        
        getNamedPointLocal("WSBR").set(new Point3f(getXDimension(), 0, 0));
        getNamedPointLocal("WSBL").set(MathUtilities.calculateNextPoint(-getShapeRotation(), 
        		getYDimension(), new Point3f()));

        // The raised points use getWidthA and getWidthB rather than the dimensions, so a missing
        // attribute places them at -1 along their arm.
        float upHeight = 28f;
        getNamedPointLocal("WSBR_UP").set(new Point3f(getWidthB(), 0, upHeight));
        getNamedPointLocal("WSBL_UP").set(MathUtilities.calculateNextPoint(-getShapeRotation(), 
        		getWidthA(), new Point3f(0, 0, upHeight)));

        getNamedPointLocal("UP").set(new Point3f(0, 0, upHeight));
    	
    }
    
    public float getWidthA() {
    	
    	// Returns -1 when the attribute is absent; non-numeric text makes parseFloat throw
    	// NumberFormatException, which is not caught here.
    	Attribute att = getAttributeObject("Worksurface_WidthA");
    	
    	if (att != null) {
    		return Float.parseFloat(att.getValueAsString());
    	}
    	
    	return -1f;
    }
    
    public float getWidthB() {
    	
    	Attribute att = getAttributeObject("Worksurface_WidthB");
    	
    	if (att != null) {
    		return Float.parseFloat(att.getValueAsString());
    	}
    	
    	return -1f;
    }
    
    protected float getShapeRotation() {
    	return (float)Math.toRadians(90.0);
    }
    
    protected void calculateDimensions(){
        // X follows arm 2 (WidthB), Y follows arm 1 (WidthA), and the thickness is a constant
        // 1.25.
        setXDimension(getWorksurfaceArm2Width());
        setYDimension(getWorksurfaceArm1Width());
        setZDimension(1.25f);
    }
    
    public float getWorksurfaceArm1Width() {
        
        // WidthA is read from the current option, unlike arm 2, which reads this entity's own
        // attributes. Parse failures are logged, and 0 is returned.
        if (getCurrentOption().containsAttributeKey("Worksurface_WidthA")){
            try{
                return Float.parseFloat(getCurrentOption().getAttributeValueAsString("Worksurface_WidthA"));
            }catch(Exception e){
                System.out.println("Automatically Generated Exception Log(Catelog90CornerWorksurface.java,125)["
                        + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return 0.0f;
    }
    
    public float getWorksurfaceArm2Width() {
        
        if (this.containsAttributeKey("Worksurface_WidthB")){
            try{
                return Float.parseFloat(this.getAttributeValueAsString("Worksurface_WidthB"));
            }catch(Exception e){
                System.out.println("Automatically Generated Exception Log(Catelog90CornerWorksurface.java,143)["
                        + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return 0.0f;
    }
    
    protected void calculateGeometricCenter() {
    	// Centers at half x, negative half y, and 28 plus half the thickness. For example, X 60
    	// and Y 30 give (30, -15, 28.625).
    	setGeometricCenterPointLocal(new Point3f(getXDimension() / 2f, 
    			     -getYDimension() /2f, 28f + getZDimension() * .5f) );
	}

	public void solve() {
		 
		if(isModified()){
		}
		
		super.solve();
	}
}
