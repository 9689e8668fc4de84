/*
 * Models a worksurface shape that takes its size and centre from a BasicTable among its direct
 * children. After each solve it copies the table's X, Y and Z dimensions. Its geometric centre is
 * the table's world centre converted to local coordinates. Four named corner points sit at plus or
 * minus half the width and depth. Marking the shape modified also marks that child table, and
 * mirroring is done about the geometric centre in world space.
 */
package net.dalmedex.icecore.basemodule.baseclasses.tables;

import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;

public class BasicTableShape extends TransformableEntity implements Mirrorable
{

	public BasicTableShape(String id, TypeObject inType, OptionObject inOptions)
	{
		super(id, inType, inOptions);
		setupNamedPoints();
	}
	
	public BasicTableShape buildClone(BasicTableShape inEntity){
		super.buildClone(inEntity);
		return inEntity;
	}
	
	public BasicTableShape buildClone2(BasicTableShape inEntity){
		super.buildClone2(inEntity);
		return inEntity;
	}
	
	@Override
	public Object clone(){
		BasicTableShape result = new BasicTableShape(getId(),currentType,currentOption);
		return buildClone(result);
	}

	public EntityObject buildFrameClone(BasicTableShape frameClone, EntityObject newParent){
		super.buildFrameClone(frameClone, newParent);
		return frameClone;
	}
	
	
  /**
   * Looks down at direct children, unlike the upward search in BasicTableMainSupport, and returns
   * the first BasicTable found or null.
   */
  public BasicTable getTable(){
    Iterator children = this.getChildren();
    while(children.hasNext()){
      Object child = children.next();
      if(child instanceof BasicTable){
        return (BasicTable)child;
      }
    }
    return null;
  }
  
  private void calculateDimensionsFromChildTable(){
    BasicTable table = getTable();
    if(table != null){
      // Without a child table the dimensions keep their previous values.
      setXDimension(table.getXDimension());
      setYDimension(table.getYDimension());
      setZDimension(table.getZDimension());
    }
    
  }
  
  @Override
  public void solve() {
    if(isModified() == true){
      modifyCurrentOption();
      validateChildTypes();
    }
    super.solve();
    // The copy runs after the superclass solve, on every solve and not only when the shape is
    // modified.
    calculateDimensionsFromChildTable();
  }
  
  public void setModified(boolean modified){
    super.setModified(modified);
    // Only true is passed on to the table; false leaves it as it is.
    if(modified){
      BasicTable table = getTable();
      if(table != null){
        table.setModified(true);
      }
    }
  }
	
	public boolean canBeProxied()
	{
		return true;
	}
	
	/**
	 * All four points start at the origin until calculateNamedPoints positions them.
	 */
	protected void setupNamedPoints(){
		addNamedPoint("WSBL", new Point3f());
		addNamedPoint("WSFL", new Point3f());
		addNamedPoint("WSBR", new Point3f());
		addNamedPoint("WSFR", new Point3f());
		
	}
	
	@Override
	protected void calculateNamedPoints(){
		super.calculateNamedPoints();
		// A 72 by 30 table gives WSBL (-36, 15, 0) and WSFR (36, -15, 0).
		float dimensionBasicWidth = getXDimension()/2;
		float dimensionBasicDepth = getYDimension()/2;
		Point3f namedPoint = getNamedPointLocal("WSBL");
		namedPoint.set(-dimensionBasicWidth,dimensionBasicDepth,0.0f);
		namedPoint = getNamedPointLocal("WSFL");
		namedPoint.set(-dimensionBasicWidth,-dimensionBasicDepth,0.0f);
		namedPoint = getNamedPointLocal("WSBR");
		namedPoint.set(dimensionBasicWidth,dimensionBasicDepth,0.0f);
		namedPoint = getNamedPointLocal("WSFR");
		namedPoint.set(dimensionBasicWidth,-dimensionBasicDepth,0.0f);
		
	}
	
	@Override
	protected void calculateGeometricCenter(){
	  
	  //when a child table is present, use the table's world geometric center as this shape's center
	  BasicTable table = getTable();
	  if(table != null){
	    // The table's centre is recomputed first so that the world point converted below is
	    // current.
	    table.calculateGeometricCenter();
	    Point3f worldGeometricCenter = table.getGeometricCenterPointWorld();
	    Point3f localGeometricCenter = convertPointToLocal(worldGeometricCenter);
	    setGeometricCenterPointLocal(localGeometricCenter);
	  } else {
	    // The superclass centre is used only when there is no child table.
	    super.calculateGeometricCenter();
	  }
	}

  public void mirror(Mirror mirror)
  {
    mirror.mirrorTransformableEntityByGeometricCenterInWorldSpace(this);
  }
  
  


    public String getPropertyEditorCategoryDefault()
    {
        return "Worksurfaces";
    }
    
    /**
     * Parses the "WorksurfaceASEHeight" attribute, or falls back to the main support's 26.5
     * default when it is absent.
     */
    public float getWorksurfaceASEHeight(){
      String workSurfaceASE = this.getAttributeValueAsString("WorksurfaceASEHeight");
      float workSurfaceASEValue = -1;
      if( workSurfaceASE != null){
        workSurfaceASEValue = Float.parseFloat(workSurfaceASE);
      } else {
        workSurfaceASEValue = BasicTableMainSupport.WORKSURFACE_HEIGHT_DEFAULT;
      }
      return workSurfaceASEValue;
    }
}
