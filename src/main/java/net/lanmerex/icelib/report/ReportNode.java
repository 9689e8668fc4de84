package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector.OverrideStatus;
import com.dalmedex.icebox.icecore.aspects.IceReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.MethodOverrideDetectorObtainer;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.MaterialReportNodeInterface;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.filter.CSVFilter;
import net.lanmerex.icelib.report.generalquote.CSVReportNodeBuilder;
import net.lanmerex.icelib.report.generalquote.CSVReportable;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.GenericAsSpecificVector;
import net.lanmerex.utilities.IceEntityAsEntityObjectVectorHelper;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounterInterface;
import net.dalmedex.icecore.basemodule.reporting.ReportLevelOptimize;
import net.dalmedex.icecore.editabletags.EditableTagContainer;
import net.dalmedex.icecore.inventory.Inventory;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;

import org.apache.log4j.Logger;

/**
 * The ReportNode class is a representation of a node in the report tree.<br>
 * All {@link ReportNode} objects may have many children, but they can have
 * only one parent. They also maintain a vector of items that qualify for them,
 * each item is a reference to an EntityObject. They can also generate children
 * based on data found inside the objects in their item vector.
 */
public class ReportNode extends DefaultMutableTreeNode implements ReportNodeInterface, ReportTableSource, ReportTableItemSource {
	public static boolean debugMode = false; //Depricate this
	
	private static Class<?>[] oneReportableParameter = {Reportable.class};
	private static Class<?>[] oneEntityObjectParameter = {EntityObject.class};
	
	public static boolean doPrint = false;
	public static int debugEntityHash = -1;
	public static int debugUID = -1;
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(ReportNode.class);

	public static final int MIN_PURGE_EMPTY_SOLVE_COUNT = 10; //Purge after this many loops without a single item;
	private static final Vector<ReportNode> EMPTY_CHILD_VECTOR = new Vector<ReportNode>();

	//may need to change this from vector due to memory.
	protected Vector<EntityObject> items;
	private List<IceEntity> generalItems;
	private CompareNode compareTree = null;
	private String name = "";
	private long uid = -991;
	private float sellQuantity = 1.0f;
	private float totalLength = 0.0f;
	private int emptySolveCount = 0; //Because getNewEmptySolveCount is a lazy algorithm.

	private Integer bucketQuantityOverride = null;
	private boolean partialAssembly;
	private boolean hadPreReconfigEntities;

	public static int getDebugEntity() {
		return debugEntityHash;
	}

	public static int getDebugUID() {
		return debugUID;
	}

	private static Vector<String> sizeKeys = new Vector<String>();
	static {
		sizeKeys.add("Width");
		sizeKeys.add("Height");
		sizeKeys.add("Length");
	}

	/**
	 * The default constructor takes no arguments; it is used when nodes are
	 * recreated from XML.
	 */
	public ReportNode() {
		//When you do this, most of the defaults aren't set.
		initializeItems();
	}

	/**
	 * A constructor that initializes items and adds this node to the given parent.
	 */
	public ReportNode(ReportNode parent, Reportable entity) {
		// Order matters here. The item lists must exist first, and the node must be attached to
		// its parent before initNode, because initNode reaches the report through getRoot(). The
		// uid is also drawn from the root, so it can only be taken once the node is in the tree.
		initializeItems();
		parent.add(this);
		initNode(entity);
		uid = getRoot().getNextAvailableUID();
	}

	public ReportNode(ReportNode parent, IceEntity entity) {
		initializeItems();
		parent.add(this);
		initNodeGeneral(entity);
		uid = getRoot().getNextAvailableUID();
	}

	/**
	 * Sets default values for items to used to be contained in items vector. Call by all 
	 * constructors. Can be override if different collection required.
	 * @see ReportNode
	 */
	@SuppressWarnings("unchecked")
	//Need to fix that
	protected void initializeItems() {
		// items and generalItems are two typed views of one vector. addItemToThisBucket adds
		// through generalItems and then reads items.size(), so a subclass that overrides this must
		// keep both fields backed by the same storage.
		GenericAsSpecificVector vector = new GenericAsSpecificVector(IceEntityAsEntityObjectVectorHelper.getInstance());
		generalItems = vector.new GenericList();
		items = vector;
	}

	/**
	 * This method can be overridden to set custom init functionality.
	 * Be sure to call super() to build the common required initializations.<br>
	 * If you are creating a ReportNode that needs more initialization than
	 * the object being passed to it, consider using a THAP or something
	 * appropriately similar.
	 */
	public void initNode(Reportable entity) {
		if(!(entity instanceof IceEntity))
			throw new IllegalArgumentException("ReportNode::initNode expected a Reportable that is also an IceEntity.");
		
		// Marks the call as coming from the legacy wrapper, so initNodeGeneral runs its default
		// body instead of routing back to an overridden initNode. The finally block closes the
		// host call even when the body throws.
		HostEntityCallOnThread.beginHostCall();
		try {
			initNodeGeneral(entity);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	/**
	 * Entry point for the non-legacy path. When the legacy wrapper already started a host call,
	 * the acknowledgement consumes it and the default body runs. Otherwise, if a subclass
	 * overrides the legacy initNode(Reportable), the call is routed there so that override still
	 * runs. Its super call then comes back here with a host call pending. Every *General method
	 * below follows this handshake, which stops the two entry points calling each other forever.
	 */
	public void initNodeGeneral(IceEntity entity) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "initNode", oneReportableParameter) == OverrideStatus.OVERRIDDEN) {
			if(entity instanceof Reportable) {
				initNode((Reportable)entity);
				return;
			} else {
				throw new IllegalArgumentException("ReportNode::initNodeGeneral has detected an overridden initNode, which expects a legacy Reportable.");
			}
		}
		
