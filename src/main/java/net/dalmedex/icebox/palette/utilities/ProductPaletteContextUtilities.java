/*
 * Defines the right-click actions for a palette stamp: whether each is listed, whether it is
 * enabled, and what it does. Each CONTEXT constant pairs a menu label with a private
 * ExecutableContext strategy. getContextList keeps the constants whose enableContext accepts the
 * stamp, and callers then go through the enum's isEnabled and execute. The non-visible action is
 * the involved one: it picks a custom item, a child with a supported non-visible aspect, or the
 * solution's first child part, and adds a copy to a quote, asking the user for the quote when none
 * is resolved.
 */
package net.dalmedex.icebox.palette.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItemFilter;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.palette.CustomCatalogItemInserter;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.utils.BasicCatalogPartTypeFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.aspects.IceNonVisibleAspect;
import net.dalmedex.icebox.palette.commands.DeleteStampCommand;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.plugin.PluginManager;

import org.apache.log4j.Logger;

public class ProductPaletteContextUtilities {

    private static Logger logger = Logger.getLogger(ProductPaletteContextUtilities.class);

    /**
     * enableContext decides whether an action appears in the menu at all, and isEnabled decides
     * whether a listed action can be clicked; only NonVisibleItemContext overrides the default of
     * true.
     */
    private static abstract class ExecutableContext {

        protected abstract void execute(Stamp stamp) throws IOException;

        protected abstract boolean enableContext(Stamp stamp);

        protected boolean isEnabled(Stamp stamp) {
            return true;
        }

    }

    public static enum CONTEXT {
        /**
         * Declaration order is menu order: Edit Style, Add as Non-visible item..., Set All
         * Instances Selected, Delete. Each constant holds one strategy instance shared by every
         * stamp, so strategies keep no per-stamp state.
         */
        EDIT_STYLE("Edit Style", new EditStyleContext()), NON_VISIBLE_ITEM("Add as Non-visible item...", new NonVisibleItemContext()), SET_ALL_INSTANCES_SELECTED("Set All Instances Selected", new SetAllInstancesSelectedContext()), DELETE("Delete", new DeleteContext());

        private String text;
        private ExecutableContext executableContext;

        private CONTEXT(String text, ExecutableContext executableContext) {
            this.text = text;
            this.executableContext = executableContext;
        }

        public String getText() {
            return this.text;
        }

        /**
         * An IOException from the strategy is logged with the label and stamp name and then
         * swallowed; any other exception reaches the caller.
         */
        public void execute(Stamp stamp) {
            try {
                executableContext.execute(stamp);
            } catch (IOException e) {
                logger.error("Failed to execute context command: " + text + " on stamp: " + stamp.getName());
                logger.error(e);
            }
        }

        public boolean isEnabled(Stamp stamp) {
            return executableContext.isEnabled(stamp);
        }
    }

    /**
     * Matches on the exact, case-sensitive label, so "Delete" gives DELETE while "delete" throws
     * IllegalArgumentException.
     */
    public static CONTEXT getContext(String str) {
        for (CONTEXT context : CONTEXT.values()) {
            if (context.getText().equals(str)) {
                return context;
            }
        }

        throw new IllegalArgumentException("Invalid context :" + str);
    }

    /**
     * Returns a new list in declaration order, empty when no action applies to the stamp.
     */
    public static List<CONTEXT> getContextList(Stamp stamp) {
        List<CONTEXT> list = new ArrayList<CONTEXT>();

        for (CONTEXT context : CONTEXT.values()) {
            if (context.executableContext.enableContext(stamp)) {
                list.add(context);
            }
        }

        return list;
    }

    private static class DeleteContext extends ExecutableContext {

        protected void execute(Stamp stamp) throws IOException {
            Queue<String> pathToStamp = stamp.getFullPath();
            // The full path starts with the root's name, which the delete command does not take,
            // so [root, category, stamp] becomes [category, stamp].
            pathToStamp.poll();//get rid of root

            DeleteStampCommand command = new DeleteStampCommand(pathToStamp);
            command.execute();
        }

        @Override
        protected boolean enableContext(Stamp stamp) {
            // Offered only for stamps that are deletable, allow user deletion and are not styles.
            return stamp.isDeleteable() && !stamp.isISF() && stamp.allowsUserDelete();
        }
    }

    private static class SetAllInstancesSelectedContext extends ExecutableContext {

