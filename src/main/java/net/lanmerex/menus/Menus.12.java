package net.lanmerex.menus;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceRootMenu;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icecomponents.IceSubMenuJoinable;
import net.lanmerex.icecomponents.box.IceBoxSubMenu;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.dataimport.InstaBlocker;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ImportCAPOptionsCommand;
import net.lanmerex.icelib.main.commandmodules.InstaBlockCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.viewers.ReportTreeViewer;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetFrame;
import net.lanmerex.menus.actions.ExportI3DXAction;
import net.lanmerex.menus.actions.ExportIFCAction;
import net.lanmerex.menus.actions.ExportWRLAction;
import net.lanmerex.utilities.ElevationCompareCredentials;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.model.InstaBlockSIFWizardModel;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenuAdapter;
import org.apache.log4j.Logger;

public class Menus
{
	public static Logger logger = Logger.getLogger(Menus.class);

	public IceRootMenu rootMenu = new IceRootMenu("Ice");

	//top level menus
	public IceSubMenu fileMenu = new IceSubMenu("File");

	public IceBoxSubMenu export = new IceBoxSubMenu("Export");
	public IceBoxSubMenu importMenu = new IceBoxSubMenu("Import");

	// save List of menu items added by plugins for searching later
	private List<SoftReference<IceSubMenuJoinable>> pluginMenuItemsAdded = new ArrayList<SoftReference<IceSubMenuJoinable>>();

