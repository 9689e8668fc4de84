package net.lanmerex.menus;

import com.dalmedex.icebox.icecore.areatool.DrawSelectionAreaCommand;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.KeyStroke;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.PrintPreview;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceRootMenu;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icecomponents.IceSubMenuJoinable;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxCheckBox;
import net.lanmerex.icecomponents.box.IceBoxSubMenu;
import net.lanmerex.icecomponents.cad.IceCadSubMenu;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.AutoSave;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.precommands.MergeFilePreCommand;
import net.lanmerex.icelib.main.custom.ui.CustomLibraryEditor;
import net.lanmerex.icelib.main.custom.ui.NonVisibleItemList;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES;
import net.lanmerex.icelib.warnings.underwood.OpenReviewBoardCommand;
import net.lanmerex.menus.actions.CommandIceAction;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;
import net.dalmedex.icescenegraph.Ice3d;
import org.apache.log4j.Logger;

/**
 * Holds the application's menus and their actions as fields. Every action logs its info before
 * doing any work, and most delegate to the CommandModule of the calling view.
 */
public class Menus
{
    public static Logger logger = Logger.getLogger(Menus.class);
    
    /**
     * Base folder for sheet configuration, e.g. RESOURCES followed by ICESheet/core, using the
     * platform separator.
     */
    private static final String ICE_SHEET_CONFIGURATION = Path.RESOURCES + "ICESheet" + File.separator + "core";
    /**
     * Full path, e.g. RESOURCES + "ICESheet/core/areaAssignmentReport.properties" on a '/'
     * platform.
     */
    private static final String USER_AREA_ASSIGNMENT_SHEET_PROPERTIES_PATH = ICE_SHEET_CONFIGURATION
            + File.separator + "areaAssignmentReport.properties";
    
    public IceRootMenu rootMenu = new IceRootMenu("Ice");
    
    public IceSubMenu fileMenu = new IceSubMenu("File");
    /**
     * Static, so every Menus instance shares this one submenu. Its populateView adds nothing, so
     * it puts no entries into a cad popup container.
     */
    private static IceBoxSubMenu mostRecentFilesMenu = new IceBoxSubMenu("Recent Files") {
        public void populateView(IceCadPopupMenuContainer popupMenu)
        {
        }
    };
    
    public IceSubMenu editMenu = new IceSubMenu("Edit");
    public IceSubMenu viewMenu = new IceSubMenu("View");
    public IceSubMenu insertMenu = new IceSubMenu("Insert");
    /**
     * Shown only when the base visibility holds and the configuration is in cost view.
     */
    public IceSubMenu reportTreesSubMenu = new IceSubMenu("Advanced Reports")
    {
        public boolean isVisible()
        {
            return super.isVisible() 
            && IceBoxConfiguration.isCostView();
        }
    };
    public IceSubMenu toolsMenu = new IceSubMenu("Tools");
    public IceSubMenu scheduleMenu = new IceSubMenu("Schedules");
    public IceSubMenu settingsMenu = new IceSubMenu("Settings");
    public IceSubMenu reportsMenu = new IceSubMenu("Reports");
    public IceSubMenu expertMenu = new IceSubMenu("Expert");
    /**
     * Needs both the base visibility and IceApp.displayDebugMenu.
     */
    public IceSubMenu debugMenu = new IceSubMenu("Developer")
    {
        public boolean isVisible()
        {
            return super.isVisible() && IceApp.displayDebugMenu;
        }
    };
    public IceSubMenu debugFramework = new IceSubMenu("User Action Test Framework");
    public IceSubMenu debugFramework_File = new IceSubMenu("File");
    public IceSubMenu debugFramework_Exec = new IceSubMenu("Actions");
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
    public IceSubMenu debugGMTMenu = new IceSubMenu("GMT Debug");
    public IceSubMenu pluginDebugMenu = new IceSubMenu("Plugin Debug");
    public IceSubMenu environmentDebugMenu = new IceSubMenu("Environment Debug");
    public IceSubMenu entityCreationToolsDebugMenu = new IceSubMenu("Entity Creation Tools");
    public IceSubMenu debugMoreMenu = new IceSubMenu("More Debug Options");
    public IceSubMenu debugDatabaseMenu = new IceSubMenu("Database");
    public IceSubMenu debugAttributeExplorer = new IceSubMenu("Attribute Explorer Debug");
    public IceSubMenu debugReflectiveDefualts = new IceSubMenu("Reflective Default Debug");
    public IceSubMenu graphMenu = new IceSubMenu("Graph Menu");
    public IceSubMenu helpMenu = new IceSubMenu("Help");
    public IceSubMenu resourcesAnalyzer  = new IceSubMenu("Resources Analyzer");
    public IceSubMenu deadCodeDetection = new IceSubMenu("Dead Code Detection");
    public IceSubMenu gdcSummaryReportMenu = new IceSubMenu("Data Center Reports");
    public IceSubMenu gdcCSVReportMenu = new IceSubMenu("CSV Export");
    public IceSubMenu instablockDebug = new IceSubMenu("Instablock Debug");

    
    public IceBoxSubMenu export = new IceBoxSubMenu("Export");
    public IceBoxSubMenu importMenu = new IceBoxSubMenu("Import");
    
