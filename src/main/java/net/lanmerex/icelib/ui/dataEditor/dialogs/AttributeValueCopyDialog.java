/*
 * A dialog for choosing two distinct attribute keys, a source and a destination, from a list the
 * caller supplies, plus an integer level. Each Change button opens a search view over the same
 * filtered set of world proxies, built by getProxies, and writes the pick into its own label. OK
 * checks in order that the source is set, the destination is set, the two differ and the level
 * parses as an int. The first failure shows an error and keeps the dialog open; only when all
 * checks pass is okSelected set and the dialog hidden. Callers read the getters after it is
 * hidden.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteAttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

@SuppressWarnings("unchecked")
public class AttributeValueCopyDialog extends IceDialog
{
    /**
     * Source key, shown beside "Copy From:". It is empty until picked.
     */
    protected JLabel         firstAttrId;
    /**
     * Destination key, shown beside "Copy To:". It is empty until picked.
     */
    protected JLabel         secondAttrId;
    protected JButton        firstChangeButton;
    protected JButton        secondChangeButton;
    protected JTextField     level;
    protected JButton        okButton;
    protected JButton        cancelButton;
    /**
     * Allowed keys, shared by both pickers through getProxies. The constructor stores the caller's
     * vector itself rather than a copy.
     */
    protected Vector<String> attrIds;
    /**
     * True only after OK passes every check. It is reset to false each time the dialog is shown.
     */
    protected boolean        okSelected;
    /**
     * A single listener for all four buttons, created before the constructor body runs so the
     * buttons can register it.
     */
    protected EventHandler   eventHandler = new EventHandler();


    public AttributeValueCopyDialog()
    {
        // The empty key list here means both pickers would offer nothing.
        this(null, "", new Vector<String>());
    }


    public AttributeValueCopyDialog(Frame frame, String title, Vector<String> attrIds)
    {
        super(frame, title, true);
        this.attrIds = attrIds;
        Insets insets = new Insets(5, 5, 5, 5);
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        // Four rows of 30 px (from, to, level, buttons) and three columns. The middle column
        // carries the largest weight, so it absorbs most extra width.
        layout.rowWeights = new double[] {0.25,0.25,0.25,0.25};
        layout.rowHeights = new int[] {30,30,30,30};
        layout.columnWeights = new double[] {0.25,0.5,0.25};
        layout.columnWidths = new int[] {50,100,50};
        this.setLayout(layout);

        // The shared constraints object is fully reset for every cell; add copies it, so later
        // edits do not affect components already placed.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = insets;
        this.add(new JLabel("Copy From:"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = insets;
        this.firstAttrId = new JLabel();
        this.add(this.firstAttrId, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = insets;
        this.firstChangeButton = new JButton("Change");
        this.firstChangeButton.addActionListener(this.eventHandler);
        this.add(this.firstChangeButton, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = insets;
        this.add(new JLabel("Copy To:"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = insets;
        this.secondAttrId = new JLabel();
        this.add(this.secondAttrId, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.insets = insets;
        this.secondChangeButton = new JButton("Change");
        this.secondChangeButton.addActionListener(this.eventHandler);
        this.add(this.secondChangeButton, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = insets;
        this.add(new JLabel("Level:"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.insets = insets;
        // Defaults to "-1", which already passes the integer check.
        this.level = new JTextField("-1");
        this.add(this.level, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.insets = insets;
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this.eventHandler);
        this.add(this.okButton, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.insets = insets;
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this.eventHandler);
        this.add(this.cancelButton, constraints);
    }


    /**
     * Clears the flag when showing so a result from an earlier showing is not read as a new one.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
            this.okSelected = false;
        super.setVisible(visible);
    }


    public boolean isOkSelected()
    {
        return this.okSelected;
    }


    /**
     * Returns the source key, or the empty string if none is picked.
     */
    public String getFirstAttrId()
    {
        return this.firstAttrId.getText();
    }


    /**
     * Returns the destination key, or the empty string if none is picked.
     */
    public String getSecondAttrId()
    {
        return this.secondAttrId.getText();
    }


    /**
     * Returns the raw level text. It is guaranteed to parse only when isOkSelected is true.
     */
    public String getLevel()
    {
        return this.level.getText();
    }

    protected class EventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Dispatches by identity of the event source; an event from any other source does
            // nothing.
            if (event.getSource() == AttributeValueCopyDialog.this.firstChangeButton)
            {
                this.changeFirstAttr();
            }
            else
            if (event.getSource() == AttributeValueCopyDialog.this.secondChangeButton)
            {
                this.changeSecondAttr();
            }
            else
            if (event.getSource() == AttributeValueCopyDialog.this.okButton)
            {
                // Each failure returns at once, so only the first problem is reported. With both
                // labels empty, the user sees only the "copy from" message.
                if (AttributeValueCopyDialog.this.getFirstAttrId().length() == 0)
                {
                    IceOptionPane.showMessageDialog(AttributeValueCopyDialog.this,
                                                    "You must select a copy from attribute.", "Error",
                                                    JOptionPane.ERROR_MESSAGE);
                    return;
                }
                else
                if (AttributeValueCopyDialog.this.getSecondAttrId().length() == 0)
                {
                    IceOptionPane.showMessageDialog(AttributeValueCopyDialog.this,
                                                    "You must select a copy to attribute.", "Error",
                                                    JOptionPane.ERROR_MESSAGE);
                    return;
                }
                else
                if (AttributeValueCopyDialog.this.getFirstAttrId().equals(AttributeValueCopyDialog.this.getSecondAttrId()))
                {
                    IceOptionPane.showMessageDialog(AttributeValueCopyDialog.this,
                                                    "Two different attributes must be selected.", "Error",
                                                    JOptionPane.ERROR_MESSAGE);
                    return;
                }

                try
                {
                    // Only parsability matters here: "-1" and "20" pass, while "abc", "" and " 5"
                    // fail.
                    Integer.parseInt(AttributeValueCopyDialog.this.getLevel());
                }
                catch (NumberFormatException error)
                {
                    IceOptionPane.showMessageDialog(AttributeValueCopyDialog.this,
                        "The level specified is invalid.  Please enter an integer.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // This is reached only after all four checks have passed.
                AttributeValueCopyDialog.this.okSelected = true;
                AttributeValueCopyDialog.this.setVisible(false);
            }
            else
            if (event.getSource() == AttributeValueCopyDialog.this.cancelButton)
            {
                AttributeValueCopyDialog.this.okSelected = false;
                AttributeValueCopyDialog.this.setVisible(false);
            }
        }


        /**
         * Filters the world attribute proxies to those whose key is in attrIds, keeping their
         * iteration order. It is rebuilt on every Change click, so it reflects the proxies at that
         * moment. contains on a Vector is a linear scan, so the cost grows with proxies times
         * allowed keys.
         */
        protected Vector<AttributeProxy> getProxies()
        {
            Collection<AttributeProxy> oldAttrs = Solution.getWorldAttributeProxy().values();
            Vector<AttributeProxy> newAttrs = new Vector<AttributeProxy>(AttributeValueCopyDialog.this.attrIds.size());
            for (AttributeProxy proxy : oldAttrs)
            {
                if (AttributeValueCopyDialog.this.attrIds.contains(proxy.getKey()))
                    newAttrs.add(proxy);
            }

            return newAttrs;
        }


        /**
         * Opens the picker and stores the picked key as the source. Closing without a pick leaves
         * the previous source unchanged.
         */
        protected void changeFirstAttr()
        {
            ConcreteAttributesSearchView view = new ConcreteAttributesSearchView(new Vector<>());
            view.setAddNewAttribute(false);
            view.setSearchItems(view.compileSearchResults(this.getProxies()));
            SearchView.showView(view, "Select Attribute", "*", null);
            AttributeProxy proxy = view.getAttributePicked();
            if (proxy != null)
            {
                AttributeValueCopyDialog.this.firstAttrId.setText(proxy.getKey());
            }
        }


        /**
         * Same picker as changeFirstAttr, but it fills the destination. Nothing here stops the
         * user picking the source key again; only the OK check catches that.
         */
        protected void changeSecondAttr()
        {
            ConcreteAttributesSearchView view = new ConcreteAttributesSearchView(new Vector<>());
            view.setAddNewAttribute(false);
            view.setSearchItems(view.compileSearchResults(this.getProxies()));
            SearchView.showView(view, "Select Attribute", "*", null);
            AttributeProxy proxy = view.getAttributePicked();
            if (proxy != null)
            {
                AttributeValueCopyDialog.this.secondAttrId.setText(proxy.getKey());
            }
        }
    }
}