        protected void execute(Stamp stamp) throws IOException {
            Solution solution = IceBoxApp.getMainPanel().getSolution();
            solution.showStyleUsage(stamp.getName());
        }

        @Override
        protected boolean enableContext(Stamp stamp) {
            // Offered for styles only; it asks the main panel's solution to show where the style,
            // named by the stamp's name, is used.
            return stamp.isISF();
        }
    }

    private static class NonVisibleItemContext extends ExecutableContext {

        protected void execute(Stamp stamp) throws IOException {
            Solution current = stamp.getSolution();
            // A stamp without a solution has nothing to add, so the action silently does nothing.
            if (current == null) return;

            Iterator<KingMakerCustomItem> iter = NodeAspectUtilities.getFilteredChildren(current, new KingMakerCustomItemFilter()).iterator();

            // Only the first custom item is used, even if the solution holds several.
            KingMakerCustomItem item = iter.hasNext() ? iter.next() : null;

            if (item == null) {
                //try dalmedex
                IceNonVisibleAspect iceNonVisibleAspect = null;

                // The first child whose non-visible aspect reports support wins; later children
                // are not examined.
                for (IceEntity entity : NodeAspectUtilities.getChildren(current)) {
                    IceNonVisibleAspect nonVisibleAspect = entity.findAspect(IceNonVisibleAspect.class);

                    if (nonVisibleAspect != null
                            && nonVisibleAspect.isNonVisibleSupported()) {
                        iceNonVisibleAspect = nonVisibleAspect;
                        break;
                    }
                }

                if (iceNonVisibleAspect != null) {
                    CustomizableCatalogItem nonVisibleItem = iceNonVisibleAspect.createNonVisible();
                    // The inserter is limited to the NON_VISIBLE draw mode, so the created item is
                    // placed only as a non-visible item.
                    CustomCatalogItemInserter inserter = new CustomCatalogItemInserter(new DrawMode[]{DrawMode.NON_VISIBLE});
                    inserter.insertCatalogItem(nonVisibleItem);
                } else {
                    // When there is neither a custom item nor a supporting aspect, the solution's
                    // first child is treated as a catalog part.
                    addCatalogPartNonVisible(current);
                }

            } else {
                addKingMakerItemNonVisible(item);
            }
        }

        public void addCatalogPartNonVisible(Solution current) {
            // Assumes the solution's first child is a TypeableEntity; the cast fails otherwise.
            TypeableEntity part = (TypeableEntity) current.getChildEntityAt(0);
            KingMakerCustomQuoteAspect quoteAspect = part.getAspect(KingMakerCustomQuoteAspect.class);
            String familyManufacturer = part.getProductManufacturer();

            KingMakerCustomQuoteAdapter qAdapter = null;
            List<KingMakerCustomQuoteAdapter> adapterList = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapters();

            // The loop does not stop at a match, so when several adapters share the manufacturer's
            // name, the last one in the list is used.
            for (KingMakerCustomQuoteAdapter adapter : adapterList) {
                if (familyManufacturer.equals(adapter.getQuoteUniqueName())) {
                    qAdapter = adapter;
                }
            }

            if (qAdapter == null) {
                //ask the user for quote
                Object[] result = askUserForQuote(quoteAspect);
                // Slot 1 of the result is the cancel flag; on cancel qAdapter stays null and
                // nothing is added.
                if (!((Boolean) result[1]).booleanValue()) {
                    qAdapter = (KingMakerCustomQuoteAdapter) result[0];
                }
            }

            if (qAdapter != null) {
                // The non-visible form is taken from a clone of the part, and the quantity is read
                // from the part itself, with 1 passed as the fallback value.
                Object clone = part.clone();
                TypeableEntity typeable = (TypeableEntity) clone;
                TypeableEntity nonVisibleItem = typeable.getNonVisible();
                int quantity = 1;
                IceAttributesProvisoryAspect ifa = part.getAspect(IceAttributesProvisoryAspect.class);
                quantity = ifa.integerValue("KingMaker_CustomQuantity", quantity);

                KingMakerCustomQuoteAspect qA = nonVisibleItem.getAspect(KingMakerCustomQuoteAspect.class);

                qAdapter.addItemToQuote(nonVisibleItem, qA, null);
                KingMakerMigrationUtilities.migrateLegacyNonVisibleCatalogPart(nonVisibleItem, quantity, true);

            }
        }

