/*
 * A dialog that lets the user pick one attribute key from a list the caller supplies and enter an
 * integer level. Pressing Change narrows the world attribute proxies to the keys in attrIds, shows
 * them in a search view, and writes the picked key into the ID label. OK runs validateInput and
 * sets okSelected and hides the dialog only when both checks pass. Cancel clears the flag and
 * hides it. The caller shows the dialog, and once it is hidden reads isOkSelected, getAttrId and
 * getLevel.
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
public class AttributeRemoveDialog extends IceDialog
{
    /**
     * Shows the chosen attribute key. It holds the empty string until Change picks one, and OK is
     * refused while it is empty.
     */
    protected JLabel         attrId;
    protected JButton        changeButton;
    protected JTextField     level;
    protected JButton        okButton;
    protected JButton        cancelButton;
    /**
     * Becomes true only when OK passes validation. setVisible resets it to false on every show, so
     * a result from an earlier showing is never reported.
     */
    protected boolean        okSelected;
    /**
     * Keys the user may choose from. The constructor stores the caller's vector itself, and
     * changeAttr keeps only world proxies whose key is contained here.
     */
    protected Vector<String> attrIds;
    /**
     * One listener shared by all three buttons; it tells them apart by event source. A field
     * initializer runs before the constructor body, so this is non-null when the buttons register
     * it.
     */
    protected EventHandler   eventHandler = new EventHandler();


    public AttributeRemoveDialog()
    {
        // With no owner, an empty title and an empty key list, Change would offer no attributes to
        // pick.
        this(null, "", new Vector<String>());
    }


    public AttributeRemoveDialog(Frame frame, String title, Vector<String> attrIds)
    {
        super(frame, title, true);
        this.attrIds = attrIds;
        Insets insets = new Insets(5, 5, 5, 5);
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        // Three columns (caption, value, button) with minimum widths 50, 100 and 50. The middle
        // column has twice the weight of each side, so extra width goes mostly to the value cells.
        layout.rowWeights = new double[] {0.25,0.25,0.25};
        layout.rowHeights = new int[] {30,30,30,3};
        layout.columnWeights = new double[] {0.25,0.5,0.25};
        layout.columnWidths = new int[] {50,100,50};
        this.setLayout(layout);

        // The same GridBagConstraints object is reused for every cell, and every field is set
        // again each time. GridBagLayout copies the constraints on add, so each component keeps
        // the settings it was added with.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = insets;
        this.add(new JLabel("ID:"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = insets;
        this.attrId = new JLabel();
        this.add(this.attrId, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = insets;
        this.changeButton = new JButton("Change");
        this.changeButton.addActionListener(this.eventHandler);
        this.add(this.changeButton, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = insets;
        this.add(new JLabel("Level:"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = insets;
        // Starts as "-1", which parses as an int, so the default passes validation unchanged.
        this.level = new JTextField("-1");
        this.add(this.level, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = insets;
        // OK sits in column 0 and Cancel in column 2 of row 2, with the middle cell left empty.
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this.eventHandler);
        this.add(this.okButton, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.insets = insets;
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this.eventHandler);
        this.add(this.cancelButton, constraints);
    }


    /**
     * Only showing clears the flag; hiding leaves whatever value the handler set just before.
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
     * Returns the label text, which is the empty string if nothing has been picked.
     */
    public String getAttrId()
    {
        return this.attrId.getText();
    }


    /**
     * Returns the raw text. When isOkSelected is true, this text parsed as an int at the moment OK
     * was pressed.
     */
    public String getLevel()
    {
        return this.level.getText();
    }

    protected class EventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Compares the source by identity with each button field; an event from any other
            // source is ignored.
            if (event.getSource() == AttributeRemoveDialog.this.changeButton)
            {
                this.changeAttr();
            }
            else
            if (event.getSource() == AttributeRemoveDialog.this.okButton)
            {
                // On failure the dialog stays open; validateInput has already shown the error
                // message.
                if (this.validateInput())
                {
                    AttributeRemoveDialog.this.okSelected = true;
                    AttributeRemoveDialog.this.setVisible(false);
                }
            }
            else
            if (event.getSource() == AttributeRemoveDialog.this.cancelButton)
            {
                AttributeRemoveDialog.this.okSelected = false;
                AttributeRemoveDialog.this.setVisible(false);
            }
        }


        /**
         * Checks the attribute first, then the level, and returns at the first failure, so only
         * one error box appears. Examples: "12" and "-1" pass; "", " 3" (Integer.parseInt does not
         * trim), "1.5" and "3000000000" (outside int range) fail.
         */
        protected boolean validateInput()
        {
            if (AttributeRemoveDialog.this.getAttrId().length() == 0)
            {
                IceOptionPane.showMessageDialog(AttributeRemoveDialog.this, "An attribute must be selected",
                                                "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            try
            {
                // The parsed value is discarded; the call only tests that the text is a valid int.
                Integer.parseInt(AttributeRemoveDialog.this.getLevel());
            }
            catch (NumberFormatException error)
            {
                IceOptionPane.showMessageDialog(AttributeRemoveDialog.this,
                    "The level specified is invalid.  Please enter an integer.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }


        protected void changeAttr()
        {
            // Builds the candidate list each time Change is pressed, so it reflects the world
            // proxies at that moment and keeps their iteration order. Keys in attrIds that have no
            // proxy simply do not appear.
            Collection<AttributeProxy> oldAttrs = Solution.getWorldAttributeProxy().values();
            Vector<AttributeProxy> newAttrs = new Vector<AttributeProxy>(AttributeRemoveDialog.this.attrIds.size());
            for (AttributeProxy proxy : oldAttrs)
            {
                if (AttributeRemoveDialog.this.attrIds.contains(proxy.getKey()))
                    newAttrs.add(proxy);
            }

            // The view is created empty, then its search items are replaced with results compiled
            // from the filtered proxies.
            ConcreteAttributesSearchView view = new ConcreteAttributesSearchView(new Vector<>());
            view.setAddNewAttribute(false);
            view.setSearchItems(view.compileSearchResults(newAttrs));
            SearchView.showView(view, "Select Attribute", "*", null);
            // The pick is read right after showView returns. A null pick leaves the previously
            // chosen key in the label.
            AttributeProxy proxy = view.getAttributePicked();
            if (proxy != null)
            {
                AttributeRemoveDialog.this.attrId.setText(proxy.getKey());
            }
        }
    }
}
