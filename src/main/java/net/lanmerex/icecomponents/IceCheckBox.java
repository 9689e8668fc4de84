/*
 * Keeps one on/off setting in step across a Swing check box per box panel, a set of AutoCAD popup
 * menu items per CAD document listener, and a nullable flag for the connected CAD application. A
 * new view takes its starting state from a view of the same Solution on the other side. Failing
 * that, it uses the flag, and then getInitialCheckBoxState. A box click runs on the ICEEventQueue:
 * it pushes the box state to the CAD side and the flag, then calls boxActionPerformed. A CAD LISP
 * call flips the CAD state, mirrors it to the box and calls cadActionPerformed. The flag stays
 * null, and setCadDotNetChecked sends nothing, until initalizeCadState gives it a value.
 */
package net.lanmerex.icecomponents;

import com.inzoom.comjni.Variant;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import jcw.AutoCAD.AcadPopupMenu;
import jcw.AutoCAD.AcadPopupMenuItem;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecad.lisp.LispFunction;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.IceCadAppView;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.MenuCheckboxSyncCommand;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuCheckboxItem;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;

public abstract class IceCheckBox extends IceAction {

    /**
     * One Swing check box per box panel, created lazily and removed by
     * destroyView(IceBoxMainPanel).
     */
    private Map<IceBoxMainPanel, JCheckBoxMenuItem> boxCheckMap = new HashMap<IceBoxMainPanel, JCheckBoxMenuItem>();

    /**
     * CAD-side check state per document listener; getCadCheck finds it by Solution when the box
     * side must stay in step.
     */
    private Map<ICadIceDocumentListener, CadCheckBoxes> cadCheckMap = new HashMap<ICadIceDocumentListener, CadCheckBoxes>();

    /**
     * Null means the CAD state was never initialized; once initalizeCadState sets it, every later
     * state change is copied here and sent to CAD through reflectInCAD.
     */
    private Boolean cadDotNetChecked;

    public IceCheckBox(String text) {
        super(text, null);
    }

    public IceCheckBox(String boxText, String cadText) {
        super(boxText, cadText, null);
    }

    public IceCheckBox(String boxText, String cadText, String cadMacro) {
        super(boxText, cadText, cadMacro, null);
    }

    @Override
    public void populateView(JMenu menu, IceBoxMainPanel boxPanel)

    {
        // A hidden entry adds nothing and leaves the panel's rebuild counter unchanged.
        if (isVisible()) {
            // The counter is post-incremented, so the value reported is the count before this
            // entry; it rises by one for each visible entry built.
            IceProgressManager
                .updateProgressStatus(
                    boxPanel.boxMenuRebuildStatus++,
                    IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);

            AbstractAction action = getIceBoxMainPanelAction(boxPanel);
            JCheckBoxMenuItem jmi = getIceBoxMainPanelCheckBox(boxPanel);
            // The action carries boxText as its name and the click handler; Swing toggles the item
            // before firing the action, so the handler reads the new state.
            jmi.setAction(action);
            menu.add(jmi);
        }

    }

    /**
     * Default starting state for a view with nothing to copy from; subclasses override it to start
     * checked.
     */
    public boolean getInitialCheckBoxState(AppView boxPanel)

    {
        return false;
    }

    public JCheckBoxMenuItem getIceBoxMainPanelCheckBox(IceBoxMainPanel boxPanel)
            {
        // The item is created once per panel; later calls return the same item whatever the other
        // state sources now say.
        JCheckBoxMenuItem jmi = boxCheckMap.get(boxPanel);
        if (jmi == null) {
            jmi = new JCheckBoxMenuItem();
            boxCheckMap.put(boxPanel, jmi);
            // Starting state comes first from a CAD view of the same Solution, then from the CAD
            // application flag, then from getInitialCheckBoxState. For example, with no CAD view
            // and the flag at TRUE, a new panel's item starts selected.
            CadCheckBoxes cadCheck = getCadCheck(boxPanel.getSolution());
            if (cadCheck != null) {
                jmi.setSelected(cadCheck.isSelected());
            } else if (cadDotNetChecked != null) {
                jmi.setSelected(cadDotNetChecked.booleanValue());
            } else {
                jmi.setSelected(getInitialCheckBoxState(boxPanel));
            }
        }
        return jmi;
    }

    private JCheckBoxMenuItem getBoxCheck(Solution solution)

