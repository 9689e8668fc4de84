package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.DefaultSolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.filehandling.exceptions.UserCanceledException;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceMessageWindowFactory;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SessionTimers;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.baseclasses.PortableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.inventory.InventoryReport;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;
import net.dalmedex.icecore.move.moveaids.snap.legacy.LegacySimpleSnapProvisoryAspect;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

import org.apache.log4j.Logger;

/** Class that is responsible for and owns the solving and draw of the application. */
@SuppressWarnings({"LoopStatementThatDoesntLoop", "UnusedDeclaration", "Serializable"})
public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants,  VisibleSolutionInterface, Mirrorable
{

	private static Logger logger = Logger.getLogger(Solution.class);
	private Collection<DataModelListener> stage1DataModelListeners = new Vector<>(10, 10);
	private Collection<DataModelListener> stage2DataModelListeners = new Vector<>(10, 10);
	private Collection<DataModelListener> reportDataModelListeners = new Vector<>(10, 10);
	private Vector<SelectionListener> selectionListeners = new Vector<>(10, 10);
	private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<>(10, 10);
	private Map<String, InventoryReport> inventoryReports;

	public boolean hasPortableEntities()
	{
		// Breadth-first from this node, so the solution itself is tested too. Stops at the first
		// portable entity that should portal.
		Iterator it = new EnumerationIterator<>(breadthFirstEnumeration());
		while (it.hasNext())
		{
			Object obj = it.next();
			if (obj instanceof PortableEntity)
			{
				PortableEntity pe = (PortableEntity) obj;
				if (pe.shouldPortal())
					return true;
			}
		}
		return false;
	}

	public void drawIceCadDotNet(int mode, IceCadNodeContainer icecad, IceCadIceApp app)
	{
		// Only the child draw falls inside the timed span.
		SessionTimers.DRAW_ICE_CAD_DOT_NET.start();
		drawChildrenIceCadDotNet(mode, icecad, app);
		SessionTimers.DRAW_ICE_CAD_DOT_NET.stop();
	}

	public String getEntityFloorLocationID(LocationTagable entity)
	{
		// A floor factory, when present, takes precedence over the inherited lookup.
		BasicFloorFactory fact = getFloorFactory();
		if (fact != null)
		{
			return fact.getEntityFloorLocationID(entity);
		}
		return super.getEntityFloorLocationID(entity);
	}

	public void clearSelection()
	{
		selectedEntities.clear();
	}

	public void afterSolve(Collection<EntityObject> required) {
		solutionAfterSolve(this, required);
	}

	// Miscellaneous buckets are collected and run only after all sibling entity objects at this
	// level have finished afterSolve. Other children are handed on with the same required
	// collection.
	private void solutionAfterSolve(IceEntity parent, Collection<EntityObject> required) {
		Vector<EntityObject> miscBuckets = new Vector();
		for (IceEntity currChild : parent.<IceNodeAspect>getAspect(IceNodeAspect.class).getChildren())
		{
			if (currChild instanceof EntityObject)
			{
				EntityObject child = (EntityObject) currChild;

				//Miscellaneous Buckets must come last after all the other main parent buckets
				if (child instanceof MiscItemsBucket) {
					miscBuckets.add(child);
				} else {
					child.afterSolve(required);
				}
			}
			else
			{
				//recursion, if inside groups or other nodes (does not do for non entity objects)
				afterSolve(currChild, required);
			}
		}

		for (EntityObject miscBucket : miscBuckets) {
			miscBucket.afterSolve(required);
		}
	}

	protected class SolutionChildSolver extends EntityObject.ChildSolver
	{
		public SolutionChildSolver(EntityObject obj)
		{
			super(obj);
		}

		/**
		 * Solves top-level children in three passes. Wire intent factories, floor factories and
		 * custom library groups go first. Everything else except elevation cluster groups goes
		 * second. Elevation cluster groups go last. The by-class cache is cleared first so nothing
		 * from the previous solve survives.
		 */
		protected void solve()
		{
			entitiesInSolutionByClass.clear();
			Vector list = Solution.this.getChildrenVector();

			// solve wire intents, floor factories and custom library groups first
			// be sure to traverse toplev children in reverse order,
			// because new children can be added in response

			Vector lastList = new Vector();
			int i;
			// Walks backwards so children added while solving land past the current index and are
			// not visited in this pass.
			for (i = list.size() - 1; i >= 0; i--)
			{
				IceEntity entity = (IceEntity) list.get(i);
				if (entity instanceof BasicWireIntentFactory ||
						entity instanceof BasicFloorFactory ||
						entity instanceof CustomLibraryGroup)
				{
					SolveAspectUtilities.solve(entity);
				}
			}

			// The first-pass types are skipped here so they are solved only once per call.
			for (i = list.size() - 1; i >= 0; i--)
			{
				// Solving an entity can shrink the child list, so indexes past its current end are
				// skipped instead of read.
				if (i <= list.size() - 1)
				{
					IceEntity entity = (IceEntity) list.get(i);
					if ((!(entity instanceof BasicWireIntentFactory)) &&
							(!(entity instanceof BasicFloorFactory)) &&
							(!(entity instanceof CustomLibraryGroup)))
					{
						if (entity instanceof ElevationClusterGroup)
						{
							lastList.add(entity);
						}
						else
						{
							SolveAspectUtilities.solve(entity);
						}

					}
				}
			}

			// Elevation cluster groups are solved only after every other top-level child has been
			// solved.
			for (Object o : lastList)
			{
				SolveAspectUtilities.solve((IceEntity) o);
			}
		}
	}
	public boolean allowsLWTypeCalculations()
	{
		return false;
	}

	public Pair<Float, Float> getDefaultDrawHeightAndHeightIncrementValue()
	{
		// Falls back to draw height 0 and increment 1 when there is no snap set or it has no 3D
		// line.
		GeneralSnapSet set = getChild(GeneralSnapSet.class, false);
		if (set != null)
		{
			Basic3DILine line = set.getChild(Basic3DILine.class, true);
			if (line != null)
			{
				return new Pair<>(line.getDefaultDrawHeight(), line.getHeightIncrementValue());
			}
		}
		return new Pair<>(0.0f, 1.0f);
	}

	// Returns false for a solution with no children. A GeneralSnapSet child counts only if its own
	// first level passes the same test. Any other non-Moveable3D child fails the whole check.
	public boolean hasOnlyZMoveablesFirstLevel()
	{
		boolean atLeastOne = false;
		for (IceEntity entity : this.<IceNodeAspect>getAspect(IceNodeAspect.class).getChildren())
		{
			if (!(entity instanceof Moveable3D))
			{
				if (!(entity instanceof GeneralSnapSet) ||
						(!((GeneralSnapSet)entity).hasOnlyZMoveablesFirstLevel()))
				{
					return false;
				}
			}
			atLeastOne = true;
		}
		return atLeastOne;
	}

	// Debug drawing of all listener lists. Each entry is 15 px below the previous one, and the
	// header lines are 45 px apart.
	public void paintDataModelListeners(Graphics g)
	{
		int x = 10;
		int y = 15;
		try
		{
			g.drawString("Solution: " + getId(), x, y);
			y += 30;
			y += 15;
			g.drawString("Stage 1 listeners", x, y);
			for (Iterator i = stage1DataModelListeners.iterator(); i.hasNext(); )
			{
				DataModelListener listener = (DataModelListener) i.next();
				String s = listener.getListenerId() + " " + listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}

			y += 15;
			y += 15;
			g.drawString("Report listeners", x, y);
			for (Iterator i = reportDataModelListeners.iterator(); i.hasNext(); )
			{
				DataModelListener listener = (DataModelListener) i.next();
				String s = listener.getListenerId() + " " + listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}

			y += 15;
			y += 15;
			g.drawString("Stage 2 listeners", x, y);
			for (Iterator i = stage2DataModelListeners.iterator(); i.hasNext(); )
			{
				DataModelListener listener = (DataModelListener) i.next();
				String s = listener.getListenerId() + " " + listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}

			y += 15;
			y += 15;
			g.drawString("Selection listeners", x, y);
			for (Iterator i = selectionListeners.iterator(); i.hasNext(); )
			{
				SelectionListener listener = (SelectionListener) i.next();
				String s = listener.toString();
				y += 15;
				g.drawString(s, x + 10, y);
			}
		} catch (Exception e)
		{
			//nothing except error output.
			logger.warn("Error painting Solution DataModelListeners", e);
			g.setColor(Color.red);
			// Drawn 50 px below the last line reached, so a partial listing stays readable.
			g.drawString("Error", x, y + 50);
		}
	}

	/** Adds an inventory report to the solution. A report with the same name is replaced.
	 * The report is registered as a data model listener.*/
	public void addInventoryReport(InventoryReport report)
	{
		// The map is created on first add. Callers of the getters must allow it to be null.
		if (inventoryReports == null) {
			inventoryReports = new HashMap();
		}
		// Keyed by report name, so a second report with the same name replaces the first in the
		// map.
		inventoryReports.put(report.getName(), report);
		report.addStockTypicalsToPalette();
		addDataModelListener(report);
	}

	/** Removes an inventory report from the solution and unregisters it as a data model listener. */
	public void removeInventoryReport(InventoryReport report)
	{
		if (inventoryReports != null) {
			inventoryReports.remove(report.getName());
		}
		removeDataModelListener(report);
	}

	public InventoryReport getInventoryReport(String name)
	{
		if (inventoryReports != null) {
			return inventoryReports.get(name);
		}
		return null;
	}

	public boolean isInventoryReportingActive()
	{
		if (inventoryReports != null && !inventoryReports.isEmpty()) {
			return true;
		}
		return false;
	}

	private void loadInventoryReportsFromXML(Node solutionNode, PersistentFileManager.FileReader reader)
	{
		Node inventoryReportsNode, reportNode;

		inventoryReportsNode = findChildNodeByName("inventoryReports", solutionNode);
		if (inventoryReportsNode != null)
		{
			NodeList list = inventoryReportsNode.getChildNodes();
			for (int iCtr = 0; iCtr < list.getLength(); iCtr++)
			{
				// In a GUI session without ALLOW_RECONFIG, the first report node shows an error
				// and aborts the load. Headless runs skip this check. A solution with no report
				// nodes never reaches it.
				if(!GraphicsEnvironment.isHeadless() && !IceBoxApp.ALLOW_RECONFIG) {
					IceMessageWindowFactory.showMissingICEcycleCatalogError(IceApp.getAAppFrame());
					throw new UserCanceledException("ICEcycle catalog required");
				}
				reportNode = list.item(iCtr);
				InventoryReport report = new InventoryReport();
				report.setFieldInfoFromXML(reportNode, reader);
				addInventoryReport(report);
			}
		}
	}
	// Nothing is written when no report was ever added. An empty map still writes an empty
	// inventoryReports element. Reports are written in HashMap order, not insertion order.
	private void saveInventoryReportsToXML(XMLWriter writer, PersistentFileManager.FileWriter fWriter) throws IOException
	{
		if(inventoryReports != null)
		{
			//save variables
			writer.writeElement("inventoryReports");
			for(Iterator i = inventoryReports.values().iterator(); i.hasNext(); )
			{
				writer.writeElement("inventoryReport");
				InventoryReport report = (InventoryReport)i.next();
				report.writeXMLFields(writer, fWriter);
				writer.closeElement("inventoryReport");
			}
			writer.closeElement("inventoryReports");
		}
	}
	public boolean isReconfigurationFile() {
		if(inventoryReports != null && inventoryReports.size() > 0)
			return true;
		return false;
	}
	public boolean isDependentReportRunningForReconfiguration() {
		boolean runDependentReport = false;
		for(InventoryReport ir : inventoryReports.values()) {
			runDependentReport = ir.isMissingRequiredReport();
		}
		if(runDependentReport)
			return false;
		return true;
	}
	public int getNumberOfEntitiesToSaveForInventoryReports() {
		int totalEntities = 0;
		if(inventoryReports != null) {
			for(InventoryReport report : inventoryReports.values()) {
				totalEntities += report.getNumberOfEntitiesToSave();
			}
		}
		return totalEntities;
	}

	@Override
	public int getWallCount()
	{
		return wallCount;
	}

	public interface FireModelEventsListener
	{
		public void modelEventsFired(boolean stage1HasValueChanged,
		                             boolean runReportModelEvents,
		                             boolean stage2HasValueChanged);
	}

	private class ModelEventHandler extends Thread
	{
		private boolean done = false;
		private boolean reset = false;
		private boolean fireStageOne,runReportStage,fireStageTwo;
		private final Solution sol;

		public ModelEventHandler(boolean fireStageOne, boolean runReportStage, boolean fireStageTwo, Solution sol)
		{
			super("ICE.ModelEventHandler");
			this.fireStageOne = fireStageOne;
			this.runReportStage = runReportStage;
			this.fireStageTwo = fireStageTwo;
			this.sol = sol;
		}

		/**
		 * Runs the stages in a fixed order: adapter validation, stage 1 listeners, pre-report
		 * work, report listeners, post-report work, stage 2 listeners. A reset() between stages
		 * abandons the remaining stages and starts again from adapter validation. A concurrent
		 * modification does the same.
		 */
		public void run()
		{
			do
			{
				try
				{
					reset = false;

					for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
					{
						adapter.validateReportsForModelEvents(Solution.this);
					}

					// The adapters may call reset() while validating, so the flag is checked
					// before any listener is fired.
					if (!reset)
					{
						/* First we do any stage one model event work that must happen. */
						if (fireStageOne)
						{
							fireModelEvents(sol, stage1DataModelListeners);
						}

						if (!reset)
						{
							/* now that any stage one model events have been fired, run the pre-report work. */

							runPreReportWork();

							/* then fire any report stage model events. */
							if (!reset)
							{
								if (runReportStage)
								{
									runReportModelEvents(reportDataModelListeners);
								}

								/* then run the post-report work */
								if (!reset)
								{
									runPostReportWork();


									if (!reset)
									{
										if (fireStageTwo)
										{
											fireModelEvents(sol, stage2DataModelListeners);
										}
									}
								}
							}
						}
					}
				} catch (ConcurrentModificationException cme)
				{
					// The whole pass is repeated, so listeners that already ran in this pass run
					// again.
					logger.error("Error: concurrent modification during model events, re-running model events", cme);
					reset = true;
				}
			} while (reset);

			// Set only once a full pass ends without a reset; waitForFinish polls this.
			done = true;
		}

		public void reset()
		{
			reset = true;
		}

		/**
		 * Polls every 200 ms until run() has finished.
		 */
		public void waitForFinish()
		{
			// Waiting is skipped on the handler's own thread, which would otherwise wait on itself
			// forever. It is also skipped on the event dispatch thread, so the UI is not blocked.
			if (!EventQueue.isDispatchThread()&&!Thread.currentThread().equals(eventHandler))
			{
				while (!done)
				{
					try
					{
						Thread.sleep(200);
					} catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	private HashMap<Integer, Report> reports = new HashMap();

	private int wallCount = 0;
	private ModelEventHandler eventHandler;
	private Viewer3D viewer3D = null;
	private static int solveCalledCount = 0;

	private final Map<String,IceEntity> entityReferences = new HashMapWithUndo<String,IceEntity>();
	private HashMap<Class, List> entitiesInSolutionByClass = new HashMap<Class, List>();

	// Registered entities are keyed by their unique CAD handle.

	public final void unregisterEntity(String cadHandle, IceEntity entity)
	{
		// Removal goes by handle only; the entity argument is not compared with what is stored.
		synchronized (entityReferences) {
			entityReferences.remove(cadHandle);
		}
	}

	/**
	 * Registers an entity under the given CAD handle.
	 *
	 * @param cadHandle
	 * @param entity
	 */
	public final void registerEntity(String cadHandle, IceEntity entity)
	{
		//add entity to references
		synchronized (entityReferences) {
			entityReferences.put(cadHandle, entity);
		}
	}

	/**
	 * Returns the registered entity for a given cad id.
	 * @param cadId
	 * @return icecad entity
	 */
	public final IceEntity getRegisteredEntity(String cadId)
	{
		synchronized (entityReferences) {
			return entityReferences.get(cadId);
		}
	}

	// Returns a new map, so changes to it do not alter the registrations.
	public Map<String,IceEntity> getAllRegisteredEntitiesCopy() {
		return new HashMap<String,IceEntity>(entityReferences);
	}

	public Viewer3D getViewer3D()
	{
		return viewer3D;
	}

	public void setViewer3D(Viewer3D viewer3D)
	{
		this.viewer3D = viewer3D;
	}

	public Solution getSolution()
	{
		return this;
	}

	protected void createAspects() {
		super.createAspects();
		//noinspection deprecation
		putAspect(SimpleSnapAspect.class, new LegacySimpleSnapProvisoryAspect(this));
	}

	/** Does nothing. */
	@Deprecated
	public void addAttributesWheneverYouWant()
	{
	}

	private boolean iceCadSolution = false;

	public boolean isIceCadSolution()
	{
		return iceCadSolution;
	}

	public void setIceCadSolution(boolean iceCadSolution, boolean noteModified)
	{
		// The file is marked modified only when the value really changes and the caller asks for
		// it.
		if ((this.iceCadSolution != iceCadSolution) && noteModified)
		{
			setIceFileModified(true);
		}
		this.iceCadSolution = iceCadSolution;
	}

	public boolean shouldShowAttribute(String attrName)
	{
		// This attribute is shown only in demos-and-shows mode. All other names defer to the
		// superclass.
		if ("ICEreality_Private_Experience".equals(attrName))
		{
			return IceApp.demosAndShows;
		}
		return super.shouldShowAttribute(attrName);
	}

	private static void initCustomCatalogCodeProxy() {
		AttributeProxy proxy = getWorldAttributeProxy().get("Custom_Catalog_Code");
		if (proxy instanceof OptionAttributeProxy) {
			OptionAttributeProxy custCatCodeOptAttrProxy = (OptionAttributeProxy)proxy;
			//TreeSet for sorting, set for removing duplicates (snapshots)
			Set sortedUniqueCustCatSet = new TreeSet(custCatCodeOptAttrProxy.getPossibleValues());
			for (Catalog catalog : getCatalogs().values()) {
				// The product of the two lengths is positive only when both codes are non-empty.
				// With lengths 3 and 0 the product is 0 and the catalog is skipped. Codes "AB" and
				// "CD" give the value "AB_CD".
				if (catalog.getManufacturerCode().length() * catalog.getProduceCode().length() > 0) {
					sortedUniqueCustCatSet.add(new OptionProxyValue(catalog.getManufacturerCode() + "_" + catalog.getProduceCode(), custCatCodeOptAttrProxy));
				}
			}
			//Convert to Vector for the setter
			custCatCodeOptAttrProxy.setPossibleValues(new Vector(sortedUniqueCustCatSet));
		}
	}

	private static void initCustomQuoteProxy() {
		AttributeProxy proxy = getWorldAttributeProxy().get("Custom_Quote");
		if (proxy instanceof OptionAttributeProxy) {
			OptionAttributeProxy customQuoteOptAttrProxy = (OptionAttributeProxy)proxy;
			//TreeSet for sorting, set for removing duplicates (snapshots)
			Set sortedUniqueCustCatSet = new TreeSet(customQuoteOptAttrProxy.getPossibleValues());
			// Quote keys are merged with the existing values. The TreeSet drops duplicates and
			// sorts them.
			for (String s : AVAILABLE_QUOTES.keySet()) {
				sortedUniqueCustCatSet.add(new OptionProxyValue(s, customQuoteOptAttrProxy));
			}
			//Convert to Vector for the setter
			customQuoteOptAttrProxy.setPossibleValues(new Vector(sortedUniqueCustCatSet));
		}
	}

	// A read-only view. Changes to Solution.availableQuotes show through it, and put or remove on
	// it throws UnsupportedOperationException.
	public static final Map<String, String> AVAILABLE_QUOTES = Collections.unmodifiableMap(Solution.availableQuotes);

	public void transferStateTo(Solution newSolution) {
		// Only the show-selection-areas setting is carried over.
		newSolution.getSolutionSetting().setShowSelectionAreas(getSolutionSetting().isShowSelectionAreas());
	}

	public void unSuspendAllReports()
	{
		for(Report r: reports.values()) {
			r.setSuspended(false);
		}
	}

	// The count is static, so it is shared by all solutions until resetSolveCalledCount runs. Each
	// call pushes the new total to the progress manager.
	public static void incrementSolveCalledCount() {
		solveCalledCount++;
		IceProgressManager.updateProgressStatus(solveCalledCount, IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID);
	}

	private static void resetSolveCalledCount() {
		solveCalledCount = 0;
	}

	public boolean isMainSolutionSolving() {
		return mainSolutionSolving;
	}


	@Override
	protected boolean checkConcurrentParentAccess()
	{
		return false;
	}

	@Override
	public Enumeration children()
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		return super.children();
	}

	@Override
	public void insert(MutableTreeNode child, int index)
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		super.insert(child, index);
	}

	@Override
	public void remove(int index)
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		// Ancestor access is held only around super.remove. None may remain afterwards.
		SolveAspectUtilities.requestAncestorAccess(this);
		super.remove(index);
		SolveAspectUtilities.verifyNoAncestryAccess();
	}

	@Override
	public TreeNode getChildAt(int index)
	{
		SolveAspectUtilities.verifyAndReleaseAncestryAccess(this);
		return super.getChildAt(index);
	}

	protected SolutionOccupantAspect createSolutionOccupantAspect()
	{
		// A solution is never a child, so joining and leaving are no-ops. getSolution always
		// returns this solution.
		return new DefaultSolutionOccupantAspect() {
			public void joinSolution(Solution solution, IceEntity parent)
			{
				// solution is directly added to it's solution
				// and cannot be a child
			}
			public void exitSolution()
			{
				// solution cannot be a child or member of another solution
			}
			public Solution getSolution()
			{
				return Solution.this;
			}
		};
	}

    @Override
    protected void clearCacheCascade()
    {
        // intentionally empty
    }

	class ModelEventThread implements Runnable
	{
		Solution solution;
		DataModelListener listener;

		public ModelEventThread(Solution solution, DataModelListener listener)
		{
			super();
			this.solution = solution;
			this.listener = listener;
		}

		public void run()
		{
			// The event source is this runnable; the solution is passed as the second argument.
			listener.dataModelChanged(new DataModelChangedEvent(this, solution));
		}
	}

	class SelectionEventThread implements Runnable
	{
		SelectionListener listener;

		public SelectionEventThread(SelectionListener listener)
		{
			super();
			this.listener = listener;
		}

		public void run()
		{
			// As above, the runnable is the event source and the enclosing solution is the
			// payload.
			listener.selectionChanged(new SelectionEvent(this, Solution.this));
		}
	}

}
