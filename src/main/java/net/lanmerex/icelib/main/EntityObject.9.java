package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.ReportableAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.report.ManufactureAssemblyUtility;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.CacheConstants;
import net.dalmedex.icebox.utilities.CacheContainer;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface,
	 Cloneable, Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable
{
	private static Logger logger = Logger.getLogger(EntityObject.class);
	private HashMap<ReportRootInterface, ReportNode> reportBuckets;
	private CacheContainer<CacheConstants, Object> cache;
	private static IceSafeIterationValidator safeIterationValidator;
	private ManufactureAssemblyTypeTag manufactureAssemblyTypeTag;
	private boolean isExisting = false;

	public boolean hasSameInitialMATypeTag(EntityObject otherObject)
	{
		return false;
	}
	
	public void collectMATypeEntityToBuckets(Vector buckets)
	{
		if(hasIntialMATypeTag()) //Only add objects if they have an initial ManufactureAssemblyTypeTag
		{
			ManufactureAssemblyUtility.addToBuckets(buckets,this);
		}
		// Children are visited even when this entity is not added, so tagged descendants of
		// untagged parents are still collected.
		collectMATypeEntityChildrenToBuckets(buckets);
	}

	protected void collectMATypeEntityChildrenToBuckets(Vector buckets)
	{
		EntityObject current = null;
		Iterator childItr = getChildren();
		while(childItr.hasNext())
		{
			current = (EntityObject)childItr.next();
			current.collectMATypeEntityToBuckets(buckets);
		}
	}

	/**
	 * This does not compare external stuff (materials, attributes, etc.).  Only entity structure.
	 */
	public boolean isSameMATypeEntity(EntityObject obj)
	{
		return (hasSameSignature(obj) && hasSameChildren(obj));
	}

    protected boolean hasSameClass(EntityObject obj)
    {
        return (getClass() == obj.getClass());
    }

	public boolean hasSameSignature(EntityObject obj)
	{
		return hasSameClass(obj);
	}

	protected boolean hasSameChildren(EntityObject obj)
	{
		// Equal counts keep getChildEntityAt in range below; children are matched by position, so
		// the same children in another order do not match.
		if(getChildCount() != obj.getChildCount()) return false;

		EntityObject thisCur = null;
		EntityObject compCur = null;
		Iterator thisItr = getChildren();
		int compIndex = 0;
		while(thisItr.hasNext())
		{
			thisCur = (EntityObject)thisItr.next();
			try
			{
				compCur = obj.getChildEntityAt(compIndex);
				compIndex++;
			}
			catch(Exception e)
			{
				System.out.println("Automatically Generated Exception Log (EntityObject.hasSameChildren) ["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
				return false;
			}
			// Recursion through isSameMATypeEntity makes the check cover every level of the
			// subtree.
			if(thisCur.isSameMATypeEntity(compCur) == false)
			{
				return false;
			}
		}

		return true;
	}

	public ManufactureAssemblyTypeTag getParentMATypeTag()
	{
		EntityObject parentObject = getParentEntity();
		if(parentObject != null)
		{
			ManufactureAssemblyTypeTag parentMATypeTag = parentObject.getManufactureAssemblyTypeTag();
			// Walks up to the nearest ancestor with a tag; this entity's own tag is never
			// considered, and the result is null when no ancestor has one.
			if(parentMATypeTag != null) return parentMATypeTag;
			else return parentObject.getParentMATypeTag();//If parent object has no MATT -> try its parents
		}

		return null;
	}

    public String getShippingTag()
    {
    	return "-";
    }

	public String getParentShippingTag(int quoteSolReportLevel)
	{
		String shipTag = null;
        int entityLevel = getEntityReportLevelFromPlugin();
		EntityObject parentObj = getParentEntity();
        // When this entity has no report level (-1) or sits deeper than the requested level, the
        // tag comes from the parent chain instead.
        if(quoteSolReportLevel >= entityLevel && entityLevel != -1)
        {
            Iterator shipReports = PluginUtilities.getShippingReports(getSolution()).iterator();
            Report shipReport = null;
            ReportNode bucket = null;
            while(shipTag == null && shipReports.hasNext())
            {
                shipReport = (Report)shipReports.next();
                if(shipReport.isSuspended())
                {
                    shipTag = "SR-Suspended";
                }
                else
                {
                    bucket = getBucketInReport(shipReport);
                    if(bucket != null)
                    { //Take my bucket's tag 
                        shipTag = bucket.getTag();
                    }
                    else if(parentObj != null)
                    { //A bucket didn't exist -> use parents
                        // The parent call never returns null, so the loop ends at the first
                        // unsuspended report that holds no bucket for this entity, taking the
                        // parent's tag or an empty string.
                        shipTag = parentObj.getParentShippingTag(quoteSolReportLevel);
                    }
                }
            }
        }
        else if(parentObj != null)
        {
            shipTag = parentObj.getParentShippingTag(quoteSolReportLevel);
        }

        // At the root, with nothing found, the result is an empty string, never null.
        return (shipTag != null) ? shipTag : "";
	}

	public String getMATTText()
	{
		 ManufactureAssemblyTypeTag tag = getManufactureAssemblyTypeTag();
		 return (tag != null) ? (tag.getMaTag() + getAppendixMATT()) : ("");
	}

	protected String getAppendixMATT()
	{
		return ("");
	}
	
	public int getQuantityPerShipAssembly()
    {
		return 1; //Default
    }

	public boolean isUsingShipAssQty()
	{
		boolean ret = false;
		for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
		{
			// ORs every adapter without stopping early, so each adapter is consulted; with no
			// adapters the result is false.
			ret |= adapter.isUsingShipAssQty(this);
		}
		return ret;
	}
        
	public int getShipAssQty()
	{
		int qty = 0;
		for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
		{
			qty = adapter.getShipAssQty(this);
			// The first adapter returning a non-zero quantity wins; 0 means no adapter supplied
			// one.
			if ( qty != 0 ) return qty;
		}
		return qty;
	}
	
	/** Tell us the ToolTip for this object. */
	@Override
	public String getToolTip(Point3f pt)
	{
		String desc = getDescription();
		// A null description shows as an empty tooltip.
		if(desc == null) desc = "";
		if(IceBoxApp.SNAPSET_DEBUG)
		{
			desc += " " + hashCode();
		}
		return desc;
	}


	protected String getExtraMATypeChar()
	{
		Solution sol = getSolution();
		// An empty string when this entity belongs to no Solution.
		return  (sol != null) ? (sol.getExtraMATypeChar()) : ("");//Only add the extra char if this object really is part of a Solution
	}


	/**
	 * <P>Compare attributes which parts of this object's existence depend upon</P>
	 * <P>(ie. -> id)</P>
	 * <P>Return whether the object's themselves are equal by default</P>
	 * <P>Essentially if this is false.. then there is really just no point
	 * to deal with them at all.</P>
	 */
	public boolean basicCompare(EntityObject obj)
	{
		//Compares the ids.. can be replaced by sub-class
		//by something else like a site object identifier or unique object identifier.
		return (getId().compareTo(obj.getId()) == 0);
	}

	/**
	 * <P>Compare the attributes of this object that would be reflected within the
	 * data-base fields... whether the represent irreversible changes to the model
	 * directly.. or represent some additional user data that should require the
	 * model to re-saved.  ie. Points.. descriptions... flags.. etc.</P>
	 * <P>At the moment.. simply defaults to false.</P>
	 */
	public boolean attributeCompare(EntityObject obj, Vector notes)
	{
		return false;
	}

	public void addReferenceToReportBucket(ReportNode bucket)
	{
		ReportNode testBucket = (ReportNode)getReportBuckets().get(bucket.getRoot());
		if((testBucket == null) || (testBucket.equals(bucket) == false))
		{
			// One bucket per report root: a different bucket for the same root replaces the
			// previous one.
			getReportBuckets().put(bucket.getRoot(),bucket);
		}
	}

	public void addBucketReference(ReportRootInterface rri, ReportNode bucket)
	{
		ReportNode testBucket = (ReportNode)getReportBuckets().get(rri);
		if((testBucket == null) || (testBucket.equals(bucket) == false))
		{
			getReportBuckets().put(rri,bucket);
		}
	}

	public void removeReferenceToReportBucket (ReportNode bucket)
	{
		if(reportBuckets != null)
		{
			reportBuckets.remove(bucket);
		}

		removeReferenceToReportBucket(this, bucket);
	}

	public void removeBucketReference(ReportRootInterface rri)
	{
		if(reportBuckets != null)
		{
			reportBuckets.remove(rri);
		}
	}

	private void removeReferenceToReportBucket(IceEntity entity, ReportNode bucket)
	{
		for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject)child).removeReferenceToReportBucket(bucket);
			}
			else
			{
				// Non-EntityObject children hold no buckets themselves but are searched further,
				// so EntityObject descendants below them are still reached.
				removeReferenceToReportBucket(child, bucket);
			}
		}
	}

	protected void removeFromReportBuckets()
	{
		if(reportBuckets != null)
		{
			// Loops over a snapshot of the keys, so the loop stays valid even if removeItem or
			// handlePossibleChange changes reportBuckets while it runs.
			Object[] keys = reportBuckets.keySet().toArray();
			ReportRootInterface root = null;
			ReportNode bucket = null;
			for(int ii=0;ii<keys.length; ii++)
			{
				root = (ReportRootInterface)keys[ii];
				bucket = (ReportNode)reportBuckets.get(root);
				if(bucket != null)
				{
					bucket.removeItem(this);
                                        root.getReportReference().handlePossibleChange();
                                        bucket=null;
				}
			}
			// Cleared only after every bucket has dropped this entity, so the map and the buckets
			// agree once this returns.
			reportBuckets.clear();
		}
	}

	public long stringHash(String s, int magnitude)
	{
		long hashCode = 0;
	    for(int ii=0;ii<s.length();ii++)
	    {
			hashCode += s.charAt(ii);
		}
		// Sums the character codes, then keeps the remainder modulo 2^magnitude: "AB" gives
		// 65+66=131, and with magnitude 4 that is 131 % 16 = 3. An empty string gives 0, magnitude
		// 0 always gives 0, and from magnitude 31 up the int cast caps the divisor at
		// Integer.MAX_VALUE.
		hashCode %= (int)Math.pow(2,magnitude);
		return hashCode;
	}

	protected void clearCacheCascade()
	{
		EntityObject ent = getParentEntity();
		if(ent != null) ent.clearCache();
	}

	public final void clearCache()
	{
		if(cache != null)
		{
			// An empty container is dropped entirely; addCache recreates it on demand.
			if(cache.isEmpty()) cache = null;
			else cache.clear();
		}
		// Always cascades to the parent, so clearing any entity also clears the cached compare
		// nodes of every ancestor up to the root.
		clearCacheCascade();
	}

	public final void addCache(CacheConstants key, Object o)
	{
		if(cache == null)
		{
			cache = new CacheContainer<CacheConstants, Object>();
		}
		cache.assign(key,o, true);
	}

	public final <E> E getCache(CacheConstants key, Class<E> cls)
	{	
		E obj = null;
		if(cache != null)
		{
			Object tmp = cache.get(key);
			// Returns null when there is no cache or no entry; throws ClassCastException if the
			// stored value is not of the requested type.
			obj = cls.cast(tmp);
		}
		return obj;
	}

	/**
	 * <P>Now even basic type Reportable's can have this method called
	 * on them... existsInReport.. the only reason it is called is so that
	 * composites like AssemblyGroup can figure out when and when not to
	 * mark out an entity.</P>
	 */
	@Override
	public boolean existsInReport(Report rep)
	{
		ReportRootInterface root = rep.getRoot();
		boolean exists = false;
		if(reportBuckets != null)
		{
			// Checks only this entity's own buckets; getParentBucketInReport also searches
			// ancestors.
			exists = reportBuckets.containsKey(root);
		}
		return exists;
	}

	@Override
	public ReportNode getBucketInReport(Report rep)
	{
		// A null report gives null rather than throwing.
		if(rep != null && reportBuckets != null)
		{
			return (ReportNode)reportBuckets.get(rep.getRoot());
		}

		return null;
	}

	public ReportNode getParentBucketInReport(Report rep)
	{
		ReportNode bucket = null;
		if(reportBuckets != null)
		{
			bucket = (ReportNode)reportBuckets.get(rep.getRoot());
		}
		EntityObject parentObj = getParentEntity();
		if(bucket == null && parentObj != null)
		{
			bucket = parentObj.getParentBucketInReport(rep);
		}
		return bucket;
	}

	public void populateDimensionForElevation(TransformableEntity ref,IceDimensionUpdater dimensionUpdater,int elevationIndex,BitSet ignoreSnapSetHashes,float startAzimuth,float stopAzimuth)
	{
		populateDimensionChildrenForElevation(ref,dimensionUpdater,elevationIndex,ignoreSnapSetHashes,startAzimuth,stopAzimuth);
	}

	/** Pass the request on to each child entity. */
	protected void populateDimensionChildrenForElevation(TransformableEntity ref,IceDimensionUpdater dimensionUpdater,int elevationIndex,BitSet ignoreSnapSetHashes,float startAzimuth,float stopAzimuth)
	{
		EntityObject cur = null;
		Iterator itr = getChildren();
		while(itr.hasNext())
		{
			cur = (EntityObject)itr.next();
			cur.populateDimensionForElevation(ref,dimensionUpdater,elevationIndex,ignoreSnapSetHashes,startAzimuth,stopAzimuth);
		}
	}
	
	/**
	 * <P>We now assume that this object has the proper signature at this point ... </P>
	 * <P>Using this assumption... just add to the node those attributes that make sense!</P>
	 * <P>Default to add in those interface specified attributes...</P>
	 * <P>Sub-classes can do what they want...</P>
	 * <P>Do warn them... that it needs to work the same both ways!</P>
	 * @param rootClass The root of the comparison ... not always the same as <I>this</I> (IE: can be something higher in class hierarchy)
	 * @param node The node to populate
	 */
	public void populateCompareNode(Class rootClass, CompareNode node)
	{
		// An empty array if the root class has no readable requiredAttributes field.
		String attToAdd[] = extractRequiredAttributes(rootClass);
		boolean allowAllAtts = false;
		boolean allowExtras = false;
		
		try
		{
			allowExtras = ReportUtility.isAllowedToAddExtraValues(rootClass);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.populateCompareNode) ["
					+ e.getClass() + "]: " + e.getMessage());
			logger.error("TypeableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: "+rootClass);
			e.printStackTrace();
		}
		
		// Order matters: the existing flag goes in first, then extra values, then attributes.
		if(this.isExisting())
		{
			node.addCompareValue("existingPart", true);
		}
		
		// If the reflective lookup above failed, allowExtras stays false and extra values are
		// skipped.
		if(allowExtras)
		{
			populateCompareNodeWithExtraValues(rootClass,node);
		}
		

		try
		{
			allowAllAtts = ReportUtility.isAllowedToAddAllAttributeValues(rootClass);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.populateCompareNode # 2) ["
					+ e.getClass() + "]: " + e.getMessage());
			logger.error("EntityObject[populateCompareNode()] allowToAddAllAttributeValues Field cant be found in Interface: "+rootClass);
			e.printStackTrace();
		}

		// Likewise a failed lookup leaves allowAllAtts false, so no attribute values are added at
		// all.
		if(allowAllAtts)
		{
			boolean shouldCheck = shouldCheckIndicatorWhenAddingToCompareTree(rootClass);
			AttributeProxy ap = null;
			for(int ii=0; ii<attToAdd.length; ii++)
			{
				//Only attributes this entity holds and that are comparable get added to the tree
				if(containsAttributeKey(attToAdd[ii]))
				{
					ap = (AttributeProxy)Solution.getWorldAttributeProxy().get(attToAdd[ii]);
					if(isAttributeComparableInCompareTree(ap,attToAdd[ii],shouldCheck))
					{
						node.addCompareValue(attToAdd[ii],getAttributeObject(attToAdd[ii]));
					}
				}
			}
			
			IceAttributesProvisoryAspect attsProvAspect = getAspect(IceAttributesProvisoryAspect.class);
			for (String attID : attsProvAspect.getDeclaredAttributeIDs())
			{
				ap = (AttributeProxy) Solution.getWorldAttributeProxy().get(attID);
				if(shouldAttributeBeAddedToCompareTree(ap,attID,shouldCheck))
				{
					node.addCompareValue(attID, getAttributeHashMap().get(attID));
				}
			}
		}
	}

	private static boolean shouldCheckIndicatorWhenAddingToCompareTree(Class rootClass)
	{
		boolean retBool = false;
		
		try
		{
			retBool = ReportUtility.isCheckIndicatorWhenAddingToTree(rootClass);
		}
		catch (NoSuchFieldException nsfe)
		{
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree"
							+" Field can't be found in Interface: "+rootClass);
			nsfe.printStackTrace();
		}
		catch (IllegalArgumentException iae)
		{
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree"
							+" Field can't be found in Interface: "+rootClass);
			iae.printStackTrace();
		}
		catch (IllegalAccessException iae)
		{
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree"
							+" Field can't be found in Interface: "+rootClass);
			iae.printStackTrace();
		}
		
		return retBool;
	}
	
	private void validateSafeToIterate ()
	{
		IceSafeIterationValidator validator = getSafeIterationValidator();
		// With no validator registered this does nothing; the validator is static and shared by
		// every instance.
		if (validator != null)
		{
			validator.validate();
		}
	}

	public static IceSafeIterationValidator getSafeIterationValidator()
	{
		return safeIterationValidator;
	}

	public static void setSafeIterationValidator(
			IceSafeIterationValidator safeIterationValidator)
	{
		EntityObject.safeIterationValidator = safeIterationValidator;
	}
	
	public boolean isAttributeComparableInCompareTree(AttributeProxy atProxy, 
												String attKey, boolean shouldIgnoreIndicatorsInPopulate)
	{
		// Returns true whenever indicator checking is off.
		if ( ( shouldIgnoreIndicatorsInPopulate) && 
			 (atProxy.isIndicator() || (!(atProxy.isQuoteComparable())) 		  ) )
		{
			return false;
		}

		return true;
	}
	
	public boolean shouldAttributeBeAddedToCompareTree(AttributeProxy atProxy, 
							String attKey, boolean shouldIgnoreIndicatorsInPopulate)
	{
		if(shouldIgnoreIndicatorsInPopulate)
		{
			// Quote comparability is always required; indicators are excluded only while indicator
			// checking is on.
			return ( !(atProxy.isIndicator())
				  &&   (atProxy.isQuoteComparable()) 
				  &&   isAttributeComparableInCompareTree(atProxy,attKey,shouldIgnoreIndicatorsInPopulate) );
		}
		else //Indicator checking is off
		{
			// With checking off, isAttributeComparableInCompareTree always returns true, so this
			// reduces to isQuoteComparable.
			return ( (atProxy.isQuoteComparable()) 
				  &&   isAttributeComparableInCompareTree(atProxy,attKey,shouldIgnoreIndicatorsInPopulate) );
		}
	}
	
	protected void populateCompareNodeWithExtraValues(Class rootClass, CompareNode node)
	{
	}
	
	/**
	 * Calling this will return true at all times;
	 * its use should be abandoned.
	 */
	@Deprecated
	protected boolean compareExtraValues(Class rootClass, CompareNode node)
	{
		return true;
	}
	
	public int getTotalEntityCount() 
	{
		return getTotalEntityCount(EntityObject.class);
	}
	
	public int getTotalEntityCount(Class interfaceToInclude)
	{
		// Breadth-first over this node and all its descendants, so this entity itself is counted
		// when its class matches.
		Iterator itr = new EnumerationIterator(breadthFirstEnumeration());
		int entityCount = 0;
		while(itr.hasNext())
		{
			if(interfaceToInclude.isAssignableFrom(itr.next().getClass())) entityCount++;
		}
		
		return entityCount;
	}
	
	
	
	private final CompareNode generateCompareTree(Class rootClass, int level, ReportLevelGetter levelGetter)
	{
		CompareNode node = getCompareNodeFromCache(rootClass);
		
		if(node == null)
		{
			node = new CompareNode();
			populateCompareNode(rootClass,node);
			CompareNodeUtilities.processCompareNode(node,rootClass,this);
			
			putCompareNodeInCache(node,rootClass);
		}
		else
		{
			// On a cache hit the cached node is cloned, so the children added below go onto the
			// copy rather than the cached instance.
			node = node.cloneNode();
		}
	
		generateCompareTreeChildren(rootClass,level,levelGetter, node);
		
		return node;
	}
	
	public final CompareNode generateCompareTreePublic(Class<Reportable> rootClass, int level, ReportLevelGetter levelGetter)
	{
		return generateCompareTree(rootClass, level, levelGetter);
	}
	
	protected void generateCompareTreeChildren(Class<Reportable> rootClass, int level, ReportLevelGetter levelGetter, CompareNode node)
	{
		ReportableAspectUtilities.generateCompareTreeChildren(this,rootClass,level,levelGetter,node);
	}

	protected boolean alwayCompareChildren()
	{
		return(false); //Default... -> NOT ALWAYS APROPRIATE
	}
	
	public boolean shouldAlwaysCompareChildrenInCompareTree()
	{
		return(alwayCompareChildren());
	}
	
	public boolean ignoreToGenerateCompareTree(Class rootClass) {
		//All objects generate compare trees by default
		return false;
	}
	
	
	
	private final void putCompareNodeInCache(CompareNode node, Class rootClass)
	{
		Map<Class, SoftReference<CompareNode>> map = getCompareNodeCache();
		
		// Held through a SoftReference, so the garbage collector may drop it under memory
		// pressure; getCompareNodeFromCache then returns null and the node is rebuilt.
		map.put(rootClass,new SoftReference<CompareNode>(node));
	}
	
	private final Map<Class, SoftReference<CompareNode>> getCompareNodeCache()
	{
		Map map = getCache(CacheConstants.compareNodes,Map.class);
		if(map == null)
		{
			map = new HashMap<Class, SoftReference<CompareNode>>();
			// Registered in the entity cache, so clearCache also discards the stored compare
			// nodes.
			addCache(CacheConstants.compareNodes, map);
		}
		
		return map;
	}
	
	private final CompareNode getCompareNodeFromCache(Class rootClass)
	{
		Map<Class, SoftReference<CompareNode>> map = getCompareNodeCache();
		CompareNode node = null;
		if(map != null)
		{
			SoftReference<CompareNode> reference = map.get(rootClass);
			if(reference == null) node = null;
			else node = reference.get();
		}
		
		return node;
	}

	@Override
	public int getReportLevel (ReportLevelGetter levelGetter)
	{
		// This class has no report level; -1 is the value for none.
		int reportLevel = -1;
		
		
		return reportLevel;
	}
	
	@Override
	public final CompareNode getCompareTree(Class rootClass, ReportLevelGetter levelGetter)
	{
		return generateCompareTree(rootClass,getReportLevel(levelGetter),levelGetter);
	}

	public boolean doesHaveRequiredAttributes(Class rootClass)
	{
		boolean hasRequiredAttributes = true;
		String attToAdd[] = extractRequiredAttributes(rootClass);
		
		//if no required attributes don't match
		if(attToAdd.length==0)
		{
		    hasRequiredAttributes = false;
		}
		
		for(int ii=0; ii<attToAdd.length; ii++)
		{
			String pr = attToAdd[ii];
			hasRequiredAttributes = hasRequiredAttributes && containsAttributeKey(pr);
			if(!hasRequiredAttributes) {
				break;
			}
		}
		
		return hasRequiredAttributes;
	}

	public boolean compareToCompareTree(Class rootClass, CompareNode node)
	{
		//Look for something matching me
		boolean found = isNodeEqual(rootClass, node);
		
		Class childInterface = null;
		try
		{

			Field f = rootClass.getField("childInterface");
			// The field is static, so it is read with a null instance.
			childInterface = (Class)f.get(childInterface);
			
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.compareToCompareTree) ["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		// When the root class declares no childInterface, only this entity's own values decide the
		// result.
		if(childInterface != null)
		{
			found = found && compareInTree(childInterface,node);
		}	
		
		return found;
	}
	
	@Override
	public boolean compareInTree(Class<? extends Reportable> rootClass, CompareNode node)
	{	
		boolean found = true;
		if(rootClass.isInstance(this))
		{
			// Every child must find a match; with no children, or when this entity is not an
			// instance of rootClass, the result stays true.
			for(int ii=0; ii<getChildCount();ii++)
			{
				found = found && ((Reportable)getChildAt(ii)).isInCompareTree(rootClass,node);
			}
		}
		
		return found;
	}
	
	@Override
	public boolean isInCompareTree(Class<? extends Reportable> rootClass, CompareNode rootNode)
	{
		boolean found = false;
		CompareNode currentNode = null;
		String attToAdd[] = extractRequiredAttributes(rootClass);

		for(int ii=0; ii < rootNode.getChildCount(); ii++)
		{
			currentNode = (CompareNode)rootNode.getChildAt(ii);
			
			if(currentNode.isAlreadyMatched() == false)
			{
				found = true;
				for(int jj=0; jj<attToAdd.length; jj++)
				{
					found = (found && rootNode.compareRequiredValue(attToAdd[jj], getAttributeObject(attToAdd[jj])));
					if(!found) break;
				}
				
				if(found)
				{
					//Mark the node so it is not matched again
					currentNode.setAlreadyMatched(true);
					return(true);
				}
			}
		}
		
		// False when there are no child nodes or every one is already matched.
		return(found);
	}

	public String[] extractRequiredAttributes(Class rootClass)
	{
		String attToAdd[] = new String[0];
		try
		{

			Field f = rootClass.getField("requiredAttributes");
			// The field is static, so the instance argument is ignored; any failure leaves the
			// empty array.
			attToAdd = (String[])f.get(attToAdd);
			
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log (EntityObject.extractRequiredAttributes) ["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		return attToAdd;
	}

	public boolean isNodeEqual(Class rootClass, CompareNode node)
	{
			//Look for something matching me
		boolean found = true;
	
		// compareExtraValues always returns true in this class, so only the required values decide
		// here.
		found = compareExtraValues(rootClass,node);				
			
		if(found)
		{
			String attToAdd[] = extractRequiredAttributes(rootClass);
			
			for(int ii=0; ii<attToAdd.length; ii++)
			{
				found = (found && node.compareRequiredValue(attToAdd[ii], getAttributeObject(attToAdd[ii])));
				if(!found) break;
			}
		}
		return found;
	}

	
}