	public IceAction showVR = new IceAction("ICEvr", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceVR(false);
		}
	};

	public IceAction showVRExternal = new IceAction("ICEvr - Unity", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceVR(true);
		}
	};

	/**
	 * Static, so the frozen state is shared by every caller, not held per instance. Only
	 * freezeIceScapesUI sets it and only resetIceScapesEnabledState clears it.
	 */
	private static  boolean iceScapesButtonFrozen = false;

	/**
	 * Static, so the instance methods freezeIceScapesMenuItem and resetIceScapesMenuItem act on
	 * one shared pair of actions.
	 */
	public static IceAction showIceScapes = new IceAction("ICEscapes", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceScapes(false);
		}
	};

	public static IceAction showIceScapesExternal = new IceAction("ICEscapes - Unity", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			executeShowIceScapes(true);
		}
	};

	/**
	 * Static like the ICEscapes flag. Only freezeVR_UI sets it and only resetVREnabledState clears
	 * it.
	 */
	private static boolean vrButtonFrozen = false;

	private IceAction export3DToVRMLAction = new IceAction("3D WRL file...", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			ICEEventQueue.scheduleEvent( new ExportWRLAction() );
		}
	};

	/**
	 * Exports an IFC file.
	 */
	public IceAction exportIFC = new IceAction("3D IFC file...", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			ICEEventQueue.scheduleEvent( new ExportIFCAction() );
		}
	};
	
	public IceAction exportI3DX = new IceAction("3D i3Dx file...", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			ICEEventQueue.scheduleEvent( new ExportI3DXAction(false) );
		}
	};

	public IceAction exportDXF = new IceAction("2D DXF file...", null) {
		@Override
		public void actionPerformed(AppView appView)
		{
			logger.info("Executing action: " + getActionInfo());
			Menus.getCommandModule(appView).executeExportExportDXFCommand(appView.getSolution());
		}
	};

	//singleton instance
	private static Menus menus = null;

	private void populateEnvironmentDebug(IceSubMenu iceSubMenu)
	{
		iceSubMenu.add(showEnvironmentDebugPanel);
	}

	public void buildImportMenu()
	{
		// Each call appends the submenu and its items again. Nothing here checks for an earlier
		// build.
		fileMenu.add(importMenu);

		importMenu.add(this.importSKP);
		importMenu.add(this.importIFC);
		importMenu.add(this.import3DDWG);
		importMenu.add(this.importI3DX);
		importMenu.addSeparator();
		importMenu.add(this.importDXF);

		if (IceBoxConfiguration.isPrototypeTester())
		{
			importMenu.add(this.importCustomLibrary);
		}

		// The adapters are asked only when neither configuration check is already true, because ||
		// short-circuits.
		if (IceBoxConfiguration.isPublicCatalogView() || IceApp.TURN_ON_ONE_ICE || populateImportSifOptionsCoreFeature())
		{
			importMenu.add(this.importSIFOptions);
		}
	}

	public void buildExportMenu()
	{
		// Same as the import menu: each call appends again.
		fileMenu.add(this.export);

		export.add(this.exportIFC);
		export.add(this.export3DToVRMLAction);
		export.add(this.exportI3DX);
		export.addSeparator();
		export.add(this.exportDXF);
		export.add(this.exportToJPGAction);

		if (IceBoxConfiguration.isPrototypeTester())
		{
			export.add(this.exportCustomLibrary);
			export.add(this.exportProductPaletteSkeleton);
			export.add(this.exportLegacyProductPaletteSkeleton);
		}
	}

	private boolean checkShowKeyAlikeMenuOptionPlugin()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
		{
			// True if any adapter asks for the option. With no adapters the result is false.
			returnValue |= ica.addShowKeyAlikeMenuOption();
		}
		return returnValue;
	}

	private void loadRootMenusFromPlugins()
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
			populateRootMenusFromAdapter(ima); // prepopulates rootMenu with
		// plugin submenus
	}

	protected void loadPluginMenuItems(IceSubMenu iceSubMenu, List<IceSubMenuJoinable> items)
	{
		boolean containsPluginMenuItems = false;
		// A null list adds nothing and no separator.
		if (items != null)
			for (IceSubMenuJoinable i : items)
			{
				// A plugin submenu whose box text and CAD text both match an existing submenu is
				// merged into it. A merged submenu is not appended, not recorded for
				// findPluginMenuItemByClass, and does not trigger the separator.
				if (!(i instanceof IceSubMenu) || !processSameSubMenu(iceSubMenu, (IceSubMenu) i))
				{
					containsPluginMenuItems = true;
					iceSubMenu.add(i);
					// add the menu item to pluginMenuItemsAdded so they can be
					// found later
					pluginMenuItemsAdded.add(new SoftReference<IceSubMenuJoinable>(i));
				}
			}

		// adds separator only if there was a plugin menu item to add
		if (containsPluginMenuItems)
			iceSubMenu.addSeparator();
	}

	private boolean menuContains(IceSubMenu imt, IceAction i)
	{
		Iterator<IceSubMenuJoinable> iter = imt.getIterator();
		while (iter.hasNext())
		{
			IceSubMenuJoinable isbj = iter.next();
			// Only actions are compared, by CAD text. Submenus and other entries are ignored, and
			// nested submenus are not searched.
			if (isbj instanceof IceAction)
			{
				IceAction action = (IceAction) isbj;
				if (i.getCadText().equals(action.getCadText()))
					return true;
			}
		}
		return false;
	}

	private boolean processSameSubMenu(IceSubMenu imt, IceSubMenu pluginSubMenu)
	{
		boolean processed = false;
		Iterator<IceSubMenuJoinable> iter = imt.getIterator();
		while (iter.hasNext())
		{
			IceSubMenuJoinable isbj = iter.next();
			if (isbj instanceof IceSubMenu)
			{
				IceSubMenu currentSubMenu = (IceSubMenu) isbj;
				// Both texts must match, and only the first matching submenu receives the plugin's
				// items.
				if (pluginSubMenu.getBoxText().equals(currentSubMenu.getBoxText())
						&& pluginSubMenu.getCadText().equals(currentSubMenu.getCadText()))
				{
					List<IceSubMenuJoinable> items = new Vector<IceSubMenuJoinable>();
					IceSubMenuJoinable item = null;
					Iterator<IceSubMenuJoinable> subMenuIterator = pluginSubMenu.getIterator();
					while (subMenuIterator.hasNext())
					{
						item = subMenuIterator.next();
						currentSubMenu.add(item);
					}
					processed = true;
					break;
				}
			}
		}
		return processed;
	}

	/**
	 * 
	 * @param <U>
	 *            based on cls
	 * @param cls
	 *            the
	 *            <U>
	 *            class implementing IceSubMenuJoinable that we are looking for
	 * @return first item of type
	 *         <U>
	 *         found in pluginMenuItemsAdded, null if none found
	 */
	public <U extends IceSubMenuJoinable> U findPluginMenuItemByClass(Class<U> cls)
	{
		// Entries keep insertion order, so the earliest added match wins. A cleared soft reference
		// yields null, and isInstance(null) is false, so cleared entries are skipped.
		for (SoftReference<IceSubMenuJoinable> pluginItem : pluginMenuItemsAdded)
		{
			IceSubMenuJoinable item = pluginItem.get();
			if (cls.isInstance(item))
				return (U) item;
		}
		return null;
	}

	private void populateFileMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildFileMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateEditMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildEditMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateViewMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildViewMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateInsertMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildInsertMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateToolsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildToolsMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateReportsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildReportsMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateSettingsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildSettingsMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateExpertsMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildExpertMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateHelpMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildHelpMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateDevelopersMenuFromAdapter(IceSubMenu iceSubMenu)
	{
		Vector<IceMenuAdapter> pluginMenus = PluginManager.getMenusCustomizer().getIceMenuAdapters();
		for (IceMenuAdapter ima : pluginMenus)
		{
			List<IceSubMenuJoinable> items = ima.buildDeveloperMenu();
			loadPluginMenuItems(iceSubMenu, items);
		}
	}

	private void populateRootMenusFromAdapter(IceMenuAdapter ima)
	{
		// check if it has the optional Root Menus
		List<IceSubMenu> rootMenus = ima.buildRootMenus();
		if (rootMenus != null)
		{
			for (IceSubMenu ism : rootMenus)
				rootMenu.add(ism);
		}
	}

	private boolean populateEnableExpiredAndZeroPricingCoreFeature()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableExpiredAndZeroPricing();
		return returnValue;
	}

	private boolean populateImportSifOptionsCoreFeature()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableImportSifOptionsCommand();
		return returnValue;
	}

	private boolean populateShowCablesInElevationsCoreFeature()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableShowCablesInElevations();
		return returnValue;
	}

	private boolean populateEnableSpecifyToDesignAction()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableSpecifyToDesignAction();
		return returnValue;
	}

	private boolean populateStyleManagerCoreFeature()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableStyleManager();
		return returnValue;
	}

	private boolean populateReconfigureSifCoreFeature()
	{
		boolean returnValue = false;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
			returnValue |= ica.enableReconfigureSifCommand();
		return returnValue;
	}

	private boolean populateEditExtraChargesCoreFeature()
	{
		// Unlike the other feature checks, this one starts true and needs every adapter to agree.
		// With no adapters it returns true, and the first adapter that returns false stops the
		// loop and decides the result.
		boolean returnValue = true;
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter ica : vec)
		{
			returnValue = ica.enableEditExtraChargesCommand();
			if(!returnValue) 
				break;
			
		}
		return returnValue;
	}

	private boolean showNewCustomCatalogItemsEditor()
	{
		Vector<IceCoreFeatureAdapter> vec = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		// Returns at the first adapter that says yes, so later adapters are not asked. With no
		// adapters the result is false.
		for (IceCoreFeatureAdapter ica : vec)
			if (ica.showNewCustomCatalogItemsEditor())
				return true;
		return false;
	}

	public static void executeShowIceReality()
	{
		// When the remote library is present, this asks the server to close instead of opening a
		// window.
		if (SceneGraphTransmitterAvenueManager.doesLibraryExist(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote))
		{
			SceneGraphTransmitter.requestServerClose();
		} else
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run()
				{
					logger.info("Executing action: " + "ICEreality Server");
					SceneGraphTransmitter.openWindow(false, false, false, false, true);
				}
			});
		}
	}

	public static void executeShowIceVR(final boolean withUnity)
	{
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				logger.info("Executing action: " + "ICEvr");
				// Opening VR freezes the ICEscapes controls, and opening ICEscapes freezes the VR
				// controls. The frozen flag is cleared only by resetIceScapesEnabledState.
				// Re-enabling the menu items is a separate call to resetIceScapesMenuItem.
				freezeIceScapesUI();
				// The first two flags select the mode: not Unity for the first, Unity for the
				// second. Registration bit 64 goes only into the third or fourth slot matching
				// that mode. These are the same slots executeShowIceScapes uses for its own mode.
				SceneGraphTransmitter.openWindow(!withUnity, withUnity, (withUnity ? false : IceBoxConfiguration.isRegistrationBitOn(64)), 
						(withUnity ? IceBoxConfiguration.isRegistrationBitOn(64) : false), false);
			}
		});
	}

	public void freezeIceScapesMenuItem()
	{
		// The enabled state is applied against the solution current at call time.
		showIceScapes.setEnabled(false, IceBoxApp.getCurrentSolution());
		showIceScapesExternal.setEnabled(false, IceBoxApp.getCurrentSolution());

	}

	public void resetIceScapesMenuItem()
	{
		showIceScapes.setEnabled(true, IceBoxApp.getCurrentSolution());
		showIceScapesExternal.setEnabled(true, IceBoxApp.getCurrentSolution());
	}

	public static  boolean isIceScapesButtonFrozen()
	{
		return iceScapesButtonFrozen;
	}

	public static void resetIceScapesEnabledState()
	{
		iceScapesButtonFrozen = false;
	}

	private static void freezeIceScapesUI()
	{
		iceScapesButtonFrozen = true;
		// Runs on the event thread from executeShowIceVR. It may create the singleton if it does
		// not exist yet.
		Menus.getInstance().freezeIceScapesMenuItem();
		IceBoxApp.getMainPanel().freezeIceScapesButton();
		Render3D.freezeIceScapesButton();
	}

	public static void executeShowIceScapes(final boolean withUnity)
	{
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				logger.info("Executing action: " + "ICEscapes");
				freezeVR_UI();
				// Only the third or fourth flag is set, picked by withUnity. The VR and ICEreality
				// flags stay false.
				SceneGraphTransmitter.openWindow(false, false, !withUnity, withUnity, false);
			}
		});
	}

	public void freezeVRMenuItem()
	{
		showVR.setEnabled(false, IceBoxApp.getCurrentSolution());
		showVRExternal.setEnabled(false, IceBoxApp.getCurrentSolution());
	}

	public void resetVRMenuItem()
	{
		showVR.setEnabled(true, IceBoxApp.getCurrentSolution());
		showVRExternal.setEnabled(true, IceBoxApp.getCurrentSolution());
	}

	public static boolean isVRButtonFrozen()
	{
		return vrButtonFrozen;
	}

	public static void resetVREnabledState()
	{
		vrButtonFrozen = false;
	}

	private static void freezeVR_UI()
	{
		vrButtonFrozen = true;
		Menus.getInstance().freezeVRMenuItem();
		IceBoxApp.getMainPanel().freezeVRButton();
		Render3D.freezeVRButton();
	}

	public IceAction getAlikeSelectionAction(final KeyStroke key)
	{
		// Each call returns a new action that captures the given key. isVisible always reports
		// false.
		return new IceAction("Select alike down", null) {
			@Override
			public void actionPerformed(AppView appView)
			{
				logger.info("Executing action: " + getActionInfo());
				Menus.getCommandModule(appView).executeAlikeSelection(appView.getSolution(), key);
			}

			@Override
			public boolean isVisible()
			{
				return false;
			}
		};
	}

	public static void runMultipleNonRedundantElevationCommand(AppView cci, boolean projectOntoSolidOnly, ElevationCompareCredentials ec)
	{
		// The stored credentials are checked first. The user is prompted only if that check fails.
		// If both fail, no command runs.
		if (ec.checkCredentials(cci.getSolution(), null) || ec.satisfyCredentials(cci.getSolution(), true, cci.getMainFrame()))
		{
			Class elevationSegment = ec.getSegmentClass();
			// Always true here. The end-cap redundancy check is not configurable from this entry
			// point.
			boolean redundancyCheckAllOnSameEndCap = true;
			Report r = cci.getSolution().getReport(ec.getReportType());
			getCommandModule(cci).executeAddMultipleNonRedundantElevationsCommand(cci, r, elevationSegment, projectOntoSolidOnly, redundancyCheckAllOnSameEndCap);
		}
	}

	private void runConsolidateElevationsCommand(AppView cci, ElevationCompareCredentials ec, boolean useWorst)
	{
		// Same credential rule as runMultipleNonRedundantElevationCommand.
		if (ec.checkCredentials(cci.getSolution(), null) || ec.satisfyCredentials(cci.getSolution(), true, cci.getMainFrame()))
		{
			Report r = cci.getSolution().getReport(ec.getReportType());
			Class clss = ec.getSegmentClass();
			getCommandModule(cci).executeConsolidateElevationsCommand(cci, r, clss, useWorst);
		}
	}

	public static void showReportTreeViewer(AppView cci, int reportType, String title)
	{
		Solution solution = cci.getSolution();
		Report report = solution.getReport(reportType);
		// Falls back to an uncompiled report when the solution has none of this type.
		if (report == null)
			report = solution.buildUnCompiledReport(reportType);

		new ReportTreeViewer(cci.getMainFrame(), title, report, false);
		fireModelEventsOnCommandThread(solution);
	}

	public static void buildAndShowWorksheet(GeneralQuote generalQuote, final Solution solution)
	{
		IceWorksheet iceWorksheet = generalQuote.createQuoteWorksheet(solution);
		// The frame is made visible on the event thread first. The command below later fires model
		// events on the console and then queues toFront, so the window comes forward after those
		// events.
		final IceWorksheetFrame worksheetFrame = IceWorksheetFrame.getInstance(solution, new IceWorksheet[] { iceWorksheet });
		GuiUtilities.runInEventDispatchThread(new Runnable() {
			@Override
			public void run()
			{
				worksheetFrame.setVisible(true);
			}
		});
		Command c = new Command(solution, true) {
			@Override
			protected boolean doAction() throws CommandException
			{
				solution.fireModelEvents();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run()
					{
						worksheetFrame.toFront();
					}
				});
				return true;
			}
		};
		// The command runs through the console's queue, not on the calling thread.
		c.scheduleExecute(CommandModule.getIceConsole());
	}

	private void showGeneralQuote(Solution solution, int quoteId, IceAction quoteMenuItem)
	{
		// Without a main panel the quote opens without the panel's window listener, and no default
		// quote is recorded.
		if (IceBoxApp.getMainPanel() != null)
		{
			IceBoxMainPanel mmp = IceBoxApp.getMainPanel();
			// The default quote is replaced only when this item's box text differs from the
			// current one.
			if (!quoteMenuItem.getBoxText().equals(mmp.getCurrentQuote()))
			{
				mmp.setCurrentQuote(quoteMenuItem.getIceBoxMainPanelAction(mmp));
				logger.trace(quoteMenuItem.getBoxText() + " set as default");
			}
			GeneralQuote.showQuote(solution, quoteId, mmp.getQuoteWindowListener());
		} else
		{
			GeneralQuote.showQuote(solution, quoteId);
		}
	}

	private void runInstaBlock(InstaBlocker instaBlocker, CommandInterator cci, Component component,
			final ActionListener finishedListener, final JFrame appFrame, final boolean waitForCompletion)
	{
		// Both commands are built here on the calling thread. The wizard that drives them is built
		// and started later on the event thread.
		final InstaBlockCommand instablockCommand = new InstaBlockCommand(cci, instaBlocker, component, false);
		final ImportCAPOptionsCommand sifImportComand = new ImportCAPOptionsCommand(appFrame, cci, null, false);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				InstaBlockSIFWizardModel m = new InstaBlockSIFWizardModel(instablockCommand, sifImportComand);
				IceWizard dialog = new IceWizard(IceApp.getAAppFrame(), m, waitForCompletion);
				// The finished listener is optional; null is skipped.
				if (finishedListener != null)
				{
					dialog.addFinishedListener(finishedListener);
				}
				dialog.startWizard();
			}
		});
	}

	/**
	 * Private; instances come only from getInstance. Construction runs init().
	 */
	private Menus()
	{
		init();
	}

	//singleton retriever.
	public static Menus getInstance()
	{
		// The first call constructs the instance. Later calls return the same object.
		if (menus == null)
			menus = new Menus();
		return menus;
	}

}
