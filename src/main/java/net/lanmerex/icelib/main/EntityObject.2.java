package net.lanmerex.icelib.main;

import com.dalmedex.icebox.canvas2d.elevations.Basic2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.canvas2d.elevations.Draw2DElevationUtilities;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.StaleProvisoryAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.tree.TreeNode;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;

public class EntityObject

    extends MutableTreeNodeEntity
    implements EntityInterface, Cloneable, Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable,CADPaintable, XMLSaveable
{	    
                                                    
	private static Logger logger = Logger.getLogger(EntityObject.class);
	
	private static int debugSetDirtyDumpHash = -1;


    
    //used to compare objects for checking
    protected int serialNumber = 0;
    //Used inside the objects children to have a unique id for each child
    protected int nextChildSerialNumber = 1;
    
    //dirty flag per component type
    private Map<Integer,Boolean> isDirty = new HashMap<>();
    private Long uniqueId;
    public static int countOfGetChildren;
    protected boolean wasModified = false;
    
    public EntityObject buildFrameClone(EntityObject cl, EntityObject parent)
    {
    	// Serial-number assignment is held off while the clone takes this entity's numbers and
    	// while children are added. It is switched back on only after the whole subtree is built.
    	cl.setStopAssignSN(true);
    	
        cl.serialNumber = serialNumber;
        cl.nextChildSerialNumber = nextChildSerialNumber; 
        
        // The dirty map is copied first so the clone knows the same component types. setDirty then
        // marks all of them dirty and marks the children stale.
        cl.isDirty.putAll(this.isDirty);
        cl.setDirty();
        
        cl.setModified(true);
		cloneAttributeHashMap(cl);
			
		// The clone is attached to the parent before its children are cloned, so each child's
		// frameClone runs against a clone that is already in the tree.
		parent.addToTree(cl);
			
		for (Iterator childIter=this.getChildren();childIter.hasNext();)
		{
			EntityObject c=(EntityObject) childIter.next(); 
			cl.addToTree(c.frameClone(cl)); 
		}
		cl.setCloned(true);
    	cl.setEditedByUser(this.isEditedByUser());
    	
    	cl.setStopAssignSN(false);
        return cl;
    }
    
    public boolean equalsIncludingChildren(Object obj)
	{
        //First, compare the classes' own stuff. All the way up the family tree.
		boolean retVal=false;
		if (obj instanceof EntityObject)

		{
			EntityObject col=(EntityObject) obj;
			retVal = this.equals(col) && (this.getChildCount()==col.getChildCount());
			
			//perform a deep compare
			Iterator chiter=col.getChildren();
			// Children are compared pairwise in order. The count check above already makes the
			// result false when the other entity has more children.
			for (Iterator myitr=getChildren(); myitr.hasNext();)
			{
			    if (!chiter.hasNext()) return false;
			    EntityObject me=(EntityObject) myitr.next();
				retVal=retVal && me.equalsIncludingChildren(chiter.next());
				if (!retVal) return false;
			}
		}
		return retVal;
	
	}

    @Override
    @Deprecated
	public final EntityObject getParentEntity(){
	// Skips ancestors that are plain tree nodes and returns the nearest EntityObject, or null at
	// the root.
	TreeNode tn=this.getParent();
	while (tn!=null && !(tn instanceof EntityObject)){
	    tn=tn.getParent();
	} 
	return ((EntityObject) tn);
    }
    
    public final EntityObject getTopmostParentEntity()
	{
	EntityObject col=this;
	TreeNode tn=this.getParent();
	// Stops below a Solution or at the first ancestor that is not an EntityObject. It returns this
	// entity when it has no such parent.
	while (tn!=null && tn instanceof EntityObject && !(tn instanceof Solution))
	{
		col=(EntityObject) tn;
	    tn=tn.getParent();
	}
	return col;
	

    }
	
	public final Collection<EntityObject> getEntityPath(Collection<EntityObject> col)
	{
	
	    return getEntityPathToRoot(col,this);
	}
	
	protected Collection<EntityObject> getEntityPathToRoot(Collection<EntityObject> col, EntityObject entity)
	{
		if (entity!=null)
		{
		    // The recursion runs before the add, so the collection is ordered root-first. For root
		    // A > B > C, calling on C gives [A, B, C]. Unlike getTopmostParentEntity, this does
		    // not stop at a Solution.
		    col=getEntityPathToRoot(col,entity.getParentEntity());
			col.add(entity);
		}
		return col;
	}
	/**
	 * True if externalEntity or any of its ancestors equals an element of col. A null entity gives
	 * false.
	 */
	public final boolean entityPathContains(EntityObject externalEntity, Collection<EntityObject> col)
	{
	    boolean foundEntity=false;
		if (externalEntity!=null)
		{
			Iterator<EntityObject> iter=col.iterator();
				while (iter.hasNext())
				{
					EntityObject me=(EntityObject) iter.next();
					if (externalEntity.equals(me))
					{
					    foundEntity=true;
					    break;
					}
				}
				if (!foundEntity)
				{
				foundEntity=this.entityPathContains(externalEntity.getParentEntity(), col);
			    }
			    return foundEntity;
				
				
			}
		    else
		    {
			    return false;
			}
	    }
	

    //***************************************************
	//Children To collection Routines
	//*************************************************
	
	
	
    public Iterator getChildren(){
        // Returns an iterator over the live child Vector. Adding or removing children while it is
        // in use fails fast. Use getClonedChildren when the loop changes the tree.
        validateSafeToIterate(); 
        countOfGetChildren++;
		return children.iterator();
    }
	
	@Override
	public Iterator getClonedChildren()
	{
		return new Vector<EntityObject>(children).iterator();
	}

	@Override
	public final Vector<EntityObject> getChildrenVector()
	{
	    	validateSafeToIterate();

		// The live Vector is returned, not a copy, so changes made by the caller change this
		// entity's children.
		return children;
	}
	
	@Override
	public Vector<EntityObject> getClonedChildrenVector()
	{
		return new Vector<EntityObject>(children);
	}
	
	

	
	protected String drawDirtyBitset()
	{
		
		String bitvals="";
		for (Map.Entry<Integer,Boolean> e:isDirty.entrySet())
		{
			Integer componentType=e.getKey();
			Boolean value=e.getValue();
			if (componentType!=null && e!= null){
			// Builds tab-separated "type:bit" pairs, for example "3:1\t7:0\t", in HashMap order.
			bitvals+=componentType+":"+(value.booleanValue() ? "1":"0")+"\t";
			}
		}	
		return bitvals;
	}
	
	public boolean isDirty(int componentType)
	{
	    Boolean value = isDirty.get(componentType);
	    // A missing entry counts as dirty, so a component type that was never drawn or cleared
	    // reports dirty. Integer.MAX_VALUE always reports dirty, because setJustThisDirty(int) and
	    // setNotDirty(int) never store it.
	    return componentType==Integer.MAX_VALUE || value==null||value.booleanValue();
	}        
    
    
	
	public Attribute findAttributeByPrefix(String startsWith) {
		return getAspect(IceAttributesProvisoryAspect.class).findAttributeByPrefix(startsWith);
	}
	

	@Override
	public void setDirty(){
    	    setJustThisDirty();
    	    setChildrenDirty();
	}
	public void setJustThisDirty(){
		//set debugSetDirtyDumpHash to the hash code of an entity to dump the stack
		//whenever that entity is marked dirty
	    
		if ( this.hashCode()==debugSetDirtyDumpHash )  {
	    	Thread.dumpStack();
	    }
	    
	    setAllDirtyBits();
	}
	
	//For debugging purposes
	public void printDebugInfo() {
		System.out.println("Debug Info for: " + getOptionId() + ", " + this.getClass().getSimpleName());
		System.out.println("\tBasepoint: " + getBasePoint3f());
		System.out.println("\tWorldBase: " + getBasePointWorldSpace());
		System.out.println("\tShipping Tag: " + getShippingTag());
		System.out.println("\tisModified: " + isModified());
		System.out.println("\twasModified: " + wasModified);
		System.out.println("\tuniqueID: " + uniqueId);
	}
	
	public void setChildrenDirty(int componentType) {
		StaleProvisoryAspectUtilities.setStaleOnChildren(this, componentType, true, IceStaleProvisoryAspect.StaleRecursion.RECURSION);            
	}

	public void setDirty(int componentType) {
	    setJustThisDirty(componentType);
	    setChildrenDirty(componentType);
	}

	public void setJustThisDirty(int componentType) {
	    if ( componentType==Integer.MAX_VALUE) return;
	    isDirty.put(componentType,true);
	}
	
	public void setChildrenDirty()
	{
		StaleProvisoryAspectUtilities.setStaleOnChildren(this, true, IceStaleProvisoryAspect.StaleRecursion.RECURSION);
	}
	
	/**
	 * Marks every bit of this entity and of each ancestor entity, up to the root.
	 */
	protected void setParentDirty()
	{
		setAllDirtyBits();
		if (this.getParentEntity()!=null)
		{
			((EntityObject) this.getParentEntity()).setParentDirty();
		}
	}
	
	
	
	/**
	 * This only flips entries already in the map. Types never recorded need no entry, since
	 * isDirty reads an absent key as dirty.
	 */
	private void setAllDirtyBits()
	{
		for (Map.Entry<Integer,Boolean> e:isDirty.entrySet())
		{
			e.setValue(true);
		}	
	}
	
	
	/**
	 * This clears only the types already recorded. Any type never stored still reads as dirty
	 * afterwards.
	 */
	public void setNotDirty()
	{
		for (Map.Entry<Integer,Boolean> e:isDirty.entrySet())
		{
			e.setValue(false);
		}
	
	}
	
	public void setNotDirty(int componentType)
	{
	    if ( componentType==Integer.MAX_VALUE) return;
	    isDirty.put(componentType,false);
	
	}        

	   
	
	public void writeQuoteBucket(QuoteBucketCompiler quoteBucket,int componentType)
	{
		for(int i=0;i<getChildCount();i++)
		{
			((EntityObject)getChildEntityAt(i)).writeQuoteBucket(quoteBucket,componentType);
		}
	}
	
	public boolean addToQuoteBuckets(QuoteBucketCompiler quoteBucket, int componentType,String userTag)
	{
		boolean retVal=true;
        for(int i=0;i<getChildCount();i++)
		{
			// The short-circuit && means children after the first one that returns false are not
			// visited.
			retVal=retVal && ((EntityObject)getChildEntityAt(i)).addToQuoteBuckets(quoteBucket,componentType,userTag);
		}
		return retVal;
	}
	
	public void writePanelCutlistBucket(QuoteBucketCompiler quoteBucket)
	{
		for(int i=0;i<getChildCount();i++)
		{
			((EntityObject)getChildEntityAt(i)).writePanelCutlistBucket(quoteBucket);
		}
	}
	
	public void writeExtrusionCutlistBucket(QuoteBucketCompiler quoteBucket)
        {
                for(int i=0;i<getChildCount();i++)
                {
                        ((EntityObject)getChildEntityAt(i)).writeExtrusionCutlistBucket(quoteBucket);
                }
        }
	
	

	public void draw3DForProxyEntity(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		
		if (isDirty(componentType))
		{
			setNotDirty(componentType);
		}
		
		drawChildren3DForProxyEntity( viewGroup, componentType);
	}
	//inner loop that draws children (If you are overriding draw3d,
	//most likely you will want to call this method in solution type
	//items so that their children 
	//will be drawn
	public void drawChildren3DForProxyEntity(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		Iterator ch=getChildren();
		while (ch.hasNext()){
			EntityObject col=(EntityObject) ch.next();
			try {
			    // Exceptions are logged per child so one failing child does not stop its siblings
			    // from drawing.
			    col.draw3DForProxyEntity( viewGroup, componentType);
			} catch (Exception exception){
			    System.out.println("Automatically Generated Exception Log (EntityObject.drawChildren3DForProxyEntity) ["+exception.getClass()+"]: "+exception.getMessage());
			    logger.error("EntityObject.drawChildren3D caught exception: "+exception.getMessage(),exception);
			}
		}

	}
	
	public static int drawChildren3DCount;
	public static int draw3DCount;
	@Override
	public void draw3D(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		// The progress update runs before the increment, so the first report passes 0.
		IceProgressManager.updateProgressStatus(draw3DCount, IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
		draw3DCount++;
		if (isDirty(componentType))
		{
			// The bit is cleared before the children draw, so a child that fails does not leave
			// this entity dirty.
			setNotDirty(componentType);
		}
		drawChildren3D(viewGroup,componentType);
	}
    @Override
    public boolean allowEmptyIceBranch()
    {
        return false;
    }
	//inner loop that draws children (If you are overriding draw3d,
	//most likely you will want to call this method in solution type
	//items so that their children 
	//will be drawn
	public void drawChildren3D(org.xith3d.scenegraph.Group viewGroup, int componentType)	{
		drawChildren3DCount++;
		// Non-EntityObject children are skipped here, not descended into. A failure in one child
		// is reported and the remaining siblings still draw.
		for(IceEntity iceEntity : NodeAspectUtilities.getChildren(this)){
			try {
				if(iceEntity instanceof EntityObject){
					EntityObject col=(EntityObject) iceEntity;
						col.draw3D(viewGroup,componentType);
					
				}
			} catch (Exception exception){
			    IceExceptionHandler.handleCrash("Entity failed to Draw in 3D : Draw3D failed",exception, this);
			}
		} 		
	}
	
	public void set3DLayer(String aspectName, int layer) {
		set3DLayer(this, aspectName, layer);
	}
	
	/**
	 * EntityObject children handle their own subtree through the public overload. Plain tree nodes
	 * are descended into directly so nested entities are still reached.
	 */
	protected void set3DLayer(IceEntity rootNode, String aspectName, int layer) {
		Collection<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).set3DLayer(aspectName, layer);
			} else {
				set3DLayer(iceEntity, aspectName, layer);
			}
		}
	}
	
	public void set3DTransparency(String aspectName, float layer) {
		set3DTransparency(this, aspectName, layer);
	}
	
	protected void set3DTransparency(IceEntity rootNode, String aspectName, float transparency) {
		Collection<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).set3DTransparency(aspectName, transparency);
			} else {
				set3DTransparency(iceEntity, aspectName, transparency);
			}
		}
	}
	
	@Override
	public void destroy3D()	{
		destroy3D(this);
	}
	
	private void destroy3D(IceEntity rootNode) {
		Collection<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).destroy3D();
			} else {
				destroy3D(iceEntity);
			}
		}
	}
	
	@Override
	public void destroy3DIncludingChildren() {
		for(int i=0;i<getChildCount();i++)
		{
			getChildEntityAt(i).destroy3DIncludingChildren();
		}
		
	}
	
	@Override
	public void destroy2D()	{
		destroy2D(this);
		
	}
	
	private void destroy2D(IceEntity rootNode) {
		Collection<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).destroy2D();
			} else {
				destroy2D(iceEntity);
			}
		}
	}
	
	
	public void cutFromTreeIncludedChildren2D()	{
		for (IceEntity iceEntity : NodeAspectUtilities.getChildren(this)) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).cutFromTreeIncludedChildren2D();
			}
		}
	}
	
	@Override
	public void cutChildrenFromTree()
	{
		EntityObject col=null;
		// Iterates a copy, because cutFromTree removes the child from the vector being walked.
		for (Iterator iter=getClonedChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
		    col.cutFromTree();
		}		
	}
	
	
	@Override
	public EntityObject getChildEntityAt(int p0) {
	    // Returns null both for an index past the end and for a child that is not an EntityObject.
	    if (super.getChildCount() > p0) {
		    TreeNode n = super.getChildAt(p0);
		    if (n!=null && n instanceof EntityObject)
		    {
		    	return (EntityObject)n;
		    } else {
		        return null;
		    }
	    } else {
	        return null;
	    }
	}        
	
	public Iterator getBreadthFirstEnumerationIterator(Class<?> type) {
		return new TypeIterator<Object>(getBreadthFirstEnumerationIterator(), type);
	}
	

	public Iterator getBreadthFirstEnumerationIterator() {
	    return new EnumerationIterator<Object>(breadthFirstEnumeration());    
	}
	
	public Iterator getDepthFirstEnumerationIterator() {
	    return new EnumerationIterator<Object>(depthFirstEnumeration());    
	}
	
	
	@Override
	public String getDescription(){
	    return "Entity Description unavailable for non-type-able entities";
	}

	public String getCSVDescription(){
	    return getDescription();
	}
	
	@Override
	public String getId(){
	    return "Entity ID unavailable";
	}

	public void setDescription(String description) {		
	}

	public void setId(String id) {		
	}

	public static int draw2dCount;
	public static int drawChildren2DCount;
	@Override
	public void draw2D(int componentType, Ice2DContainer graphics, SolutionSetting parent) {
		draw2dCount++;
	    drawChildren2D(componentType, graphics, parent);
	}
	public void draw2DForProxyEntity(int componentType, Ice2DContainer graphics, SolutionSetting parent)
	{
		draw2D(componentType,graphics,parent);
	}
	@Override
	public void drawChildren2D(int componentType, Ice2DContainer graphics, SolutionSetting parent) {
	    drawChildren2DCount++;
		// The counter is incremented before reporting, so the first report passes 1.
		IceProgressManager.updateProgressStatus(drawChildren2DCount, IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D);
		drawChildren2D(this, componentType, graphics, parent);
	}
	
	private void drawChildren2D(IceEntity rootNode, int componentType, Ice2DContainer graphics, SolutionSetting parent) {
		Collection<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity iceEntity : children) {
			
			if(iceEntity instanceof EntityObject) {
			  ((EntityObject)iceEntity).draw2D(componentType,graphics,parent);
			} else {
				drawChildren2D(iceEntity, componentType,graphics, parent);
			}
		}
	}
	
	public void selectionMousePressed(Ray clickRay,boolean allCollided,boolean selectOnly)
	{
		
	}
	
	/**
	 * Depth-first: a TransformableEntity that contains the ray is returned before its own children
	 * are tried. Otherwise the first hit found in its subtree wins.
	 */
	public TransformableEntity pick(Ray ray)
	{
		EntityObject col=null;
		for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			if (col instanceof TransformableEntity)
			{
				if (((TransformableEntity) col).contains(ray))
				{
					return (TransformableEntity) col;
				}
			}
			TransformableEntity picked=col.pick(ray);
			if (picked!=null)
			{
			    return picked;
			}
		}	
		return null;
	}
	
	/**
	 * Collects every match in the subtree, with each parent added before its descendants.
	 */
	public void pick(BoundingCube bc,ArrayList a)
	{
		EntityObject col=null;
		if (a==null) a=new ArrayList<Object>();
		for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			if (col instanceof TransformableEntity)
			{
				if (((TransformableEntity) col).contains(bc))
				{
					a.add(col);
				}
			}
			col.pick(bc,a);
		}	
	}
	
	//**************************************
	//Quote Compare
	//***************************************
	
	public boolean canQuoteCompareChildren()
        {
                return true;
        }

        public boolean canQuoteCompareUserTags()
        {
                return true;
        }
	
	@Override
	public String getOptionId()
	{
		String retStr=getClass().toString();	
		
		// The text after the last '.' of "class a.b.Panel" is "Panel", giving "id hash (Panel)
		// (Count=n)".
		return getId()+" "+hashCode()+" ("+retStr.substring(retStr.lastIndexOf('.')+1,retStr.length())+")"+" (Count="+this.getCount()+")";
	}
	
	public boolean use3DElevation(){
	    IceAttributesProvisoryAspect staleAspect = getAspect(IceAttributesProvisoryAspect.class);
	    String use2DElevation = staleAspect.stringValue("Use_3D_Elevation");
	    // A missing attribute means false. Boolean.parseBoolean accepts only "true" in any case,
	    // so any other text is also false.
	    if(use2DElevation != null)
	        return Boolean.parseBoolean(use2DElevation);
	    else
	        return false;	    
	}
	
	
        
        @Override
        public void draw2DElevation(
	        int componentType,
	        Ice2DContainer ig,
	        boolean elevationIsActive,
	        SolutionSetting ss)
        {
	    drawChildren2DElevation(componentType, ig, elevationIsActive, ss);
        }

        public void drawChildren2DElevation(
	        int componentType,
	        Ice2DContainer ig,
	        boolean elevationIsActive,
	        SolutionSetting ss)
        {
	    Draw2DElevationUtilities.drawChildren2DElevation(this, new Basic2DElevationProvisionalDrawContext(componentType, ig, elevationIsActive, ss));
        }

        


	public void drawPlanDetail(
		int componentType,
		Ice2DContainer ig,
		SolutionSetting ss)
	{
		drawPlanDetailChildren(componentType,ig,ss);
	}
	protected void drawPlanDetailChildren(int componentType, Ice2DContainer ig, SolutionSetting ss)
	{
		EntityObject col=null;
		 
		for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			col.drawPlanDetail(componentType,ig,ss);
		}
	}
	
	
	public void selectEntities(Rectangle2D.Float inBounding,boolean allCollided)
	{
	
		EntityObject col=null;
		 for (Iterator iter=getChildren();iter.hasNext();)
		{
			col=(EntityObject) iter.next();
			col.selectEntities(inBounding,allCollided);
		}
	
	}
	
	public void changeRotation(float newRot,Point3f rotatePoint)
	{
		changeRotation(this, newRot, rotatePoint);
	}
	
	/**
	 * Static so it can recurse through plain tree nodes. EntityObject children go through their
	 * own, possibly overridden, changeRotation.
	 */
	public static void changeRotation(IceEntity rootNode, float newRot, Point3f rotatePoint)
	{
		Collection<? extends IceEntity> children = rootNode.getAspect(IceNodeAspect.class).getChildren();
		
		for (IceEntity iceEntity : children) {
			if(iceEntity instanceof EntityObject) {
				((EntityObject)iceEntity).changeRotation(newRot, rotatePoint);
			} else {
				changeRotation(iceEntity, newRot, rotatePoint);
			}
			
		}
		
	}

	/**
	 * Delegates up the entity chain. The base implementation at the root returns null.
	 */
	public Point3f getNamedPointLocalFromTransform(String namePt)
	{
		if (getParentEntity()!=null)
		{
			return ((EntityObject) getParentEntity()).getNamedPointLocalFromTransform(namePt);
		}
	
		return null;
	}

	public Vector3f getNamedRotationLocalFromTransform(String namePt)
	{
		if (getParentEntity()!=null)
		{
			return ((EntityObject) getParentEntity()).getNamedRotationLocalFromTransform(namePt);
		}
	
		return null;
	}
	

	@Override
	public AttributeHashMapWithUndo getAttributeHashMap()
	{
		return getAspect(IceAttributesProvisoryAspect.class).getAttributeMap();
	}
	
	
	