    {
        // Linear search comparing Solution by identity; if several panels share a Solution, the
        // first one met in HashMap iteration order wins. Returns null when no panel matches.
        for (IceBoxMainPanel boxPanel : boxCheckMap.keySet()) {
            if (boxPanel.getSolution() == solution) {
                return boxCheckMap.get(boxPanel);
            }
        }
        return null;
    }

    @Override
    public AbstractAction getIceBoxMainPanelAction(

            final IceBoxMainPanel boxPanel)
             {

        // actionMap caches one action per panel, so repeated menu rebuilds reuse the same handler.
        AbstractAction ret = actionMap.get(boxPanel);
        if (ret == null) {
            ret = new AbstractAction(boxText) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The work is queued rather than run directly, so the check state is read when
                    // the task executes, not at the moment of the click.
                    ICEEventQueue.scheduleEvent(new IceQueueExecutable(boxText) {

                        @Override
                        public void executeTask()

                        {
                            CadCheckBoxes cadCheck = getCadCheck(boxPanel.getSolution());
                            JCheckBoxMenuItem check = getIceBoxMainPanelCheckBox(boxPanel);
                            if (cadCheck != null) {

                                // Only the CAD view with the same Solution is updated; CAD views
                                // of other solutions keep their own state.
                                cadCheck.setSelected(check.isSelected());
                            }
                            // Does nothing while the CAD flag is still null.
                            setCadDotNetChecked(check.isSelected());
                            boxActionPerformed(boxPanel);

                        }

                        @Override
                        public boolean allowStaticTimer() {
                            return actionAllowsStaticTimer();
                        }
                    });
                }
            };
            actionMap.put(boxPanel, ret);
        }
        return ret;
    }

    @Override
    public void populateView(AcadPopupMenu popupMenu, ICadIceDocumentListener docListener)
            throws Exception {
        if (isVisible()) {
            IceProgressManager.updateProgressStatus(docListener.cadMenuRebuildStatus++,
                IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
            // Created on first use with a starting state (see getCadCheckBoxes), then cleared and
            // given only the item made in this build.
            CadCheckBoxes cadCheckBoxes = getCadCheckBoxes(docListener);
            cadCheckBoxes.clear();
            // The index is the current count plus one, past the last existing item; the trailing
            // space ends the macro as Enter would in an AutoCAD menu macro.
            AcadPopupMenuItem acadMenuItem = popupMenu.addMenuItem(new Variant(
                popupMenu.getCount() + 1), cadText, cadMacro + " ");

            cadCheckBoxes.add(acadMenuItem);
            // Reuses the LISP function an earlier build recorded for this listener, so a rebuild
            // registers the same object again instead of a new one.
            LispFunction lispFuncMenuItem = getLispFunction(docListener);
            docListener.addLispFunction(lispFuncMenuItem);
            // Stored so that getLispFunction finds this function on the next rebuild.
            lispMap.put(docListener, new Pair<AcadPopupMenuItem, LispFunction>(
                acadMenuItem, lispFuncMenuItem));
        }
    }

    @Override
    protected void createIceCadPopupMenuMember(IceCadPopupMenuContainer iceCadPopupMenuContainer) {
        new IceCadPopupMenuCheckboxItem(iceCadPopupMenuContainer, cadText, this, cadMacro,
            getAcadCommandFlags());
    }

    private CadCheckBoxes getCadCheckBoxes(ICadIceDocumentListener docListener) {
        CadCheckBoxes ret = cadCheckMap.get(docListener);

        if (ret == null) {
            ret = new CadCheckBoxes();

            cadCheckMap.put(docListener, ret);
            // Box panel state wins over the default; unlike the box-side creation path, the CAD
            // application flag is not consulted here.
            JCheckBoxMenuItem check = getBoxCheck(docListener.getSolution());
            if (check != null) {
                ret.setSelected(check.isSelected());
            } else {
                ret.setSelected(getInitialCheckBoxState(docListener));
            }// check if we have a box check available
        }
        return ret;
    }

    private CadCheckBoxes getCadCheck(Solution solution) {
        // Same identity search as getBoxCheck, over CAD views.
        for (ICadIceDocumentListener docListener : cadCheckMap.keySet()) {
            if (docListener.getSolution() == solution) {
                return cadCheckMap.get(docListener);
            }
        }
        return null;
    }

    @Override
    protected LispFunction getLispFunction(

            final ICadIceDocumentListener docListener) {
        Pair<AcadPopupMenuItem, LispFunction> pair = lispMap.get(docListener);
        if (pair != null) {
            return pair.second;
        } else {
            return new LispFunction(this.cadMacro) {
                @Override
                public void actionPerformed() {
                    // Runs when CAD calls the LISP function. It flips the stored CAD state, copies
                    // it to the matching box panel if there is one, then runs the subclass CAD
                    // handler. The CAD application flag is not changed on this path.
                    CadCheckBoxes cadCheck = getCadCheckBoxes(docListener);

                    cadCheck.setSelected(!cadCheck.isSelected());
                    JCheckBoxMenuItem boxCheck = getBoxCheck(docListener.getSolution());
                    if (boxCheck != null) {
                        boxCheck.setSelected(cadCheck.isSelected());
                    }
                    cadActionPerformed(docListener);
                }
            };
        }
    }

    /**
     * Applies one state to the box view, the CAD view and the CAD flag for a single Solution;
     * views of other solutions are untouched.
     */
    public void setChecked(boolean checked, Solution solution)

    {
        JCheckBoxMenuItem boxCheck = getBoxCheck(solution);
        if (boxCheck != null) {
            boxCheck.setSelected(checked);
        }
        CadCheckBoxes cadCheck = getCadCheck(solution);
        if (cadCheck != null) {
            cadCheck.setSelected(checked);
        }
        setCadDotNetChecked(checked);
    }

    /**
     * Checks the box view first, then the CAD view, then the flag, and returns false when none of
     * them is known.
     */
    public boolean isChecked(Solution solution)

    {
        JCheckBoxMenuItem boxCheck = getBoxCheck(solution);
        if (boxCheck != null) {
            return boxCheck.isSelected();
        }
        CadCheckBoxes cadCheck = getCadCheck(solution);
        if (cadCheck != null) {
            return cadCheck.isSelected();
        }
        if (cadDotNetChecked != null) {
            return cadDotNetChecked.booleanValue();
        }
        return false;
    }

    /**
     * Applies the state to every box and CAD view regardless of Solution, then to the flag.
     */
    public void setChecked(boolean checked) {
        Iterator<JCheckBoxMenuItem> iter = boxCheckMap.values().iterator();
        while (iter.hasNext()) {
            JCheckBoxMenuItem jCheckBoxMenuItem = iter.next();
            jCheckBoxMenuItem.setSelected(checked);
        }

        Iterator<CadCheckBoxes> cadCheckBoxes = cadCheckMap.values().iterator();
        while (cadCheckBoxes.hasNext()) {
            CadCheckBoxes iterator = cadCheckBoxes.next();
            iterator.setSelected(checked);
        }
        setCadDotNetChecked(checked);
    }

    public void reflectInCAD(boolean checked) {
        IceCadIceApp iceCadApp = IceCadIceApp.getInstance();
        // Sends nothing when there is no app instance or it is not connected; otherwise the sync
        // command receives cadMacro and the state.
        if (iceCadApp != null && iceCadApp.isConnected()) {
            iceCadApp.getCommandContainer().getCommand(MenuCheckboxSyncCommand.class).sync(
                cadMacro, checked);
        }
    }

    @Override
    public void destroyView(

    IceBoxMainPanel boxPanel) {
        // Base cleanup runs first; dropping the item means a later view of this panel gets a newly
        // created check box.
        super.destroyView(boxPanel);
        boxCheckMap.remove(boxPanel);
    }

    @Override
    public void destroyView(

            ICadIceDocumentListener docListener) {
        super.destroyView(docListener);
        cadCheckMap.remove(docListener);
    }

    public void initalizeCadState(

    IceCadAppView cadAppView) {
        // The box panel state for the same Solution overrides any existing flag value. Otherwise
        // the flag is set from getInitialCheckBoxState only while it is still null.
        JCheckBoxMenuItem boxCheck = getBoxCheck(cadAppView.getSolution());
        if (boxCheck != null) {
            cadDotNetChecked = Boolean.valueOf(boxCheck.isSelected());
        } else if (cadDotNetChecked == null) {
            cadDotNetChecked =
                Boolean.valueOf(getInitialCheckBoxState(cadAppView));
        }
    }

    private void setCadDotNetChecked(boolean checked) {
        // Don't initialize if it isn't already loaded
        if (cadDotNetChecked != null) {
            cadDotNetChecked = checked;
            // Every change to a loaded flag is pushed to CAD, even when the value is unchanged.
            reflectInCAD(checked);
        }
    }
}
