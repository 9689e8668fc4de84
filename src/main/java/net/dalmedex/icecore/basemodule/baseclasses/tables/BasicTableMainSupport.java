/*
 * Models a table support that owns a worksurface height and the named attachment points derived
 * from its table's footprint. The height lives in the "WorksurfaceHeightDefinedByUser" attribute,
 * or is 26.5 when that attribute is absent. It is offered for editing as the
 * "OnTheFly_WorksurfaceHeight" attribute, whose choices come from descendant SupportHeightEntity
 * objects. A new height set through setLocalVariables is stored and marks this support, its
 * nearest BasicTable ancestor and the height-supplying descendants modified. A modified solve
 * writes the height into "Support_Height_Indicator" before the superclass modifies the option.
 * handleUpgrades and writeSelfToXMLFile make sure the height attribute exists, the first one from
 * legacy "Support_Height" values.
 */
package net.dalmedex.icecore.basemodule.baseclasses.tables;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.warnings.WarningReason0167;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSupportEntity;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;

public class BasicTableMainSupport extends TransformableEntity implements AllEditorOnTheFlyAttributeInterface
{
	public static final float INDENT_DISTANCE_FROM_EDGE = 10.0f;
	/**
	 * One entry per named point, filled by setupNamedPoints in the constructor and repositioned by
	 * calculateNamedPoints whenever the table size is known.
	 */
	private Vector<SupportPoint> supportNamedPoints = new Vector<SupportPoint>();
	/**
	 * Height used whenever the height attribute is missing; BasicTableShape reads it as its own
	 * fallback too.
	 */
	protected static final float WORKSURFACE_HEIGHT_DEFAULT = 26.5f;
	
	
	public BasicTableMainSupport(String id, TypeObject inType, OptionObject inOptions)
	{
		super(id, inType, inOptions);
		// The field initializer has already created the vector by the time this runs, so the
		// points can be added here.
		setupNamedPoints();
	}
	
	
	public BasicTableMainSupport buildClone(BasicTableMainSupport inEntity){
		super.buildClone(inEntity);
		return inEntity;
	}
	
	public BasicTableMainSupport buildClone2(BasicTableMainSupport inEntity){
		super.buildClone2(inEntity);
		return inEntity;
	}
	
	@Override
	public Object clone(){
		// The new instance gets its own SupportPoint list from its constructor, and buildClone
		// then copies the entity state through the superclass.
		BasicTableMainSupport result = new BasicTableMainSupport(getId(),currentType,currentOption);
		return buildClone(result);
	}

	public EntityObject buildFrameClone(BasicTableMainSupport frameClone, EntityObject newParent){
		super.buildFrameClone(frameClone, newParent);
		return frameClone;
	}
	
	@Override
	public void solve()
	{
	  // Only a modified support refreshes its option and child types; an unmodified one goes
	  // straight to the superclass solve.
	  if(isModified() == true){
	    modifyCurrentOption();
	    validateChildTypes();
	  }
    super.solve();
	}
	
	/**
	 * Each SupportPoint registers its named point at the origin, and the real positions are set
	 * later. Factors of ±1 (SP14 to SP17) land on the table's corners, and SP5 is the centre.
	 */
	protected void setupNamedPoints()
	{
		//factors are relative to the table's half width and half depth
		supportNamedPoints.add(new SupportPoint("SP1", -2.0f/3.0f, 1.0f/2.0f));
		supportNamedPoints.add(new SupportPoint("SP2", 2.0f/3.0f, 1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP3", -2.0f/3.0f, -1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP4", 2.0f/3.0f, -1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP5", 0.0f/2.0f, 0.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP6", -5.0f/8.0f, 0.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP7", 5.0f/8.0f, 0.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP8", 0.0f/2.0f, 1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP9", 0.0f/2.0f, -1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP10", -2.0f/6.0f, 1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP11", 2.0f/6.0f, 1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP12", -2.0f/6.0f, -1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP13", 2.0f/6.0f, -1.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP14", -3.0f/3.0f, 2.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP15", 3.0f/3.0f, 2.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP16", -3.0f/3.0f, -2.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP17", 3.0f/3.0f, -2.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP18", -2.0f/9.0f, 0.0f/2.0f));
    supportNamedPoints.add(new SupportPoint("SP19", 2.0f/9.0f, 0.0f/2.0f));
	}