        public void addKingMakerItemNonVisible(KingMakerCustomItem item) {
            KingMakerCustomItem clone;
            KingMakerCustomQuoteAspect q = item.getAspect(KingMakerCustomQuoteAspect.class);
            int quantity = 1;
            IceAttributesProvisoryAspect ifa = item.getAspect(IceAttributesProvisoryAspect.class);
            quantity = ifa.integerValue("KingMaker_CustomQuantity", quantity);

            // Unlike the catalog-part path, this always goes through askUserForQuote, which may
            // still resolve an adapter without showing a dialog.
            Object[] result = askUserForQuote(q);
            if (!((Boolean) result[1]).booleanValue()) {
                KingMakerCustomQuoteAdapter qAdapter = (KingMakerCustomQuoteAdapter) result[0];
                clone = (KingMakerCustomItem) item.clone();
                qAdapter.addItemToQuote(clone, clone.getAspect(KingMakerCustomQuoteAspect.class), null);
                KingMakerMigrationUtilities.addNonVisibleKingMakerItem(clone, quantity, true);
            }
        }

        /**
         * Walks up the parent chain to the enclosing option pane.
         */
        protected JOptionPane getOptionPane(JComponent param) {
            // Recurses up the parent chain and stops at the first JOptionPane, which is the pane
            // hosting the custom buttons.
            JOptionPane retValue = null;
            if (!(param instanceof JOptionPane)) {
                retValue = getOptionPane((JComponent) param.getParent());
            } else {
                retValue = (JOptionPane) param;
            }

            return retValue;
        }

