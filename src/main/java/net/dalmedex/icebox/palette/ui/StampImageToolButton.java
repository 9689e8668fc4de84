/*
 * A palette button for one stamp, which keeps the display flags its creator passes in and reports
 * them through the palette-button overrides. When built for a catalog part, the constructor
 * overlays a part badge on the icon and adds a shortened description to the label and the full
 * description to the tooltip. A mouse listener opens a right-click menu for the stamp found at the
 * stored tree path. Its items come from ProductPaletteContextUtilities, followed by whatever each
 * plugin palette adapter adds.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Queue;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.DualIcon;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.utilities.ProductPaletteContextUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxPaletteAdapter;

public class StampImageToolButton extends ProductPaletteImageToolButton {

    private final Color color;
    private final boolean deleteable;
    private final boolean isStyle;
    private final boolean isEditable;
    private final String text;
    private final String toolTipText;
    /**
     * Names from the palette tree path to this stamp, with the root left out; the popup uses it to
     * look the stamp node up again each time it opens.
     */
    private Queue<String> path;
    private boolean isCatalog = false;
    private String description = "";

    public StampImageToolButton(String text, String toolTipText, String description,
                                Icon icon, Color color, boolean deleteable, boolean isStyle, boolean isEditable,
                                boolean isCatalog, Queue<String> path) {
        super(text, toolTipText, icon);
        this.color = color;
        this.deleteable = deleteable;
        this.isStyle = isStyle;
        this.isEditable = isEditable;
        this.text = text;
        this.toolTipText = toolTipText;
        this.path = path;
        this.isCatalog = isCatalog;
        this.description = description;
        // Must run last, because initialize reads isCatalog, description, text and toolTipText,
        // which are assigned above.
        initialize();
    }

    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
    }

    private void initialize() {
        if (isCatalog) {
            addPartIcon();
            addPartDescription(description);
        }

        MouseAdapter ma = new MouseAdapter() {
            // Which mouse event counts as the popup trigger varies by platform, so the same test
            // is made on press and on release.
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    createPopupMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                // Both the press and release events are checked for the popup trigger. The button
                // repaints on every release, popup or not.
                if (e.isPopupTrigger()) {
                    createPopupMenu(e.getComponent(), e.getX(), e.getY());
                }
                repaint();
            }
        };
        this.addMouseListener(ma);
    }

    private JPopupMenu createPopupMenu(Component c, int x, int y) {
        final JPopupMenu popupMenu = new JPopupMenu();

        //get the stamp
        final DefaultMutableTreeNode rootNode = ProductPaletteUtilities.getPaletteTree().getNode(this.path);

        // If the path no longer resolves to a node, no menu is shown and the empty menu is
        // returned.
        if (rootNode != null) {
            // Assumes the node at a stamp path carries a Stamp as its user object.
            final Stamp stamp = (Stamp) rootNode.getUserObject();
            List<ProductPaletteContextUtilities.CONTEXT> contexts = ProductPaletteContextUtilities.getContextList(stamp);

            for (final ProductPaletteContextUtilities.CONTEXT context : contexts) {
                JMenuItem contextItem = new JMenuItem(context.getText());

                contextItem.addActionListener(new IceEventAction(context.getText()) {
                    public void iceEventActionPerformed(ActionEvent e) {
                        context.execute(stamp);
                    }
                });

                // getContextList decides which actions are listed at all; isEnabled only greys a
                // listed action out.
                contextItem.setEnabled(context.isEnabled(stamp));
                popupMenu.add(contextItem);
            }

            Iterable<IceBoxPaletteAdapter> adapters = PluginManager.getIceBoxMainPanelCustomizer().getIceBoxPaletteAdapters();
            for (IceBoxPaletteAdapter ipa : adapters) {
                ipa.populateRightClickMenu(popupMenu, stamp);
            }

            // Shown only if contexts or adapters added at least one item; otherwise the right
            // click has no visible effect.
            if (popupMenu.getComponentCount() > 0) {
                popupMenu.setOpaque(true);
                popupMenu.setLightWeightPopupEnabled(true);
                popupMenu.show(c, x, y);
            }
        }

        return popupMenu;
    }

    @Override
    protected Color getPaletteColor() {
        return color;
    }

    @Override
    public boolean isDeleteable() {
        return deleteable;
    }

    @Override
    public boolean isISF() {
        return isStyle;
    }

    public boolean isEditable() {
        return isEditable;
    }

    private void addPartIcon() {
        javax.swing.Icon icon = this.getIcon();
        // Combines the current icon with the part badge using the "topLeftOverLap" placement, then
        // replaces the button's icon with the result.
        DualIcon dualicon = new DualIcon(icon, IconConstants.PART_ICON, "topLeftOverLap");
        this.setIcon(dualicon);
    }

    private void addPartDescription(String descriptionInput) {
        if (descriptionInput == null) {
            return;
        }
        String shortedDescription = getShortedDescription(descriptionInput);
        // Produces a two-line HTML label with the name on top and the shortened description in
        // parentheses below, while the tooltip carries the full description.
        this.setText("<html>" + this.text + " <br>(" + shortedDescription + ")<html>");
        this.setToolTipText(toolTipText + " (" + descriptionInput + ")");
    }

    private String getShortedDescription(String descriptionInput) {
        String shortedDescription;
        // A description longer than 40 characters keeps its first 40 and gains "...", so a
        // 55-character text becomes 43 characters; 40 or fewer pass through unchanged.
        if (descriptionInput != null && descriptionInput.length() > 40) {
            shortedDescription = descriptionInput.substring(0, 40) + "...";
        } else {
            shortedDescription = descriptionInput;
        }
        return shortedDescription;
    }

    @Override
    public boolean isStampButton() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StampImageToolButton) {
            // Buttons are equal only when both raw texts match; a button with null raw text equals
            // no button, not even itself.
            return this.getRawText() != null && this.getRawText().equals(((StampImageToolButton) obj).getRawText());
        }

        return false;
    }
}
