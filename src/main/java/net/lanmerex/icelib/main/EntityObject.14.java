package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyCopyCutAspect;
import com.dalmedex.icebox.icecore.aspects.factories.LegacyCloneProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.factories.LegacyDestroyProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.factories.LegacySerializerProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.aspects.utilities.ClassAspectFactories;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import com.dalmedex.icebox.icecore.entity.ThisEntityClass;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;
import com.dalmedex.icebox.icecore.libraries.system.links.LibraryLinksHostAspect;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.Manufacturers;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.report.OutputNode;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPostSolveListener;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPreSolveListener;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;
import net.dalmedex.icecore.move.moveaids.snap.SnappingEntityIterationAspect;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Shape3D;

public class EntityObject extends MutableTreeNodeEntity
    implements Cloneable, Ice2DDrawable, 
    	Moveable, 
    	Selectable, 
    	Paintable,
    	EntityInterface, CADPaintable, AllEditorOnTheFlyAttributeInterface, Reportable, XMLSaveable
{
    private HashMap<ReportRootInterface, ReportNode> reportBuckets;
    private Collection<? extends EntityObject> matchElevationEntities;
    private boolean isExisting = false;

    @Override
    public IceBranchGroup getIceBranch()
    {
        return null;
    }

    @Override
    public boolean is3DInteractive()
    {
        return false;
    }

    /**
     * selected entities are drawn red in clipped images, others black
     */
    public Color getClippedImageColor()
    {
        if (isSelected())
        {
            return Color.red;
        }
        return Color.black;
    }

    @Override
    public Shape getWorldBoundingShape()
    {
        return null;
    }

    public void populateAnnotationsForPlanDetail(EntityObject entity, Map<Object, IceAnnotation> annotations, Map<Object, IceAnnotation> markers)
    {
        for (IceEntity child : getAspect(IceNodeAspect.class).getChildren())
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).populateAnnotationsForPlanDetail(entity, annotations, markers);
            }
        }
    }

    public IceAnnotation populateMarkerForPlanDetail(IceAnnotation annotation)
    {
        return null;
    }

    public String getPlanDetailDescription()
    {
        return null;
    }

    public void setMatchElevationEntities(Collection<? extends EntityObject> matchElevationEntities)
    {
        this.matchElevationEntities = matchElevationEntities;
    }

    public Collection<? extends EntityObject> getMatchElevationEntities()
    {
        return matchElevationEntities;
    }

    /**
     * clears the match elevation entities of this entity and all its descendants
     */
    public void clearAllMatchElevationEntities()
    {
        setMatchElevationEntities(null);
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).clearAllMatchElevationEntities();
            }
        }
    }

    public boolean showNonVisiblePopup()
    {
        return true;
    }

    public void removeFromElevationNodeList(ICadBlockNode node)
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).removeFromElevationNodeList(node);
            }
        }
    }

    public void removeFromBlockChildList(TransformableEntity entity)
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).removeFromBlockChildList(entity);
            }
        }
    }

    /**
     * return if the entity does support scroll snap or not
     */
    @Override
    public boolean allowsScrollSnap()
    {
        return true;
    }

    public void preCopyCommand()
    {
        // Only direct EntityObject children are notified, and each passes the call on to its own
        // children. An EntityObject below a non-EntityObject child is not reached. The same holds
        // for the other methods here that walk NodeAspectUtilities.getChildren this way.
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preCopyCommand();
            }
        }
    }

    public void preCutCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preCutCommand();
            }
        }
    }

    public void preMoveCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preMoveCommand();
            }
        }
    }

    public void preRotateCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preRotateCommand();
            }
        }
    }

    public void preCreateTypicalCommand()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preCreateTypicalCommand();
            }
        }
    }

    public Class<? extends ElevationEntity> getElevationClass()
    {
        return ElevationEntity.class;
    }

    public String getPromptForAttribute(Attribute attribute, AttributeProxy proxy)
    {
        return null;
    }

    public void collectPreviews(ArrayList<Preview> previews, Render2D render2D, Render3D render3D)
    {
        collectPreviews(this, previews, render2D, render3D);
    }

    private void collectPreviews(IceEntity entity, ArrayList<Preview> previews, Render2D render2D, Render3D render3D)
    {
        // Non-EntityObject children are walked through, so EntityObjects below them still add
        // previews. EntityObject children go through the public method, so their overrides apply.
        for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).collectPreviews(previews, render2D, render3D);
            }
            else
            {
                collectPreviews(child, previews, render2D, render3D);
            }
        }
    }

    public void preSnap()
    {
        for (IceEntity child : NodeAspectUtilities.getChildren(this))
        {
            if (child instanceof EntityObject)
            {
                ((EntityObject) child).preSnap();
            }
        }
    }

    public Map<IceDimension, Matrix4f> getDimensionsForPlot() {
        return null;
    }

    public final boolean shouldDrawTags()
    {
        // Defaults to true when the attribute is absent. The method is final, so subclasses cannot
        // change this rule.
        return getAttributeValueAsBoolean("shouldDrawTags", true);
    }

    public void handleAttributeChangeStart(Solution solution, Collection<String> attributeNames,
            Collection<String> values, Collection<PossibleValue> possibleValues, PossibleValue possibleValue,
            InheritanceTypes.INHERITANCE inheritance, Collection<Byte> types,
            Collection<EntityObject> entities, String value) {}

    public void handleAttributeChangeEnd(Solution solution, Collection<String> attributeNames,
            Collection<String> values, Collection<PossibleValue> possibleValues, PossibleValue possibleValue,
            InheritanceTypes.INHERITANCE inheritance, Collection<Byte> types,
            Collection<EntityObject> entities, String value) {}

    public boolean isValidForClusterElevation()
    {
        return false;
    }

    public void parentSnapSetDestroyed() {}

    /**
     * delegates to the parent entity, unless the tagable is not location aware
     */
    public String getEntityFloorLocationID(LocationTagable tagable)
    {
        // A null tagable is treated like a location-aware one and is passed on up.
        if (tagable != null && !tagable.isLocationAware())
        {
            return null;
        }
        EntityObject parentEntity = getParentEntity();
        if (parentEntity != null)
        {
            // The call walks up the parent chain. At a root that has no override, the result is
            // null.
            return parentEntity.getEntityFloorLocationID(tagable);
        }
        return null;
    }

    public DrawMode[] getInsertionTypes()
    {
        return getInsertionTypes(this);
    }

    /**
     * returns the first child insertion types that are not just the default,
     * otherwise only the default insertion type
     */
    private DrawMode[] getInsertionTypes(IceEntity entity)
    {
        for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
        {
            DrawMode[] insertionTypes;
            if (child instanceof EntityObject)
            {
                insertionTypes = ((EntityObject) child).getInsertionTypes();
            }
            else
            {
                // A non-EntityObject child is searched through its own children, so insertion
                // types of entities nested below it still count.
                insertionTypes = getInsertionTypes(child);
            }
            // A child's result counts only if it holds two or more modes, or one mode other than
            // STAMP. {STAMP} and an empty array are skipped; a two-mode array or a lone non-STAMP
            // mode is returned as it is.
            if (insertionTypes.length > 1
                    || (insertionTypes.length == 1 && insertionTypes[0] != getDefaultInsertionType()))
            {
                return insertionTypes;
            }
        }
        // Reached when there are no children or every child gave only the default. A new array is
        // built on each call.
        return new DrawMode[]{getDefaultInsertionType()};
    }

    protected final DrawMode getDefaultInsertionType()
    {
        return DrawMode.STAMP;
    }

    public boolean is3dPickable()
    {
        return false;
    }

    private HashMap<ReportRootInterface, ReportNode> getReportBuckets()
    {
        // The map is created on first use, so entities that never reach a report carry no map.
        if (reportBuckets == null)
        {
            reportBuckets = new HashMap<>();
        }
        return reportBuckets;
    }

    public boolean isDestroying()
    {
        return false;
    }

    /**
     * quote types from the comma separated "Quote_Name_Map" attribute,
     * or the manufacturers' quote types if there are none
     */
    public Vector<String> getPossibleQuoteTypes()
    {
        Vector<String> quoteTypes = new Vector<>();
        String quoteNameMap = getAttributeValueAsString("Quote_Name_Map");
        if (quoteNameMap != null && quoteNameMap.length() > 0)
        {
            // String.split drops trailing empty parts but keeps spaces and inner empty parts. "a,
            // b," yields "a" and " b", and "a,,b" yields "a", "" and "b". "," yields no names, so
            // the manufacturers' list is used.
            String[] names = quoteNameMap.split(",");
            for (int i = 0; i < names.length; i++)
            {
                quoteTypes.add(names[i]);
            }
        }
        if (quoteTypes.size() == 0)
        {
            quoteTypes = Manufacturers.getPossibleQuoteTypes();
        }
        return quoteTypes;
    }

    public float getReportPrice()
    {
        // The catalog type picks the price source. Option-like types read the "O1" attribute,
        // parts use getUnitPrice, and anything else, including a null type, uses getOwnAmount(0,
        // true). Both of those return 0 here unless overridden.
        CatalogOptionObject.Type catalogType = getCatalogType();
        float price;
        if (needsO1Price(catalogType))
        {
            price = getAttributeValueAsFloat("O1");
        }
        else if (catalogType == CatalogOptionObject.Type.part)
        {
            price = getUnitPrice();
        }
        else
        {
            price = getOwnAmount(0, true);
        }
        return price;
    }

    private boolean needsO1Price(CatalogOptionObject.Type type)
    {
        return type == CatalogOptionObject.Type.grade || type == CatalogOptionObject.Type.finish
                || type == CatalogOptionObject.Type.multiple || type == CatalogOptionObject.Type.com
                || type == CatalogOptionObject.Type.type;
    }

    public float getUnitPrice()
    {
        return 0.0F;
    }

    public float getOwnAmount(int i, boolean z)
    {
        return 0.0F;
    }

    /**
     * whether or not the entity can be rotated
     */
    @Override
    public boolean canBeRotated()
    {
        return true;
    }

    /**
     * allows the entity to recurses thru it's children
     */
    public void collectSolutionSolveListeners(Collection<SolutionPreSolveListener> preSolveListeners, Collection<SolutionPostSolveListener> postSolveListeners)
    {
    	collectSolutionSolveListeners(this, preSolveListeners, postSolveListeners);
    }

    private void collectSolutionSolveListeners(IceEntity entity, Collection<SolutionPreSolveListener> preSolveListeners, Collection<SolutionPostSolveListener> postSolveListeners)
    {
    	Iterator<? extends IceEntity> i = entity.getAspect(IceNodeAspect.class).getChildren().iterator();
    	while(i.hasNext())
    	{
    		IceEntity child = i.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).collectSolutionSolveListeners(preSolveListeners, postSolveListeners);
    		}
    		else
    		{
    			collectSolutionSolveListeners(child, preSolveListeners, postSolveListeners);
    		}
    	}
    }

    /**
     * check to see if the attributes are reflected, etc.
     */
    public boolean checkReflective()
    {
        // The check fails at the first declared reflective attribute that does not want to
        // reflect. Null entries are ignored.
        for (Attribute a : this.getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributes())
        {
            if (a != null)
            {
                if (this.isReflectiveAttribute(a))
                {
                    if (!a.isWantToReflect())
                    {
                        return false;
                    }
                }
            }
        }

        // Only EntityObject children are checked, each with its whole subtree. The first failing
        // child ends the check.
        Iterator<? extends IceEntity> children = NodeAspectUtilities.getChildren(this).iterator();
        while (children.hasNext())
        {
            Object childObject = children.next();
            if (childObject instanceof EntityObject)
            {
                EntityObject child = (EntityObject) childObject;
                if (!child.checkReflective()) {return false;}
            }

        }
        return true;
    }


    /**
     * this method will return the number of entities for all main types
     * or sub-types below.
     */
    public int getNumberOfEntities()
    {
    	return getNumberOfEntities(this);
    }

    /**
     * Counts the given node plus every descendant, including non-EntityObject nodes, which are
     * walked through rather than skipped. Example: two leaf children plus one plain child holding
     * one leaf gives 1 + 1 + 1 + (1 + 1) = 5.
     */
    private int getNumberOfEntities(IceEntity entity)
    {
    	int count = 1;
    	Iterator<? extends IceEntity> i = entity.getAspect(IceNodeAspect.class).getChildren().iterator();
    	while(i.hasNext())
    	{
    		IceEntity child = i.next();
    		if(child instanceof EntityObject)
    		{
    			count += ((EntityObject) child).getNumberOfEntities();
    		}
    		else
    		{
    			count += getNumberOfEntities(child);
    		}
    	}
    	return count;
    }

    public String getONForSIF()
    {
    	return getAttributeValueAsString("ON");
    }

    public String getODForSIF()
    {
    	return getAttributeValueAsString("OD");
    }

    public EntityObject getParentEntityForQuote()
    {
    	return getParentEntity();
    }

    public java.util.Vector<EntityObject> getChildrenVectorForReport()
    {
        return getChildrenVector();
    }

    protected boolean shouldDrawInCadElevationCluster()
    {
        return false;
    }

    @Override
    public javax.vecmath.Vector3d getWorldScaleVector() {return null;}
    @Override
    public javax.vecmath.Point3f getInsertionPoint() {return null;}
    @Override
    public javax.vecmath.Point3f getBlockRotation() {return null;}
    @Override
    public javax.vecmath.Point3f getBlockScale() {return null;}
    @Override
    public float getCadWorldRotation() {return 0.0f;}
    @Override
    public TransformableEntity getSnapParent() {return null;}
    @Override
    public javax.vecmath.Point3f getNamedPointLocal(String name) {return null;}
    @Override
    public javax.vecmath.Vector3f getNamedRotationLocal(String name) {return null;}
    @Override
    public javax.vecmath.Vector3f getNamedScaleLocal(String name) {return null;}

    @Override
    public boolean normalizeSVGPositionToMatchCAD()
    {
        return false;
    }

    @Override
    public OptionObject getCurrentOption()
    {
        return null;
    }

    @Override
    public void handleUnSelect(Solution sol)
    {
        this.setSelected(false, sol);
    }

    public void collectTriggerDebugInfo(Collection<TriggerManager> col, Collection<TriggerInterface> prioroties, Collection<TriggerInterface> tail, Collection<TriggerRequest> bills)
    {
    	Iterator<? extends IceEntity> iChild = NodeAspectUtilities.getChildren(this).iterator();
    	while(iChild.hasNext())
    	{
    		IceEntity child = iChild.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).collectTriggerDebugInfo(col, prioroties, tail, bills);
    		}
    	}
    }

    public void populateCSVOutputNode(OutputNode node, boolean isBid){}
    public List<EntityObject> getCSVRelatedEntities()
    {
    	List<EntityObject> entities = new LinkedList<EntityObject>();
    	// A new mutable list is built on each call, holding just this entity.
    	entities.add(this);
    	return entities;
    }

    public boolean isExisting()
    {
        return isExisting;
    }

    public void setExisting(boolean existing)
    {
        this.isExisting = existing;
    }

    public void tagsChanged()
    {
        this.setDirty();

        this.setMyElevationsDirty();
    }

    public boolean shouldBeComparedForStock()
    {
        return !this.isSuppressedOrInvalid();
    }

    public void clearExistingFlag()
    {
        // This entity's own flag is cleared here. The helper only handles the children.
        this.setExisting(false);

        //recurse down thru children
        clearExistingFlag(this);
    }

    /**
     * Non-EntityObject nodes are walked through. EntityObject children go through the public
     * method, so each one clears its own flag and its own subtree.
     */
    private void clearExistingFlag(IceEntity entity)
    {
    	Iterator<? extends IceEntity> i = entity.getAspect(IceNodeAspect.class).getChildren().iterator();
    	while(i.hasNext())
    	{
    		IceEntity child = i.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).clearExistingFlag();
    		}
    		else
    		{
    			clearExistingFlag(child);
    		}
    	}
    }

    /**
   	 * create a new solution containing a clone of this entity,
   	 * described with this entity's description
   	 */
   	public Solution getInventoryTypicalSolution()
   	{
   		Solution sol = new Solution();
   		sol.addEntity((EntityObject) this.clone(), false);
   		sol.setDescription(this.getDescription());
   		return sol;
   	}

   	/**
   	 * Static, so one value is shared by all entities. It starts at -1.
   	 */
   	private static int debugEntityHashCode = -1;
   	public static void setDebugEntityHashCode(int hash)
   	{
   		EntityObject.debugEntityHashCode = hash;
   	}
   	public static int getDebugEntityHashCode()
   	{
   		return EntityObject.debugEntityHashCode;
   	}

   	/**
   	 * Static and shared by all entities. It starts at -1.
   	 */
   	private static int debugSetDirtyDumpHash = -1;
   	public static int getDebugSetDirtyDumpHash() {
		return debugSetDirtyDumpHash;
	}
	public static void setDebugSetDirtyDumpHash(int debugSetDirtyDumpHash) {
		EntityObject.debugSetDirtyDumpHash = debugSetDirtyDumpHash;
	}

	public static int getCalledCloneCount() {
		return calledCloneCount;
	}

	public static void setCalledCloneCount(int calledCloneCount) {
		EntityObject.calledCloneCount = calledCloneCount;
	}

	/**
	 * Public and static, so it can be read and written both directly and through the accessors
	 * above. One count is shared by all entities.
	 */
	public static int calledCloneCount = 0;
	
	/**
	 * return the {@link SpecialCadDrawable} interface for this entity, if it exists.
	 * We must recurse down to find that object; if there are several,
	 * the last one in breadth-first order is returned.
	 */
	public SpecialCadDrawable getSpecialCadDrawable()
	{
		// Null when no node in the iteration implements SpecialCadDrawable.
		SpecialCadDrawable impl = null;
		
		Iterator<IceEntity> i = BreadthFirstIceEntityNodeIteration.iterable(this).iterator();
		
		while(i.hasNext())
		{
			IceEntity next = i.next();
			if(next instanceof SpecialCadDrawable)
			{
				impl = (SpecialCadDrawable) next;
			}
		}
		
		return impl;
	}
	
	/**
	 * create and return a GLSL shader program for this entity, or null if no shaders
	 * are needed.
	 */
	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape)
	{
		return null;
	}
	
    public void applyPseudoMatrices(Matrix4f transformMatrix, Vector3f scaleVec)
    {
    	Iterator<? extends IceEntity> children = NodeAspectUtilities.getChildren(this).iterator();
    	while(children.hasNext())
    	{
    		IceEntity child = children.next();
    		if(child instanceof EntityObject)
    		{
    			((EntityObject) child).applyPseudoMatrices(transformMatrix, scaleVec);
    		}
    	}
    }
    
	/**
	 * Subclasses which would benefit from shader-based lighting
	 * can override this method to perform necessary initialization on
	 * the shapes
	 */
	@Override
	public void prepareShapeForLighting(Shape3D shape)
	{
	    ;//nothing to do
	}

	public boolean isReportOnly()
	{
		// Defaults to false when the attribute is absent.
		return getAttributeValueAsBoolean("is_report_only", false);
	}
	

    protected float getFloatValueFromXML(String key, Node node, float defaultValue){
    	String valueTxt = getChildElementValue(key, node);
    	// A missing element gives the default value. Text that is not a number throws
    	// NumberFormatException. Surrounding whitespace is accepted by Float.parseFloat.
    	return (valueTxt == null)? defaultValue: Float.parseFloat(valueTxt);
    }
   	
   	private boolean excludeFromPlot = false;
	public final boolean getExcludedFromPlotFlag() {
		return excludeFromPlot;
	}
	public final void setExcludedFromPlotFlag(boolean excludeFromPlot) {
		this.excludeFromPlot = excludeFromPlot;
	}

   	/**
   	 *  recurse over child tree and set excludedFromPlotFlag
   	 */
	public final void setChildSubTreeExcludedFromPlotFlag(boolean excluded)
	{
		// Only descendants change; this entity's own flag is left as it is. The walk follows
		// EntityObject children only.
		Iterator<EntityObject> i = getChildren();
		while(i.hasNext())
		{
			EntityObject next = i.next();
			next.setExcludedFromPlotFlag(excluded);
			next.setChildSubTreeExcludedFromPlotFlag(excluded);
		}
	}
	
	public boolean wantExcludedFromPlot()
	{
		return false;
	}
	
	public boolean wantChildSubTreeExcludedFromPlot()
	{
		return false;
	}

	/**
	 * @return whether the value of the attribute (or the default value) equals checkVal
	 */
	public boolean checkAttributeValue(String attrName, String checkVal, String defaultVal)
	{
		// checkVal must not be null, since equals is called on it. A null attribute value with a
		// null default gives false.
		return checkVal.equals(getAttributeValueAsString(attrName, defaultVal));
	}

	public TypeObject getTouchUpKitTypeObject()
	{
		return null;
	}

    public SimpleSnapAspect getSimpleSnappingAspect() {
      return null;
    }

    public SnappingEntityIterationAspect getSnappingEntityIterationAspect() {
      return null;
    }

    private static void registerAspectFactories() {
      // The factories are registered against the class returned by get(), not against any
      // instance.
      Class entityClass = new ThisEntityClass() { }.get();
      ClassAspectFactories.add(entityClass, new LegacySerializerProvisoryAspectFactory());
      ClassAspectFactories.add(entityClass, new LegacyCloneProvisoryAspectFactory());
      ClassAspectFactories.add(entityClass, new LegacyDestroyProvisoryAspectFactory());
    }

    protected void createLibraryLinkAspect() {
      putAspect(IceLibraryLinksHostAspect.class, new LibraryLinksHostAspect());
    }

    protected void createCopyCutAspect() {
      putAspect(IceCopyCutAspect.class, new LegacyCopyCutAspect());
    }

}
