package net.lanmerex.menus;

import java.awt.event.KeyEvent;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.actions.ClearAssetsAction;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemsSummaryAction;
import com.dalmedex.icebox.icecore.system.settings.actions.LaunchICEApplicationSettingsAction;
import com.dalmedex.icebox.icecore.system.settings.actions.LaunchICEFileSettingsAction;
import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceRootMenu;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icecomponents.box.IceBoxSubMenu;
import net.lanmerex.icecomponents.cad.IceCadSubMenu;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.IceTimeDebug;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.precommands.MergeFilePreCommand;
import net.lanmerex.icelib.report.viewers.running.OpenRunningReportViewAction;
import net.lanmerex.menus.actions.GenerateTypicalsAction;
import net.dalmedex.catalogs.authoring.tools.SelectionEnhancerTool;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.RemainderCacheViewPanel;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.plugin.PluginManager;

/**
 * Declares the application's menus and builds the menu tree in init(),
 * covering the File, Edit, View, Insert, Tools, Reports, Settings, Expert,
 * Help and Developer menus.
 */
public class Menus {

	public IceRootMenu rootMenu = new IceRootMenu("Ice");

	public IceSubMenu fileMenu = new IceSubMenu("File");
	/**
	 * Static, so one submenu object is shared by every Menus instance. populateView is overridden
	 * to do nothing, leaving its contents to the recent-files calls in init().
	 */
	private static IceBoxSubMenu mostRecentFilesMenu = new IceBoxSubMenu("Recent Files") {
		public void populateView(IceCadPopupMenuContainer container) {
		}
	};

	public IceSubMenu editMenu = new IceSubMenu("Edit");
	public IceSubMenu viewMenu = new IceSubMenu("View");
	public IceSubMenu insertMenu = new IceSubMenu("Insert");
	public IceSubMenu toolsMenu = new IceSubMenu("Tools");
	public IceSubMenu settingsMenu = new IceSubMenu("Settings");
	public IceSubMenu reportsMenu = new IceSubMenu("Reports");
	public IceSubMenu expertMenu = new IceSubMenu("Expert");

	/**
	 * The Developer menu is always added to rootMenu in init(). This override hides it unless
	 * IceApp.displayDebugMenu is set. The flag is read on every isVisible() call rather than
	 * captured at construction.
	 */
	public IceSubMenu debugMenu = new IceSubMenu("Developer") {
		public boolean isVisible() {
			return super.isVisible() && IceApp.displayDebugMenu;
		};
	};
	public IceSubMenu debugFramework = new IceSubMenu("User Action Test Framework");
	public IceSubMenu debugMemoryMenu = new IceSubMenu("Memory");
	public IceSubMenu debugSolutionMenu = new IceSubMenu("Solution Views");
	public IceSubMenu debugReportMenu = new IceSubMenu("Reports");
	public IceSubMenu debugTimeMenu = new IceSubMenu("Time Debug");
	public IceSubMenu debugClassMenu = new IceSubMenu("Entity Class Information");
	public IceSubMenu debugUndoMenu = new IceSubMenu("Undo Debug");
	public IceSubMenu debugManufactureMenu = new IceSubMenu("Manufacture");
	public IceBoxSubMenu debug2DMenu = new IceBoxSubMenu("2D Debug");
	public IceBoxSubMenu debug3DMenu = new IceBoxSubMenu("3D Debug");
	public IceBoxSubMenu catalogToolsMenu = new IceBoxSubMenu("Catalog Tools");
	public IceSubMenu debugPaletteMenu = new IceSubMenu("Product Palatte");
	public IceSubMenu debugModMenu = new IceSubMenu("Modified Entities Debug");
	public IceSubMenu debugWarningsMenu = new IceSubMenu("Warnings Debug");
	public IceSubMenu debugElevationsMenu = new IceSubMenu("Elevations Debug");
	public IceSubMenu pluginDebugMenu = new IceSubMenu("Plugin Debug");
	public IceSubMenu environmentDebugMenu = new IceSubMenu("Environment Debug");
	public IceSubMenu entityCreationToolsDebugMenu = new IceSubMenu("Entity Creation Tools");
	public IceSubMenu debugMoreMenu = new IceSubMenu("More Debug Options");
	public IceSubMenu debugAttributeExplorer = new IceSubMenu("Attribute Explorer Debug");
	public IceSubMenu debugReflectiveDefualts = new IceSubMenu("Reflective Default Debug");
	public IceSubMenu graphMenu = new IceSubMenu("Graph Menu");
	public IceSubMenu helpMenu = new IceSubMenu("Help");
	public IceSubMenu resourcesAnalyzer = new IceSubMenu("Resources Analyzer");
	public IceSubMenu deadCodeDetection = new IceSubMenu("Dead Code Detection");