@Override
public void handleAttributeChange(String keyName, String newAttrib) {
	
}

	@Override
	public void modifyAttributeValue(String attributeName, String attributeValue)
	{
	    // mark the following modification as a direct host call
        HostEntityCallOnThread.beginHostCall();
        // The try/finally ends the host-call mark even if modifyValue throws, so later
        // modifications on this thread are not taken for host calls.
        try {
            getAspect(IceAttributesProvisoryAspect.class).modifyValue(attributeName, attributeValue);
        } 
        finally {
            HostEntityCallOnThread.endHostCall();;
        }
	}
	
	@Override
	public void createNewAttribute(String attributeName, String attributeValue)
	{
		//by default set all newly created attributes to be inheritable and overridable
		createNewAttribute(attributeName, attributeValue, true, true);
		
	}
	
	public void createNewAttribute(String attributeName, String attributeValue, boolean inheritable, boolean overridable)
	{
		getAspect(IceAttributesProvisoryAspect.class).createAttribute(attributeName, attributeValue, inheritable, overridable);
	}
	
	/**
	 * Stops at the nearest attribute-host ancestor and returns whatever it holds for the key, even
	 * null. Hosts further up are not consulted. The root returns null.
	 */
	public Attribute findParentAttribute(String key)
	{
		EntityObject icEntityParent = getParentEntity();
		if(icEntityParent != null)
		{
			
			if(icEntityParent.isAttributeHost())
			{		 
				return icEntityParent.getAttributeObject(key);
			}
			else
			{
				return icEntityParent.findParentAttribute(key);
			}
					
		}
		else
		{
			return null;
		}
	}
	
	public void inheritedAttributeChange(String key)
	{
		Attribute originalAttribute = null;
		if(key != null)
		{
			//make sure we still have a parent with the key that was updated
			originalAttribute = findParentAttribute(key);
			
			if(originalAttribute != null)
			{
				Attribute myAttribute = getAttributeObject(key);
				if(myAttribute != null)
				{
					// Only an entity that already has the key takes the parent's instance. The old
					// instance is kept in myAttribute so the cascade can find children still
					// sharing it.
					getAspect(IceAttributesProvisoryAspect.class).putAttribute(key, originalAttribute);
				
					//if we were inheriting anyone else's attributes then they need to be updated as well
					cascadeInheritedAttribute(myAttribute);
				}
			}
			
			
		}
		else
		{
			logger.error("ERROR [EntityObject.inheritedAttributeChange()] attribute key passed in was null");
		}
	}
	
	/**
	 * If this entity has no attribute under the key, nothing is cascaded.
	 */
	public void cascadeInheritedAttribute(Attribute originalInheritedAttribute)
	{
		String key = originalInheritedAttribute.getKey();
		Attribute originatingAttribute = getAttributeObject(key);
		
		if(originatingAttribute != null)
		{	
			Iterator children = getChildren();
			while(children.hasNext())
			{
				Object child = children.next();
				//if the child object has attributes check to see if they take inherited attributes from this node
				//if they don't cascade the update
				if(child instanceof EntityObject)
				{
					EntityObject childEntityObject = (EntityObject)child;
					
					if(childEntityObject.isAttributeHost())
					{
						//if we inherit the attribute that has been updated then update it
						if(childEntityObject.containsAttributeKey(key))
						{
							Attribute childAttribute = childEntityObject.getAttributeObject(key);
							// Identity, not equals: a child that still holds the very same
							// Attribute instance is inheriting it. A child with its own instance
							// has overridden the value and is left alone.
							if(childAttribute == originalInheritedAttribute)
							{
								childEntityObject.setModified(true);								
								childEntityObject.getAspect(IceAttributesProvisoryAspect.class).putAttribute(key, originatingAttribute);
								// Recurse with the old instance so grandchildren that shared it
								// are repointed too. Here the child's own lookup now finds the new
								// originating attribute.
								childEntityObject.cascadeInheritedAttribute(originalInheritedAttribute);
							}
						}
					}
					else
					{
						// Non-host children hold no attributes of their own, so the update passes
						// through them to their descendants.
						childEntityObject.cascadeInheritedAttribute(originalInheritedAttribute);
					}
				}	 
			}
		}
	}
	
	@Override
	public void resetAttributeInheritance()
	{
		resetAttributeInheritanceOnChildren();
	}
	
	protected void resetAttributeInheritanceOnChildren()
	{
		Iterator children = getChildren();
		while(children.hasNext())
		{
			EntityObject entityObject = (EntityObject)children.next();
			entityObject.resetAttributeInheritance();
		}
	}

    

}