    public IceCadSubMenu debugCadMenu = new IceCadSubMenu("Cad Debug");
    
    /**
     * Soft references let the garbage collector clear entries under memory pressure, so get() on
     * any element may return null.
     */
    private List<SoftReference<IceSubMenuJoinable>> pluginMenuItemsAdded = new ArrayList<SoftReference<IceSubMenuJoinable>>();
    
    public IceAction newIceFile = new IceAction("New", "New Ice", "ICENEW", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            int i = 0;
            Solution s = av.getSolution();
            // The new command runs only when the dialog returns false, so a true return leaves the
            // current solution in place. An unmodified solution, or CONFIRM_ON_NEW off, skips the
            // dialog and goes straight to the else branch.
            if (IceApp.CONFIRM_ON_NEW && s.isIceFileModified())
            {
                if (!IceBoxMainPanel.showSaveConfirmDialog(av.getMainWindow(), av.getCommandIteractor()))
                {                   
                    clearMusicAndStopPlaying();
                    CommandModule command = getCommandModule(av);
                    command.executeNewCommand(av.getCommandIteractor());
                }
            }
            else
            {
                clearMusicAndStopPlaying();
                getCommandModule(av).executeNewCommand(av.getCommandIteractor());
            }
        }
        
        // Called on both paths before the new command runs. Background music is reset only when
        // IceVision is enabled, but bookmark playback and the annotation are always stopped.
        private void clearMusicAndStopPlaying()
        {
            if(IceBoxConfiguration.isIceVisionEnabled())
                SceneAudioPlayer.getInstance().stopAndResetBGM();
            Ice3d.ice3dClient.actionStopPlayBookmarks();
            Ice3d.ice3dClient.hideAnnotation();
        }
        
