/*
 * Builds a reusable typical from the current solution and files it in a library folder. doAction
 * first lets each save-typical adapter and each selected entity prepare. It then works on a copy
 * of the solution: it solves the copy, shifts it so its top-left corner sits at the origin, names
 * it and renders an icon from it. If the icon renders, a re-solved clone of that copy replaces any
 * typical with the same id in the target SolutionSet; when saving for all sessions, the clone and
 * its image are also written under the user typical directory. A null icon makes the command
 * return false.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Render2DPrint;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.SaveTypicalAdapter;

public class CreateTypicalCommand extends Command {
    public static String version = "$Revision$";

    private String name;

    private String desc;

    /**
     * Library folder path; it is resolved both to the SolutionSet that receives the typical and to
     * the location of its .ite and .jpg files.
     */
    private TreePath folder;

    private boolean saveAllSessions;

    private Component parent;

    /**
     * params is positional: name, description, a TreePath folder, then a value whose string form
     * equals "true" (ignoring case) to save for all sessions; a null name or description becomes
     * the text "null".
     */
    public CreateTypicalCommand(Solution s, Object[] params, Component parent) {
        super(s, true);
        name = params[0] + "";
        desc = params[1] + "";
        folder = (TreePath) params[2];
        saveAllSessions = new Boolean(params[3] + "").booleanValue();
        this.parent = parent;
    }

    @Override
    protected boolean doAction() {

        // Give each save-typical adapter a chance to run before the typical is generated

        for ( SaveTypicalAdapter sta : PluginManager.getSaveTypicalCustomizer().getSaveTypicalAdapters() ) {
            sta.queryHowToSaveTypical();
        }

        // Each selected EntityObject runs its pre-typical hook before the copy is taken, so
        // anything the hook changes is part of the copy.
        for ( Iterator itsels = solution.getSelectedEntitiesByClass(EntityObject.class, true).iterator(); itsels.hasNext(); ) {
            ((EntityObject) itsels.next()).preCreateTypicalCommand();
        }

        Solution s;
        s = IEExpertUtilities.copy(solution);
        s.solve();
        // The offset is the origin minus the top-left corner: a corner at (120, 40, 0) gives an
        // offset of (-120, -40, 0), which moves the corner onto the origin.
        Point3f offset = MathUtilities.getPoint3fSubtract(new Point3f(), IEExpertUtilities.getTopLeftCorner(s));
        IEExpertUtilities.moveSolution(s, offset);

        s.setId(name);
        s.setDescription(desc);

        s.transferUserAttributes(solution);

        UserStringAttribute a = new UserStringAttribute("Name", name);
        a.setOwner(s);
        s.getAttributeHashMap().put(a.getKey(), a);

        // The base point of every DetailEntity, visited breadth first, is also shifted by the same
        // offset.
        Iterator itents = s.getBreadthFirstEnumerationIterator(DetailEntity.class);
        while ( itents.hasNext() ) {
            DetailEntity ent = (DetailEntity) itents.next();
            ent.setBasePoint(MathUtilities.point3fAdd(ent.getBasePoint3f(), offset));
        }

        s.getSolutionSetting().setShownElevationMarker(solution.getSolutionSetting().isShownElevationMarker());
        s.getSolutionSetting().setShownElevationDimensions(solution.getSolutionSetting().isShownElevationDimensions());

        s.reSolveSolution();
        // The flag is set on the temporary copy before the icon is rendered; the library entry is
        // a clone made afterwards.
        s.setIsTempTypicalSolution(true);

        // A null image ends the command with false before anything is added to the library or
        // written to disk.
        Image temp = Render2DPrint.getIconFromSolution(s, saveAllSessions, parent);
        if ( temp != null ) {
            s.setIcon(new ImageIcon(temp));

            SolutionSet ss = Solution.getSolutionSetByPath(folder);
            Solution s2 = (Solution) s.clone();
            s2.solve();

            if ( s2.getILineInterfaces().size() == 1 ) {
                // remove the detail entities, deepest first
                Vector v = new Vector();
                Iterator ents;
                for ( ents = s2.getBreadthFirstEnumerationIterator(DetailEntity.class); ents.hasNext(); )
                    v.add(ents.next());

                // Entities are collected before any is destroyed, so destroy() does not change the
                // tree under the live iterator; walking the breadth-first list backwards reaches
                // children before their ancestors.
                for ( int i = v.size() - 1; i >= 0; i-- ) {
                    ((DetailEntity) v.get(i)).destroy();
                }
            }

            Solution existing;
            // A typical with the same id in the folder is destroyed, and its .ite and .jpg files
            // (resolved with a null base directory) are deleted, so the new entry replaces it
            // instead of sitting beside it.
            if ( (existing = ss.getSolutionChildById(name)) != null ) {
                existing.destroy();
                String iteName = name + ".ite";
                File rowIt = GuiUtilities.getFileFromPath(folder, null, iteName);
                String imageName = name + ".jpg";
                File image = GuiUtilities.getFileFromPath(folder, null, imageName);
                if ( rowIt.exists() )
                    rowIt.delete();
                if ( image.exists() )
                    image.delete();
            }

            s2.setIsTypicalSolution(true);
            // A typical counts as session-only exactly when it is not saved for all sessions.
            s2.setIsSameSessionTypical(!saveAllSessions);
            s2.setIsDeleteableTypical(true);
            ss.addSolution(s2);

            if ( IceBoxConfiguration.isPrototypeTester() ) {
                if ( IceOptionPane.showConfirmDialog(parent,
                        "Create typical with reflective defaults? (You should only do this for sample solutions like 'Panels and Worksurfaces A Side'. Not for actual typical stations like the typical tests)") == JOptionPane.YES_OPTION )
                    s2.resetReflectiveDefaults();
            }

            if ( saveAllSessions ) {
                if ( temp != null ) {
                    String bimname = name + ".jpg";
                    // The icon is saved as name.jpg under the user typical directory, and its path
                    // is stored on the typical.
                    File bmpfile = GuiUtilities.getFileFromPath(folder, IceApp.getUserTypicalDir(), bimname);
                    s2.setTypicalSolutionIconFileName(bmpfile.getPath());
                    net.lanmerex.utilities.GuiUtilities.saveImageToDisk(temp, bmpfile);
                }

                String filename = name + ".ite";
                // Named points are cleared before the XML save; a nonzero status is used as an
                // index into IceFileUtilities.statusMessage to pick the error shown to the user.
                s2.clearNamedPointsHashMap();
                String absolutePath = GuiUtilities.getFileFromPath(folder, IceApp.getUserTypicalDir(), filename).getAbsolutePath();
                s2.setIceFilePath(absolutePath);
                int status = s2.saveToXMLFile(absolutePath, true);
                if ( status != 0 )
                    IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), IceFileUtilities.statusMessage[status]);
            }
            else {
                // Without a disk save, the folder's path name is recorded as the icon file name.
                s2.setTypicalSolutionIconFileName(GuiUtilities.getPathName(folder));
            }

            // Library listeners are notified only after the typical is added; the source solution
            // is then re-solved and its model events fired.
            CoreFrameFactory.fireLibraryChangedEvents();

            solution.reSolveSolution();
            solution.fireModelEvents();
            return true;
        }
        else
            return false;
    }
}