	public IceSubMenu instablockDebug = new IceSubMenu("Instablock Debug");

	/**
	 * The CAD debug submenu uses IceCadSubMenu, unlike its neighbours, and holds only the
	 * reference line mode entry.
	 */
	public IceCadSubMenu debugCadMenu = new IceCadSubMenu("Cad Debug");

	public IceAction mergeIceFile = new IceAction("Merge...", "Merge...", null) {
		public void actionPerformed(AppView app) {
			logger.info("Executing action: " + getActionInfo());
			// Runs the merge pre-command with a null first argument, the current view and that
			// view's main window.
			MergeFilePreCommand.execute(null, app, app.getMainWindow());
		}
	};

	public IceAction switchSidesAction = new IceAction("Flip", null) {
		public void actionPerformed(AppView app) {
			logger.info("Executing action: " + getActionInfo());
			getCommandModule(app).executeSwitchSidesCommand(app.getCommandIteractor(), null);
		}
	};

	public IceAction showStagesAndViewpoints = new IceAction("Stages and Viewpoints...", null) {
		public void actionPerformed(AppView app) {
			// Unlike the other actions here, this one writes no log line before opening the dialog
			// for the current solution.
			VRMovementDialog.open(IceBoxApp.getCurrentSolution());
		}
	};

	public IceAction showIceReality = new IceAction("ICEreality", null) {
		public void actionPerformed(AppView app) {
			executeShowIceReality();
		}
	};

	public IceAction showVR = new IceAction("ICEvr", null) {
		public void actionPerformed(AppView app) {
			executeShowIceVR(false);
		}
	};

	public IceAction viewConsoleAction = new IceAction("Console", null) {
		public void actionPerformed(AppView app) {
			logger.info("Executing action: " + getActionInfo());
			// Shows the shared console from CommandModule rather than creating a window of its
			// own.
			CommandModule.getIceConsole().setVisible(true);
		}
	};