        // Without the legacy save flag, super is never called, so this action adds no member to
        // the cad popup container.
        protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer icpmc)
        {
            if (IceApp.USE_LEGACY_ICECAD_SAVE)
            {
                super.createIceCadPopupMenuMember(icpmc);
            }
        }
    };

    /**
     * Bound to Ctrl+O.
     */
    public IceAction openIceFile = new IceAction("Open...", "Import Ice", "ICEIN", KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK))
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.scheduleOpenCommand(av.getCommandIteractor(),av.getMainWindow(), null);
        }

        // Same gate as New: the cad popup member exists only under USE_LEGACY_ICECAD_SAVE.
        protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer icpmc)
        {
            if (IceApp.USE_LEGACY_ICECAD_SAVE)
            {
                super.createIceCadPopupMenuMember(icpmc);
            }
        }
    };
    
    public IceAction mergeIceFile = new IceAction("Merge...", "Merge...", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // Passes null as the first argument and the view's main window as the owner.
            MergeFilePreCommand.execute(null, av, av.getMainWindow());
        }
    };
    
    public IceAction importCustomLibrary = new IceAction("Import Custom Library", null)
    {
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            File iclFile = IceFileUtilities.getFileICLFileNameFromChooser(IceApp.getAAppFrame(), false);
            // Resolves the command module directly from the solution instead of through
            // getCommandModule, and passes whatever file the chooser returned.
            CommandModule.getInstance(av.getSolution()).executeImportCustomLibrariesCommand(av.getCommandIteractor(), IceBoxApp.getMainPanel(), iclFile);
        }
    };

    public IceAction saveAsIceFile = new IceAction("Save As...", "Save As...", "ICEEXPORT", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeSaveCommand(av.getCommandIteractor(),av.getMainWindow(),null,true,true,true,"Saving",true, false);
        }
        
    };

    public IceAction openBackUpFile = new IceAction("Open Backup...", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // Open Backup starts in the autosave directory rather than the last used folder.
            getCommandModule(av).scheduleOpenBackCommand(av.getCommandIteractor(),av.getMainWindow(),null,AutoSave.autoSaveDirName);
        }
        
        // Same gate as New and Open: no cad popup member unless USE_LEGACY_ICECAD_SAVE is set.
        protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer icpmc)
        {
            if (IceApp.USE_LEGACY_ICECAD_SAVE)
            {
                super.createIceCadPopupMenuMember(icpmc);
            }
        }
    };

    public IceBoxAction exportToJPGAction = new IceBoxAction("JPG file...", null)
    {
        
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            // The preview is built from the panel's 2D renderer. No reference is kept here, so it
            // is only configured after construction.
            PrintPreview newIcePrintPreview=new PrintPreview(imp.getRender2D());
            newIcePrintPreview.setTitle("Export To JPG");
            newIcePrintPreview.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
        }
    };

    public IceBoxAction exportCustomLibrary = new IceBoxAction("Export Custom Library", null)
    {
        
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(imp).executeExportCustomLibrariesCommand(imp.getCommandIteractor(),imp.getMainWindow(),null,false,true,true,"Saving",true);
        }
    };
    
    public IceBoxAction exportProductPaletteSkeleton = new IceBoxAction("Export Product Palette Skeleton", null)
    {
        
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(imp).executeProductPaletteSkeletonCommand(imp.getCommandIteractor(),imp.getMainWindow());
        }
    };
    
    public IceBoxAction exportLegacyProductPaletteSkeleton = new IceBoxAction("Export Legacy Product Palette Skeleton", null)
    {
        
        public void boxActionPerformed(IceBoxMainPanel imp)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(imp).executeLegacyProductPaletteSkeletonCommand(imp.getCommandIteractor(),imp.getMainWindow());
        }
    };
    
    public IceAction propertiesV1 = new IceAction("Properties", "Properties", "ICEAP", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // issurface is true only when the view is an IceBoxMainPanel.
            boolean issurface=(av instanceof IceBoxMainPanel);
            CommandModule command = getCommandModule(av);
            command.executeEditPropertiesCommand(av.getCommandIteractor(),av.getMainFrame(), issurface);
        }
        
        // Unlike the submenus above, this ignores super.isVisible(), so only
        // SHOW_V1_PROPERTY_EDITOR decides visibility.
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V1_PROPERTY_EDITOR;
        }
        
        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            // Each editor action adds Redraw to whatever flags the base class returns.
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction selectClusterElevationEntities = new IceAction("Select Elevation Set Entities", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.executeSelectClusterEntittiesCommand(av.getCommandIteractor());
        }
        
        // Always visible, regardless of super.isVisible().
        public boolean isVisible()
        {
            return true;
        }
    };
    
    /**
     * V2 and V3 share the label "Properties" and the "ICEP" argument. Their SHOW_V2/SHOW_V3 flags
     * decide which one appears.
     */
    public IceAction propertiesV3 = new IceAction("Properties", "Properties", "ICEP", null)
    {
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // Same mode list as finishEditorV3. The two differ only in the first mode and in the
            // parent window passed.
            AttributeExplorerMainFrame.showInstance(av.getSolution(), av.getMainWindow(), AE_MODES.PROPERTY_EDITOR, AE_MODES.PROPERTY_EDITOR, AE_MODES.FINISH_EDITOR);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_PROPERTY_EDITOR;
        }
        
        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };

    public IceAction propertiesV2 = new IceAction("Properties", "Properties", "ICEP", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.executeChangeOptionsCommand(av.getCommandIteractor(),av.getMainFrame());
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V2_PROPERTY_EDITOR;
        }
        
        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction discountEditor = new IceAction("Discount Editor", "Discount Editor", "ICEP", null)
    {
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // Gated by the V3 property editor flag, not by a flag of its own.
            AttributeExplorerMainFrame.showInstance(av.getSolution(), av.getMainWindow(), AE_MODES.DISCOUNT_EDITOR, AE_MODES.DISCOUNT_EDITOR);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_PROPERTY_EDITOR;
        }
    };
    
    public IceAction resolveAttributeExplorer = new IceAction("Resolve", "Resolve", "ICEP", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // getInstance can return null, and in that case Resolve does nothing.
            AttributeExplorerMainFrame attrExp = AttributeExplorerMainFrame.getInstance();
            if(attrExp != null) {
                attrExp.resolveView();
            }
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_PROPERTY_EDITOR;
        }
    };
        
    public IceBoxCheckBox toggleWallAndSegmentMerged = new IceBoxCheckBox("Merge Categories for Acme Walls and Modules")
    {
        public void boxActionPerformed(IceBoxMainPanel ibmp)
        {
            logger.info("Executing action: " + getActionInfo());
            // The static flag is the only state. The check mark is set from it after each toggle,
            // and getInitialCheckBoxState reads the same flag, so the two cannot drift apart.
            IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES = !IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES;
            setChecked(IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES);
        }

        public boolean getInitialCheckBoxState(AppView av)
        {
            return IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES;
        }
    };

    public IceAction customImage = new IceAction("Custom Image", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeCustomImageCommand(av.getCommandIteractor(),av.getMainFrame());
        }
    };

    public IceAction removeCustomImage = new IceAction("Remove Custom Image", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeRemoveCustomImageCommand(av.getCommandIteractor(),av.getMainFrame());
        }
    };

    public IceAction finishEditorV2 = new IceAction("Finishes", null)
    {
        
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CommandModule command = getCommandModule(av);
            command.executeFinishEditorCommand(av.getCommandIteractor(),av.getMainFrame());
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V2_FINISH_EDITOR;
        }

        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction finishEditorV3 = new IceAction("Finishes", null)
    {   
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            // The parent is the application frame rather than av's main window, unlike
            // propertiesV3.
            AttributeExplorerMainFrame.showInstance(av.getSolution(), IceApp.getAAppFrame(), AE_MODES.FINISH_EDITOR, AE_MODES.PROPERTY_EDITOR, AE_MODES.FINISH_EDITOR);
        }
        
        public boolean isVisible()
        {
            return IceBoxApp.SHOW_V3_FINISH_EDITOR;
        }

        @Override
        protected Set<AcadCommandFlags> getAcadCommandFlags()
        {
            Set<AcadCommandFlags> flags = super.getAcadCommandFlags();
            flags.add(AcadCommandFlags.Redraw);
            return flags;
        }
    };
    
    public IceAction switchSidesAction = new IceAction("Flip", null)
    {
        public void actionPerformed(final AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(av).executeSwitchSidesCommand(av.getCommandIteractor(), null);
        }
    };
    
    public IceAction customLibraryAction = new CommandIceAction("Custom libraries", null)
    {
        public boolean commandActionPerformed(AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            CustomLibraryEditor.showEditor(av.getSolution(), "Custom Libraries", Path.PATH_QUOTE_LANMEREX_LOGO_GIF);
            // Model events are fired once showEditor returns, and the action always reports
            // success.
            av.getSolution().fireModelEvents();
            return true;
        }
    };
    
    public IceAction nonVisibleItemList = new CommandIceAction("Non-visible items", null)
    {
        public boolean commandActionPerformed(AppView av)
        {
            logger.info("Executing action: " + getActionInfo());
            NonVisibleItemList.showEditor(av.getSolution());
            // Same as the custom library editor: fire model events, then return true.
            av.getSolution().fireModelEvents();
            return true;
        }
    };
    
    public IceAction reviewBoardAction = new IceAction("Review Board", null)
    {
        public void actionPerformed(final AppView appView)
        {
            // The command is built inside the queued task, so the solution is read from appView
            // when the task runs, not when the menu item is clicked.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable()
            {
                @Override
                public void executeTask()
                {
                    new OpenReviewBoardCommand(appView.getSolution()).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    };
    
    public IceAction drawSelectionAreaAction = new IceAction("Draw Area", null)
    {
        public void actionPerformed(final AppView appView)
        {
            // Same queue pattern as Review Board. The solution is read when the task executes.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable()
            {
                @Override
                public void executeTask()
                {
                    new DrawSelectionAreaCommand(appView.getSolution()).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    };
}