        private Object[] askUserForQuote(KingMakerCustomQuoteAspect quoteAspect) {
            // Slot 0 receives the adapter or the chosen list entry, and slot 1 the cancel flag.
            // The array is final so the Runnable below can write into it.
            final Object[] retValue = new Object[2];
            retValue[1] = new Boolean(false);


            // get the currently loaded kingmaker custom quote adapter
            KingMakerCustomQuoteAdapter currentAdapter = quoteAspect.getCurrentCustomQuoteAdapter();
            // An adapter already attached to the quote aspect is used directly, and no list or
            // dialog is built.
            if (currentAdapter != null)
                retValue[0] = currentAdapter;
            // if it's null, then try the old system of all loaded adapters
            if (retValue[0] == null) {
                final Object[] quoteName = KingMakerCustomUtilities.buildQuoteList("Choose a quote for the item to appear on ", quoteAspect);
                if (quoteName.length == 2) { // then the adapter it found directly.
                    retValue[0] = quoteName[1];
                } else {
                    try {
                        // invokeAndWait runs the dialog on the event thread and blocks this thread
                        // until it closes, so retValue is filled before it is returned.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                final JButton okay = new JButton("OK"),
                                        cancel = new JButton("Cancel");
                                okay.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        // Setting the pane's value to one of its options closes
                                        // the dialog and makes showOptionDialog return that
                                        // option's index.
                                        getOptionPane((JComponent) e.getSource()).setValue(okay);
                                    }

                                });
                                okay.setEnabled(false);
                                cancel.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        getOptionPane((JComponent) e.getSource()).setValue(cancel);
                                    }

                                });
                                final JPanel qPanel = new JPanel();
                                final JComboBox qList = new JComboBox(quoteName);
                                qList.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {

                                        // The list's first entry is not a valid choice, so OK
                                        // stays disabled until an entry at index 1 or later is
                                        // picked.
                                        if (qList.getSelectedIndex() != 0) {
                                            okay.setEnabled(true);
                                        } else {
                                            okay.setEnabled(false);
                                        }

                                    }

                                });
                                qPanel.add(qList);
                                int answer = JOptionPane.showOptionDialog(IceBoxApp.getMainPanel().getMainFrame(),
                                        qPanel,
                                        "Choose a quote",
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        new Object[]{okay, cancel},
                                        okay);
                                // okay sits at index 0 of the options, which equals OK_OPTION.
                                // Cancel (index 1) and closing the window (CLOSED_OPTION) both
                                // count as a cancel.
                                if (answer == JOptionPane.OK_OPTION) {
                                    retValue[0] = qList.getSelectedItem();
                                } else {
                                    retValue[0] = null;
                                    retValue[1] = new Boolean(true);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            return retValue;
        }

        @Override
        protected boolean enableContext(Stamp stamp) {
            //now lets also see that the quote adapters are still present
            List<KingMakerCustomQuoteAdapter> adapterList = PluginManager.getInstance().getKingMakerCustomizer().getCustomQuoteAdapters();
            // With no quote adapters loaded, the action is not listed at all.
            if (adapterList == null || adapterList.size() == 0) {
                return false;
            }

            try {
                Solution current = stamp.getSolution();
                // Without a solution, the stamp's catalog-part flag alone decides.
                if (current == null) return stamp.isCatalogPart();

                IceNonVisibleAspect iceNonVisibleAspect = null;

                // Unlike execute, the non-visible aspect is considered only when the solution has
                // exactly one child.
                if (current.getChildCount() == 1) {
                    for (IceEntity entity : NodeAspectUtilities.getChildren(current)) {
                        IceNonVisibleAspect nonVisibleAspect = entity.findAspect(IceNonVisibleAspect.class);

                        if (nonVisibleAspect != null
                                && nonVisibleAspect.isNonVisibleSupported()) {
                            iceNonVisibleAspect = nonVisibleAspect;
                            break;
                        }
                    }
                }

                if (iceNonVisibleAspect != null) {
                    return true;
                }

                // Any custom item or basic catalog part among the children makes the action
                // available.
                Iterator<KingMakerCustomItem> iter = NodeAspectUtilities.getFilteredChildren(current, new KingMakerCustomItemFilter()).iterator();

                if (iter.hasNext()) {
                    KingMakerCustomItem item = iter.next();
                    return true;
                }

                Iterator<BasicCatalogPart> iterCatalogPart = NodeAspectUtilities.getFilteredChildren(current, new BasicCatalogPartTypeFilter()).iterator();

                if (iterCatalogPart.hasNext()) {
                    BasicCatalogPart item = iterCatalogPart.next();
                    return true;
                }
            } catch (IOException e) {
                // A failure while reading the solution hides the action.
                return false;
            }

            return stamp.isCatalogPart();
        }

        @Override
        protected boolean isEnabled(Stamp stamp) {
            // The action is disabled when the typical is already bound to a non-visible item
            // location; if the solution cannot be read, it stays enabled.
            boolean retValue = true;

            try {
                retValue = !isTypicalBoundToNonVisibleItemLocation(stamp.getSolution());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return retValue;
        }
    }

    /**
     * Returns true when the first child's non-visible form matches two or more items, or exactly
     * one with a location tag. So 0 matches gives false, 1 untagged gives false, 1 tagged gives
     * true and 2 gives true.
     */
    private static boolean isTypicalBoundToNonVisibleItemLocation(Solution current) {
        boolean retValue = false;

        if (current != null) {
            NonVisibleItemController controller = NonVisibleItemController.getInstance();
            if (controller != null) {
                TypeableEntity cell = (TypeableEntity) current.getChildEntityAt(0);
                if (cell != null) {
                    // As in addCatalogPartNonVisible, the non-visible form is taken from a clone
                    // of the first child.
                    Object clone = cell.clone();
                    TypeableEntity typeable = (TypeableEntity) clone;
                    TypeableEntity nonVisibleItem = typeable.getNonVisible();

                    if (nonVisibleItem != null) {
                        List<NonVisibleItem> matchingItems = controller.getMatchingItems(false, nonVisibleItem);
                        if (matchingItems.size() > 0) {
                            retValue = matchingItems.size() > 1 || matchingItems.get(0).hasLocationTag();
                        }
                    }
                }
            }
        }

        return retValue;
    }

    private static class EditStyleContext extends ExecutableContext {

        protected void execute(Stamp stamp) throws IOException {
            String styleName = stamp.getName();

            // With no app view, nothing happens and nothing is logged.
            if (IceApp.findAppView() != null) {
                // The error is also logged when the edit view is not visible, not only when the
                // controller is missing.
                if (isVisible() && stamp.getControllerForEditContext() != null) {
                    stamp.getControllerForEditContext().executeEditStampCommand(styleName, IceApp.findAppView().getCommandIteractor());
                } else {
                    logger.error("Editable stamp had no edit controller. Stamp Name: " + styleName);
                }
            }
        }

        protected boolean isVisible() {
            // Editing is possible when either the visibility check or the TURN_ON_ONE_ICE flag is
            // on.
            return IceBoxApp.isLANMEREXVisible() || IceApp.TURN_ON_ONE_ICE;
        }

        @Override
        protected boolean enableContext(Stamp stamp) {
            // Listed only for editable styles, and only while editing is possible.
            return stamp.isISF() && stamp.isEditable() && isVisible();
        }
    }
}
