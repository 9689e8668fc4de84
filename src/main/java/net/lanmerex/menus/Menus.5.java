package net.lanmerex.menus;

import com.dalmedex.iceagent.api.IceAgent;
import com.dalmedex.iceagent.api.IceAgentLogoutTask;
import com.dalmedex.icebox.icecore.commands.dxf.MoveDXFCommand;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelType;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportDWG3DModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportI3DXModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportIFCModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelWizard;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportSKPModelWizardModel;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.AuthorizationProgressCallback;
import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxSeparator;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.ImportDXFCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.menus.actions.ExportI3DXAction;
import net.lanmerex.menus.actions.ExportIFCAction;
import net.lanmerex.menus.actions.ExportWRLAction;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.model.DXFImportWizardModel;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.pubsub.BroadcastException;
import org.apache.log4j.Logger;

// Menu actions for importing, exporting, editing and view layout.
public class Menus {

    /**
     * This logger is shared by every action in the class; each action logs its action info when it
     * runs.
     */
    public static Logger logger = Logger.getLogger(Menus.class);


    public IceAction checkOverlappingSegments = new IceAction("Check for overlapping segments", null) {

        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            boolean showMessage = true;

            // This walks the whole solution tree breadth first with no early exit, so
            // verifySegments runs on every subwall even after one has failed.
            for (Iterator it = new EnumerationIterator<>(appview.getSolution().breadthFirstEnumeration());
                 it.hasNext(); ) {
                Object obj = it.next();

                if (obj instanceof AbstractSubWall) {
                    AbstractSubWall wall = (AbstractSubWall) obj;
                    if (!wall.verifySegments()) {
                        // Any failing subwall suppresses the all-clear message. A solution with no
                        // subwalls at all still shows it.
                        showMessage = false;
                    }
                }
            }

            if (showMessage) {
                IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), "No subwalls contain overlapping segments");
            }
        }
    };


    public IceAction historyAction = new IceAction("Solution History", null) {

        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            IceVersionHistory history = appview.getSolution().getVersionHistory();

            // A solution without version history shows nothing.
            if (history != null) {
                history.showInfo(appview.getMainFrame());
            }
        }
    };

    public IceBoxAction saveIceFile = new IceBoxAction("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(mainPanel)
                    .executeSaveCommand(mainPanel.getCommandIteractor(), mainPanel.getMainWindow(), null, false, true, true, null, true, false);
        }
    };

    /**
     * The save ICE template
     */
    public IceBoxAction saveIceTemplate = new IceBoxAction("Save Template", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            getCommandModule(mainPanel)
                    .executeSaveTemplateCommand(mainPanel.getCommandIteractor(), mainPanel.getMainWindow(), true, true, "Saving Template");
        }
    };

    public IceBoxAction importDXF = new IceBoxAction("2D DXF/DWG file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            // With the wizard switched on, the command is handed to a wizard that is built later
            // on the Swing event thread. With it off, the command is scheduled directly with no
            // console.
            if (IceBoxApp.USE_DXF_WIZARD) {
                // invokeLater builds the wizard on the event dispatch thread after the current
                // event finishes, not inside the menu callback.
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                // The third argument is false here and true in replaceDXF, and
                                // that flag is the only difference in how the two actions build
                                // the command. The wizard path and the direct path below both pass
                                // false.
                                ImportDXFCommand command = new ImportDXFCommand(mainPanel.getCommandIteractor(), mainPanel, false);
                                DXFImportWizardModel model = new DXFImportWizardModel(command);
                                IceWizard wizard = new IceWizard(IceApp.getAAppFrame(), model);
                                wizard.startWizard();
                            }
                        }
                );
            } else {
                new ImportDXFCommand(mainPanel.getCommandIteractor(), mainPanel, false).scheduleExecute(null);
            }
        }
    };

    public IceBoxAction import3DDWG = new IceBoxAction("3D DWG file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            // All four 3D model imports look up the same type object by name on
                            // every run. Only the ImportModelType and the matching wizard model
                            // differ between them.
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            // The ImportModelType passed here has to agree with the wizard model
                            // class built on the next lines.
                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.DWG_3D, to);

                            ImportDWG3DModelWizardModel model = new ImportDWG3DModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    public IceBoxAction importSKP = new IceBoxAction("3D SKP file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.SKP, to);

                            ImportSKPModelWizardModel model = new ImportSKPModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };


    public final IceBoxAction openSKP3DWarehouse = new SkpWarehouseIceBoxAction();


    public IceBoxAction importI3DX = new IceBoxAction("3D i3Dx file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.i3DX, to);

                            ImportI3DXModelWizardModel model = new ImportI3DXModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    public IceBoxAction importIFC = new IceBoxAction("3D IFC file...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            TypeObject to = Solution.typeObjectByName("KingMakerCustomItem_Type");

                            ImportModelEntityCommand command = new ImportModelEntityCommand(
                                    mainPanel.getCommandIteractor(), mainPanel, ImportModelType.IFC, to);

                            ImportIFCModelWizardModel model = new ImportIFCModelWizardModel(command);
                            ImportModelWizard wizard = new ImportModelWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    public IceBoxAction replaceDXF = new IceBoxAction("Replace DXF/DWG import...", null) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            ImportDXFCommand command = new ImportDXFCommand(mainPanel.getCommandIteractor(), mainPanel, true);
                            DXFImportWizardModel model = new DXFImportWizardModel(command);
                            IceWizard wizard = new IceWizard(IceApp.getAAppFrame(), model);
                            wizard.startWizard();
                        }
                    }
            );
        }
    };

    public IceBoxAction removeDXF = new IceBoxAction("Remove DXF/DWG import", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            final Solution s = panel.getSolution();

            // This only acts when exactly one entity is selected. With no solution, no selection
            // or several selected entities, the action does nothing.
            if (s != null && s.getSelectedIceEntities().size() == 1) {
                Command removeDXFCommand = new Command(panel.getSolution(), true) {
                    protected boolean doAction() throws CommandException {
                        IceEntity e1;

                        // The selection is read again when the command runs, not when the menu
                        // item was clicked. A selected entity that is not a DXFEntity leaves the
                        // solution untouched.
                        e1 = (IceEntity) s.getSelectedIceEntities().get(0);
                        if (e1 instanceof DXFEntity) {
                            DXFEntity dxfToRemove = (DXFEntity) e1;
                            // Pre-delete handling runs first, then the entity is flagged as
                            // deleted by the user, then it is destroyed. Keep this order.
                            dxfToRemove.handlePreDelete();
                            dxfToRemove.setDeletedByUser(true);
                            dxfToRemove.destroy();
                        }
                        return false;
                    }
                };
                removeDXFCommand.scheduleExecute(CommandModule.getIceConsole());
            }
        }
    };

    public IceBoxAction offsetDXF = new IceBoxAction("Move DXF/DWG import...", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            final Solution s = panel.getSolution();

            // Only DXFEntity instances are collected. The move starts only when exactly one is
            // selected; zero or several selected imports do nothing.
            List dxfs = s.getSelectedEntitiesByClass(DXFEntity.class, true);
            if (dxfs.size() == 1) {
                DXFEntity dxfToMove = (DXFEntity) dxfs.get(0);
                MoveDXFCommand command = new MoveDXFCommand(s, dxfToMove, panel.getRender2D());
                command.scheduleExecute();
            }
        }
    };

    private IceAction export3DToVRMLAction = new IceAction("3D WRL file...", null) {

        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            // The export runs from the ICE event queue rather than on the thread that invoked the
            // menu item.
            ICEEventQueue.scheduleEvent(new ExportWRLAction());
        }
    };

    private IceAction exportI3dx = new IceAction("Export i3Dx...", null) {

        // This field belongs to this action instance and outlives a single export. It lets the
        // next save dialog open in the folder used last time.
        private File currentDirectory;

        public void actionPerformed(final AppView appview) {
            // The iterator is taken when the action fires but is consumed later, inside the queued
            // task. An empty selection schedules nothing and shows no dialog.
            final Iterator selectedItems = appview.getSolution().getSelectedEntityIterator();
            if (selectedItems.hasNext()) {
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Export i3Dx") {
                    public void executeTask() {

                        // The 3D view has to exist before its branches can be exported
                        if (IceBoxApp.getMainPanel().getRender3D() == null) {
                            Object parent = null;
                            if (appview instanceof IceBoxMainPanel) {
                                IceBoxMainPanel mainPanel = (IceBoxMainPanel) appview;
                                Render3D.show3DView(appview.getSolution(), 935, 625, true, mainPanel);
                            }
                        }

                        // Only TransformableEntity items contribute a branch; every other kind of
                        // selected item is skipped. If none qualify, the list stays empty and no
                        // file dialog appears.
                        ArrayList list = new ArrayList(1);
                        while (selectedItems.hasNext()) {
                            Selectable item = (Selectable) selectedItems.next();
                            if (item instanceof TransformableEntity) {
                                TransformableEntity transformable = (TransformableEntity) item;
                                list.add(transformable.getIceBranch());
                            }
                        }

                        if (!list.isEmpty()) {
                            IceFileChooser ifc = new IceFileChooser();

                            if (currentDirectory != null) {
                                ifc.setCurrentDirectory(currentDirectory);
                            }

                            ifc.setDialogTitle("Set a name for the ICEvision Model file (.i3Dx) that will be exported.");
                            ifc.setFileFilter(new FileFilter() {
                                public boolean accept(File f) {
                                    if (f.isDirectory()) {
                                        return true;
                                    } else if (f.getName().matches(".*\\.[iI]3[dD][xX]$")) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }

                                public String getDescription() {
                                    return "ICEvision Model file (.i3Dx)";
                                }
                            });
                            // Dropping the accept-all filter leaves the i3Dx filter as the only
                            // choice in the dialog.
                            ifc.setAcceptAllFileFilterUsed(false);
                            int result = ifc.showSaveDialog(Render3D.getInstance());
                            if (result == JFileChooser.APPROVE_OPTION) {
                                // The folder is remembered only on approval. Cancelling or closing
                                // the dialog keeps the previous folder.
                                currentDirectory = ifc.getCurrentDirectory();
                                File selectedFile = ifc.getSelectedFile();
                                Utility3D.export3dToI3dx(list, selectedFile);
                            }
                        }
                    }
                });
            }
        }
    };

    public IceAction exportIFC = new IceAction("3D IFC file...", null) {
        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            ICEEventQueue.scheduleEvent(new ExportIFCAction());
        }
    };

    public IceAction exportI3DX = new IceAction("3D i3Dx file...", null) {
        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            // The boolean argument is the only difference from exportI3DXSelected, which passes
            // true.
            ICEEventQueue.scheduleEvent(new ExportI3DXAction(false));
        }
    };

    public IceAction exportI3DXSelected = new IceAction("Export to i3Dx...", null) {
        public void actionPerformed(AppView appview) {
            logger.info("Executing action: " + getActionInfo());
            ICEEventQueue.scheduleEvent(new ExportI3DXAction(true));
        }
    };

    public IceBoxAction pageSetup = new IceBoxAction("Page Setup", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getPageSetupAction();
        }
    };

    public IceBoxAction printPreview = new IceBoxAction("Print...", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            // Wrapping the preview in a Command and waiting on it blocks this action until the
            // preview step has run on the command queue. For the same reason, the log line is
            // written when the command executes rather than when the item is clicked.
            Command c = new Command(mainPanel.getCommandIteractor(), true) {
                protected boolean doAction() throws CommandException {
                    logger.info("Executing action: " + getActionInfo());
                    mainPanel.getPrintPreviewAction();
                    return true;
                }
            };
            c.scheduleExecuteAndWait(CommandModule.getIceConsole());
        }
    };

    public IceBoxAction exitIceBox = new IceBoxAction("Exit", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getCloseWindow();
        }
    };

    public IceBoxAction exitAndLogoutIceBox = new IceBoxAction("Exit and Logout", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            // Only OK proceeds. Cancel or closing the dialog leaves the session logged in and the
            // window open.
            final int dialogResponse = IceOptionPane.showConfirmDialog(panel, "A login will be required the next time ICE is started.", "Exit and Logout", JOptionPane.OK_CANCEL_OPTION);
            if (JOptionPane.OK_OPTION == dialogResponse) {
                final IceAgentLogoutTask logoutTask = new IceAgentLogoutTask();
                // The logout task is started before the logout event is published and the window
                // closes, so listeners hear of the logout after it has been requested.
                IceAgent.performTask(logoutTask, new AuthorizationProgressCallback(logoutTask), AuthorizationProxy.isAuthorizationAgentDebugVerbose());
                publishAgentLogoutEvent();
                panel.getCloseWindow();
            }
        }

        // Broadcast failures are printed and swallowed, so a failing listener never stops the
        // window from closing.
        private void publishAgentLogoutEvent() {
            try {
                IceBoxEventBroadcaster.get().publish("ICE User Logged Out", null);
            } catch (BroadcastException e) {
                // A BroadcastException can carry several throwables, and each one is printed.
                for (Throwable throwable : e.getThrowables()) {
                    throwable.printStackTrace();
                }
            }
        }

    };

    public IceBoxAction undo = new IceBoxAction("Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.doUndoAction();
        }

        // Undo, redo and their separator all hide together when undo is disabled. Keep the three
        // visibility checks in step.
        public boolean isVisible() {
            return super.isVisible() && UndoManager.isUndoEnabled();
        }
    };

    public IceBoxAction redo = new IceBoxAction("Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getRedo();
        }

        public boolean isVisible() {
            return super.isVisible() && UndoManager.isUndoEnabled();
        }
    };

    public IceBoxSeparator undoRedoSeparator = new IceBoxSeparator() {
        public boolean isVisible() {
            return super.isVisible() && UndoManager.isUndoEnabled();
        }
    };

    public IceBoxAction cut = new IceBoxAction("Cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getCutAction();
        }
    };

    public IceBoxAction copy = new IceBoxAction("Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getCopyAction();
        }
    };

    public IceBoxAction paste = new IceBoxAction("Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getPasteAction();
        }
    };

    public IceBoxAction delete = new IceBoxAction("Delete", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getEraseAction();
        }
    };

    public IceBoxAction selectAll = new IceBoxAction("Select All", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.getSelectAllAction();
        }
    };

    public IceBoxAction layers = new IceBoxAction("Layers", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK)) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            logger.info("Executing action: " + getActionInfo());
            panel.showLayerControl();
        }
    };

    public IceBoxAction changeNotification = new IceBoxAction("Change Notification", null) {
        public void boxActionPerformed(final IceBoxMainPanel panel) {
            SolutionComparor.getInstance().showDisplayWindow();
        }
    };

    /**
     * The layout number, the bare digit shortcut with no modifier, and the icon must agree across
     * the three layout actions: 1, 2 and 3.
     */
    public IceBoxAction showOnlyIceBox = new IceBoxAction(IceBoxConstants.ICEBOX_TITLE, KeyStroke.getKeyStroke('1')) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            // Changing the layout is deferred to the event dispatch thread, like
                            // the other two layout actions.
                            mainPanel.iceBoxLayout(1);
                        }
                    }
            );
        }

        public Icon getInitialIcon() {
            return IconConstants.LAYOUT_1_ICON;
        }
    };

    public IceBoxAction showIceBoxAndThreeD = new IceBoxAction(IceBoxConstants.ICEBOX_TITLE + " & 3D", KeyStroke.getKeyStroke('2')) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            mainPanel.iceBoxLayout(2);
                        }
                    }
            );
        }

        public Icon getInitialIcon() {
            return IconConstants.LAYOUT_2_ICON;
        }
    };

    public IceBoxAction showIceBoxQuoteThreeD = new IceBoxAction(IceBoxConstants.ICEBOX_TITLE + ", 3D & Quote", KeyStroke.getKeyStroke('3')) {
        public void boxActionPerformed(final IceBoxMainPanel mainPanel) {
            logger.info("Executing action: " + getActionInfo());
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            mainPanel.iceBoxLayout(3);
                        }
                    }
            );
        }

        public Icon getInitialIcon() {
            return IconConstants.LAYOUT_3_ICON;
        }
    };
}
