/*
 * Exports 3D geometry to an i3Dx file, either the whole scene graph or only the selected entities
 * and their descendants. executeTask builds 3D data without opening a window, then schedules a
 * Command that gathers groups under the 3D view's read lock, asks for a target file and passes the
 * groups to Utility3D.export3dToI3dx. The last chosen directory is kept in a static field shared
 * by all instances. has3DEntitiesSelected reuses the same collection walk, stopping at the first
 * group, to report whether a selection has exportable geometry.
 */
package net.lanmerex.menus.actions;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.commandmodules.ifcexport.IFCExportUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.icerender.I3dxTraversalCallback;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * Export i3dx files.
 *
 *
 */
public class ExportI3DXAction extends IceQueueExecutable
    {
        public static Logger logger = Logger.getLogger(ExportIFCAction.class);

        /**
         * Set once in the constructor; chooses between the selected-only walk and the full scene
         * traversal.
         */
        private boolean selectedOnly = false;
        /**
         * Static, so every instance reopens the chooser in the directory last approved; null until
         * the first approved save.
         */
        public static File currentDirectory;

        /**
         * Export i3dx files.
         *
         * @param selectedOnlyObj only export selected entities?
         */
        public ExportI3DXAction(boolean selectedOnlyObj)
        {
            super("Exporting i3Dx");
            selectedOnly = selectedOnlyObj;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void executeTask()
        {
            IFCExportUtilities.build3DWithoutOpeningWindow();

            Solution currentSolution = IceBoxApp.getCurrentSolution();

            // The second constructor argument here is false, unlike the true passed by the other
            // command wrappers in this package.
            Command command = new Command(currentSolution, false)
            {

                protected boolean doAction() throws CommandException
                {
                    if (solution != null)
                    {
                        // Initial capacity 1 only sizes the list; it grows as groups are added.
                        ArrayList<Group> groupList = new ArrayList<Group>(1);
                        try
                        {
                            // The read lock is taken before either walk and released in finally,
                            // so an exception during collection or traversal does not leave it
                            // held; it is released before the file dialog opens.
                            ControlView3D.getReadLock();
                            if (selectedOnly)
                            {
                                // Selected entities only.
                                collectGroupsFromEntitiesAndChildren(solution.getSelectedEntityIterator(), groupList, false);
                            }
                            else
                            {
                                // All entities.
                                IceRenderClient.traverseGeometryTop(new I3dxTraversalCallback(groupList),
                                        ControlView3D.getSceneGraphRoot());
                            }
                        }
                        finally
                        {
                            ControlView3D.releaseReadLock();
                        }

                        // An empty list means nothing exportable was found, and an information
                        // dialog explains why instead of showing the chooser.
                        if (!groupList.isEmpty())
                        {
                            //Create a file chooser
                            IceFileChooser fc = new IceFileChooser();
                            if (currentDirectory != null)
                            {
                                fc.setCurrentDirectory(currentDirectory);
                            }
                            fc.setDialogTitle("Set a name for the i3Dx file (.i3Dx) that will be exported.");
                            // Disabling the accept-all filter leaves the i3Dx filter as the only
                            // one offered.
                            fc.setAcceptAllFileFilterUsed(false);

                            fc.setFileFilter(new FileFilter()
                            {
                                /**
                                 * {@inheritDoc}
                                 */
                                public boolean accept(File fileObj)
                                {
                                    // Directories pass so the user can navigate; files pass when
                                    // their lowercased name contains .i3dx anywhere, so model.I3DX
                                    // and model.i3dx.bak both show.
                                    if (fileObj.isDirectory())
                                    {
                                        return true;
                                    }
                                    else if (fileObj.getName().toLowerCase().contains(".i3dx"))
                                    {
                                        return true;
                                    }
                                    return false;
                                }

                                /**
                                 * {@inheritDoc}
                                 */
                                public String getDescription()
                                {
                                    return "ICE 3D Model file (.i3Dx)";
                                }
                            });

                            int returnVal = fc.showSaveDialog(IceBoxApp.getMainPanel().getMainFrame());

                            // Cancelling leaves currentDirectory unchanged and writes nothing.
                            if (returnVal == IceFileChooser.APPROVE_OPTION)
                            {
                                currentDirectory = fc.getCurrentDirectory();
                                File i3DXFile = fc.getSelectedFile();

                                // The chosen file is passed as selected, with no extension added
                                // here.
                                Utility3D.export3dToI3dx(groupList, null, i3DXFile, null, null, null, false);
                            }
                        }
                        else
                        {
                            //Nothing to export to I3DX file, provide the reason why...
                            String message = "There is nothing in this file that can be exported in the i3Dx format.";
                            // The message names the selection when selectedOnly is set, otherwise
                            // the whole file.
                            if (selectedOnly)
                            {
                                message = "There is nothing selected that can be exported in the i3Dx format.";
                            }
                            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(),
                                    message, "Cannot Export", JOptionPane.INFORMATION_MESSAGE);
                        }

                    }
                    // Always returns false, whether or not a file was written.
                    return false;
                }
            };

            command.scheduleExecute(CommandModule.getInstance().getIceConsole());
        }

        /**
         * Given the iterator of selectable, find all TE's and get their ice branches.<br>
         * It will naively dispatch the selectables and find any TE children they have.<br>
         * This means that it can gobble up all TE's in the selection, even if the hierarchy was
         * meant to be broken.
         *
         * @param itEntities iterator over selectable
         * @param collectedGroups where to collect groups
         * @param firstOnly should only the first group found be collected?
         */
        private static void collectGroupsFromEntitiesAndChildren(Iterator<Selectable> itEntities, ArrayList<Group> collectedGroups, boolean firstOnly)
        {
            // Breadth-first walk: selected IceEntity objects seed a FIFO work list, and each
            // removed entity queues its IceNodeAspect children at the back. Selectables that are
            // not IceEntity are ignored. For a selected A with child B and grandchild C, the visit
            // order is A, B, C.
            LinkedList<IceEntity> entities = new LinkedList<IceEntity>();

            //Copy the selected entities into a work list before walking the tree
            while (itEntities.hasNext())
            {
                Selectable select = itEntities.next();
                if (select instanceof IceEntity)
                {
                    entities.add((IceEntity) select);
                }
            }

            //Collect groups from all the entities and their children
            while (!entities.isEmpty())
            {
                IceEntity entity = entities.removeFirst();
                IceNodeAspect nodeAspect = entity.findAspect(IceNodeAspect.class);
                if (nodeAspect != null)
                {
                    //Add the children
                    for (IceEntity childObj : nodeAspect.getChildren())
                    {
                        entities.addLast(childObj);
                    }
                }

                // Only TransformableEntity instances contribute, and only when their branch group
                // is non-null; other entities are still walked for children.
                if (entity instanceof TransformableEntity)
                {
                    IceBranchGroup group3D = ((TransformableEntity) entity).getIceBranch();

                    if (group3D != null)
                    {
                        collectedGroups.add(group3D);

                        //If this is true, return after getting the first group...
                        if (firstOnly)
                        {
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Returns true unconditionally for this task.
         */
        @Override
        public boolean allowStaticTimer()
        {
            return true;
        }

        /**
         * Check whether there is an solid geometry selected
         *
         * @param solution
         * @return true if at least one 3D group was found in the selection
         */
        public static boolean has3DEntitiesSelected(Solution solution)
        {
            // Gives true as soon as one group is found; an empty selection gives false.
            Iterator itEntities = solution.getSelectedEntityIterator();
            ArrayList<Group> groupList = new ArrayList<Group>(1);
            collectGroupsFromEntitiesAndChildren(itEntities, groupList, true /* first only */);
            return !groupList.isEmpty();
        }
    }
