package net.lanmerex.icelib.main;

import com.dalmedex.connectors.system.ConnectorsSystem;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.concurrent.SolveMonitor;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.io.UniqueIdMappingLoadManager;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.header.UserTypicalSolutions;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.utils.CountableSolutionItem;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0192;
import net.lanmerex.icelib.warnings.WarningReason0233;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.SessionTimers;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPostSolveListener;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPreSolveListener;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceGlobalItemCounterAdapter;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.warnings.WarningReason0076;
import net.dalmedex.industry.walls.warnings.WarningReason0096;
import net.dalmedex.industry.walls.warnings.WarningReason0097;

import org.apache.log4j.Logger;

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable
{
	private static Logger logger = Logger.getLogger(Solution.class);

	private SolutionSetting solutionSetting = new SolutionSetting();
	private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<>(10, 10);
	private boolean iceCadSolution = false; // flag that indicates this solution is part of ICECAD.

	public boolean isMainSolution = false;
	private boolean isLoading = false; // flag that indicates this solution is being loaded.

	private UserTypicalSolutions userTypicalSolutions = null;

	private int entityCount = 0;

	private SolveMonitor solveMonitor;

	@Override
	public void solve()
	{
		logger.info("Solution (isMainSolution: " + isMainSolution() + " HashCode: " + hashCode() + ")" + " starts solving. iceCadSolution=" + iceCadSolution);

		ExecutorService pool = SolveAspectUtilities.getOrCreateSolveExecutorService();

		solveMonitor = new SolveMonitor(pool);

		try
		{
			SessionTimers.SOLUTION_SOLVE.start();

			// Counted before the progress window starts because it is the window's total. The
			// stored value is also reused as the total for notification progress.
			entityCount = getEntityCount();
			int numberOfEntities = entityCount;
			String id;
			if (isMainSolution)
			{
				id = "Main Solution";
			}
			else
			{
				id = getId();
			}
			String progressString = "Solving " + id + "...";
			if (isMissingRequiredWriteLock())
			{
				// Reported as recoverable only; the solve still continues without the lock.
				IceExceptionHandler.handleRecoverableException("Solution.solve called without a writelock. ID: " + id, new IllegalStateException());
			}

			resetSolveCalledCount();
			IceProgressManager.startProgressStatus(progressString, numberOfEntities, IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID);

			if (isMainSolution())
			{
				mainSolutionSolving = true;

				validatePluginCountableItemsInSolution();

				validateCustomLibraryGroup();
				validateMiscItemsBucket();
				
				validatePlotManager();
				
				validateFloorFactory();
				
				validateCamera();

				// Chrome cluster marking stays on from here until plugins have removed unwanted
				// items after the solve.
				ChromeCluster.enableChromeClusterMarking();
			}

			validateCountableSolutionItems();

			//Audit adding any attributes or entities to the solution according
			//to specific conditions of the Solution. Call may do nothing.
			addConditionalAttributes();

			int lowerFrontsCount = 0;

			Quote quote = Quote.getInstance();

			if (quote.getSolution() != null)
			{
				if (this == quote.getSolution() && isListenerEnabled(quote))
				{
					quote.setQuoteWaitScreen();
				}
			}

			if (IceTimeDebug.outputToConsole)
			{
			}
			startTimerDebug();

			calculateEntityWorldSpaceMatrix();

			//BEFORE SOLVE ///////////////////////////////////////////////////////////////
			ArrayList<SolutionPostSolveListener> orginalPostSolveListeners = new ArrayList<>();

			if (!isLoading()) // Do not do this before loading is complete.
			{
				ArrayList<SolutionPreSolveListener> preSolveListeners = new ArrayList<>();

				// The post-solve listeners are collected only here, so while loading the
				// post-solve list stays empty and no post-solve callbacks run either.
				collectSolutionSolveListeners(preSolveListeners, orginalPostSolveListeners);

				for (SolutionPreSolveListener listener : preSolveListeners)
				{
					listener.preSolve(this);
				}
			}

			//start the shared executor used for solves in children.
			solveMonitor.start();



			//ACTUAL SOLVE ///////////////////////////////////////////////////////////////

			super.solve();

			// Blocks until every child solve handed to the shared executor has finished;
			// afterSolve and the post-solve listeners depend on the finished results.
			solveMonitor.waitForComplete();


			//AFTER SOLVE ///////////////////////////////////////////////////////////////
			ArrayList<EntityObject> entitiesToDestroy = new ArrayList<>();
			afterSolve(entitiesToDestroy);

			// Destroyed only after afterSolve returns, so its walk of the tree is not disturbed by
			// removals.
			for (EntityObject obj : entitiesToDestroy)
			{
				obj.destroy();
			}

			for (SolutionPostSolveListener listener : orginalPostSolveListeners)
			{
				listener.postSolve(this);
			}

			ConnectorsSystem.solveConnectors(this);

			// Cleared only after post-solve listeners and connectors have run, so they can still
			// resolve ids mapped during load.
			UniqueIdMappingLoadManager.clearReferences(this);
			
			validateSelection();

			//Update children based on solution setting
			if (solutionSetting.isShownManufactureAssemblyIDTag())
			{
				assignChildrenManufactureAssemblyIDTag();
			}// end if
			// The assembly type tag is skipped when the new tags feature and the new MSGR tag are
			// both on.
			if (solutionSetting.isShownManufactureAssemblyTypeTag() && !(IceBoxApp.USE_NEW_TAGS && solutionSetting.isShownNewMSGRTag())) //do not assign assembly type tag if new tags are on
			{
				assignChildrenManufactureAssemblyTypeTag();
			}// end if

			recordTimerInfo();
			if (IceTimeDebug.outputToConsole && timeDebug != null)
			{
			}

			if (isMainSolution())
			{
				allowPluginsToRemoveUnwantedItemsFromSolution();
				ChromeCluster.disableChromeClusterMarking();
			}

			if (isMainSolution())
			{
				String upgradeCutoutType = null;
				// This attribute marks an old cutout style. upgradeCutoutStyle removes it from the
				// whole tree, so the upgrade runs at most once.
				if (this.containsAttributeKey("DWL_CutoutType"))
				{
					upgradeCutoutType = getAttributeValueAsString("DWL_CutoutType");
				}

				if (upgradeCutoutType != null)
				{
					upgradeCutoutStyle(upgradeCutoutType);
				}
				mainSolutionSolving = false;
				validateCannotExistInSolutionEntities();
				validateGlobalItemCountersFromPlugins();
			}

			if (isMainSolution() && isTooFar())
			{
				logger.trace("Your solution is too far, may lose some precision. Move it closer to origin!");
			}

			//VALIDATION

			if (isMainSolution && IceBoxApp.HANDLE_CONFLICTING_INDICATORS)
			{
				handleConflictingIndicators();
			}

			if (WarningMetaDataManager.instance().isWarningEnabled())
			{
				if (anyNotificationsEnabled())
				{
					handleWarningsForSolution();
				}
			}

			confirmReflectiveDefaults();

			if (userTypicalSolutions != null)
			{
				WrapperManager.getIcePaletteWrapper().populateSessionITEs(userTypicalSolutions.getAllSavedTypicals());
				userTypicalSolutions = null;
			}

			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SOLVE_ID);

			SessionTimers.SOLUTION_SOLVE.stop();
		}
		catch (Exception e)
		{
			IceExceptionHandler.handleCrash("", e, this);
		}
		// Cleared even when the solve failed, so a later solve always starts with a fresh monitor.
		solveMonitor = null;
		logger.debug("Solution (isMainSolution: " + isMainSolution() + " HashCode: " + hashCode() + ") finished solving");
	}

	@Override
	public void confirmReflectiveDefaults(boolean isMainSolution)
	{
		// Forwards to super only when the argument matches this solution's own main-solution
		// status. Otherwise the call does nothing.
		if (isMainSolution())
		{
			//This is the main solution
			if (isMainSolution)
			{
				super.confirmReflectiveDefaults(isMainSolution);
			}
		}
		else
		{
			//This is not the main solution
			if (!isMainSolution)
			{
				super.confirmReflectiveDefaults(isMainSolution);
			}
		}
	}

	public boolean anyNotificationsEnabled()
	{
		// Headless runs and runs without a main panel treat notifications as enabled, so warnings
		// are still processed there.
		if (GraphicsEnvironment.isHeadless()) return true; //since we are in headless mode, consider any notifications enabled.

		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel != null)
		{
			return mainPanel.anyNotificationsEnabled();
		}
		else
		{
			return true;
		}
	}

	private void validateGlobalItemCountersFromPlugins()
	{
		ArrayList<IceGlobalItemCounterAdapter> adapters = PluginManager.getSolutionCustomizer().getIceGlobalItemCounterAdapters();
		for (IceGlobalItemCounterAdapter adapter : adapters)
		{
			adapter.validateGlobalItemCounters(this);
		}
	}

	public WarningQuestionPartCounter getWarningsQuestionsPartsInSolution()
	{
		WarningQuestionPartCounter wqpg = new WarningQuestionPartCounter(this);
		return wqpg;
	}

	public void getNotificationInformation(Collection<WarningReason> w, Vector<Question> q, Collection<BasicCatalogPart> traversed)
	{
		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			getWarningsFromObject(w, obj);

			getQuestionsFromObject(q, obj);

			// Only BasicCatalogPart nodes are recorded as traversed. Warnings and questions are
			// gathered from every node in breadth-first order.
			if (obj instanceof BasicCatalogPart)
			{
				BasicCatalogPart basicCatalogPart = (BasicCatalogPart) obj;
				traversed.add(basicCatalogPart);
			}
		}
	}

	public synchronized Set<WarningReason> getWarningsInSolution()
	{
		Set<WarningReason> warnings = new HashSet<>();

		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			getWarningsFromObject(warnings, obj);
		}

		return warnings;
	}

	private void getWarningsFromObject(Collection<WarningReason> w, Object obj)
	{
		if (obj instanceof EntityObject)
		{
			EntityObject eo = (EntityObject) obj;
			w.addAll(eo.getWarnings());
		}
	}

	public HashSet<WarningReason> getWarningNotificationsInSolution()
	{
		HashSet<WarningReason> result = new HashSet<>();
		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			if (obj instanceof EntityObject)
			{
				EntityObject eo = (EntityObject) obj;
				for (WarningReason r : eo.getWarnings())
				{
					if (r instanceof WarningNotification)
					{
						result.add(r);
					}
				}
			}
		}
		return result;
	}

	public Vector<Question> getQuestionsInSolution()
	{
		Vector<Question> q = new Vector<>();

		for (Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();)
		{
			Object obj = iter.next();
			getQuestionsFromObject(q, obj);
		}
		return q;
	}

	private void getQuestionsFromObject(Vector<Question> q, Object obj)
	{
		if (obj instanceof TypeableEntity)
		{
			TypeableEntity te = (TypeableEntity) obj;
			Collection c = te.getQuestions();
			if (c != null)
			{
				for (Iterator qi = c.iterator(); qi.hasNext();)
				{
					Question question = (Question) qi.next();
					//Only add questions not already equal to one in the vector.
					if (!VectorUtilities.vectorContains(q, question))
					{
						q.add(question);
					}
				}
			}
		}
	}

	public void handleWarningsInManager()
	{
		handleWarningsForSolution();
	}

	/**
	 * Static, so all solutions share one counter. It is reset at the start of every warning pass.
	 */
	private static int notificationCounter = 0;

	private void resetNotificationCounter()
	{
		notificationCounter = 0;
	}

	public static void updateNotificationProgress()
	{
		notificationCounter++;
		IceProgressManager.updateProgressStatus(notificationCounter, IceProgressManager.ICEProgressStatusOwnerID.NOTIFICATIONS);
	}

	private void handleWarningsForSolution()
	{
		// Warnings are not processed while the solution is loading.
		if (!isLoading())
		{
			// Track progress with status window
			try
			{

				resetNotificationCounter();

				IceProgressManager.startProgressStatus("Processing notifications...", entityCount, IceProgressManager.ICEProgressStatusOwnerID.NOTIFICATIONS);

				// The caches are cleared both before and after handleWarnings, so no cached
				// warning data carries over from one run to the next.
				WarningReason0076.clearCache();
				WarningReason0096.clearCache();
				WarningReason0097.clearCache();

				IndicatorUtilities.clearCache();
				WarningReason0192.clearCache();

				Render3D.setClayCatalogEncountered(false);

				this.clearAllWarnings();

				this.handleWarnings();

				WarningReason0192.clearCache();
				IndicatorUtilities.clearCache();

				WarningReason0076.clearCache();
				WarningReason0096.clearCache();
				WarningReason0097.clearCache();

				Render3D.updateInfoPanel();

				IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.NOTIFICATIONS);

			}
			catch (Exception e)
			{
				if (IceApp.SHOW_WARNING_SYSTEM_ERROR_MESSAGE)
				{

					IceApp.showLogError("Solution.handleWarningsForSolution(): Error occurred in warning system.");
					e.printStackTrace();
				}
				else
				{
					System.out.println("Automatically Generated Exception Log (Solution.handleWarningsForSolution) [" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}
			}

			// Runs even when the warning pass threw, because it sits outside the try.
			WarningReason0233.addRequiredWarning(this);
		}
	}

	private void upgradeCutoutStyle(String upgradeCutoutType)
	{
		String electricalStyle;
		for (GenericCutout cutout : collectAllCutouts())
		{
			// A description containing "Custom" wins over the upgrade type. Otherwise "Spider"
			// maps to Modular and any other value maps to Conventional.
			if (cutout.getDescription().contains("Custom"))
			{
				electricalStyle = "Custom";
			}
			else if (upgradeCutoutType.equals("Spider"))
			{
				electricalStyle = "Modular";
			}
			else
			{
				electricalStyle = "Conventional";
			}
			cutout.modifyAttributeValue("DWL_ElectricalStyle", electricalStyle);
			// Each cutout is re-solved because the main solve has already passed over it.
			cutout.solve();
		}

		removeAttributeIncludingChildren("DWL_CutoutType");
	}

	public Collection<GenericCutout> collectAllCutouts()
	{
		return this.getChildrenByClass(GenericCutout.class, true, true);
	}

	private void validateMiscItemsBucket()
	{
		// The first MiscItemsBucket child is kept and every later one is destroyed. If none
		// exists, a new one is created, but only when its type can be found.
		boolean foundOnePanelCutListBucket = false;
		List<MiscItemsBucket> toDelete = new LinkedList<>();
		for (Iterator iter = getChildren(); iter.hasNext();)
		{
			Object child = iter.next();
			if (child instanceof MiscItemsBucket)
			{
				if (foundOnePanelCutListBucket)
				{
					toDelete.add((MiscItemsBucket) child);
				}
				else
				{
					foundOnePanelCutListBucket = true;
				}
			}
		}

		for (MiscItemsBucket doomed : toDelete)
		{
			doomed.destroy();
		}

		if (!foundOnePanelCutListBucket)
		{
			TypeObject cutListBucketType = typeObjectByName("Misc_Items_Bucket_Type");
			if (cutListBucketType != null)
			{
				TypeObjectOption cutListBucketTO = cutListBucketType.getDefaultOption();
				MiscItemsBucket bucket = new MiscItemsBucket("Misc Items Bucket", cutListBucketType, cutListBucketTO);
				super.addToTree(bucket);
			}
		}
	}

	private String getShortClassName(String longClassName)
	{
		if (longClassName != null)
		{
			// "a.b.C" gives "C". A name without a dot is returned whole because lastIndexOf
			// returns -1. Null gives null.
			return longClassName.substring(longClassName.lastIndexOf(".") + 1, longClassName.length());
		}
		return null;
	}

	@Override
	public void setCustomEntityKey(String selection, String custom3, String entityType)
	{
		super.setCustomEntityKey(selection, custom3, entityType);
		CoreFrameFactory.setCustomEntityKeys(selection, custom3, entityType);
	}

	private HashMap<Class, List> entitiesInSolutionByClass = new HashMap<>();

	public <E> List<E> getEntityInSolutionByClass(Class<E> clazz)
	{
		List<E> result = null;
		// The list is cached per class on first request. Later calls return that same list without
		// walking the tree again.
		if (entitiesInSolutionByClass.containsKey(clazz))
		{
			result = entitiesInSolutionByClass.get(clazz);
		}
		else
		{
			result = getChildrenByClass(clazz, true, true);
			entitiesInSolutionByClass.put(clazz, result);
		}

		return result;
	}

	@Override
	protected ChildSolver createChildSolver()
	{
		return new SolutionChildSolver(this);
	}

	private void allowPluginsToRemoveUnwantedItemsFromSolution()
	{
		ArrayList<IceCoreExtensionAdapter> extensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
		for (IceCoreExtensionAdapter adapter : extensionAdapters)
		{
			adapter.removeItemsFromSolution(this);
		}
	}

	@Override
	public int getNumberOfEntities()
	{
		return entityCount;
	}

	private int getEntityCount()
	{
		int entityCount = 1;// count self
		SolveAspectUtilities.requestAncestorAccess(this);
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();)
		{
			entityCount++;
			e.nextElement();
		}
		SolveAspectUtilities.verifyNoAncestryAccess();
		return entityCount;
	}

	/**
	 * Adds any plugin countable items that are missing from this solution.
	 */
	private void validatePluginCountableItemsInSolution()
	{
		ArrayList<IceGlobalItemCounterAdapter> countableItemsResolverList = PluginManager.getSolutionCustomizer().getIceGlobalItemCounterAdapters();

		for (IceGlobalItemCounterAdapter iceCountableItemsResolver : countableItemsResolverList)
		{
			// Items are only added when the solution already has children. Once one adapter adds
			// an item, later adapters also pass this check.
			if (super.getChildCount() > 0)
			{
				CountableSolutionItem[] items = iceCountableItemsResolver.getCountableItems();

				//Add missing Plugin Countable item
				for (CountableSolutionItem item : items)
				{
					// Only items that are not yet direct children are added, so repeated solves do
					// not duplicate them.
					if (super.getChildPosition((EntityObject) item) == -1)
					{
						super.addToTree((EntityObject) item);
					}
				}
			}
		}
	}


	public void validateCountableSolutionItems()
	{
		HashMap<String, List<CountableSolutionItem>> identifiers = new HashMap<>();
		List<CountableSolutionItem> itemsToDestroy = new ArrayList<>();

		for (Iterator iter = getChildren(); iter.hasNext();)
		{
			Object child = iter.next();
			if (child instanceof CountableSolutionItem)
			{
				CountableSolutionItem cItem = (CountableSolutionItem) child;
				String identifier = cItem.getIdentifier();
				// Items without an identifier cannot be grouped, so they are always destroyed.
				if (identifier == null)
				{
					itemsToDestroy.add(cItem);
					continue;
				}
				List<CountableSolutionItem> items = identifiers.get(identifier);
				if (identifiers.get(identifier) == null)
				{
					items = new ArrayList<>();
					identifiers.put(identifier, items);
				}

				// Each identifier keeps only as many items as getValidCount() allows, in child
				// order; the rest are destroyed. For example, with a valid count of 2 and three
				// children sharing an identifier, the third is destroyed. A valid count of 0
				// destroys every item with that identifier.
				if (items.size() + 1 > cItem.getValidCount())
				{
					itemsToDestroy.add(cItem);
				}
				else
				{
					items.add(cItem);
				}

			}
		}

		// Destruction is deferred until after the child iteration so the child list is not changed
		// while it is being walked.
		for (CountableSolutionItem cItem : itemsToDestroy)
		{
			cItem.destroy();
		}
	}

	/**
	 * Returns the counts of types of entities: 0=MaterialEntity,
	 * 1=GeometricEntity, 2=TransformableEntity, 3=TypeableEntity,
	 * 4=EntityObject The counts are cumulative, so materialEntities are counted
	 * as both (0) materialEntities and also (4) as Entities
	 */
	public int[] getEntityCounts()
	{
		int[] entityCounts = new int[5];
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();)
		{
			Object child = e.nextElement();
			// Only the first matching test among 0 to 3 is counted, so the order of these checks
			// decides which slot an entity lands in. Slot 4 counts every entity.
			if (child instanceof MaterialEntity)
			{
				(entityCounts[0])++;
			}
			else if (child instanceof GeometricEntity)
			{
				(entityCounts[1])++;
			}
			else if (child instanceof TransformableEntity)
			{
				(entityCounts[2])++;
			}
			else if (child instanceof TypeableEntity)
			{
				(entityCounts[3])++;
			}
			(entityCounts[4])++;
		}
		return entityCounts;
	}

	@Override
	public boolean addToQuoteBuckets(QuoteBucketCompiler compiler, int panelCutListOnlyState, String panelCutListOnlyName)
	{

		// The read lock is released in finally even on error. Any exception makes the method
		// return false.
		this.getReadLock();
		boolean success = true;
		try
		{
			success = super.addToQuoteBuckets(compiler, panelCutListOnlyState, panelCutListOnlyName);
			// RCS is added to the bucket only when there is a positive costing amount.
			if (this.getCostingAmount() > 0)
			{
				getRCSForBucket();
			}

		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,2688)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			success = false;
			logger.error("Solution.addToQuoteBucket(): Quote Compile Error. Quote will not be displayed", e);
		}
		finally
		{
			this.releaseReadLock();
		}

		return success;
	}

	@Override
	public void writePanelCutlistBucket(QuoteBucketCompiler compiler)
	{
		this.getReadLock();
		try
		{
			super.writePanelCutlistBucket(compiler);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,2709)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		}
		finally
		{
			this.releaseReadLock();
		}
	}

	@Override
	public void writeExtrusionCutlistBucket(QuoteBucketCompiler compiler)
	{
		this.getReadLock();
		try
		{
			super.writeExtrusionCutlistBucket(compiler);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,2726)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			logger.error(e.getMessage(), e);
		}
		finally
		{
			this.releaseReadLock();
		}
	}


	//Consistency check that goes through the selected vector to drop any selected items that
	//are no longer part of this solution.

	private void validateSelection()
	{
		// Walks backwards so that removing by index does not skip the next entry. Entries that are
		// not EntityObjects are always kept.
		for (int i = selectedEntities.size() - 1; i >= 0; --i)
		{
			IceEntity ent = selectedEntities.get(i);
			if (ent instanceof EntityObject && ((EntityObject) ent).getSolution() != this)
			{
				selectedEntities.remove(i);
			}
		}
	}

	@Override
	public void selectEntities(Rectangle2D.Float boundingRect, boolean addSelection)
	{
		// Without addSelection, the current selection is replaced instead of extended.
		if (!addSelection)
		{
			unSelectAll();
		}
		super.selectEntities(boundingRect, addSelection);

	}

	public void unSelectAll()
	{
		unSelectAll(null);
	}
}
