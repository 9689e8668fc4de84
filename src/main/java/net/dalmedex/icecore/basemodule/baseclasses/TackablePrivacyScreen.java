package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;

/**
 * Used to represent a privacy screen that can be mounted underneath an existing overhead structure. 
 */
public class TackablePrivacyScreen extends OverheadAccessory
{
  /**
   * Default creation operator 
   */
  public TackablePrivacyScreen( String instance_id, TypeObject type, OptionObject option )
  {
    super(instance_id, type, option);
    setupNamedPoints();
  }
  
  /**
   * Used to create copy instances - important for inheritance
   * @return reference to Object type
   */
  public Object clone()
  {
    return buildClone(new TackablePrivacyScreen(this.getId(),this.currentType,this.currentOption) );
  }
  
  protected void setupNamedPoints()
  {
    addNamedPoint("ASE_IP", new Point3f() );// used to locate the insertion point of the privacy screen
  }
  
  protected void calculateNamedPoints()
  {
    super.calculateNamedPoints(); 
    
    float zDim = getZDimension(); //the zDim of the privacy screen
    
    //get the overhead to which we are attached..which is determined by the base Overhead class
    BasicOverhead bo = getParent(BasicOverhead.class);
    // With no BasicOverhead parent, only the screen's own depth is used.
    if( bo != null )
    {
      zDim += bo.getOverheadHeight(); //add the overhead's height
    }
    
    // The screen hangs below its mount point. For example, a screen 12 deep under an overhead 15
    // high gives an insertion point of (0, 0, -27).
    getNamedPointLocal("ASE_IP").set(0, 0, -zDim ); // the insertion point is the full dimension height away
  }

  protected void calculateDimensions()
  {
    super.calculateDimensions();
    
    // the x dim should reflect the screen width
    float xDim = getScreenWidth();
    
    // This replaces whatever x dimension super computed, so it has to run after
    // super.calculateDimensions().
    setXDimension( xDim );
  }
  
  /**
   * method used to return the width of the screen attribute. 
   * 
   * @return - the screen width for the privacy screen base don the attribute value or the overhead (if the attribute isn't found)
   */
  public float getScreenWidth()
  {
    float swidth = 0;
  
    Attribute attrib = getAttributeObject(getKeyForIndicator() );
    if( attrib != null )
    {
      // The attribute named by getKeyForIndicator must be a FloatAttribute, or this cast throws.
      swidth = ((FloatAttribute)attrib).getCurrentValue();
    }
    else
    {
      //also known as the overhead width  
      swidth = getOverheadWidth();
    }
    
    return swidth;
  }
  
  /**
   * Subclasses can override this to read the width from a different attribute.
   */
  protected String getKeyForIndicator()
  {
    return "Privacy_Screen_Width";
  }
  
}
