package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Object to represent a task light.  These are accessories that will be bolted
 * underneath an overhead system (typically).
 */
public class TaskLight extends BasicAccessory
{
  /**
   * Default creation method for entity
   */
  public TaskLight(String instance_id, TypeObject type, OptionObject option)
  {
    super(instance_id, type, option);
    setupNamedPoints();
  }

  /**
   * Used to create copy instances - important for inheritance
   */
  public Object clone()
  {
    return buildClone( new TaskLight( this.getId(), 
                                      this.currentType, 
                                      this.currentOption ) );
  }
  
  protected void setupNamedPoints()
  {
    addNamedPoint("SVG_IP", new Point3f() );
    addNamedPoint("CAD_IP", new Point3f() );
    addNamedPoint("ASE_IP", new Point3f() );
  }
  
  protected void calculateNamedPoints()
  {
    super.calculateNamedPoints();
    
    BasicOverhead bo = getParent(BasicOverhead.class);
    if( bo != null )
    {
      // This centres the light under the overhead. For example, an overhead 48 wide and a light 36
      // wide give an x offset of 6. The y offsets are negated because depth runs along negative y.
      float xOffset = (bo.getXDimension() - getXDimension() ) / 2.0f;
      float yOffset = (bo.getYDimension() - getYDimension() ) / 2.0f;
      
      float zLen = bo.getTaskLightMountHeight();
      
      getNamedPointLocal("SVG_IP").set( xOffset, -yOffset, 0 );
      
      // CAD_IP and ASE_IP use the overhead's centre, not the light's own offset. ASE_IP is then
      // dropped by the mount height.
      xOffset = bo.getXDimension() / 2.0f;
      yOffset = bo.getYDimension() / 2.0f;
      
      getNamedPointLocal("CAD_IP").set( xOffset, -yOffset, 0 );
      
      getNamedPointLocal("ASE_IP").set( xOffset, -yOffset, -zLen );
    }
  }
  
  
  /**
   * Method implementation used with rule based designers
   */
  public void solve()
  {
    // The modified flag is read before super.solve(), so the width check follows the state on
    // entry.
    boolean modStatus = isModified();
    
    super.solve();

    if( modStatus ) //only perform verification logic if modification is occuring 
    {
      validateTaskLightWidth();
    }
    
  }
  
  public Vector getPossibleOptions()
  {
    Vector returnVec = super.getPossibleOptions();
    
    //request TX parent
    TransformableEntity par = getParent(TransformableEntity.class);
    // Without a TransformableEntity parent, the options are returned unfiltered.
    if( par == null )
    {
      return returnVec;
    }
    
    Vector newOptions = new Vector();
    Attribute attrib = null;
    
    // The parent's x dimension is the width limit. An option with no Tasklight_Width is kept. An
    // unparseable width parses to 0, so that option is also kept.
    float yDim = par.getXDimension();
    float checkValue = 0;
    
    for( Iterator i = returnVec.iterator(); i.hasNext(); )
    {
      OptionObject opt = (OptionObject) i.next();
      attrib = opt.getAttributeObject("Tasklight_Width" );
      if( attrib == null )
      {
        //handle scenario when no tasklight attribute is defined
        newOptions.add(opt);
        continue;
      }
      
      checkValue = parseFloat(attrib.getValueAsString() );
      //then check the tasklight width
      if( checkValue <= yDim )
      {
        //then this option is valid
        newOptions.add(opt);
      }
    }
    
    return newOptions;
  }
  
  private float parseFloat( String str )
  {
    try
    {
      return Float.parseFloat( str );
    }
    catch( Exception e )
    {
      System.out.println("Automatically Generated Exception Log(TaskLight.java,108)[" + e.getClass() + "]: " + e.getMessage());
    }
    // Any parse failure is logged and treated as width 0.
    return 0;
  }
  
  /**
   * method to ensure that the tasklight option and the actual tasklight size are synched up
   */
  private void validateTaskLightWidth() 
  {
    String tlwKeyWord = "Tasklight_Width";
    //get the current width
    Attribute attrib = getAttributeObject( tlwKeyWord );
    
    if( attrib != null )
    {
      String currValue = attrib.getValueAsString();//get the current value
      
      //get the corresponding attribute - which is the name - from the option
      Attribute optAttrib = getCurrentOption().getAttributeObject( tlwKeyWord );
      if( optAttrib != null )
      {
        String valToUse = optAttrib.getValueAsString();
        //check if use value is different - if different, set the option value onto the 
        // attrib
        if( valToUse != null )
        {
          // The option's width overrides the entity's attribute, and it is only written when the
          // two strings differ.
          if( !valToUse.equals(currValue) )
          {
            attrib.setCurrentValueAsString(valToUse);
          }
        }
      }
    }
  }
  
  /**
   * method used to return the tasklight's lower width for placement.  If 
   * the attribute isn't defined the entities x Dimension will 
   * be returned.
   */
  public float getTasklightWidth()
  {
    String found = getAttributeValueAsString("Tasklight_Width");
    
    try
    {
      if( found != null )
        return Float.parseFloat( found );
    }
    catch(Exception e)
    {
      System.out.println("Automatically Generated Exception Log(TaskLight.java,139)[" + e.getClass() + "]: " + e.getMessage());
      System.err.println("Problem with tasklight width for: " + getOptionId() + " returning: "+found );
      e.printStackTrace();
    }
    
    // Reached when the attribute is missing or not a number.
    return getXDimension();
  }
  
  
  /**
   * The default layer to place the entity onto
   */
  public String getDefaultLayerName()
  {
    return "Tasklight";
  }
  
  /**
   * Method to calculate the center point for this Object using local coordinates
   */
  protected void calculateGeometricCenter()
  {
    Point3f ptCen = null;
    
    //ensure that we have a true parent
    BasicOverhead bo = getParent(BasicOverhead.class);
    if( bo != null )
    {
      float xOffset = bo.getXDimension() / 2.0f;
      float yOffset = bo.getYDimension() / 2.0f;
      // This matches ASE_IP, putting the centre at the overhead's mid point, lowered by the mount
      // height.
      float zLen = bo.getTaskLightMountHeight();
      
      //center is 0,0,0 offset by 1/2 the size of the overhead
      ptCen = new Point3f(xOffset,-yOffset,-zLen);
    }
    else
    {
      //then do it the default way
      ptCen = new Point3f( (getXDimension() * 0.5f), (-getYDimension() *0.5f), -(getZDimension()*0.5f) );
    }
        
    setGeometricCenterPointLocal( ptCen );
  }

}