	/**
	 * Builds the whole menu tree. The order of the rootMenu.add calls fixes the top-level order:
	 * File, Edit, View, Insert, Tools, Reports, Settings, Expert, plugin menus, Help, Developer.
	 * Entries within each submenu follow their add calls the same way.
	 */
	private void init() {

		rootMenu.add(fileMenu);

		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.add(newIceFile);
		fileMenu.add(openIceFile);
		fileMenu.add(openBackUpFile);
		fileMenu.add(mergeIceFile);
		fileMenu.addBoxSeparator();
		fileMenu.add(saveIceFile);
		fileMenu.add(saveAsIceFile);
		fileMenu.add(saveIceTemplate);
		fileMenu.addSeparator();

		buildImportMenu();

		buildExportMenu();

		fileMenu.addBoxSeparator();
		fileMenu.add(printPreview);
		fileMenu.add(newPlot);
		fileMenu.add(pageSetup);
		fileMenu.addBoxSeparator();

		populateFileMenuFromAdapter(fileMenu);

		// The recent-files submenu is attached before it is filled. The two calls below populate
		// it in place, the second with a null argument.
		fileMenu.add(mostRecentFilesMenu);
		populateMostRecentItemsList();
		populateFilesMenuWithMostRecentFiles(null);
		fileMenu.addBoxSeparator();
		fileMenu.add(exitIceBox);
		// Exit-and-logout is offered only when the authorization proxy reports a contact agent.
		// Otherwise Exit is the last File entry.
		if (AuthorizationProxy.isAuthorizationContactAgent()) {
			fileMenu.add(exitAndLogoutIceBox);
		}

		rootMenu.add(editMenu);

		editMenu.setMnemonic(KeyEvent.VK_E);
		editMenu.add(undo);
		editMenu.add(redo);
		// This same clearUndoStackAction object is also placed in debugUndoMenu below, so both
		// entries run one action instance.
		editMenu.add(clearUndoStackAction);
		editMenu.add(undoRedoSeparator);
		editMenu.add(cut);
		editMenu.add(copy);
		editMenu.add(paste);
		editMenu.addBoxSeparator();
		editMenu.add(selectAll);
		editMenu.addBoxSeparator();

		// The three property entries and both finish-editor entries are all added, whatever the
		// configuration.
		editMenu.add(propertiesV1);

		editMenu.add(propertiesV2);
		editMenu.add(propertiesV3);
		editMenu.add(finishEditorV2);
		editMenu.add(finishEditorV3);
		editMenu.addBoxSeparator();
		editMenu.add(new LaunchICEFileSettingsAction());
		editMenu.addBoxSeparator();
		populateEditMenuFromAdapter(editMenu);
		editMenu.add(editPartnerInfoAction);

		editMenu.addBoxSeparator();

		editMenu.add(customLibraryAction);
		LaunchCatalogItemsSummaryAction action = new LaunchCatalogItemsSummaryAction();
		// A fresh instance is tested with menuContains, so the summary entry is not added twice
		// when editMenu already holds a matching one, for instance from
		// populateEditMenuFromAdapter above.
		if (!menuContains(editMenu, action)) {
			editMenu.add(action);
		}

		rootMenu.add(viewMenu);

		viewMenu.setMnemonic(KeyEvent.VK_V);
		viewMenu.add(resolveSolution);
		viewMenu.add(resolveSelected);
		viewMenu.add(reset2DViewAction);
		viewMenu.add(switchContrast);
		viewMenu.addSeparator();
		viewMenu.add(infoAction);
		viewMenu.add(startIceBox);
		viewMenu.add(show3D);
		viewMenu.add(reviewBoardAction);
		// The VR entries need registration bit 65. ICEreality also needs ICE_REALITY_LICENSE_BIT,
		// so it never appears without bit 65.
		if (IceBoxConfiguration.isRegistrationBitOn(65)) {

			viewMenu.add(showVR);
			viewMenu.add(showStagesAndViewpoints);

			if (IceBoxConfiguration.isRegistrationBitOn(SceneGraphTransmitter.ICE_REALITY_LICENSE_BIT)) {
				viewMenu.add(showIceReality);
			}
		}
		viewMenu.add(layers);
		viewMenu.add(changeNotification);
		viewMenu.addSeparator();
		viewMenu.add(gridAction);
		viewMenu.add(setGridSpacing);
		viewMenu.addSeparator();
		viewMenu.add(showUserTagAction);
		viewMenu.add(showElevationLabelAction);
		viewMenu.add(showElevationMarkerAction);

		viewMenu.add(showElevationDimensionsAction);

		viewMenu.addSeparator();

		populateViewMenuFromAdapter(viewMenu);
		viewMenu.addSeparator();
		viewMenu.add(showDimensionTextAction);
		viewMenu.add(showSelectionAreasAction);
		// When TURN_ON_ONE_ICE is set, || short-circuits and checkShowKeyAlikeMenuOptionPlugin()
		// is never called, so anything it does is skipped.
		if (IceApp.TURN_ON_ONE_ICE || checkShowKeyAlikeMenuOptionPlugin()) {
			viewMenu.add(showKeyAlikeAction);
		}
		// When TURN_ON_ONE_ICE is set, populateShowCablesInElevationsCoreFeature() is never
		// called, because || short-circuits.
		if (IceApp.TURN_ON_ONE_ICE || populateShowCablesInElevationsCoreFeature()) {
			viewMenu.add(showElectricalInElevationAction);

		}

		viewMenu.addSeparator();
		viewMenu.add(memoryDebugDebugAction);
		viewMenu.add(showLogFileAction);
		viewMenu.addSeparator();
		viewMenu.add(showOnlyIceBox);
		viewMenu.add(showIceBoxAndThreeD);
		// The combined Ice/quote/3D layout needs DISPLAY_QUOTE and is withheld in presentation
		// mode.
		if (IceBoxApp.DISPLAY_QUOTE) {
			if (!IceBoxConfiguration.isPresentationICE()) {
				viewMenu.add(showIceBoxQuoteThreeD);
			}
		}
		viewMenu.add(iceLibrary);
		viewMenu.add(cadRepaint);
		viewMenu.add(reconstruct);
		viewMenu.add(iLinesToFront);

		rootMenu.add(insertMenu);
		insertMenu.setMnemonic(KeyEvent.VK_I);
		insertMenu.add(addElevation);
		insertMenu.add(multipleElevationAction);
		insertMenu.addSeparator();
		insertMenu.add(elevationMarkerCounter);
		insertMenu.addSeparator();
		populateInsertMenuFromAdapter(insertMenu);

		// create tools menu
		rootMenu.add(toolsMenu);

		toolsMenu.setMnemonic(KeyEvent.VK_T);
		toolsMenu.add(addILine);
		toolsMenu.add(instaWall);
		toolsMenu.add(centerWall);
		toolsMenu.add(instaBlock);
		if (IceBoxApp.DISPLAY_SPECIFY_ICE) {
			toolsMenu.add(specifyToDesignAction);
		}
		toolsMenu.add(instaBlockDxf);
		toolsMenu.addSeparator();
		toolsMenu.add(cadDxfCheckBoxAction);
		// The ADT entry is added only when ICadHub reports ADT. The same check gates autoInstaADT
		// in Settings.
		if (ICadHub.isADT()) {
			toolsMenu.add(instaADT);
		}
		toolsMenu.add(addPlanDetail);
		toolsMenu.addSeparator();

		populateToolsMenuFromAdapter(toolsMenu);
		toolsMenu.add(moveAction);
		toolsMenu.add(rotateAction);
		toolsMenu.add(offsetAction);
		toolsMenu.add(switchSidesAction);
		toolsMenu.add(dimensionAction);
		toolsMenu.addSeparator();
		toolsMenu.add(new LaunchICEApplicationSettingsAction());

		// In presentation mode Reports is left off the root menu, but reportsMenu is still filled
		// below, so its actions exist without being reachable.
		if (!IceBoxConfiguration.isPresentationICE()) {
			rootMenu.add(reportsMenu);
		}
		reportsMenu.setMnemonic(KeyEvent.VK_R);
		// Adapter report entries are added only when at least one quote adapter is registered.
		// With none, the menu starts at the separator or reconfigSIF.
		if (PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().size() > 0) {
			populateReportsMenuFromAdapter(reportsMenu);
		}
		// The separator before reconfigSIF appears only with dealer price view on and either
		// displayLanmerex() or TURN_ON_ONE_ICE true.
		if ((IceBoxApp.displayLanmerex() || IceApp.TURN_ON_ONE_ICE) && IceBoxConfiguration.isDealerPriceView()) {
			reportsMenu.addSeparator();
		}
		// When TURN_ON_ONE_ICE is set, populateReconfigureSifCoreFeature() is never called,
		// because || short-circuits.
		if (IceApp.TURN_ON_ONE_ICE || populateReconfigureSifCoreFeature()) {

			reportsMenu.add(reconfigSIF);
		}
		reportsMenu.addSeparator();
		reportsMenu.add(resetAllReports);
		rootMenu.add(settingsMenu);
		settingsMenu.setMnemonic(KeyEvent.VK_S);

		settingsMenu.add(iceCadMetric);
		if (ICadHub.isADT()) {
			settingsMenu.add(autoInstaADT);
		}
		settingsMenu.add(orthoAction);
		settingsMenu.add(setOrthoAngle);
		settingsMenu.add(snapAction);
		settingsMenu.add(setSnapRadius);
		settingsMenu.add(confirmAction);
		settingsMenu.add(measurementUnitAction);

		// The inner test parses as (!displayICD() && !displayPanduit()) || TURN_ON_ONE_ICE,
		// because && binds tighter than ||. When it passes, this separator is followed directly by
		// the unconditional one below.
		if ((!IceBoxApp.displayGenericDataCenter() || IceApp.TURN_ON_ONE_ICE)) {
			if (!IceBoxApp.displayICD() && !IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE) {
				settingsMenu.addSeparator();
			}

		}
		settingsMenu.addSeparator();
		populateSettingsMenuFromAdapter(settingsMenu);
		settingsMenu.add(iceMemory);
		// ICE - expert menu
		if ((IceBoxConfiguration.isCostView() || IceBoxConfiguration.isRegistrationBitOn(10)
				|| IceBoxConfiguration.isRegistrationBitOn(36) || IceBoxConfiguration.isRegistrationBitOn(35)
				|| IceBoxConfiguration.isRegistrationBitOn(8) || IceBoxConfiguration.isRegistrationBitOn(11)|| IceApp.TURN_ON_ONE_ICE)
				&& !IceBoxConfiguration.isPresentationICE()) {
			rootMenu.add(expertMenu);
		}
		// Adapter entries are added before the built-in ones, so they come first in Expert.
		populateExpertsMenuFromAdapter(expertMenu);
		expertMenu.setMnemonic(KeyEvent.VK_X);
		if (IceBoxConfiguration.isCostView()) {
			expertMenu.add(ignoreZeroPricingAction);
			expertMenu.add(showExpiredandZeroPriceAction);
		}
		expertMenu.add(dealerPriceViewCheckBoxAction);
		expertMenu.add(costViewCheckBoxAction);
		expertMenu.add(pricingViewCheckBoxAction);
		if (IceBoxConfiguration.isRegistrationBitOn(76)) {
			expertMenu.add(showExpiredAttributesAction);
		}
		// Called between the Expert and Help adds, so plugin root menus land between those two in
		// the top-level order.
		loadRootMenusFromPlugins();
		rootMenu.add(helpMenu);
		helpMenu.setMnemonic(KeyEvent.VK_H);
		helpMenu.add(helpAction);

		populateHelpMenuFromAdapter(helpMenu);
		helpMenu.add(whatsNew);
		helpMenu.add(liveHelp);
		helpMenu.add(shortCutsAction);

		helpMenu.addSeparator();
		helpMenu.add(openSupportPanelAction);
		helpMenu.add(licenseAgreementAction);
		helpMenu.add(aboutAction);
		// Always attached. Whether it shows depends on the isVisible() override on debugMenu.
		rootMenu.add(debugMenu);
		debugMenu.setMnemonic(KeyEvent.VK_D);
		debugMenu.add(debugSolutionMenu);
		debugSolutionMenu.add(currentSolutionAction);
		debugSolutionMenu.add(currentSolutionDisplayFrameAction);

		debugSolutionMenu.add(currentSolutionOnSelectedEntities);
		debugSolutionMenu.add(openSelectedEntityInSculptor);
		debugSolutionMenu.add(createSampleSolution);
		debugSolutionMenu.add(matrixDebugAction);
		debugSolutionMenu.add(cutSolutionDisplayFrameAction);
		debugSolutionMenu.add(sampleSolutionAction);
		debugSolutionMenu.add(iLineSolutionAction);
		debugSolutionMenu.add(selectedEntitiesAction);
		debugSolutionMenu.add(DMLPanelAction);
		debugSolutionMenu.addSeparator();
		debugSolutionMenu.add(dataViewerAction);
		debugSolutionMenu.add(dataEditorAction);
		debugSolutionMenu.add(autoFixWarnings);
		debugSolutionMenu.add(testAssetsAction);
		debugSolutionMenu.add(boxTypicalsResetDefaults);
		debugSolutionMenu.add(entityReferenceDebug);
		debugMenu.add(catalogToolsMenu);
		catalogToolsMenu.add(pnPlacer);
		catalogToolsMenu.addSeparator();
		catalogToolsMenu.add(matrixViewer);
		catalogToolsMenu.add(selectionEnhancer);
		catalogToolsMenu.add(importSpreadsheet);
		catalogToolsMenu.add(exportSpreadsheet);
		catalogToolsMenu.addSeparator();
		GenerateTypicalsAction action1 = new GenerateTypicalsAction();
		catalogToolsMenu.add(action1);
		catalogToolsMenu.add(launchNotificationEditor);

		if (IceApp.displaySelectionEnhancement) {
			// This opens the selection enhancer tool while the menus are being built, not from a
			// menu click. The selectionEnhancer entry in catalogToolsMenu is added regardless of
			// this flag.
			SelectionEnhancerTool.open();
		}

		debugMenu.add(debugElevationsMenu);
		debugElevationsMenu.add(newElevationSystemAction);
		debugElevationsMenu.add(newElevationSystemWireframeAction);
		debugElevationsMenu.add(newElevationSystemBufferedImageAction);
		debugElevationsMenu.add(newElevationSystemBoundingCubeAction);

		debugMenu.add(debugReportMenu);
		debugReportMenu.add(displayQuoteTreeAction);
		debugReportMenu.addSeparator();
		debugReportMenu.add(printStatisticsAction);
		debugReportMenu.addSeparator();
		debugReportMenu.add(debugQuoteAction);
		// A second summary action, built with true and its own label, separate from the instance
		// in the Edit menu.
		debugReportMenu.add(new LaunchCatalogItemsSummaryAction(true, "Legacy Non-visible Items..."));
		debugReportMenu.add(new OpenRunningReportViewAction("Show running reports"));

		debugMenu.add(debugTimeMenu);
		debugTimeMenu.add(timeDebugStartStopAction);
		// The label is set from the current state, so a session that starts with time debugging on
		// offers "Stop" first.
		if (IceTimeDebug.isTimeDebug)
			timeDebugStartStopAction.setText("Stop Time Debug");
		debugTimeMenu.add(warningTimeDebugStartStopAction);
		// As above, the label matches warning time debugging already being on when the menu is
		// built.
		if (IceTimeDebug.isWarningTimeDebug)
			warningTimeDebugStartStopAction.setText("Stop Warning Time Debug");
		debugTimeMenu.add(resetTimerAction);
		debugTimeMenu.addSeparator();
		debugTimeMenu.add(timeRender2DDebugAction);
		debugTimeMenu.add(timeSolutionDebugAction);
		debugTimeMenu.addSeparator();
		debugTimeMenu.add(printTimes);

		debugTimeMenu.add(timerPanelAction);

		debugTimeMenu.add(IceQueuePanelAction);
		// This entry is a static action owned by RemainderCacheViewPanel, not a field of this
		// class.
		debugTimeMenu.add(RemainderCacheViewPanel.RemainderCachePanelAction);

		debugMenu.add(debugClassMenu);
		debugClassMenu.add(showEntityClassInfoAction);
		debugClassMenu.addSeparator();
		debugClassMenu.add(printEntityClassInfo);
		debugClassMenu.add(printEntityClassInfoSortedBySolveTime);
		debugClassMenu.add(printEntityClassInfoSortedByClassCount);

		debugMenu.add(debugUndoMenu);
		debugUndoMenu.add(showUndoDebugFrameAction);
		debugUndoMenu.add(clearUndoStackAction);
		debugUndoMenu.addSeparator();
		debugUndoMenu.add(undoSwitchAction);
		debugUndoMenu.add(toggleUndoDetailDebugAction);
		debugUndoMenu.add(togglePrintUndoDebugToConsoleAction);

		debugMenu.add(debugManufactureMenu);
		debugManufactureMenu.add(showManufactureAssemblyTypeTagAction);
		debugManufactureMenu.add(showManufactureGroupReport);
		debugManufactureMenu.add(comparenodeDebugAction);

		debugMenu.add(debug2DMenu);
		debug2DMenu.add(newRender2DDebugAction);
		debug2DMenu.add(debug2DTreeAction);
		debug2DMenu.addSeparator();
		debug2DMenu.add(printGVTStampHashMapAction);
		debug2DMenu.add(printElevationImageHashMapAction);
		debug2DMenu.add(printElevationSearchHashMapAction);
		debug2DMenu.add(printGVTLibraryAction);
		debug2DMenu.addSeparator();
		debug2DMenu.add(render2DSimpleDebugAction);
		debug2DMenu.add(antiAliasAction);
		debug2DMenu.addSeparator();
		debug2DMenu.add(verboseLinesAction);
		debug2DMenu.add(subWallDebugAction);
		debug2DMenu.add(verboseBoxesAction);
		debug2DMenu.add(namedPointsDebugAction);
		debug2DMenu.add(supportDebugToggle);
		debug2DMenu.add(snapSetDebugAction);
		debug2DMenu.add(snappingDebugAction);
		debug2DMenu.add(wallAnchorArea);
		debug2DMenu.add(intersectionDebugAction);
		debug2DMenu.add(zipperDebugToggle);
		debug2DMenu.add(printScreenInfoAction);
		debug2DMenu.add(layerDebug);

		debugMenu.add(debug3DMenu);
		debug3DMenu.add(textureDebugToggle);
		debug3DMenu.add(transparency3DToggle);
		debug3DMenu.add(aseDebugToggle);
		debug3DMenu.add(boxDebugToggle);
		debug3DMenu.add(animationFramesToggle);
		debug3DMenu.add(dimensionNode3DDebug);

		debugMenu.add(debugPaletteMenu);

		debugMenu.add(debugModMenu);
		debugModMenu.add(printWasModifiedEntities);
		debugModMenu.add(setWasModifiedEntitiesSelected);
		debugModMenu.add(setModifiedEntitiesSelected);
		debugModMenu.add(clearWasModifiedEntities);
		debugModMenu.add(setDebugSetModifiedDumpEntity);
		debugModMenu.add(setDebugSetDirtyDumpEntity);
		debugModMenu.add(setEntitySelectedViaHash);
		debugModMenu.add(showEntityViaHash);
		debugModMenu.add(setEntityModifiedViaHash);
		debugModMenu.add(solveSolution);
		debugModMenu.add(setEntitiesSelectedByOptionID);
		debugModMenu.add(printEntitiesSortedByDistanceAction);
		debugModMenu.add(setReportDebugEntity);
		debugModMenu.add(setDebugEntityHashCode);
		debugModMenu.add(setEntitySelectedViaUniqueID);
		debugModMenu.add(createModifiedEntityCountTest);

		debugMenu.add(debugWarningsMenu);
		debugWarningsMenu.add(showWarningSystemErrorMessageAction);
		debugWarningsMenu.add(showExpiryWarningAction);

		debugMenu.add(pluginDebugMenu);
		populateDevelopersMenuFromAdapter(pluginDebugMenu);
		debugMenu.add(environmentDebugMenu);
		populateEnvironmentDebug(environmentDebugMenu);

		debugMenu.add(new ClearAssetsAction());
		debugMenu.add(entityCreationToolsDebugMenu);

		populateEntityCreationToolsDebug(entityCreationToolsDebugMenu);

		debugMenu.add(debugCadMenu);
		debugCadMenu.add(referenceLineMode);
		debugMenu.addSeparator();
		debugMenu.add(debugFramework);
		debugMenu.addSeparator();
		debugMenu.add(debugMoreMenu);
		debugMoreMenu.add(garbageCollectDebugAction);
		debugMoreMenu.add(attributeExplorerDebugToggle);
		debugMoreMenu.add(autoFixIlineLength);
		debugMoreMenu.add(materialDetailDebugAction);

		debugMoreMenu.add(writeWorldSampleSolutionToDisk);
		debugMoreMenu.add(checkOverlappingSegments);
		debugMoreMenu.add(historyAction);
		debugMoreMenu.add(showCostBreakdown);
		debugMoreMenu.add(showPricingUIByClass);
		debugMoreMenu.add(dataSQLCommandAction);
		debugMoreMenu.add(reloadLogProperties);
		debugMoreMenu.add(printOptionsThatMatchAttribtues);
		debugMoreMenu.add(printDebugInfo);
		debugMoreMenu.add(equalizeSegments);
		debugMoreMenu.add(protectedStyleDebugToggle);
		// resourcesAnalyzer and deadCodeDetection are attached here while empty. Their entries are
		// added near the end of init().
		debugMoreMenu.add(resourcesAnalyzer);
		debugMoreMenu.add(deadCodeDetection);

		// alignment tools
		IceSubMenu alignmentMenu = new IceSubMenu("Alignment tools");
		// alignmentMenu and the snap solve flags submenu are locals, so once init() returns they
		// can be reached only through debugMenu.
		alignmentMenu.add(toggleZoomThumbnailFeatureAction);

		debugMenu.add(alignmentMenu);

		// toggles for the snap solve flags
		IceSubMenu snapSolveFlagsSubMenu = new IceSubMenu("Snap solve flags");
		snapSolveFlagsSubMenu.add(toggleEnableSolveInternalCoincidencesAction);
		snapSolveFlagsSubMenu.add(toggleEnablePrimarySnapSolveAction);
		snapSolveFlagsSubMenu.add(toggleEnableSecondarySnapSolveAction);
		snapSolveFlagsSubMenu.add(toggleEnableSimpleSnapSolveAction);
		snapSolveFlagsSubMenu.addSeparator();
		snapSolveFlagsSubMenu.add(toggleOffAllSnapSolveAction);
		snapSolveFlagsSubMenu.add(toggleOnAllSnapSolveAction);

		debugMenu.add(snapSolveFlagsSubMenu);

		// Although instablockDebug is a field, it hangs under debugMoreMenu rather than directly
		// under debugMenu.
		debugMoreMenu.add(instablockDebug);
		instablockDebug.add(setupModel3DDebugOnCadBlock);
		instablockDebug.add(setupModel3DDebugOnIceEntity);
		instablockDebug.add(toggleForceTranslationAdjustmentsOnInstablock);
		instablockDebug.add(toggleAllowTranslationAdjustmentsOnInstablock);
		debugMoreMenu.add(detectMethodOverrides);

		debugMenu.addSeparator();
		debugMenu.add(replicateAllValidOptions);
		debugMenu.add(replicateAllValidIndicators);
		debugMenu.add(optionIndicatorReportAction);
		debugMenu.add(findPossibleOptionsInSolution);
		debugMenu.add(pasteAttributesFromDataEditor);
		debugMenu.add(openSifCompare);
		debugMenu.add(openSifVerification);
		debugMenu.add(defineNamedPoint);
		debugMenu.addSeparator();
		debugMenu.add(debugAttributeExplorer);
		debugAttributeExplorer.add(aeDebugToggle);
		debugAttributeExplorer.add(clearAECollapseHistor);
		debugAttributeExplorer.add(printCategoryCollapseMap);
		debugAttributeExplorer.add(discountEditor);
		debugAttributeExplorer.add(resolveAttributeExplorer);
		debugAttributeExplorer.add(toggleWallAndSegmentMerged);

		debugMenu.add(debugReflectiveDefualts);
		debugReflectiveDefualts.add(debugReflactiveDefaultsToggle);
		debugReflectiveDefualts.add(setDebugAttributeID);
		debugReflectiveDefualts.add(resetDebugAttributeID);

		debugMenu.addSeparator();
		debugMenu.add(graphMenu);
		graphMenu.add(paintCityMap);
		graphMenu.add(paintActualMap);
		graphMenu.add(paintValidationMap);
		graphMenu.add(paintCableDebug);
		graphMenu.add(paintDirections);
		debugMenu.addSeparator();
		debugMenu.add(drawAssetContext);

		debugMenu.add(dropEntityInSolutionViaTypeID);
		debugMenu.add(validateSIF);

		debugMenu.addSeparator();
		debugMenu.add(createFurnitureTest);
		debugMenu.add(insertPanelSchedule);
		debugMenu.addSeparator();
		debugMenu.add(displayTransformManipulator);

		debugMenu.addSeparator();
		debugMenu.add(loggerStressTest);
		debugMenu.add(throwCriticalError);

		IceSubMenu detailsDebugMenu = new IceSubMenu("Elevation/Details debug");
		detailsDebugMenu.add(addPlanDetailAnnotation);
		detailsDebugMenu.add(consolideElevationsAction);
		detailsDebugMenu.add(consolideElevationsAndSymmetricalWallsAction);
		detailsDebugMenu.add(multipleIntersectionDetailsActionArrayDuplicates);
		detailsDebugMenu.add(recreateDuplicateIntersectionDetailsActionArrayDuplicates);
		detailsDebugMenu.add(recreateSelectedIntersectionDetailsActionArrayDuplicates);
		detailsDebugMenu.add(recreateSelectedIntersectionDetailsActionHideDuplicates);

		debugMenu.add(detailsDebugMenu);

		resourcesAnalyzer.add(findLocalResourcesThatMayBeNotInUse);
		resourcesAnalyzer.add(findCatalogResourcesThatMayBeNotInUse);
		resourcesAnalyzer.add(deleteResources_BackupMayBeProvided);
		resourcesAnalyzer.add(compareLocalAndCatalogResources);
		resourcesAnalyzer.add(compareCatalogResourcesWithRequiredBySifData);
		// returns the jpgs that an ase refers to
		resourcesAnalyzer.add(getJpgFilesAssociatedWithAseFiles);
		resourcesAnalyzer.add(createFileWithAssetsRequiredInCatalog);
		resourcesAnalyzer.add(addAseAndJpgFilesToAssetsRequiredInCatalog);
		resourcesAnalyzer.add(getResourcesOnCatalogDrive);
		resourcesAnalyzer.add(getLocalJpgAndAseFiles);
		resourcesAnalyzer.add(getCatalogJpgAndAseFiles);
		resourcesAnalyzer.add(findJpgFilesInArea8AssociatedWithAseFilesInArea7);

		deadCodeDetection.add(rewriteFileWithoutDuplicateLines);
		deadCodeDetection.add(removeFromCommonUnusedClassesDatabaseClasses);
		deadCodeDetection.add(createFileWithNamesOfJavaClasses);
		deadCodeDetection.add(createFileWithNamesOfUnusedClasses);

		debugMenu.add(createCableConnection);
		debugMenu.add(setBasePoint);
		debugMenu.add(setRotationVector);

		debugMenu.add(viewConsoleAction);

		debugMenu.addSeparator();

		// Attached empty. Its three entries are added at the very end of init().
		debugMenu.add(debugMemoryMenu);

		// Triggers
		debugMenu.addSeparator();
		debugMenu.add(printTriggerPointerCounts);

		debugMenu.addSeparator();
		debugMenu.add(showZoomToEntitySettingsDialog);
		debugMenu.add(playerConnectionsWindowAction);
		debugMemoryMenu.add(startMemoryWatcher);
		debugMemoryMenu.add(viewImageMemory);
		debugMemoryMenu.add(viewModuleDLLMemory);

	}

}