	@Override
	protected void calculateDimensions()
	{
		super.calculateDimensions();
	}
	
	@Override
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
    // If there is no BasicTable ancestor, the points keep their last positions, which start at the
    // origin.
    BasicTable table = getTable();
    if(table != null){
      // For a 60 by 30 table the half-offsets are 30 and 15, so SP1 lands at (-20, 7.5, 0) and SP6
      // at (-18.75, 0, 0).
      float supportXOffsetFromCenter = table.getXDimension()/2;
      float supportYOffsetFromCenter = table.getYDimension()/2;
      Iterator<SupportPoint> itr = supportNamedPoints.iterator();
      while(itr.hasNext()){
        itr.next().calculateNamedPoint(supportXOffsetFromCenter, supportYOffsetFromCenter);
      }
    }
	}
	
  @Override
  protected void calculateGeometricCenter() {
    super.calculateGeometricCenter();
    // Replaces whatever centre the superclass computed with a point half the Z dimension above the
    // local origin.
    setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension()/2));
  }
  
  /**
   * Walks up the parent chain and returns the nearest BasicTable, or null when none is found
   * before the root.
   */
  public BasicTable getTable(){

    EntityObject parent = this.getParentEntity();
    while(parent != null){
      if(parent instanceof BasicTable){
        return (BasicTable)parent;
      }
      parent = parent.getParentEntity();
    }
    return null;
  }
	
	
  
  /**
   * Adds no parts to the cut or boring lists.
   */
  public void addToCutSolution(Vector inCutPartsList,
      Vector inBoringPartsList,
      Solution inSolution,
      boolean inInternalNote) {
  }


  @Override
  public void addOnTheFlyAttribute()
  {
      super.addOnTheFlyAttribute();
      
      OptionAttributeProxy heightAttribute = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceHeight");
      // Without the world proxy, nothing beyond the superclass attributes is added.
      if(heightAttribute != null)
      {
        // Clearing first stops choices from an earlier selection from carrying over.
        heightAttribute.getPossibleValues().clear();
          
          // The TreeSet drops duplicate heights offered by several entities and sorts them as
          // strings, so "30" comes before "4".
          Collection<String> workSurfaceHeightList = new TreeSet<String>();
          Iterator<SupportHeightEntity> itr = this.getChildrenByClass(SupportHeightEntity.class, true, true).iterator();
          while(itr.hasNext())
          {
              SupportHeightEntity temp = itr.next();
              temp.getSupportHeightList(workSurfaceHeightList);
          }
          
          // When no descendant supplies heights, the support's own possible options are used
          // instead.
          if(workSurfaceHeightList.size() == 0){
            BasicSupportEntity.getSupportHeightList(this, workSurfaceHeightList, getPossibleOptions());
          }
          float currentSupportHeight = getSupportHeight();
          
          String worksurfaceHeightToUse = null;
          if (workSurfaceHeightList.size() > 0)
          {
              Iterator<String> heightItr = workSurfaceHeightList.iterator();
              while(heightItr.hasNext())
              {
                  String heightValue = heightItr.next();
                  heightAttribute.addPossibleValue(heightValue);
                  
                  // Picks the first listed value within 0.001 of the current height, so 26.5
                  // matches "26.5" or "26.50". Each value must parse as a float, or
                  // NumberFormatException is thrown.
                  if(worksurfaceHeightToUse == null && MathUtilities.isSameFloat(currentSupportHeight, Float.parseFloat(heightValue), 0.001f))
                  {
                      worksurfaceHeightToUse = heightValue;
                  }
              }
          }
          
          // With no match the current height is used as text, for example "26.5", even if it is
          // not among the choices.
          if(worksurfaceHeightToUse == null){
              worksurfaceHeightToUse = ""+currentSupportHeight;
          }
          
          createNewAttribute("OnTheFly_WorksurfaceHeight",worksurfaceHeightToUse,false, false);
      }
  }

  @Override
  public void removeOnTheFlyAttribute()
  {
      removeAttribute("OnTheFly_WorksurfaceHeight");
  }

  @Override
  public void getOnTheFlyAttributes(Collection<Attribute> inList)
  {
      super.getOnTheFlyAttributes(inList);
      // The height attribute is appended after the superclass attributes.
      inList.add(getAttributeObject("OnTheFly_WorksurfaceHeight"));
  }

  @Override
  public void setLocalVariables(String inVariableName)
  {
      // Only the worksurface height attribute is handled here; other names are ignored.
      if(inVariableName.equals("OnTheFly_WorksurfaceHeight"))
      {
          Attribute worksurfaceAttribute = this.getAttributeObject("OnTheFly_WorksurfaceHeight");
          if(worksurfaceAttribute != null)
          {
              float newWorksurfaceHeight = Float.parseFloat(worksurfaceAttribute.getValueAsString());
              // Picking the same height again, within 0.001, changes nothing and triggers no
              // re-solve.
              if(MathUtilities.isSameFloat(getSupportHeight(), newWorksurfaceHeight, 0.001f) == false)
              {
                // The text is stored as entered, and getSupportHeight parses it again on every
                // read.
                applyChangesForAttribute("WorksurfaceHeightDefinedByUser", worksurfaceAttribute.getValueAsString());
                // This also cascades to the direct BasicTableSubSupport children through the
                // override below.
                setModified(true);
                
        BasicTable table = getTable();
        if(table != null){
          table.setModified(true);
        }
        
        //the support height entities are marked modified explicitly so they pick up the new height
                setSupportHeightEntitiesModified(true);
              }
          }
      }
  }
  
  /**
   * Uses the same descendant query as addOnTheFlyAttribute, so every entity that offered a height
   * is marked.
   */
  public void setSupportHeightEntitiesModified(boolean modified){
    Iterator<SupportHeightEntity> itr = this.getChildrenByClass(SupportHeightEntity.class, true, true).iterator();
    while(itr.hasNext())
    {
        SupportHeightEntity temp = itr.next();
          temp.setModified(modified);
        
    }
  }
  
  /**
   * Parses the user-defined height attribute, or returns 26.5 when it is absent; text that is not
   * a number throws NumberFormatException.
   */
  public float getSupportHeight(){
    String supportHeightStr = getAttributeValueAsString("WorksurfaceHeightDefinedByUser");
    float supportHeight = -1;
    if(supportHeightStr != null){
      supportHeight = Float.parseFloat(supportHeightStr); 
    } else {
      supportHeight = WORKSURFACE_HEIGHT_DEFAULT;
    }
    return supportHeight;
  }
  
  /**
   * Only direct children are checked, not deeper descendants, and a new vector is built on each
   * call.
   */
  public Vector<BasicTableSubSupport> getSubSupports(){
    Vector<BasicTableSubSupport> subSupports = new Vector<BasicTableSubSupport>();
    Iterator children = getChildren();
    while(children.hasNext()){
      Object next = children.next();
      if(next instanceof BasicTableSubSupport){
        subSupports.add(((BasicTableSubSupport)next));
      }
    }
    return subSupports;
  }
  
  /**
   * Only true cascades to the sub supports; passing false leaves their flags unchanged.
   */
  public void setModified(boolean newvalue){
    super.setModified(newvalue);
    if(newvalue){
      Vector<BasicTableSubSupport> subSupports = this.getSubSupports();
      Iterator<BasicTableSubSupport> itr = subSupports.iterator();
      while(itr.hasNext()){
        BasicTableSubSupport support = itr.next();
        support.setModified(true);
      }
    }
  }
  
  	/**
  	 * Selection spreads to each direct child. Every child must be a TypeableEntity or the cast
  	 * fails.
  	 */
  	public void setSelected(boolean newValue, Solution inSolution)
  {
    super.setSelected(newValue, inSolution);
    
    Iterator children = getChildren();
    while(children != null && children.hasNext())
    {
      TypeableEntity next = (TypeableEntity)children.next();
      if(next != null){
        next.setSelected(newValue, inSolution);
      }
    }
  }
  
  @Override
  public void handleWarnings()
  {
    super.handleWarnings();
    // Added after the superclass warnings on every call.
    WarningReason0167.addRequiredWarning(this);
  }
  
  /**
   * Returns null when the attribute is absent.
   */
  public String getInvalidSupportOptionMessage() {
    return getAttributeValueAsString("InvalidSupportWarningMessage");
  }
  
  
    @Override
    public String getPropertyEditorCategoryDefault()
    {
        return "Support Components";
    }
    
    @Override
    protected void handleUpgrades(){
      // Runs only for entities that lack the new attribute. When no legacy value exists, the
      // attribute stays absent and the 26.5 default applies.
      if(containsAttributeKey("WorksurfaceHeightDefinedByUser") == false){
        String oldSupportHeight = getOldSupportHeight();
        if(oldSupportHeight != null){
          applyChangesForAttribute("WorksurfaceHeightDefinedByUser", oldSupportHeight);
        }
      }
    }
    
    public void writeSelfToXMLFile(XMLWriter inXMLWriter, boolean inWriteInternalInfo, PersistentFileManager.FileWriter fileWriter) throws IOException
    {
      // Writes the effective height, default included, before saving so the file always carries an
      // explicit value.
      if(containsAttributeKey("WorksurfaceHeightDefinedByUser") == false){
        applyChangesForAttribute("WorksurfaceHeightDefinedByUser", getSupportHeight()+"");
      }
      super.writeSelfToXMLFile(inXMLWriter, inWriteInternalInfo, fileWriter);
    }
    
    
    @Deprecated
    public String getOldSupportHeight()
    {
        // The first direct child with a "Support_Height" value wins, then this entity's own value
        // is tried, and null means neither has one.
        Iterator<EntityObject> children = getChildren();
        while(children.hasNext())
        {
            EntityObject child = children.next();
            String height = child.getAttributeValueAsString("Support_Height");
            if(height != null)
            {
                return height;
            }
        }
        String height = getAttributeValueAsString("Support_Height");
        if(height != null)
        {
            return height;
        }
        return null;
    }
    
  public void modifyCurrentOption(){
    // The indicator is refreshed before the superclass runs, so option changes see the current
    // height.
    validateIndicators();
    super.modifyCurrentOption();
  }
  protected void validateIndicators(){
    applyChangesForAttribute("Support_Height_Indicator", getSupportHeight() + "");
  }
  
  /**
   * An inner (non-static) class, so its constructor and methods can act on the enclosing entity's
   * named points.
   */
  class SupportPoint
	{
		String namedPoint;
		float xFactorDistance;
		float yFactorDistance;
		
		SupportPoint(String inNamedPoint, float xFactor, float yFactor)
		{
			namedPoint = inNamedPoint;
			xFactorDistance = xFactor;
			yFactorDistance = yFactor;
			// Registered at the origin at construction time, so the point exists before any table
			// size is known.
			addNamedPoint(namedPoint, new Point3f());
		}
		
		void calculateNamedPoint(float supportXOffsetFromCenter, float supportYOffsetFromCenter)
		{
			// Changes the stored point in place, keeping z at 0 in the support's local frame.
			getNamedPointLocal(namedPoint).set(xFactorDistance*supportXOffsetFromCenter,yFactorDistance*supportYOffsetFromCenter,0);
		}
		
	}
}
