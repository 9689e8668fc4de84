package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.CloneProvisoryAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.DefaultIceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.DefaultIceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.DefaultSolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyIdAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyLayerAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyModificationProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.LegacyReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.StandaloneAttributesProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.IceIFCAspect;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.LegacyIFCAspect;
import net.lanmerex.icelib.main.debug.TimeDebugObject;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.undo.iceobjects.VectorChildrenWithUndo;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.icelib.warnings.underwood.WarningAspect;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.CacheConstants;
import net.dalmedex.icebox.utilities.CacheContainer;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.furniture.KeyAlikeGroup;

import org.apache.log4j.Logger;

public class EntityObject extends MutableTreeNodeEntity implements
		EntityInterface, Cloneable, Ice2DDrawable, Reportable,
		AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable,
		CADPaintable, XMLSaveable {
	private static final long serialVersionUID = 5948819633123339922L;

	private static Logger logger = org.apache.log4j.Logger.getLogger(EntityObject.class);

	protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);

	protected static String version = "$Revision$";

	protected boolean isAllowedToBucketUnderPanelBuilder = true;

	private IceAttributesProvisoryAspect attributesAspectCache = null;

	private boolean nonVisible = false;
	private int nonVisibleQuantity = 0;

	private HashMap<ReportRootInterface, ReportNode> reportBuckets;

	/**
	 * Integer.MAX_VALUE. DIRTY_BITSET_SIZE is only an alias kept for old callers.
	 */
	public static final int ALWAYS_DIRTY = Integer.MAX_VALUE;
	@Deprecated
	public static final int DIRTY_BITSET_SIZE = ALWAYS_DIRTY;

	private CacheContainer<CacheConstants, Object> cache;

	// For debugging.
	private static int debugEntityHashCode = -1;
	private static int debugSetDirtyDumpHash = -1;

	private static IceSafeIterationValidator safeIterationValidator ;

	private String manufactureAssemblyIDTag = "";
	/**
	 * -1 until an assembly index is set.
	 */
	private int assemblyIndex = -1;
	private ManufactureAssemblyTypeTag manufactureAssemblyTypeTag;

	private KeyAlikeGroup keyManager;

	// Time object spent for solving this entity
	protected TimeDebugObject timeDebug;

	public static boolean mainSolutionSolving = false;
	public static int calledEntityConstructor = 0;

	// Serial number related
	protected static final int NOT_ASSIGNED_SERIAL_NUMBER = 0;
	protected static final int INITIAL_CHILDREN_SERIAL_NUMBER = 1;

	protected boolean isCloned = false;

	protected boolean editedByUser = false;

	protected int serialNumber = NOT_ASSIGNED_SERIAL_NUMBER;
	protected int nextChildSerialNumber = INITIAL_CHILDREN_SERIAL_NUMBER;
	protected boolean stopAssignSN = false;

	private Point3fWithUndo basePoint = new Point3fWithUndo();

	protected boolean modified = true;
	// Keep track of whether the children have any modifications that may or may
	// not change this object.
	protected boolean hasModifiedChildren = true;

	/** Object that stores warnings associated with this entity */
	protected WarningObject warning = new WarningObject();

	private boolean debugSelected = false;

	public static float HALF_PI = (float) (Math.PI / 2.0f);

	/**
	 * Destroy bit positions 0 to 4. DESTROY_MAX_BIT (5) is one past the last bit.
	 */
	public static final int DESTROY_CAD_BIT = 0;
	public static final int DESTROY_3D_BIT = 1;
	public static final int DESTROY_2D_BIT = 2;
	public static final int DESTROY_CHILDREN_BIT = 3;
	public static final int DESTROY_REPORT_BIT = 4;
	public static final int DESTROY_MAX_BIT = 5;

	public static final String FIELDS = "fields";
	public static final String FILES = "files";
	public static final String ATTRIBUTES = "attributes";
	public static final String CHILDREN = "children";

	/**
	 * Keyed by integer bit; entries are copied wholesale into clones.
	 */
	private Map<Integer, Boolean> isDirty = new HashMap<>();
	private int finishCount;
	private boolean move2DAllowed = true;
	private boolean rotate2DAllowed = true;

	// Indices into the extreme points array
	public static final int MINX = 0;
	public static final int MINY = 1;
	public static final int MAXX = 2;
	public static final int MAXY = 3;

	public static final String BRANCH_WARNING_DILIMETER = " _,_ ";
	public static boolean IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG = false;
	public static String REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID = null;

	private Long uniqueId;
	private Point3f preSnapPoint;
	private ArrayList<Long> elevationList;
	private EntityProxyParent proxyParent;

	/**
	 * cached answer for getSolution() in this entity
	 */
	private Solution cachedSolution = null;

	private static IceAspectFactory<IceAttributesProvisoryAspect> attributeProvisoryAspectFactory;
	private static IceAspectFactory<IceModificationProvisoryAspect> modificationProvisoryAspectFactory;

	private ChildSolver childSolver = createChildSolver();

	public static int calledCloneCount;

	private int clonedFromEntityHashCode = -1;

	public static int countOfGetChildren;
	public static int draw3DCount;
	public static int drawChildren3DCount;
	protected AffineTransform solutionTranslateTransform;
	public static int draw2dCount;
	public static int drawChildren2DCount;
	public static int debugSetModifiedDumpHash;
	private boolean reportRequiresImages = true;
	private static Class<?>[] setFieldInfoFromXMLParameters;
	private static Set<String> missingProxiesLogged;
	protected boolean cancelLoad = false;
	private static Class<?>[] loadSelfFromXMLParameters;

	public static final int NA_ITEM_TYPE = -1;
	public static final int WALL_ITEM_TYPE = 0;
	public static final int OTHER_ITEM_TYPE = 1;
	public static final int SPIDER_ITEM_TYPE = 2;

	public static final int STAT_LENGTH = 0;
	public static final int STAT_IS_DOOR = 1;

	protected boolean wasModified = false;
	private String hashCodeAndTimeStampForProxyEntities = null;
	private Collection<? extends EntityObject> matchElevationEntities;
	private boolean isExisting = false;
	private boolean excludeFromPlot = false;

	static {
		// Registration comes before the factory fields are assigned.
		EntityObject.registerAspectFactories();
		attributeProvisoryAspectFactory = new StandaloneAttributesProvisoryAspectFactory();
		modificationProvisoryAspectFactory = new LegacyModificationProvisoryAspectFactory();
		calledCloneCount = 0;
		countOfGetChildren = 0;
		draw3DCount = 0;
		drawChildren3DCount = 0;
		draw2dCount = 0;
		drawChildren2DCount = 0;
		debugSetModifiedDumpHash = -1;
		setFieldInfoFromXMLParameters = new Class[]{Node.class, DefaultMutableTreeNode.class,
				PersistentFileManager.FileReader.class};
		missingProxiesLogged = new HashSet<>();
		loadSelfFromXMLParameters = new Class[]{Node.class, EntityObject.class, PersistentFileManager.FileReader.class};
	}

	public EntityObject() {
		this("EntityObjectID");
	}

	public EntityObject(String id) {
		this(id, "EntityObject");
	}

	public EntityObject(String id, String description) {
		this(id, description, new Point3fWithUndo());
	}

	/**
	 * uniqueId is drawn from the IDPool on every construction. Clones made through clone() get a
	 * new id, not the source's.
	 */
	public EntityObject(String id, String description, Point3fWithUndo basePoint) {
		super();
		calledEntityConstructor++;
		setId(id);
		setDescription(description);
		this.basePoint = basePoint;
		// Debug names are set only in detailed undo debugging. This path assumes the children
		// container is a VectorChildrenWithUndo.
		if (UndoManager.enableDetailDebug) {
			((VectorChildrenWithUndo) children).setDebugName("C: " + hashCode()
					+ ", " + id);
			this.basePoint.setDebugName("F-BP: " + this.hashCode() + ", " + id);
		}

		this.uniqueId = IDPool.getIDPool().getUniqueId();
		this.elevationList = new ArrayList<Long>();
	}

	/**
	 * super.createAspects runs first. Each aspect is registered under its interface class, so a
	 * later putAspect for the same key would replace an earlier one.
	 */
	@Override
	protected void createAspects() {
		super.createAspects();

		putAspect(IceIdAspect.class, createIdAspect());
		putAspect(IceAttributesProvisoryAspect.class, createAttributesProvisoryAspect());
		putAspect(IceModificationProvisoryAspect.class, createModificationProvisoryAspect());
		putAspect(IceSolveProvisoryAspect.class, createSolveProvisoryAspect());
		putAspect(IceDestroyProvisoryAspect.class, createDestroyProvisoryAspect());
		putAspect(IceSpaceProvisoryAspect.class, createSpaceProvisoryAspect());
		putAspect(IceAmountsProvisoryAspect.class, createAmountsProvisoryAspect());
		putAspect(IceReportableProvisoryAspect.class, createReportableProvisoryAspect());
		putAspect(IceStaleProvisoryAspect.class, createStaleProvisoryAspect());
		putAspect(IceLayerNameAspect.class, createLayerNameAspect());
		putAspect(IceCustomLibraryLinkAspect.class, createIceCustomLibraryLinkAspect());
		putAspect(IceAttributeExplorerAspect.class, createIceAttributeExplorerAspect());
		putAspect(IceReviewAspect.class, createWarningAspect());

		putAspect(IceIFCAspect.class, createIceIFCAspect());

		createLibraryLinkAspect();

		createCopyCutAspect();

		// Contributors are added before the aspect is registered, so subclasses populate it
		// through addSolutionOccupantContributors.
		SolutionOccupantAspect solutionOccupant = createSolutionOccupantAspect();
		addSolutionOccupantContributors(solutionOccupant);
		putAspect(SolutionOccupantAspect.class, solutionOccupant);
	}

	/**
	 * Empty hook for subclasses to add contributors to the solution occupant aspect.
	 */
	protected void addSolutionOccupantContributors(
			SolutionOccupantAspect solutionOccupant) {
	}

	protected SolutionOccupantAspect createSolutionOccupantAspect() {
		return new DefaultSolutionOccupantAspect();
	}

	protected IceAspect createIceAttributeExplorerAspect() {
		DefaultIceAttributeExplorerAspect eAspect = new DefaultIceAttributeExplorerAspect();
		addAttributeExplorerAspectContributors(eAspect);
		return eAspect;
	}

	/**
	 * Empty hook for subclasses to add contributors to the attribute explorer aspect.
	 */
	protected void addAttributeExplorerAspectContributors(
			IceAttributeExplorerAspect attributeExplorer) {
	}

	protected IceAspect createIceCustomLibraryLinkAspect() {
		return new DefaultIceCustomLibraryLinkAspect();
	}

	private IceAspect createIdAspect() {
		return new LegacyIdAspect();
	}

	protected IceAspect createAttributesProvisoryAspect() {
		return EntityObject.attributeProvisoryAspectFactory.build();
	}

	protected IceAspect createSolveProvisoryAspect() {
		return new LegacySolveProvisoryAspect();
	}

	protected IceAspect createDestroyProvisoryAspect() {
		return new LegacyDestroyProvisoryAspect();
	}

	protected IceAspect createModificationProvisoryAspect() {
		return EntityObject.modificationProvisoryAspectFactory.build();
	}

	protected IceAspect createSpaceProvisoryAspect() {
		return new LegacySpaceProvisoryAspect();
	}

	protected IceAspect createAmountsProvisoryAspect() {
		return new LegacyAmountsProvisoryAspect();
	}

	protected IceAspect createReportableProvisoryAspect() {
		return new LegacyReportableProvisoryAspect();
	}

	protected IceAspect createStaleProvisoryAspect() {
		return new LegacyStaleProvisoryAspect();
	}

	protected IceAspect createWarningAspect() {
		return new WarningAspect();
	}

	protected IceAspect createLayerNameAspect() {
		return new LegacyLayerAspect();
	}

	protected IceAspect createIceIFCAspect() {
		return new LegacyIFCAspect();
	}

	@Override
	protected int getInitialCapacity() {
		return 10;
	}

	@Override
	protected int getCapacityIncrement() {
		return 5;
	}

	@Override
	public String toString() {
		return getId();
	}

	/**
	 * This runs from a field initializer of EntityObject, before any subclass field initializers.
	 * An override must not rely on subclass fields.
	 */
	protected ChildSolver createChildSolver() {
		return new ChildSolver(this);
	}

	/**
	 * Returns the child solver of this entity
	 * @return
	 */
	public final ChildSolver getChildSolver() {
		return childSolver;
	}

	/**
	 * The host-call marker is ended in finally, so it is cleared for the thread even when the
	 * solve aspect throws.
	 */
	@Override
	public void solve() {
		HostEntityCallOnThread.beginHostCall();
		try {
			IceSolveProvisoryAspect solve = getAspect(IceSolveProvisoryAspect.class);
			solve.solve();
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	/**
	 * Passes the after-solve call on to all the children (recursively)
	 *
	 * @param postSolveInfluenceSet
	 */
	public void afterSolve(Collection<EntityObject> postSolveInfluenceSet) {
		for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
			EntityObject.afterSolve(child, postSolveInfluenceSet);
		}
	}

	/**
	 * Non-EntityObject nodes are walked through, so EntityObject descendants below them still
	 * receive afterSolve.
	 */
	public static void afterSolve(IceEntity child,
			Collection<EntityObject> postSolveInfluenceSet) {
		if (child instanceof EntityObject) {
			((EntityObject) child).afterSolve(postSolveInfluenceSet);
		} else {
			for (IceEntity grandChild : NodeAspectUtilities
					.getChildren(child)) {
				EntityObject.afterSolve(grandChild, postSolveInfluenceSet);
			}
		}
	}
	
	public void setDirtyForSolutionRedraw() {
		this.setDirty();
	}

	/**
	 * Start time debug information
	 */
	@Override
	public void startTimerDebug() {
		if (IceTimeDebug.isTimeDebug) {
			if (timeDebug == null) {
				timeDebug = new TimeDebugObject();
			}
			timeDebug.setTime1(IceTimeDebug.getCurrentTime());
		}
	}

	/**
	 * Update the time spent in solving the entity
	 */
	@Override
	public void recordTimerInfo() {
		if (IceTimeDebug.isTimeDebug) {
			timeDebug.setTime2(IceTimeDebug.getCurrentTime());
			timeDebug.increaseTotalNumSolved();
			timeDebug.calculateSolveTime();
		}
	}

	/**
	 * Reset time info of this entity and its children
	 */
	public void resetTimeInfo() {
		if (timeDebug != null) {
			timeDebug.resetTimeInfo();
		}

		resetTimeInfoChildren();
	}

	/**
	 * Return the total solve time for this entity
	 */
	public long getTotalSolveTime() {
		if (timeDebug != null) {
			return timeDebug.getTotalSolveTime();
		}

		return -1;
	}

	/**
	 * Return the total number of solved performed so far for this entity
	 */
	public int getTotalNumSolvedForTimeDebug() {
		if (timeDebug != null) {
			return timeDebug.getTotalNumSolved();
		}

		return -1;
	}

	/**
	 * Reset time info for all this entity's children recursively
	 */
	private void resetTimeInfoChildren() {
		IceNodeAspect nodeAspect = getAspect(IceNodeAspect.class);
		for (IceEntity entity : nodeAspect.getChildren()) {
			if (entity instanceof EntityObject) {
				((EntityObject) entity).resetTimeInfo();
			}
		}
	}

	/**
	 * The parent chain is walked on every call and cachedSolution is overwritten each time. An
	 * entity with no parent entity returns null.
	 */
	@Override
	public Solution getSolution() {
		EntityObject parentEntity = getParentEntity();
		if (parentEntity != null) {
			cachedSolution = parentEntity.getSolution();
		} else {
			cachedSolution = null;
		}

		return cachedSolution;
	}

	/**
	 * Returns the solution where this entity lives in if the solution is the
	 * main Solution or null otherwise
	 *
	 * @return
	 */
	public Solution getMainSolution() {
		EntityObject parentEntity = getParentEntity();

		if (this instanceof Solution) {
			Solution thisAsSolution = (Solution) this;
			if (thisAsSolution.isMainSolution()) {
				return thisAsSolution;
			} else if (parentEntity != null) {
				return parentEntity.getMainSolution();
			}
		} else if (parentEntity != null) {
			return parentEntity.getMainSolution();
		}

		return null;
	}

	/**
	 *
	 * @param extremePoints
	 *            float[4] filled in this way: minX, minY, maxX, maxY.
	 */
	public void getExtremePoints(float extremePoints[]) {
		getExtremePointsChildren(extremePoints);
	}

	protected void getExtremePointsChildren(float extremePoints[]) {
		getExtremePointsChildren( this, extremePoints );
	}

	private void getExtremePointsChildren(IceEntity entity, float extremePoints[]) {
		IceNodeAspect nodeAspect = entity.getAspect( IceNodeAspect.class );

		for ( IceEntity child : nodeAspect.getChildren() ) {
			if ( child instanceof EntityObject ) {
				((EntityObject) child).getExtremePoints(extremePoints);
			} else {
				getExtremePointsChildren ( child, extremePoints );
			}
		}
	}

	/**
	 * Calculate snap info of the children
	 *
	 * @param x
	 * @param y
	 */
	public void calculateSnap(boolean x, boolean y) {
		IceNodeAspect nodeAspect = getAspect( IceNodeAspect.class );
		for (IceEntity child : nodeAspect.getChildren()) {
			if (child instanceof EntityObject) {
				((EntityObject) child).calculateSnap(x, y);
			}
		}
	}

	/**
	 * Snap based on calculated info.
	 */
	public void snap() {
		IceNodeAspect nodeAspect = getAspect( IceNodeAspect.class );
		for (IceEntity child : nodeAspect.getChildren()) {
			if (child instanceof EntityObject) {
				((EntityObject) child).snap();
			}
		}
	}

	/**
	 * Creates a deep copy
	 *
	 * @return Clone
	 */
	@Override
	public Object clone() {
		EntityObject.calledCloneCount++;
		// This always builds a plain EntityObject, whatever the runtime class. A subclass that
		// does not override clone gets a base-class copy.
		EntityObject entityClone = new EntityObject();
		return buildClone(entityClone);
	}

	@Override
	public int getClonedFromEntityHashCode() {
		return clonedFromEntityHashCode;
	}

	/**
	 * Copy data from this object to entityClone
	 *
	 * @param entityClone
	 * @return
	 */
	public EntityObject buildClone(EntityObject entityClone) {
		// The flag is raised on the clone before serial numbers are copied and lowered only after
		// children are attached, so anything that consults it sees it set for the whole copy. The
		// copied serialNumber and nextChildSerialNumber make the clone carry the source's numbers
		// rather than fresh ones.
		entityClone.setStopAssignSN(true);

		entityClone.serialNumber = serialNumber;
		entityClone.nextChildSerialNumber = nextChildSerialNumber;

		// Stays -1 on entities that were never produced by buildClone or buildClone2.
		entityClone.clonedFromEntityHashCode = this.hashCode();

		entityClone.setNonVisible( this.nonVisible );

		entityClone.proxyParent = proxyParent;
		cloneAttributeHashMap(entityClone);

		// Copy all the important information to the clone
		entityClone.setBasePoint(this.basePoint);
		// The source's dirty map is copied first, and then setDirty and setModified(true) run.
		// Whatever state the source was in, the clone always starts dirty and modified.
		entityClone.isDirty.putAll(this.isDirty);
		entityClone.setDirty();
		entityClone.setModified(true);

		// Aspects are cloned before children are attached. So when cloneChildren runs, the clone
		// already has its own IceEditableNodeAspect.
		CloneProvisoryAspectUtilities.cloneAspectsOntoClone( entityClone, getAspectsSet() );

		cloneChildren(entityClone);

		entityClone.setCloned(true);
		entityClone.setEditedByUser(this.isEditedByUser());
		entityClone.setEditedByEditor(this.isEditedByEditor());
		entityClone.setStopAssignSN(false);

		return entityClone;
	}

	/**
	 * Copy data from this object to entityClone, without aspects and children
	 *
	 * @param entityClone
	 * @return
	 */
	public EntityObject buildClone2(EntityObject entityClone) {
		// Compared with buildClone, this skips nonVisible, proxyParent, aspects, children and the
		// edited-by-editor flag. The clone still ends up dirty and modified.
		entityClone.setStopAssignSN(true);

		entityClone.serialNumber = serialNumber;
		entityClone.nextChildSerialNumber = nextChildSerialNumber;

		entityClone.clonedFromEntityHashCode = this.hashCode();

		cloneAttributeHashMap(entityClone);

		entityClone.setBasePoint(this.basePoint);
		entityClone.isDirty.putAll(this.isDirty);
		entityClone.setDirty();
		entityClone.setModified(true);

		entityClone.setCloned(true);
		entityClone.setEditedByUser(this.isEditedByUser());
		// no children to be cloned.
		entityClone.setStopAssignSN(false);

		return entityClone;
	}

	public void cloneChildren(EntityObject entityClone) {
		cloneChildren(this, entityClone);
	}

	/**
	 * EntityObject children are cloned through their own clone(), which recurses and bumps
	 * calledCloneCount. Other nodes go through their IceCloneProvisoryAspect and are added via the
	 * clone's editable node aspect instead of addToTree.
	 */
	private void cloneChildren(IceEntity entity, EntityObject entityClone) {
		IceEditableNodeAspect editAspect = entity.getAspect( IceEditableNodeAspect.class );

		for ( IceEntity child : editAspect.getChildren() ) {
			if ( child instanceof EntityObject ) {
				EntityObject cloneChild = (EntityObject) ((EntityObject) child).clone();
				entityClone.addToTree( cloneChild );
			} else {
				IceCloneProvisoryAspect cloneAspect = child.getAspect( IceCloneProvisoryAspect.class );
				IceEntity cloneChild = cloneAspect.clone();

				IceEditableNodeAspect cloneEditAspect = entityClone.getAspect( IceEditableNodeAspect.class );
				cloneEditAspect.addChild( cloneChild );
			}
		}
	}

	/**
	 * Only the id is carried into the new entity here; the remaining copying is left to
	 * buildFrameClone.
	 */
	public EntityObject frameClone(EntityObject frameCloneParent) {
		EntityObject entityClone = new EntityObject(getId());
		return this.buildFrameClone(entityClone, frameCloneParent);
	}

}
