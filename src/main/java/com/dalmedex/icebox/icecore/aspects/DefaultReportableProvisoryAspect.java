package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.ReportableAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.util.ReportLevelGetterUtilities;
import net.lanmerex.icelib.report.util.ReportUtility;

import org.apache.log4j.Logger;

/**
 * Responsible for managing the {@link Reportable} functions for {@link IceEntity}. Currently it can
 * maintain a reference to report buckets and contribute to compare trees for the entity. It has
 * some assistance for making compare trees very simple as well, since many implementations
 * automatically add the same information.
 */
public class DefaultReportableProvisoryAspect implements IceReportableProvisoryAspect,
		IceAspectInitialization {

	/**
	 * Null until assignHost. populateCompareNode and child generation dereference it.
	 */
	private IceEntity hostEntity;

	/** Cache for the compare trees. */
	private Map<Class<?>, SoftReference<CompareNode>> compareNodeCache;

	/**
	 * The report node referenced by each report bucket.
	 */
	private Map<ReportRootInterface, ReportNode> reportBuckets;

	/** Primary logging facility. */
	private static Logger logger = Logger.getLogger(DefaultReportableProvisoryAspect.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#assignHost(com.dalmedex.icebox
	 * .icecore.entity.IceEntity)
	 */
	public void assignHost(IceEntity node) {
		this.hostEntity = node;
	}

	/**
	 * @return the hostEntity.
	 */
	protected IceEntity getHostEntity() {
		return hostEntity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#initialize()
	 */
	public void initialize() {
		// no op
	}

	/**
	 * Lazily initializes the report buckets.
	 */
	private Map<ReportRootInterface, ReportNode> getReportBuckets() {
		// Created lazily, so entities that are never bucketed hold no map.
		if (reportBuckets == null) {
			reportBuckets = new HashMap<ReportRootInterface, ReportNode>();
		}
		return reportBuckets;
	}

	/**
	 * @return Returns the map of SoftReferences for CompareNodes as they are quite difficult to
	 *         generate. The SoftReference will prevent the cached compare trees from polluting our
	 *         memory. The objects will be reclaimed if the memory is required.
	 */
	private final Map<Class<?>, SoftReference<CompareNode>> getCompareNodeCache() {
		if (compareNodeCache == null) {
			compareNodeCache = new HashMap<Class<?>, SoftReference<CompareNode>>();
		}
		return compareNodeCache;
	}

	/**
	 * @param type
	 *            the type of compare node to look for, this should be type of interface used for
	 *            {@link Reportable}.
	 * @return A compare node if it exists in the cache.
	 */
	private final CompareNode getCompareNodeFromCache(Class<?> type) {
		CompareNode nodeToReturn = null;
		// Reading never creates the map; only putCompareNodeInCache does.
		if (compareNodeCache != null) {
			SoftReference<CompareNode> ref = compareNodeCache.get(type);
			if (ref == null) {
				nodeToReturn = null;
			} else {
				// get() returns null once the collector reclaimed the node, which counts as a miss
				// and forces a rebuild.
				nodeToReturn = ref.get();
			}
		}
		return nodeToReturn;
	}

	/**
	 * Stow a compare node so we can keep it. Wrap it inside a SoftReference.
	 * 
	 * @param nodeToStow
	 *            the node to store
	 * @param type
	 *            the interface type
	 */
	private final void putCompareNodeInCache(CompareNode nodeToStow, Class<?> type) {
		// One entry per type, so a new node replaces the old one. Nothing in this class removes
		// entries.
		SoftReference<CompareNode> ref = new SoftReference<CompareNode>(nodeToStow);
		getCompareNodeCache().put(type, ref);
	}

	/**
	 * @return True if children should be compared even when they ask to be ignored. Implementers
	 *         may have different rules about always including their children.
	 */
	protected boolean alwaysCompareChildren() {
		// When true, a child's shouldIgnoreForCompareTree is bypassed, but the report level test
		// still applies.
		return false;
	}

	/**
	 * Decides whether the children of the host entity are added to its compare tree.
	 * 
	 * @return True if children should be compared. False if they should be skipped.
	 */
	public boolean canQuoteCompareChildren() {
		// Returning false leaves every child out of the compare tree.
		return true;
	}

	/**
	 * Decides whether an attribute is comparable. When indicators are checked, indicator and
	 * non quote comparable attributes are excluded. It is strongly recommended that if you
	 * decide to override it you call the super.
	 * 
	 * @param at
	 *            The AttributeProxy to assist in the decision (can be a really useful reference
	 *            point)
	 * @param name
	 *            The name of the attribute in question
	 * @param checkIndicator
	 *            True if indicator attributes should be excluded.
	 * 
	 * @return True if the attribute should be included, false if not.
	 */
	protected boolean isAttributeComparableInCompareTree(AttributeProxy at, String name,
			boolean checkIndicator) {
		//
		// default just has this.
		//
		if (checkIndicator && (at.isIndicator() || !at.isQuoteComparable()))
			return false;
		else
			return true;
	}

	/**
	 * @return boolean for whether or not this is an pre-existing entity
	 */
	protected boolean isExisting() {
		return false;
	}

	/**
	 * Performs the authoritative decisions on whether or not we should add an attribute to the
	 * compare tree. It functions the same way as
	 * {@link #isAttributeComparableInCompareTree(AttributeProxy, String, boolean)}. You should
	 * strongly consider calling the super and not entirely overriding the method.
	 * 
	 * @param at
	 *            The AttributeProxy to assist in the decision (can be a really useful reference
	 *            point)
	 * @param name
	 *            The name of the attribute in question
	 * @param checkIndicator
	 *            True if indicator attributes should be excluded.
	 * 
	 */
	protected boolean shouldAttributeBeAddedToCompareTree(AttributeProxy at, String name,
			boolean checkIndicator) {
		//
		// if we are checking the indicator than we can have some optimizations.
		//
		if (checkIndicator) {
			// With checkIndicator, indicator and non quote comparable attributes are rejected here
			// too. So an override of isAttributeComparableInCompareTree cannot readmit them.
			return !at.isIndicator() == true && at.isQuoteComparable() == true
					&& isAttributeComparableInCompareTree(at, name, checkIndicator);
		} else {
			// Without the indicator check, quote comparability is still required, unlike in
			// isAttributeComparableInCompareTree.
			return at.isQuoteComparable() && isAttributeComparableInCompareTree(at, name, checkIndicator);
		}
	}

	/**
	 * This default implementation loops over all attributes and adds them into the CompareTree.
	 * It uses the IceAttributesProvisoryAspect for this operation. It
	 * also does the additional overridable work:
	 * <ul>
	 * <li>calls {@link #populateCompareNodeWithExtraValues(Class, CompareNode)}, to allow you to
	 * decorate the CompareNode.
	 * <li>calls {@link #isAttributeComparableInCompareTree(AttributeProxy, String, boolean)} for
	 * each required attribute in the IceAttributesProvisoryAspect.
	 * </ul>
	 * 
	 * @param type
	 *            the interface type
	 * @param fill
	 *            the CompareNode to fill.
	 */
	public void populateCompareNode(Class<?> type, CompareNode fill) {
		//
		// The default implementation uses IceAttributesProvisoryAspect
		//
		String[] requiredAtts = ReportableAspectUtilities.extractRequiredAttributes(type);
		// Fill order is the existingPart flag, then the extra values, then attributes.
		boolean allowOthersAtts = ReportableAspectUtilities.isAllowedToAddExtraValues(type);

		if (isExisting()) {
			fill.addCompareValue("existingPart", true);
		}

		if (allowOthersAtts) {
			populateCompareNodeWithExtraValues(type, fill);
		}

		boolean allSubAttributes = false;

		try {
			// If the lookup throws, allSubAttributes stays false. The node then holds only
			// existingPart and the extra values.
			allSubAttributes = ReportUtility.isAllowedToAddAllAttributeValues(type);
		} catch (Exception e) {
			System.out
					.println("Automatically Generated Exception Log (EntityObject.populateCompareNode # 2) ["
							+ e.getClass() + "]: " + e.getMessage());
			logger
					.error("EntityObject[populateCompareNode()] allowToAddAllAttributeValues Field cant be found in Interface: "
							+ type);
			e.printStackTrace();
		}

		if (allSubAttributes) {
			//
			// Cycle through all sub attributes.
			//
			boolean checkIndicatorBoolean =
					ReportableAspectUtilities.shouldCheckIndicatorWhenAddingToCompareTree(type);

			// May be null when the host has no attributes aspect. The loops below guard for that.
			IceAttributesProvisoryAspect aspect =
					getHostEntity().findAspect(
							IceAttributesProvisoryAspect.class);

			for (int it = 0; it < requiredAtts.length; it++) {
				//
				// The host may not have an attributes aspect.
				//
				if (aspect != null && aspect.containsAttribute(requiredAtts[it]) == true) {
					// The world proxy is expected to hold an entry for every attribute name.
					AttributeProxy atProxy =
							Solution.getWorldAttributeProxy().get(requiredAtts[it]);

					if (isAttributeComparableInCompareTree(atProxy, requiredAtts[it],
							checkIndicatorBoolean)) {
						fill.addCompareValue(requiredAtts[it], aspect
								.getAttributeObject(requiredAtts[it]));
					}
				}
			}

			if (aspect != null) {
				// Declared attributes pass the stricter shouldAttributeBeAddedToCompareTree. Their
				// value comes from getAttributeMap.
				Collection<String> nonConformantAttributes = aspect.getDeclaredAttributeIDs();

				for (String attName : nonConformantAttributes) {
					AttributeProxy atProxy = Solution.getWorldAttributeProxy().get(attName);
					if (shouldAttributeBeAddedToCompareTree(atProxy, attName, checkIndicatorBoolean)) {
						fill.addCompareValue(attName, aspect.getAttributeMap().get(attName));
					}
				}
			}
		}
	}

	/**
	 * This method provides a release valve to allow overriders to add additional data to the
	 * CompareNode. It is called from {@link #populateCompareNode(Class, CompareNode)} before the
	 * attributes are added, when the interface type allows extra values.
	 * 
	 * @param type
	 *            the interface type
	 * @param fill
	 *            the CompareNode
	 */
	protected void populateCompareNodeWithExtraValues(Class<?> type, CompareNode fill) {
		// no op
	}

	/**
	 * This method is responsible for creating the CompareTree. It does so by pulling from the CACHE
	 * when it can and if not forcing {@link #populateCompareNode(Class, CompareNode)} to fill a node
	 * in and it's cache. It also calls
	 * {@link #generateCompareTreeChildren(Class, int, ReportLevelGetter, CompareNode)}. This final
	 * implementation is authoritative.
	 * 
	 * @param type
	 *            the interface type we are generating a tree for.
	 * @param thisNodeLevel
	 *            the level of this node as given by a parent node.
	 * @param getter
	 *            the level getter
	 */
	public final CompareNode generateCompareTree(Class<Reportable> type, int thisNodeLevel,
			ReportLevelGetter getter) {
		// The cache is keyed only by type. A hit is cloned so callers never receive the cached
		// instance.
		CompareNode node = getCompareNodeFromCache(type);
		if (node == null) {
			//
			// If we don't have a node, than we need to build one.
			//
			node = new CompareNode();
			populateCompareNode(type, node);
			// Processing runs only on freshly built nodes, before they are cached.
			CompareNodeUtilities.processCompareNode(node, type, getHostEntity());

			// The node is cached before generateCompareTreeChildren runs on the same object.
			putCompareNodeInCache(node, type);

		} else {
			//
			// If we do have information in our cache we want to clone it.
			//
			node = node.cloneNode();
		}

		//
		// Generate the comparetree children.
		//
		generateCompareTreeChildren(type, thisNodeLevel, getter, node);

		return node;
	}

	/**
	 * If we can quote our compare tree information, compare each of the children by looping through
	 * the children.
	 * 
	 * @param type
	 *            the interface type
	 * @param thisNodeLevel
	 *            the level of this node
	 * @param getter
	 *            the getter
	 * @param ourNode
	 *            our node for which we are building a compare tree
	 */
	protected void generateCompareTreeChildren(Class<Reportable> type, int thisNodeLevel,
			ReportLevelGetter getter, CompareNode ourNode) {
		//
		// If we have decided we shouldnt quote compare children, then skip
		// the code
		// and return.
		//
		if (this.canQuoteCompareChildren()) {
			Iterable<IceEntity> children = NodeAspectUtilities.getChildren(getHostEntity());
			//
			// Cycle through each child and decide if we should add the
			// reference to the CompareNode.
			//
			for (IceEntity entity : children) {
				IceReportableProvisoryAspect rep =
						entity
								.findAspect(IceReportableProvisoryAspect.class);

				if (rep != null) {
					//
					// Add this child to our node. Also it varies.
					//
					if (alwaysCompareChildren() || !rep.shouldIgnoreForCompareTree(type)) {
						// A child is included when its level is above this node's level or is -1.
						// With this node at 2, a child at 3 or -1 is added and a child at 2 is
						// not.
						int reportLevelForChild = rep.getReportLevel(getter);
						if (reportLevelForChild > thisNodeLevel || reportLevelForChild == -1) {
							ourNode.add(rep.generateCompareTree(type, thisNodeLevel, getter));
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the report node for the given bucket, replacing any different node already stored.
	 */
	public void addBucketReference(ReportRootInterface bucket, ReportNode node) {
		// The reference is replaced only when missing or when the stored node is not equal to the
		// new one.
		ReportNode nodeFromBucket = getReportBuckets().get(bucket);
		//
		// Only update the reference when it is missing or differs.
		//
		if (nodeFromBucket == null || !nodeFromBucket.equals(node)) {
			//
			// add or replace reference to bucket
			//
			getReportBuckets().put(bucket, node);
		}
	}

	/**
	 * Calculates the report level of the host entity and generates the compare tree through
	 * {@link #generateCompareTree(Class, int, ReportLevelGetter)} at that level.
	 */
	public CompareNode getCompareTree(Class<Reportable> type, ReportLevelGetter org) {
		int level = getReportLevel(org);

		CompareNode node = generateCompareTree(type, level, org);
		return node;
	}

	/**
	 * Looks up the report level of the host entity.
	 * 
	 * @param org
	 *            the ReportLevelGetter
	 * @return the ReportLevel of the entity
	 */
	public int getReportLevel(ReportLevelGetter org) {
		return ReportLevelGetterUtilities.getReportLevel(org, getHostEntity());
	}

	public void removeBucketReference(ReportRootInterface bucket) {
		// Removing without any buckets does nothing and does not create the map.
		if (reportBuckets != null) {
			reportBuckets.remove(bucket);
		}
	}

	/**
	 * Default implementation of the NodeReportable method.
	 */
	public boolean shouldIgnoreForCompareTree(Class<Reportable> type) {
		// default returns false.
		return false;
	}

	/**
	 * @return whether the children should be ignored for the given type.
	 */
	public boolean shouldIgnoreChildren(Class<Reportable> type) {
		// default has this returning false.
		return false;
	}

	/**
	 * Returns true if this node wants to always compare children.
	 */
	public boolean shouldAlwaysCompareChildren(Class<Reportable> type) {
		// default has this returning false.
		return false;
	}

	/**
	 * @return the quote intent of this node. This is a special concept that will only be used when
	 *         a node wants to create a multiple value node and offer a quote intent for each value
	 *         in it.
	 */
	public String getQuoteIntent() {
		// An empty string means no quote intent.
		return "";
	}
}