		if (entity != null) {
			compareTree = getCompareTreeGeneral(entity);
			name = composeNameGeneral(entity);
		}
	}

	/**
	 * Creates the name for a node from the entity's option id. If the entity
	 * has no typed aspect, a placeholder built from the class name is used.
	 */
	public String composeName(Reportable entity) {
		if(!(entity instanceof IceEntity))
			throw new IllegalArgumentException("ReportNode::composeName expected a Reportable that is also an IceEntity.");
		
		HostEntityCallOnThread.beginHostCall();
		try {
			return composeNameGeneral(entity);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	public String composeNameGeneral(IceEntity entity) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "composeName", oneReportableParameter) == OverrideStatus.OVERRIDDEN) {
			if(entity instanceof Reportable) {
				return composeName((Reportable)entity);
			} else {
				throw new IllegalArgumentException("ReportNode::composeNameGeneral has detected an overridden composeName, which expects a legacy Reportable.");
			}
		}
		
		return composeNameDefault(entity);
	}
	
	private String composeNameDefault(IceEntity entity) { 
		String a = null;
		if (entity == null) {
			a = "<Dead Entity>";
		} else {
			// Without a typed aspect the name falls back to the short class name, e.g. "Entity ID
			// unavailable -ReportNode".
			IceTypedProvisoryAspect options = entity.findAspect(IceTypedProvisoryAspect.class);
			if(options != null) {
				a = options.getOption().getId();
			} else {
				a = getClass().toString();
				a = "Entity ID unavailable -" + a.substring(a.lastIndexOf('.') + 1, a.length());
			}
		}
		return a;		
	}

	/**
	 * Calculates the total price for this bucket by looking at all it's items. For
	 * nodes that have no items this will be 0.
	 * 
	 * This method may not be best fit for nodes that are still getting ready to
	 * fill up.
	 */
	public float getTotalBucketPrice() {
		EntityObject tmpObject = null;
		float tmpPrice = 0.0f;
		for (int i = 0; i < this.getItems().size(); i++) {
			tmpObject = this.getItems().get(i);
			tmpPrice += tmpObject.getReportPrice();
		}
		return tmpPrice;
	}

	/**
	 * Disables children that are not nessesary or have extra data needed in the
	 * cache file.
	 * @return
	 */
	public boolean needsXML() {
		return true;
	}

	/**
	 * Find the bucket for the entity
	 */
	public final ReportNode getBucketAndAddToIt(IceEntity entity, boolean addEntityToBucket) {
		// When addEntityToBucket is false the entity is not added to the bucket's items. Only its
		// bucket reference is recorded, and its children are still walked.
		ReportNode entityNode = getBucketForEntityGeneral(entity);
		
		if (entityNode != null) {
			if(addEntityToBucket) {
				entityNode.addItemGeneral(entity);
			} else {
				addReferenceToReportBucket(entity, getRoot(), entityNode);
			}
			//Do some default stuff for the entitynode? bucket properties
			//and throw that off to a common method.

			entityNode.addChildrenToReportGeneral(entity);
		}
		return entityNode;
	}

	// not sure where to put this: this might be almost better as a data
	// structure that takes in abstracts and processes them.
	@Deprecated
	public String getCSVLine(int length, CSVFilter filter, char delim, List<String> fields) {
		StringBuffer tmpBuffer = new StringBuffer();

		// Only the first item is written; the length argument is not used.
		if (items.size() > 0) {
			EntityObject o = items.elementAt(0);
			if (o != null) {
				tmpBuffer.append(getCSVLine(filter, delim, o, fields));
			}
		}
		return tmpBuffer.toString();
	} //End of getCSVLine(int length)

	@Deprecated
	public String getCSVLine(CSVFilter filter, char delim, EntityObject o, List<String> fields) {
		StringBuffer tmpBuffer = new StringBuffer();

		Map<String, String> data = getCSVFieldValues(o);

		if (filter == null || filter.doesLineFit(data)) {
			String dataLine = createCSVLineFromArray(data, filter, delim, fields);
			// Blank lines are dropped. Each kept line ends with CRLF.
			if (dataLine != null && dataLine.trim().length() > 0) {
				tmpBuffer.append(dataLine);
				tmpBuffer.append("\r\n");
			}
		}

		return tmpBuffer.toString();
	}

	@Deprecated
	public Map<String, String> getCSVFieldValues(EntityObject o) {
		return new HashMap<String, String>();
	}

	@Deprecated
	protected String getFakeChildCSVLine() {
		return null;
	}

	@SuppressWarnings("unused")
	@Deprecated
	protected String createCSVLineFromArray(Map<String, String> data, CSVFilter filter, char delim, List<String> fields) {
		StringBuffer tmpBuffer = new StringBuffer();
		if (data != null && !data.isEmpty()) {
			boolean firstColumn = true;
			boolean usePSVSafeChars = (delim == '|');

			String field = null;
			for (String f : fields) {

				// Hidden columns are skipped entirely, with no delimiter for them. Keys missing
				// from the data give empty fields.
				if (filter != null && !filter.isColumnVisible(f)) {
					continue;
				}

				field = "";

				if (!firstColumn) {
					tmpBuffer.append(delim);
				} else {
					firstColumn = false;
				}

				field = data.containsKey(f) ? data.get(f) : "";
				field = Report.escapeStringToCSV(field, delim);

				// With a pipe delimiter the field is escaped for PSV as well as CSV.
				if (field != null && usePSVSafeChars) {
					field = Report.escapeStringToPSV(field);
				}

				tmpBuffer.append(field);
			}
		}

		return tmpBuffer.toString();
	}

	/**
	 * Gets the data in a CSV format based on the node level and the common heading parameters
	 * given.
	 * 
	 * The user preferences including which columns they want in the output, will be passed in fields.
	 * 
	 * The delimeter for each CSV field is also passed in through delim.
	 */
	@Deprecated
	public void getCSVFormat(StringBuffer buff, List<String> fields, Report report, int levelFilter, CSVFilter filter, char delim) {

		// A bucket without items is skipped along with its whole subtree.
		if (items.size() > 0) {
			if (levelFilter == getReportLevel() || levelFilter == -1) {
				buff.append(getCSVLine(levelFilter, filter, delim, fields));

				String fakeChildCSVLine = getFakeChildCSVLine();
				if (fakeChildCSVLine != null) {
					buff.append(fakeChildCSVLine);
				}
			}

			for (int index = 0; index < getChildCount(); index++) {
				ReportNode childNode = getChildAt(index);
				childNode.getCSVFormat(buff, fields, report, levelFilter, filter, delim);
			}
		}
	} //End of getReport(int levelFilter)

	/**
	 * See report
	 * @deprecated See Report.java
	 */
	@Deprecated
	public void getCSVFormat(StringBuffer buff, int levelFilter, CSVFilter filter, char delim,
			List<String> fields) {

		// Unlike the overload above, the root is walked even when it holds no items.
		if (items.size() > 0 || this instanceof ReportRootInterface) {

			if (levelFilter == getReportLevel() || levelFilter == -1) {

				buff.append(getCSVLine(levelFilter, filter, delim, fields));

				String fakeChildCSVLine = getFakeChildCSVLine();
				if (fakeChildCSVLine != null) {
					buff.append(fakeChildCSVLine);
				}
			}

			for (int index = 0; index < getChildCount(); index++) {
				ReportNode childNode = getChildAt(index);
				childNode.getCSVFormat(buff, levelFilter, filter, delim, fields);
			}
		}
	} //End of getReport(int levelFilter)

	public String getName() {
		return name;
	}

	protected final boolean matchesComparableMethodsGeneral(IceEntity entity) {
		boolean results = true;
		String[] methods = getRoot().getReportReference().getRequiredMethods();
		String[][] compVals = getRoot().getReportReference().getRequiredMethodValues();

		if (methods != null) {
			for (int i = 0; i < methods.length; i++) {
				results = results && matchMethod(entity, methods[i], compVals[i]);
			}
		}

		return results;
	}

	// 3 types of matches:
	//
	// - group. match all group ids in the add node step.
	// - method
	// - attribute
	public final boolean matchMethod(IceEntity entity, String methodString, String[] compareValues) {
		// firstResults starts true and stays true when the reflection call fails or no compare
		// value is given, so those cases count as a match.
		boolean firstResults = true;
		boolean msgFound = false;

		boolean results = false;

		try {
			// Invokes a public no-argument method by name, and its result is read as a Boolean.
			Method m = entity.getClass().getMethod(methodString);
			results = (Boolean) m.invoke(entity);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (SecurityException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			msgFound = true;
		}

		if (compareValues.length > 0 && compareValues[0] != null) {
			if (!msgFound) {
				firstResults = true;

				// The result is compared as the text "true" or "false" against every compare
				// value, ignoring case. All values must agree.
				for (int i = 0; i < compareValues.length; i++) {
					firstResults = firstResults && (results + "").equalsIgnoreCase(compareValues[i]);
				}

			}
		}

		return firstResults;

	}

	public Object invokeMethod(IceEntity entity, String methodString) {
		boolean msgFound = false;

		Object results = null;

		try {
			Method m = entity.getClass().getMethod(methodString);
			results = m.invoke(entity);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (SecurityException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			msgFound = true;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			msgFound = true;
		}

		// On any reflection failure this returns null, which cannot be told apart from a method
		// that returns null.
		return (msgFound) ? (null) : (results);
	}

	/**
	 * Compares the parent report reference's required attributes to the attributes of the passed entity.
	 * It returns true if all of them match.
	 * 
	 * @deprecated USE matchesComparableAttributesGeneral UNLESS IF YOU HAVE A REALLY GOOD REASON.
	 */
	@Deprecated
	protected boolean matchesComparableAttributes(TypeableEntity entity) {
		return matchesComparableAttributesGeneral(entity);
	}
	
	protected final boolean matchesComparableAttributesGeneral(IceEntity entity) {
		//Compare.java is a great class for reference on how this works
		//overall. The attributes and emthods are hashed in the report object.
		
		boolean tmpBool = true;
		// atts and attVals are parallel arrays: attVals[i] holds the accepted values for atts[i].
		// The loop stops at the first attribute that does not match.
		String[] atts = getRoot().getReportReference().getRequiredAttributes();
		String[][] attVals = getRoot().getReportReference().getRequiredAttributeValues();
		
		if(atts != null) {
			for(int i = 0; i < atts.length && tmpBool; i++) {
				//Look through all the attributes to see
				//if there is a match.
				if (tmpBool) {
					tmpBool = matchAttribute(entity, atts[i], attVals[i]);
				}
			}
		}
		return tmpBool;
	}

	protected final boolean matchesMethodsAndAttributes(IceEntity entity) {
		//todo: Clean this up to just run once.
		boolean attributesMatch = matchesComparableAttributesGeneral(entity);
		boolean methodsMatch = matchesComparableMethodsGeneral(entity);
		
		return attributesMatch && methodsMatch;
	}
	
	public final boolean matchAttribute(IceEntity entity, String attString, String[] attValues) {
		boolean results = false;
		IceAttributesProvisoryAspect atts = entity.getAspect(IceAttributesProvisoryAspect.class);
		Attribute tmpAtt = atts.getAttributeObject(attString);
		// A missing attribute never matches. A present attribute with no values, or with a null
		// first value, always matches. Otherwise the attribute's value must equal every listed
		// value, ignoring case.
		if (tmpAtt != null) {
			if (attValues.length > 0 && attValues[0] != null) {
				results = true;	
				for(int i = 0; i < attValues.length; i++) {
					results = results && tmpAtt.getValueAsString().equalsIgnoreCase(attValues[i]);
				}
			} else {
				results = true;
			}
		}
		
		return results;
	}

	public void addItem(EntityObject item) {
		HostEntityCallOnThread.beginHostCall();
		try {
			addItemGeneral(item);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	protected Class<?> expectedClassForAddItem() {
		return ReportNode.class;
	}
	
	public final void addItemGeneral(IceEntity item) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, expectedClassForAddItem(), "addItem", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(item instanceof EntityObject) {
				addItem((EntityObject)item);
				return;
			} else {
				throw new IllegalArgumentException("ReportNode::addItemGeneral has detected an overridden addItem, which expects a legacy EntityObject.");
			}
		}
		
		// The default pushItemToChildBucketGeneral returns false, so unless a subclass overrides
		// it, items stay in this bucket.
		if (pushItemToChildBucketGeneral(item)) {
			addItemToChildBucketGeneral(item);
		} else {
			addItemToThisBucket(item);
		}
	}
	
	private void addItemToThisBucket(IceEntity item) {
		// Duplicates are ignored, so the length total, the bucket reference and the root-changed
		// flag are only touched for a new item.
		if (!items.contains(item)) {
			
			if (item instanceof LengthCounterInterface) {
				addToTotalBucketLength(((LengthCounterInterface) item).getTotalLength());
			}
			
			//Should we allow items with duplicate UIDs? Maybe catch exceptions on each className level?
			generalItems.add(item);
			
			ReportRootInterface root = getRoot();
			addReferenceToReportBucket(item, root, this);
			// The first item becomes the baseline. setupBaseLine empties the child buckets and
			// refills them from that item's children.
			if (items.size() == 1) {
				setupBaseLine();
			}
			
			setRootChanged();
		}
	}
	
	protected Class<?> expectedClassForPushItemToChildBucket() {
		return ReportNode.class;
	}
	
	public boolean pushItemToChildBucket(EntityObject item) {
		HostEntityCallOnThread.beginHostCall();
		try {
			pushItemToChildBucketGeneral(item);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}

		return false;
	}

	public boolean pushItemToChildBucketGeneral(IceEntity item) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, expectedClassForPushItemToChildBucket(), "pushItemToChildBucket", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(item instanceof EntityObject) {
				return pushItemToChildBucket((EntityObject)item);
			} else {
				throw new IllegalArgumentException("ReportNode::pushItemToChildBucketGeneral has detected an overridden addItemToChildBucket, which expects a legacy EntityObject.");
			}
		}

		return false;
	}

	public void addItemToChildBucket(EntityObject item) {
		HostEntityCallOnThread.beginHostCall();
		try {
			addItemToChildBucketGeneral(item);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	public void addItemToChildBucketGeneral(IceEntity item) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "addItemToChildBucket", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(item instanceof EntityObject) {
				addItemToChildBucket((EntityObject)item);
				return;
			} else {
				throw new IllegalArgumentException("ReportNode::addItemToChildBucketGeneral has detected an overridden addItemToChildBucket, which expects a legacy EntityObject.");
			}
		}
		
		// In the default path getBucketForEntityGeneral never returns null, because it creates a
		// bucket under the root. Null can only come from an override.
		ReportNode entityNode = getBucketForEntityGeneral(item);
		ReportRootInterface root = getRoot();
		boolean itemWasPushedToChildBucket;
		if (entityNode != null) {
			entityNode.addItemGeneral(item);
			itemWasPushedToChildBucket = entityNode.pushItemToChildBucketGeneral(item);
			if (!itemWasPushedToChildBucket) {
				entityNode.addChildrenToReportGeneral(item);

				// With the default hackReference() of true, this is skipped and the reference is
				// added below, even when the item was pushed further down.
				if (!hackReference()) {
					addReferenceToReportBucket(item, root, entityNode);
				}

			}
			if (hackReference()) { //Do test instead of using override.
				addReferenceToReportBucket(item, root, entityNode);
			}

			setRootChanged();
		} else {
			// This prevents stranded items when a user for some reason is
			// getting reports for a bucket that shouldn't be there
			removeReferenceToReportBucket(item, root);
		}
	}

	/**
	 * Throws IllegalArgumentException when the entity has no IceReportableProvisoryAspect. Unlike
	 * removal, there is no legacy fallback.
	 */
	protected void addReferenceToReportBucket(IceEntity item, ReportRootInterface root, ReportNode entityNode) {
		//Conversion of logic to not depend only on entityobject
		IceReportableProvisoryAspect repAsp = item.findAspect(IceReportableProvisoryAspect.class);
		if(repAsp != null) {
			repAsp.addBucketReference(root, entityNode);
		} else {
			throw new IllegalArgumentException("ReportNode::addReferenceToReportBucket needs the entity to support IceReportableProvisoryAspect.");
		}
	}
	
	protected void removeReferenceToReportBucket(IceEntity item, ReportRootInterface root) {
		//Conversion of logic to not depend only on entityobject
		IceReportableProvisoryAspect repAsp = item.findAspect(IceReportableProvisoryAspect.class);
		if(repAsp != null) {
			repAsp.removeBucketReference(root);
		} else {
			// Legacy fallback. The root is cast to ReportNode, so the root must be a ReportNode
			// subclass here.
			if(item instanceof EntityObject) {
				((EntityObject)item).removeReferenceToReportBucket((ReportNode)root);
			} else {
				throw new IllegalArgumentException("ReportNode::removeReferenceToReportBucket needs the entity to support IceReportableProvisoryAspect or be a legacy EntityObject.");
			}
		}
	}

	// hack and shuld not be done with a forced override. See comments for
	// ProjectReportNode and its children
	protected boolean hackReference() {
		return true;
	}

	/**
	 * Adds the node as a child only if it is a ReportNode; otherwise the
	 * current stack is dumped.
	 */
	public void add(DefaultMutableTreeNode node) {
		// Only ReportNode children are accepted, which keeps the ReportNode casts in getChildAt
		// and the child iterators valid. Anything else is dropped with only a stack dump and no
		// exception.
		if (node instanceof ReportNode) {
			super.add(node);
		} else {
			Thread.dumpStack();
		}
	}

	public ReportRootInterface getRoot() {
		// The root of the tree must implement ReportRootInterface, otherwise this throws
		// ClassCastException.
		return (ReportRootInterface) super.getRoot();
	}

	public void removeItem(EntityObject item) {
		if (items.removeElement(item)) {
			// The bucket reference is removed only when the item was actually present.
			item.removeReferenceToReportBucket(this);
		}

	}

	/**
	 * Child buckets are emptied before being refilled from the first item, so they reflect only
	 * the baseline entity.
	 */
	protected void setupBaseLine() {
		if (items.size() > 0) {
			EntityObject o = items.elementAt(0);
			for (int index = 0; index < this.getChildCount(); index++) {
				ReportNode childNode = getChildAt(index);

				childNode.clearItems();
			}

			addChildrenToReport(o);
		}

	}

	/**
	 * Does this item fit into this bucket.
	 * 
	 * @see ReportNode#compareCompareTree
	 * 
	 * It is highly recommended that you not override this external
	 * facing method, see the function it calls: compareCompareTree.
	 */
	public boolean doesEntityFit(Reportable item) {
		boolean results = false;
		
		if(item instanceof IceEntity) {
			results = compareCompareTree(item);
			results = results && compareCompareMethods(item);
		} else {
			throw new IllegalArgumentException("ReportNode::doesEntityFit(Reportable) should support IceEntity.");
		}
		
		return results;
	}
	
	public boolean doesEntityFit(EntityObject item) {
		HostEntityCallOnThread.beginHostCall();
		try {
			return doesEntityFitGeneral(item);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	public boolean doesEntityFitGeneral(IceEntity item) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "doesEntityFit", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(item instanceof EntityObject) {
				return doesEntityFit((EntityObject)item);
			} else {
				throw new IllegalArgumentException("ReportNode::doesEntityFitGeneral has detected an overridden doesEntityFit, which expects a legacy EntityObject.");
			}
		}
		
		boolean results = compareCompareTree(item);
		results = results && compareCompareMethods(item);
		
		return results;
	}
	
	/**
	 * Compares the compare tree of this node with the compare tree built for
	 * the entity. Checks do not look at report conditions and should be used as
	 * a method to determine if a TypeableEntity fits in a bucket without checking
	 * for validity. 
	 * 
	 * Becuase of this limitation it is strongly recommended that you check the
	 * boolean results from isValidForLevel() as well.
	 */
	public boolean compareCompareTree(IceEntity entity) {				
		// A node without its own compare tree never matches.
		CompareNode tmpNode = getCompareTreeGeneral(entity);
		CompareNode node = getCompareTree();
		boolean results = false;
		if (node != null) {
			results = node.compareTo(tmpNode);	
		} 
		return results;
	}
	
	
	/**
	 * Compares report compare methods method from the node root's
	 * report reference to determine if method prossesing yields equal data.
	 */
	public boolean compareCompareMethods(IceEntity entity) {		
		// The entity is compared against the bucket's first item. For an empty bucket the base
		// values are all null.
		String[] compMethods = getRoot().getReportReference().getCompareMethods();
		
		//getAEntity() should be getOriginalBucketEntity
		//this is slightly different though, investigate.
		return compareReturnValues(
				getMethodReturnValues(getAEntity(), compMethods), 
				getMethodReturnValues(entity, compMethods));
	}
	
	/**
	 * Disect the methods and compile return value array from IceEntity object.
	 */
	public Object[] getMethodReturnValues(IceEntity entity, String[] compMethods) {
		Object[] tmpA = new Object[compMethods.length];
		
		// A null entity yields an array of nulls of the same length.
		for(int i = 0; i < compMethods.length && entity != null; i++) {
			//If some one passes a null entity something must be wrong.
			tmpA[i] = invokeMethod(entity, compMethods[i]);
		}
		
		return tmpA;
	}
	
	/**
	 * Compare the return value array.
	 */
	public boolean compareReturnValues(Object[] baseArray, Object[] checkArray) {
		// Arrays of different length never match.
		boolean tmpBool = (baseArray.length == checkArray.length);
		tmpBool = tmpBool && (baseArray != null) && (checkArray != null);
		if (tmpBool) {
			for(int i = 0; i < baseArray.length && tmpBool; i++) {
				// Float values match within 0.001, e.g. 96.0004 and 96.0 match. All other values
				// are compared with equals, and two nulls match.
				if((baseArray[i] instanceof Float) && (checkArray[i] instanceof Float)){
					tmpBool = MathUtilities.isSameFloat(((Float)baseArray[i]).floatValue(), ((Float)checkArray[i]).floatValue(), 0.001f);
				} else {
					tmpBool = (baseArray[i] == null) ? (checkArray[i] == null) : baseArray[i].equals(checkArray[i]);
				}
			}
		}
		
		return tmpBool;
	}
	
	public void clearItems() { //Why isn't this a foreach
		ReportNode root = (ReportNode)getRoot();
		
		// Each item's reference to the root is dropped before the list is cleared.
		for (int index = 0; index < items.size(); index++) {
			EntityObject o = items.get(index);
			o.removeReferenceToReportBucket(root);
		}
		
		items.clear();
	}

	/**
	 * Wrapper for the getCompareTreeGeneral which auto-fills the reference field
	 * with an grab out of the root node.
	 */
	public CompareNode getCompareTree(Reportable reference) {
		HostEntityCallOnThread.beginHostCall();
		try {
			if(reference instanceof IceEntity)
				return getCompareTreeGeneral(reference);
			else
				throw new IllegalArgumentException("ReportNode::getCompareTree should be given a reportable that supports IceEntity.");
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	public CompareNode getCompareTreeGeneral(IceEntity reference) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "getCompareTree", oneReportableParameter) == OverrideStatus.OVERRIDDEN) {
			if(reference instanceof Reportable) {
				return getCompareTree((Reportable)reference);
			} else {
				throw new IllegalArgumentException("ReportNode::getCompareTreeGeneral has detected an overridden getCompareTree, which expects a legacy Reportable.");
			}
		}
		
		//This was previously the getCompareTree(Reportable reference) but
		//we need to override this method and thereo to avoid confusion it
		//has been moved to here.
		HashMap compareMap = getRoot().getReportReference().getCompareMap();

		// Compare trees are cached per entity in the report's compare map. Each one is built from
		// the aspect at most once per map and then shared by every node of the report.
		CompareNode tmpNode = (CompareNode) compareMap.get(reference);
		if (tmpNode == null) {
			Report reportRef = getRoot().getReportReference();
			IceReportableProvisoryAspect repAsp = reference.findAspect(IceReportableProvisoryAspect.class);
			if(repAsp != null) {
				tmpNode = repAsp.getCompareTree(reportRef.getRequiredInterface(), reportRef.getLevelGetter());
			} else {
				throw new IllegalArgumentException("ReportNode::getCompareTreeGeneral requires either an aspect or legacy compare tree support.");
			}
			// Stores the freshly built tree so that later fit checks for the same entity reuse it.
			compareMap.put(reference, tmpNode);
		}

		return tmpNode;

	}

	public boolean reportTotalLength() {
		boolean result = false;
		// Reads the first item through generalItems, the same item as getOriginalBucketEntity.
		IceEntity represent = getOriginalBucketEntityGeneral();
		if (represent != null && represent instanceof LengthCounterInterface) {
			result = ((LengthCounterInterface) represent).reportTotalLength();
		}
		
		return result;
	}

	public int getTotalBucketQuantity() {
		//Minus length items of manufactured items are considered for this if it is 
		//not of length counter interface. This is ok.
		
		//This is pretty hackty from the standpoint an item can have quite
		//a future pack, but here we assume that none of the abstract entities
		//will have cut lengths.
		Integer tmpInt = getOverrideValue();
		if(tmpInt != null) {
			return tmpInt.intValue();
		}
		
		// Priority order: an explicit override, then the summed non-visible quantities, then a
		// CustomItem's own quote quantity, then a customized quote aspect, and finally the counted
		// quantity with overages applied.
		EntityObject tmp = getOriginalBucketEntity();
		if (tmp != null) {
			if (tmp.isNonVisible()) {
				int sum = 0;
				for (EntityObject item : items) {
					sum+= item.getNonVisibleQuantity();
				}

				return sum;
			} else if(tmp instanceof CustomItem) {
				return ((CustomItem)tmp).getQuoteQuantity(getItems());
			} else {
				KingMakerCustomQuoteAspect aspect = tmp.findAspect(KingMakerCustomQuoteAspect.class);
				if(aspect != null && aspect.isCustomized()) {
					return aspect.getQuoteQuantity(getItems());
				}
			}
		}
		
		return applyOverages(getBucketQuantityBeforeOverage());
	}

	public float getBucketQuantityBeforeOverage() {
		//This is pretty hackty from the standpoint an item can have quite
		//a future pack, but here we assume that none of the abstract entities
		//will have cut lengths.
		EntityObject tmp = getOriginalBucketEntity();
		// A total-length item that is not sold by a fixed length (sell-by -1) counts as one unit.
		if (reportTotalLength() && tmp instanceof LengthCounterInterface) {
			if (((LengthCounterInterface) tmp).getSellByQty() == -1) {
				return 1;
			}
		}

		//lets try not using the safe clone here over the synchronized vector.
		Vector items = getItems();
		if (tmp instanceof LengthCounterInterface) {
			// Length items are counted in sell-by units. For example, three items of extended
			// length 96 with a sell-by length of 144 give 288 / 144 = 2.0. A sell-by length of 0
			// gives an infinite or NaN result in float arithmetic.
			float totalLength = 0;
			for(EntityObject i : (Iterable<EntityObject>)items) {
				totalLength+= i.getEntityExtendedLength();
			}

			tmp = null;
			return totalLength / getSellByLength();

		} else {
			float sum = 0;
			// Sums over a clone so that changes to the items during the loop do not disturb the
			// iteration.
			for(EntityObject itm : (Iterable<EntityObject>)items.clone()) {
				sum+= itm.getEntityExtendedCount(); //Skip clones in the future posisbly.
			}
			tmp = null;
			return sum;
		} 
	}
	
	public float getBucketOverage(float bucketQuantityBeforeOverage) {
		float result = 0.0f;
		
		EntityObject obj = getAEntity();
		if(obj != null) {
			result = obj.getOverageValue(bucketQuantityBeforeOverage);
		}
		
		return result;
	}
	public int applyOverages(float quantity) {
		// Rounds up after adding the overage. For example, 2.0 + 0.3 gives 3, and 2.0 + 0 stays 2.
		return (int) Math.ceil(quantity + getBucketOverage(quantity));
	}
	
	public float getSellByLength() {
		EntityObject item = getOriginalBucketEntity();
		if (item instanceof LengthCounterInterface) {
			return ((LengthCounterInterface) item).getSellByQty();
		}

		return 0;
	}

	public EntityObject getOriginalBucketEntity() {
		if(items == null || items.size() <= 0) {
			return null;
		} else {
			return items.elementAt(0);
		}
	}
	
	public IceEntity getOriginalBucketEntityGeneral() {
		int size = generalItems.size();
		if(size == 0) {
			return null;
		} else {
			return generalItems.get(0);
		}
	}

	public EntityObject getAEntity() {
		if (items.size() > 0) {
			return getItems().firstElement();
		} else {
			return null;
		}
	}

	public EntityObject getEntityAt(int index) {
		if ((items.size() > 0) && (index < items.size())) {
			return items.elementAt(index);
		} else {
			return null;
		}
	}

	//FIXME: Swap to just using TreeVector and breadthFirstEnumeration.
	//That way the colleciton is again easily sorted for cad, and we can
	//possibly apply that sorted order.
	public Vector<EntityObject> getItems() {
		//Get the items.
		return items;
	}
	
	public Collection<IceEntity> getItemsGeneral() {
		//Get the items.
		return generalItems;
	}

	public ReportNode getParent() {
		return (ReportNode) super.getParent();
	}

	public void destroy() {
		clearItems();

		for (int index = 0; index < getChildCount(); index++) {
			ReportNode childNode = getChildAt(index);

			childNode.destroy();
		}
	}

	public boolean compare(EntityObject a, EntityObject b) {
		boolean tmpBoolean = false;
		tmpBoolean = a.basicCompare(b);

		return tmpBoolean;
	}

	public ReportNode getChildAt(int index) {
		try {
			// An out-of-range index returns null instead of throwing, so callers must check for
			// null.
			return (ReportNode) super.getChildAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			//intentionally toss nothing if no children.
		}
		return null;
	}

	public boolean checkIfItemExists(Object o) {
		boolean b = false;
		b = items.contains(o);

		return b;
	}

	public String toString() {
		return getName() + " UID: " + getUID() + " [" + hashCode() + "]";
	}

	/**
	 * Conters here!
	 * You better call this on the thred or your gonna get two!
	 */
	protected boolean checkReportConditions(EntityObject o) {
		HostEntityCallOnThread.beginHostCall();
		try {
			return checkReportConditionsGeneral(o);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	// For length checkers ne forget you may need to find the length node first!
	// default machinery...
	protected final boolean checkReportConditionsGeneral(IceEntity item) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "checkReportConditions", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(item instanceof EntityObject) {
				return checkReportConditions((EntityObject)item);
			} else {
				throw new IllegalArgumentException("ReportNode::checkReportConditions is overridden by a legacy class which expects EntityObjects.");
			}
		}
		
		return checkReportConditionsImplementation(item);
	}
	
	protected boolean checkReportConditionsImplementation(IceEntity item) {
		boolean results = true;
		//This still displays recmanufacture items when criteria is changed after open/saveas:
		results = getRoot().getReportReference().checkReportConditionsForEntityGeneral(this, item);
		results = results && matchesMethodsAndAttributes(item);
		
		IceAmountsProvisoryAspect amountsAsp = item.findAspect(IceAmountsProvisoryAspect.class);
		if(amountsAsp != null) {
			results = results && amountsAsp.getCount() != 0;
		}
		
		return results;
	}

	protected boolean bucketFillCondition() {
		return getItems().size() == 1; // this is a cosmetic thing... change it!
	}

	public String tabString() {
		StringBuffer tmpBuffer = new StringBuffer();
		// Level 1 gives no tabs, and level 3 gives two.
		for (int i = 0; i < getReportLevel() - 1; i++) {
			tmpBuffer.append('\t');
		}
		return tmpBuffer.toString();
	}

	/**
	 * Fills Bucket with all items that are of attributes of the node's compare
	 * tree.(Bad Design)
	 * 
	 * This function scans down the child nodes and tries to add the entity objects into
	 * the buckets that are provided by the child nodes based off of the node hierachy's 
	 * {@link Report#reportdb reportdb}.
	 * 
	 * @see #bucketFillCondition
	 * @see ReportNode #checkReportConditions
	 */
	public boolean addChildrenToReport(EntityObject o) {
		// functionality so this can be modifiable.
		return addChildrenToReportGeneral(o);
	}

	@SuppressWarnings("unchecked")
	public boolean addChildrenToReportGeneral(IceEntity o) {
		boolean successful = false;

		int entityLevel = 0;
		boolean entityLevelFound = false;

		ReportRootInterface root = getRoot();
		if (!shouldAddChildrenToReport(o, root))
			return false;

		// Recursive fill. Each child entity at this node's level is bucketed, and the walk
		// continues below it unless its level is known and lies above this node's level number.
		Set<IceEntity> reportChildren = getChildrenForReport(o);
		for(IceEntity entity : reportChildren) {
			// True only while this bucket holds exactly one item, so only the baseline entity's
			// children are added to buckets. For later items only the bucket reference is
			// recorded.
			boolean fillBucket = bucketFillCondition();
			
			//FIXME: Maybe find a more elegant way to do this.
			//Lots of extra hierarchy elsewhere in the report.
		
			if (ReportLevelOptimize.class.isAssignableFrom(root.getReportReference().getRequiredInterface())) {
				entityLevel = -1;
				entityLevelFound = false;
			} else {
				entityLevel = getEntityReportLevelGeneral(entity);
				entityLevelFound = true;
			}
			
			if (checkReportConditionsGeneral(entity)) {
				if (!entityLevelFound)
					entityLevel = getEntityReportLevelGeneral(entity);

				// Entities whose level differs from this node's level are not bucketed here. They
				// can still be bucketed by the recursive call.
				if (entityLevel == getReportLevel()) {
					getBucketAndAddToIt(entity, fillBucket);
					successful = fillBucket;
				}
			}
			
			//IF THE ENTITY'S LEVEL IS KNOWN AND BELOW THIS LEVEL, DO NOT DESCEND.
			if (entityLevel == -1 || entityLevel >= getReportLevel())
				successful = addChildrenToReportGeneral(entity) || successful;
		
		}

		return successful;
	}
	
	protected Set<IceEntity> getChildrenForReport(IceEntity entity) {
		// A LinkedHashSet keeps the source order and drops entities that appear twice.
		Set<IceEntity> vector = new LinkedHashSet<IceEntity>();
		
		if(entity instanceof CustomReportableEntity) {
			//Switching it to be a little more generic but for now
			//ReportNode.java expectes to work with ReportChildNodeEntityObject
			//@see CustomReportableEntity
			//@see net.lanmerex.icelib.abstracts.AbstractMultiEntityNode#getChildrenForReport()
			vector.addAll(((CustomReportableEntity)entity).getChildrenForReport());
		} else if(entity instanceof EntityObject) {
			vector.addAll(((EntityObject)entity).getChildrenVectorForReport());
		} else {			
			for(IceEntity e : NodeAspectUtilities.getChildren(entity)) {
				vector.add(e);
			}
		}
		
		return vector;
	}
	
	private boolean shouldAddChildrenToReport(IceEntity o, ReportRootInterface root) {
		// Only an EntityObject can decline to add its children. A null root or any other entity
		// type always proceeds.
		return root == null
				|| (o instanceof EntityObject && ((EntityObject)o).shouldAddChildrenToReport(root.getReportReference()))
				|| !(o instanceof EntityObject);
	}

	protected int getEntityReportLevel(EntityObject o) {
		return o.getReportLevel(getRoot().getReportReference().getLevelGetter());
	}
	
	protected int getEntityReportLevelGeneral(IceEntity o) {
		IceReportableProvisoryAspect repAsp = o.findAspect(IceReportableProvisoryAspect.class);
		if(repAsp != null) 
			return repAsp.getReportLevel(getRoot().getReportReference().getLevelGetter());

		// -1 means the level is unknown. Callers treat that as "descend".
		return -1;
	}

	/**
	 * Are we an entity that can be considered for an object
	 */
	public boolean isValidForLevel(EntityObject item, int level) {
		boolean results = false;

		Report rep = getRoot().getReportReference();
		ReportLevelGetter getter = rep.getLevelGetter();
		boolean comparableComponents = rep.isNodeValidForLevel(item);
		boolean entityLevel = (item.getReportLevel(getter) == level);

		results = comparableComponents && entityLevel;

		return results;
	}

	/**
	 * This searches the node's children for a matching bucket and creates
	 * a new one under the root if none is found.
	 */
	public ReportNode getBucketForEntity(EntityObject object) {
		HostEntityCallOnThread.beginHostCall();
		try {
			return getBucketForEntityGeneral(object);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	public ReportNode getBucketForEntityGeneral(IceEntity object) {
		//Gets the bucket for the entity.
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "getBucketForEntity", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(object instanceof EntityObject) {
				return getBucketForEntity((EntityObject)object);
			} else {
				throw new IllegalArgumentException("ReportNode::getBucketForEntity is overridden by a legacy class which expects EntityObjects.");
			}
		}
		
		ReportNode entityNode = findMatchingBucketGeneral(object);
		if (entityNode == null) {
			// A new bucket is attached under the root, not under this node, and it takes its uid
			// from the root.
			entityNode = new ReportNode((ReportNode) getRoot(), object);
		}

		return entityNode;
	}

	//Add to interface incase we want to swith out nodes.
	@SuppressWarnings("unused")
	protected Class<?> expectedClassForFindMatchingBucket() {
		return ReportNode.class;
	}
	public ReportNode findMatchingBucket(EntityObject item) {
		HostEntityCallOnThread.beginHostCall();
		try {
			return findMatchingBucketGeneral(item);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	
	public ReportNode findMatchingBucketGeneral(IceEntity item) {
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(MethodOverrideDetectorObtainer.get().getOverrideStatus(this, ReportNode.class, "findMatchingBucket", oneEntityObjectParameter) == OverrideStatus.OVERRIDDEN) {
			if(item instanceof EntityObject) {
				return findMatchingBucket((EntityObject)item);
			} else {
				throw new IllegalArgumentException("ReportNode::findMatchingBucket is overridden by a legacy class which expects EntityObjects.");
			}
		}
		
		// searches the node consumer's children to find a node that matches the previous
		ReportNode entityNode = null;

		ReportNode tmpNode;
		// The first child that fits wins, so the order of the children decides which bucket gets
		// the entity when several fit.
		for (int index = 0; index < getChildCount(); index++) {
			tmpNode = getChildAt(index);
			if (tmpNode.doesEntityFitGeneral(item)) {
				entityNode = tmpNode;
				break; //we don't need to continue.
			}
		}
		return entityNode;
	}
	
	/**
	 * Marks the root of this tree as changed, if there is one.
	 */
	public void setRootChanged() {
		ReportRootInterface tmpRoot = getRoot();
		if (tmpRoot != null) {
			if (tmpRoot instanceof ReportRootInterface) {
				tmpRoot.setChanged(true);
			}
		}
	}
	
	public String getCost() {
		return null;
	}

	public String getSFN() {
		return null;
	}
	
	public String getRCS() {
		return null;
	}
	
	public long getUID() {
		return uid;
	}

	public long getParentUID() {
		// Not for the root, which has no parent.
		return getParent().getUID();
	}

	public void setUID(long newUID) {
		uid = newUID;
	}

	public CompareNode getCompareTree() {
		return compareTree;
		
	}
	
	private void writeXMLChildren(XMLWriter xmlWriter) throws IOException {
		ReportNode child = null;
		Enumeration children = children();
	
		while (children.hasMoreElements()) {
			child = (ReportNode) children.nextElement();
			child.writeToXMLFile(xmlWriter);
		}

	}

	public void readChildrenFromXML(Node current) {
		Node parentNode = XmlFileUtilities.findChildNodeByName("children", current);
		if (parentNode != null) {
			NodeList children = null;
			children = parentNode.getChildNodes();

			Node child = null;
			ReportNode tmpNode = null;
			//Create Reference Address
			for (int i = 0; i < children.getLength(); i++) {

				child = children.item(i);

				// Children are rebuilt depth first. A child that could not be created is skipped
				// along with its subtree.
				tmpNode = ReportNode.addReportNodeToTree(child, this);
				
				if (tmpNode != null) {
					tmpNode.readChildrenFromXML(child);
				}	
			}
		}
	}

	public void writeToXMLFile(XMLWriter xmlWriter) throws IOException {
		// The element is named after the fully qualified class name. newReportNode reads that name
		// back to instantiate the class, so every subclass written here needs a public no-argument
		// constructor.
		xmlWriter.writeElement(getClass().getName());
		xmlWriter.writeElement("fields");
		writeXMLFields(xmlWriter);
		xmlWriter.closeElement("fields");
		xmlWriter.writeElement("children");
		writeXMLChildren(xmlWriter);
		xmlWriter.closeElement("children");
		xmlWriter.closeElement(getClass().getName());
	}

	protected void writeXMLFields(XMLWriter xmlWriter) throws IOException {
		xmlWriter.writeTextElement("name", getName());
		xmlWriter.writeTextElement("uid", getUID() + "");
		xmlWriter.writeTextElement("itemCount", items.size() + "");
		if (getCompareTree() != null) {
			xmlWriter.writeElement("compareTree");
			getCompareTree().writeToXMLFile(xmlWriter);
			xmlWriter.closeElement("compareTree");
		}
	}

	public void setFieldInfoFromXML(Node current) {
		this.setName(XmlFileUtilities.getStringValueFromXML("name", current, ""));
		// A missing uid reads as 0, and a non-numeric uid throws NumberFormatException.
		this.setUID(Long.parseLong(XmlFileUtilities.getStringValueFromXML("uid", current, "0")));
		this.compareTree = CompareNode.loadCompareNodeFromXML(XmlFileUtilities.findChildNodeByName("compareTree", current));
	}  
	
	/**
	 * Create and instantiate a report node based on node name. Will generate an empty node
	 * @param current The node we wish to recreate
	 * @param parent The parent of the recreated node
	 * @return The new node. Either will be added to a tree or will still be an orphan
	 */
	public static ReportNode addReportNodeToTree(Node current, ReportNode parent) {
		ReportNode tmpNode = null;
		// XML nodes without children, such as text between elements, produce no node.
		if (current.getChildNodes().getLength() > 0) {
			tmpNode = newReportNode(current);
		} 
		
		if (tmpNode != null) {
			tmpNode.setFieldInfoFromXML(XmlFileUtilities.findChildNodeByName("fields", current));
			// -991 is the field's initial value, so a node saved before it ever got a uid is
			// discarded instead of attached. A missing uid reads as 0 and is kept.
			if (tmpNode.getUID() != -991) {
				if(parent != null) {
					parent.add(tmpNode);
				}
			} else {
				logger.error("Removing uninitialized report node:" + tmpNode);
				tmpNode = null;
			}
		}
		return tmpNode;
	}
	
	public static ReportRootInterface addReportRootToTree(Node current, Report rep) {
		ReportRootInterface tmpNode = null;
		if (current.getChildNodes().getLength() > 0) {
			ReportNode tmpNode2 = newReportNode(current);
			if (tmpNode2 != null){
				if (tmpNode2 instanceof ReportRootInterface){
					tmpNode = (ReportRootInterface) tmpNode2;
				}
			}
		}
		
		// The report receives the root before its fields are read from XML.
		if (tmpNode != null) {
			if (rep != null){
				rep.setRoot(tmpNode);
			}
			
			tmpNode.setFieldInfoFromXML(XmlFileUtilities.findChildNodeByName("fields", current));
		}
		
		return tmpNode;
	}

	public void setCompareTree(CompareNode node) {
		this.compareTree = node;
	}

	public void setName(String string) {
		this.name = string;
	}

	public static ReportNode newReportNode(Node current) {
		ReportNode tmpNode = null;
		String className = current.getNodeName();

		Class<?> printerClassname;
		// Any failure, including a class that is not a ReportNode, is printed and turns into a
		// null return.
		try {
			printerClassname = PluginManager.getIceClassInstantiator().forName(className);

			Constructor<?> constructor;
			constructor = printerClassname.getConstructor();

			Object regionPrinter = null;
			Object[] arglist = new Object[] {};
			regionPrinter = constructor.newInstance(arglist);

			constructor = null;
			printerClassname = null;
			arglist = null;
			className = null;

			tmpNode = (ReportNode) regionPrinter;
			regionPrinter = null;
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ReportNode.java,1580)[" + e.getClass() + "]: " + e.getMessage()); //$NON-NLS-1$
			e.printStackTrace();
		}

		//Hmmm.. maybe we shouldn't catch the exception but, instead throw it up the chain!
		//Returning null here may cause multiple null pointer exceptions!!

		return tmpNode;
	}

	public void getXML(StringBuffer buff, List<String> headers, Report repRef) {
		/***
		 * Here's the thing you need to keep the entities wuid,uename and model name,
		 */
	}

	public void getCompanySpecificReportXML(StringBuffer buff) {

	}

	public void getXML(StringBuffer buff) {
		EntityObject obj = null;

		CompareNode node = getCompareTree();
		// The node must have a compare tree. Each attribute becomes a tag, and a null value is
		// passed on to Report.XMLEncode.
		HashMap tmpAtts = node.getAttributes();
		String key = null;
		String value = null;
		for (String tmpKey : (Set<String>) tmpAtts.keySet()) {
			key = tmpKey;
			//may have to make a special method that trims white spaced off of the xml.
			value = null;
			Object objetVal = tmpAtts.get(tmpKey);
			if (objetVal instanceof Attribute) {
				value = ((Attribute) objetVal).getValueAsString();
			} else if (objetVal instanceof String) {
				value = (String) objetVal;
			} else if (objetVal != null) {
				value = objetVal.toString();
			}

			addXMLTag(buff, key, value);
			key = null;
			value = null;
			objetVal = null;
		}

		obj = null;
		tmpAtts = null;
	}

	public boolean isEmpty() { //Sketchy...
		return items.size() == 0;
	}

	/**
	 * Adds tag to the report node xml.
	 */
	protected void addXMLTag(StringBuffer buff, String tagName, String value) {
		buff.append("<");
		buff.append(tagName);
		buff.append(">");
		buff.append(Report.XMLEncode(value));
		buff.append("</");
		buff.append(tagName);
		buff.append(">");
	}

	public int getReportLevel() {
		return 1;
	}
	
	public String getTag() {
		return ""+getUID();
	}
	
	/**
	 * The tag is always the uid, so assigned values are ignored.
	 */
	public void setTag(String tag) {
		//Do nothing here to make the tag field immutable.
	}
	
	/**
	 * For debugging.
	 */
	public String getShortClassName() {
		return getClass().getName().substring(getClass().getName().lastIndexOf('.')+1,getClass().getName().length());
	}

	public float getSellQuantity() {
		return sellQuantity; //1.0f?
	}

	public void setSellQuantity(float sellQuantity) {
		this.sellQuantity = sellQuantity;
	}

	public boolean doesItemExist(EntityObject item) {
		boolean alreadyIn = false;
		for (int index = 0; index < items.size(); index++) {
			// Compares by identity, unlike contains(), which uses equals().
			if (items.elementAt(index) == item) {
				alreadyIn = true;
				break;
			}
		}
		
		return alreadyIn;
	}

	public String getGlassTag() {
		return "N/A";
	}

	public boolean isReportSuspended() {
		boolean results = false;

		try {
			// Any exception while reaching the report counts as not suspended.
			if (getRoot().getReportReference().isSuspended()) {
				results = true;
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ReportNode.java,1696)[" + e.getClass() + "]: " + e.getMessage()); //$NON-NLS-1$
			e.printStackTrace();
		}

		return results;
	}

	public void emptyAllBuckets() {
		clearItems();
		Iterator e = getChildren();
		while (e.hasNext()) {
			ReportNode tmpNode = (ReportNode) e.next();
			tmpNode.emptyAllBuckets();
		}

	}

	@SuppressWarnings("unchecked")
	public Iterator getChildren() {
		Iterator tmpIterator;
		
		if (children != null) {
			tmpIterator = children.iterator();
		} else {

			// A node without children returns an empty iterator instead of null.
			tmpIterator = new Iterator() {
				
				public void remove() {
					
				}
						
				public ReportNode next() {
					return null;

				}
				
				public boolean hasNext() {
					return false;
				}
			};
		}

		return tmpIterator;
	}
	
	/**
	 * Get a thread safe (well mostly) shallow copy of children.
	 * @return iterator for the shallow clone of children.
	 */
	@SuppressWarnings("unchecked")
	public Iterator getClonedChildren() {
		Iterator tmpIterator;
		
		if (children != null) {
			// Iterates a shallow copy, so the children can change during the iteration.
			tmpIterator = ((Vector)children.clone()).iterator();
		} else {

			tmpIterator = new Iterator() {
				
				public void remove() {
					
				}
						
				public ReportNode next() {
					return null;

				}
				
				public boolean hasNext() {
					return false;
				}
			};
		}

		return tmpIterator;
	}
	
	public Iterator<ReportNode> getBreadthFirstIterator() {
		return new EnumerationIterator<ReportNode>(breadthFirstEnumeration());
	}
	
	public HashMap<String, Float> getSizeCompareValues() {
		//Why not use the abstract entities with this yo.
		HashMap<String, Float> items = new HashMap<String, Float>();
		CompareNode tmpNode;
		Float flt;
		// Keys are read in the order Width, Height, Length. A value that does not parse as a float
		// is logged and left out of the map.
		for (String string : sizeKeys) {
			tmpNode = getCompareTree();
			
			if (tmpNode != null) {
				
				try {
					flt = Float.parseFloat(tmpNode.getCompareValue(string)+"");
					if (flt != null) {
						items.put(string, flt);
					}
				} catch (Exception e) {
					System.out.println("Automatically Generated Exception Log(ReportNode.java,1811)[" + e.getClass() + "]: " + e.getMessage()); //$NON-NLS-1$
					
					logger.error("ReportNode::getSizeCompareValues just blowed up!!!!",e);
				}

			}
		}
		
		return items;
	}

	public boolean entitiesAreInstanceOf(Class<?> test) {
		boolean tmpBool = false;
		EntityObject entity = getOriginalBucketEntity();
		if (entity != null) {
			tmpBool = test.isInstance(entity);
		}
		return tmpBool;
	}

	public void setSelected(boolean selected) {
		for (int i = 0; i < items.size(); i++) {
			EntityObject o =  items.get(i);
			if (o instanceof TypeableEntity) {
				((TypeableEntity) o).setSelected(selected);
			}
		}
	}

	public boolean isAssembly() {
		return false;
	}
	
	public boolean containsAny(Collection<EntityObject> tmpList) {
		boolean tmpBool = false;
		for (EntityObject entityObject : tmpList) {
			if (getItems().contains(entityObject)) {
				tmpBool = true;
				break;
			}
		}
		return tmpBool;
	}
	
	public boolean containsAnyGeneral(Collection<IceEntity> tmpList) {
		boolean tmpBool = false;
		for (IceEntity entityObject : tmpList) {
			if (getItemsGeneral().contains(entityObject)) {
				tmpBool = true;
				break;
			}
		}
		return tmpBool;
	}

	public boolean isDoorBucket() {
		return getOriginalBucketEntity() instanceof GenericDoorTileInterface;
	}

	public boolean isMaterialBucket() {
		return this instanceof MaterialReportNodeInterface && getOriginalBucketEntity() instanceof MaterialEntity;
	}

	
	public int getQuantity() { //getPriceCount, getQuantity
		int count = 0;
		for(EntityObject item : items) {
			count += item.getCount();
		}
		return count;
	}
	
	public float getBucketRCS() {
		float rcs = 0f;
		TypeableEntity entity = getTypeableEntity();

		if (entity != null) {
			rcs = entity.getRCS();
		}
		return rcs;
	}

	public float getTotalBucketRCS() {
		// The first item's RCS multiplied by the summed counts of all items.
		return (getBucketRCS() * getQuantity());
	}

	public TypeableEntity getTypeableEntity() {
		TypeableEntity result = null;
		if (items.size() > 0 && (items.elementAt(0) instanceof TypeableEntity)) {
			result = (TypeableEntity) items.elementAt(0);
		}
		return result;
	}

	public void tag(StringBuffer buff, String tag, String value) {
		buff.append("<" + tag + ">");
		buff.append(value);
		buff.append("</" + tag + ">");
	}

	public void openTag(StringBuffer buff, String tag) {
		buff.append("<" + tag + ">");
	}

	public void closeTag(StringBuffer buff, String tag) {
		buff.append("</" + tag + ">");
	}
	
	public Vector<ReportNode> getAllNodes() {
		Vector<ReportNode> nodes = new Vector<ReportNode>();
		ReportNode tmpNode;
		Iterator tmpChildren = getChildren();
		while (tmpChildren.hasNext()) {
			// Depth-first pre-order. This node itself is not included.
			tmpNode = (ReportNode) tmpChildren.next();
			nodes.add(tmpNode);
			nodes.addAll(tmpNode.getAllNodes());
		}
		return nodes;
	}

	public int getNewEmptySolveCount() {
		// Counts consecutive calls that find the bucket empty, compared against
		// MIN_PURGE_EMPTY_SOLVE_COUNT. Any item resets the count to 0.
		if (items.size() > 0) {
			emptySolveCount = 0;
		} else {
			emptySolveCount++;
		}
		return emptySolveCount;
	}

	public float getTotalBucketPrice(int priceLevel) {
		TypeableEntity tmpObject = null;
		float tmpPrice = 0;
		for (int i = 0; i < this.getItems().size(); i++) {
			// Every item must be a TypeableEntity, or this throws ClassCastException.
			tmpObject = (TypeableEntity) this.getItems().get(i);
			tmpPrice += tmpObject.getOwnAmount(priceLevel, true);
		}
		return tmpPrice;
	}
	
	/**
	 * Finds the first parents who is a member of the class or an instance of the class.
	 * Null is returned if there is no parent with a given class.
	 * 
	 * @param parentClass the class to look for, must not be null
	 * @return the first matching parent, or null
	 */
	public <E> E getParent(Class<E> parentClass) {
		if (parentClass == null) throw new NullPointerException("Class cannot be null");
		
		E result = null;
		// The search starts at the parent, never this node, and returns the nearest match.
		ReportNode parent = getParentNode();
		while (result == null && parent != null) {
			if (parentClass.isAssignableFrom(parent.getClass())) {
				result = (E) parent;
			}
			parent = parent.getParentNode();
		}
		return result;
	}
	
	public final ReportNode getParentNode() {
		return getParent();
	}
	
	public void populateEditableTagContainer(EditableTagContainer container, Map<String,ReportNode> refPrefixToContainerHierarchyMap) {
		for(ReportNode childNode : getChildrenVector()) {
			childNode.populateEditableTagContainer(container, refPrefixToContainerHierarchyMap);
		}
	}
	
	public void populateInventory(Inventory inventory, boolean ignoreFiltering) {
		for(ReportNode childNode : getChildrenVector()) {
			childNode.populateInventory(inventory, ignoreFiltering);
		}
	}
	
	public static String replaceBadXMLCharacters(String original) {
		if (original != null) {
			// The ampersand is replaced first so the entities added by the later lines are not
			// escaped again. A double quote becomes two single quotes, which the next line then
			// turns into "&#39;&#39;".
			original = original.replaceAll("&", "&amp;");
			original = original.replaceAll("<", "&lt;");
			original = original.replaceAll(">", "&gt;");
			original = original.replaceAll("\"", "''");
			original = original.replaceAll("'", "&#39;");
		}

		return original;

	}

	//need to do a generic search for any children with items.size

	public boolean isBucketEmpty() {
		boolean result = true;

		if (isEmpty()) {
			// Empty only if this bucket and every bucket below it hold no items.
			for (Object tmpChild : (children != null) ? children : new Vector<ReportNode>()) {
				ReportNode child = (ReportNode) tmpChild;
				if (!child.isBucketEmpty()) {
					return false;
				}
			}
		}
		else {
			result = false;
		}

		return result;
	}
	
	
	//Write recursive CSV Methods.
	public String getCSVReport(char delim) {
		String data = "";
		ReportNode child = null;
		for(int i = 0; i < getChildCount(); i++) {
			child = getChildAt(i);
			data+= child.getCSVReport(delim);
		}
		return data;
	}

	public Vector<ReportNode> getChildrenVector() {
		// The empty vector is shared by every childless node, so callers must not modify it.
		return (children == null) ? EMPTY_CHILD_VECTOR : (Vector) children;
	}
	

	public String getUserTags(String tagCat) {
		TreeSet<String> tmpSet = new TreeSet<String>();
		String tmpString;
		// Tags are sorted and de-duplicated, and empty tags are skipped. For example, B, A, B
		// gives "A,B".
		for (IceEntity entity : generalItems) {
			if(entity instanceof TypeableEntity) {
				TypeableEntity tmpEntity = (TypeableEntity) entity;
				tmpString = tmpEntity.getUserTagNameAttribute(tagCat);
				if (!tmpString.isEmpty()) {
					tmpSet.add(tmpString);
				}
			}
		}

		StringBuffer tmpBuffer = new StringBuffer();
		for (String string : tmpSet) {
			if (tmpBuffer.length() > 0) {
				tmpBuffer.append(",");
			}
			tmpBuffer.append(string);
		}
		return tmpBuffer.toString();
	}
	
	/*
	 * This is experimental and should be used carefully.
	 */
	public float getTotalBucketLength() {
		return totalLength;
	}
	
	/*
	 * This is experimental and should be used carefully.
	 */
	public void addToTotalBucketLength(float increment) {
		totalLength+= increment;
	}
	
	public OutputNode collectCSVOutputRootNode(CSVReportNodeBuilder builder) {
		//We should optimize.... Theres no need to duplicate
		OutputNode root = new OutputNode(new HashMap<String, String>(), "Root", 1);
		collectCSVOutputRootNode(root, builder, 1);
		return root;
	}
	
	private final void collectCSVOutputRootNode(OutputNode node, CSVReportNodeBuilder builder, int multiplier) {
		//This is used at the top levels of the hierarchy
		//for each node, pull the mat values, construct a report node structure based of the 
		OutputNode prospectiveParent = node;
		
		ReportNode childObject;
		for(int i = 0; i < getChildCount(); i++) {
			// Children of a node that produces no output node are attached to the nearest ancestor
			// that did.
			OutputNode tmpNode = prospectiveParent;
			childObject = getChildAt(i);
			if (childObject instanceof CSVReportable)	{ //why cast to reportable maby we can just call csv stuff from the abstract root to child.
				CSVReportable tmpNode2 = (CSVReportable) childObject;
				final EntityObject o = childObject.getOriginalBucketEntity();		
				if (o != null && o instanceof TypeableEntity && builder.shouldBuildReportNode(o)) {
					int bucketQuantity = tmpNode2.getTotalBucketQuantity();
					final OutputNode nd = childObject.buildOutputNode(builder, (TypeableEntity) o, tmpNode2, multiplier, bucketQuantity);				
				
					if(nd != null) {
						prospectiveParent.add(nd);
						tmpNode = nd;
					}
				}
			}

			// Each level's bucketed quantity becomes the multiplier for the level below. The top
			// level starts at 1.
			childObject.collectCSVOutputRootNode(tmpNode, builder, tmpNode.getBucketedQuantity());
		}
	}
	
	
	/**
	 * Creates and applies multipliers and such to an outputnode that gets build down the line.
	 */
	protected OutputNode buildOutputNode(CSVReportNodeBuilder builder, TypeableEntity item, CSVReportable nd, int multiplier, int quantity) {
		return builder.createCSVOutputNode(item, nd, false, multiplier, quantity);
	}

	/**
	 * TODO: Hook into a global scheme for these types of elements.
	 */
	protected void addCommonCSVFields(Map<String, String> map, TypeableEntity entity, int multiplier, float length) {
		//Do Nothing, this is just a place that we can throw a common methods or fields.
	}
	
	public float getUnitCBM() {
		return 0;
	}

	public void notifyTagsChanged() {
		for (EntityObject item : items) {
			item.tagsChanged();
		}
	}

	public Integer getOverrideValue() {
		return this.bucketQuantityOverride;
	}
	
	public void setOverRideValue(Integer override) {
		if (override == null) {
			bucketQuantityOverride = null;
		} else {
			// The override is converted using the bucket's first item. Passing null clears the
			// override.
			bucketQuantityOverride = convertCounterToBucketTotal(getAEntity(), override);
		}
	}


	private int convertCounterToBucketTotal(IceEntity getAEntity, int bucketOverage) {
		//Convert bases to inches
		if (getAEntity instanceof LengthCounterInterface && ((LengthCounterInterface)getAEntity).reportTotalLength() ) {
			//as always lengths suck
			//convert 1 bucket to bucket count
			bucketOverage = (int) Math.ceil((double) (bucketOverage*12.0f)/((LengthCounterInterface)getAEntity).getCutLength());
			//around up select integer particle
		}
		
		
		return bucketOverage; //not bases Inches
		
	}

	public void collectFirstLevelNodes(Collection<ReportNode> firstLevelNodes) {
		for(ReportNode child : getChildrenVector()) {
			child.collectFirstLevelNodes(firstLevelNodes);
		}
	}
	
	public void setPartialAssembly(boolean partialAssembly) {
		this.partialAssembly = partialAssembly;
	}
	
	public boolean isPartialAssembly() {
		return partialAssembly;
	}
	
	public void setHadPrereconfigEntities(boolean hadPreReconfigEntities) {
		this.hadPreReconfigEntities = hadPreReconfigEntities;
	}
	
	public boolean hadPreReconfigEntities() {
		return hadPreReconfigEntities;
	}
	

	public boolean isReportOnly() {
		boolean reportOnly = false;
		EntityObject ent = getOriginalBucketEntity();
		if(ent != null) { //if we do not regenerate state this could be a problem.
			reportOnly = ent.isReportOnly();
		}
		return reportOnly;
	}
	
	public boolean hasSpecialMouseClickForReportTreeViewer() {
		return false;
	}

	@Override
	public Object getFieldData(String fieldDescription) {
		// Make this a generic Report or inteface method
		List<String> headers = getRoot().getReportReference().getCSVReportHeaders();
		
		// The column is found by its position in the report's header list. An unknown header
		// returns null.
		int fieldInt = 0;
		for (String string : headers) {
			if(string.equals(fieldDescription))
				break;
			fieldInt++;
		}
		
		if(fieldInt >= headers.size())
			return null;
		
		// The line is built with ';' as the delimiter and split on ';' to pick the column.
		String csv = getCSVLine(0, null, ';', headers);
		if (csv.endsWith("\r\n")) {
			csv = csv.substring(0, csv.length() - 2);
		}
		String[] vals = csv.split(";", -1);
		return (fieldInt < vals.length) ? vals[fieldInt] : null;
	}

	@Override
	public List<ReportTableItemSource> getFieldNodes() {
		// Make an interation method in the report reference
		return null;
	}

	@Override
	public String getItemId() {
		// Created lazily and stable for the node's lifetime. writeXMLFields does not save it, so a
		// node rebuilt from XML gets a new id.
		if(itemId == null)
			itemId = UUID.randomUUID().toString();
		
		return itemId;
	}
	
	private String itemId = null;

	@Override
	public ReportTableInteraction getInteraction(String fieldName) {
		return null;
	}

	@Override
	public ReportTableSource getDetails() {
		//getchildren? not sure we have real cildren as ReportNOdes...
		//if it is just detail tables then yes...
		return null;
	}

	@Override
	public ReportSettings getSettings() {
		return null;
	}
}
