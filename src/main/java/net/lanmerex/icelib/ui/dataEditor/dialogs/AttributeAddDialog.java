/*
 * Dialog for choosing an attribute and entering a value and level for it. The ID cannot be typed:
 * the Change button opens a search view over the world's non-lookup attribute proxies and copies
 * the picked proxy's key into the ID label. OK runs validateInput, which shows an error and keeps
 * the dialog open unless the ID is set, names a known proxy, the level parses as an integer and
 * the proxy accepts the value. Cancel just hides the dialog. Callers read isOkSelected and the
 * getters after the dialog is hidden.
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

public class AttributeAddDialog extends IceDialog
{
    /**
     * Shows the chosen attribute key; it starts empty and only changeAttr changes it.
     */
    protected JLabel attrId;
    protected JTextField attrValue;
    protected JButton changeButton;
    protected JTextField level;
    protected JButton okButton;
    protected JButton cancelButton;
    protected boolean okSelected;
    protected EventHandler eventHandler = new EventHandler();

    public AttributeAddDialog()
    {
        this(null, "");
    }

    public AttributeAddDialog(Frame owner, String title)
    {
        super(owner, title, true);
        Insets spaceInsets = new Insets(5,5,5,5);
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        // Four rows and three columns; the middle column is twice as wide and takes half the extra
        // width.
        layout.rowWeights = new double[] {.25, .25, .25, .25};
        layout.rowHeights = new int[] {30, 30, 30, 30};
        layout.columnWeights = new double[] {.25, .5, .25};
        layout.columnWidths = new int[] {50, 100, 50};
        setLayout(layout);

        // The layout is 3 columns and 4 rows
        // GridBagConstraints fields: fill, anchor, gridwith, gridheight, gridx&y, insets

        // Row 0
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = spaceInsets;
        add(new JLabel("ID:"), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 1;
        c.gridy = 0;
        c.insets = spaceInsets;
        attrId = new JLabel();
        add(attrId, c);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 2;
        c.gridy = 0;
        c.insets = spaceInsets;
        changeButton = new JButton("Change");
        changeButton.addActionListener(eventHandler);
        add(changeButton, c);

        // Row 1
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = spaceInsets;
        add(new JLabel("Value:"), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 1;
        c.gridy = 1;
        c.insets = spaceInsets;
        attrValue = new JTextField();
        // Prefilled with "0"; the attribute's proxy decides whether the text is acceptable.
        attrValue.setText("0");
        add(attrValue, c);

        // Row 2
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 2;
        c.insets = spaceInsets;
        add(new JLabel("Level:"), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 1;
        c.gridy = 2;
        c.insets = spaceInsets;
        // Prefilled with "-1", which passes the integer check in validateInput as it stands.
        level = new JTextField("-1");
        add(level, c);

        // On the last row (or rows) only buttons are allowed!
        
        // Row 3
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight = 1;
        // OK goes in the left column and Cancel in the right, leaving the middle column of this
        // row empty.
        c.gridx = 0;
        c.gridy = 3;
        c.insets = spaceInsets;
        okButton = new JButton("OK");
        okButton.addActionListener(eventHandler);
        add(okButton, c);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 2;
        c.gridy = 3;
        c.insets = spaceInsets;
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(eventHandler);
        add(cancelButton, c);
    }

    /**
     * Clears okSelected on each showing so a previous OK is not reported again.
     */
    public void setVisible(boolean b)
    {
        if (b)
            okSelected = false;
        super.setVisible(b);
    }
    
    public boolean isOkSelected()
	{
		return okSelected;
	}
    /**
     * Returns the label text, which stays empty until an attribute is picked through Change.
     */
    public String getAttrId()
    {
        return attrId.getText();
    }

    public String getAttrValue()
    {
        return attrValue.getText();
    }

    public String getLevel()
    {
        return level.getText();
    }
    
    /**
     * Dispatches on the event source: Change updates the ID, OK validates before closing, and
     * Cancel closes with okSelected false.
     */
    protected class EventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            if (event.getSource() == changeButton)
            {
                changeAttr();
            }
            else if (event.getSource() == okButton)
            {
                // On failure validateInput has already shown an error, and the dialog stays
                // visible so the input can be corrected.
                if (validateInput())
                {
                    okSelected = true;
                    setVisible(false);
                }
            }
            else if (event.getSource() == cancelButton)
            {
                okSelected = false;
                setVisible(false);
            }
        }

        /**
         * Checks run in order and stop at the first failure, each with its own message: an empty
         * ID, then an ID with no proxy, then a level that Integer.parseInt rejects ("-1" passes,
         * "2.5" or " 3" fail). Last comes the proxy's own check of the value text, whose result is
         * returned directly.
         */
        protected boolean validateInput()
        {
            if (getAttrId().length() == 0)
            {
                IceOptionPane.showMessageDialog(AttributeAddDialog.this,
                    "An attribute must be selected", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The proxy found here is reused for the final value check.
            AttributeProxy p = Solution.attributeProxyByName(getAttrId());
            if (p == null)
            {
                IceOptionPane.showMessageDialog(AttributeAddDialog.this,
                    "There is no proxy for the attribute id specified.", "Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            try
            {
                Integer.parseInt(getLevel());
            }
            catch (NumberFormatException nfe)
            {
                IceOptionPane.showMessageDialog(AttributeAddDialog.this,
                    "The level specified is invalid.  Please enter an integer.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return p.validateValueFromEditor(getAttrValue(), AttributeAddDialog.this);
        }

        protected void changeAttr()
        {
            // Lookup proxies are left out, so only proxies whose isLookup() is false can be
            // chosen.
            Collection<AttributeProxy> attrs =
                Solution.getWorldAttributeProxy().values();
            Vector<AttributeProxy> nonOverrideAttrs = new Vector<AttributeProxy>(attrs.size());
            for (AttributeProxy p : attrs)
            {
                if (!p.isLookup())
                    nonOverrideAttrs.add(p);
            }
            ConcreteAttributesSearchView searchView =
                new ConcreteAttributesSearchView(nonOverrideAttrs);
            // The selection is read only after showView returns.
            SearchView.showView(searchView, "Select Attribute", "*", null);
            AttributeProxy selectedProxy = searchView.getAttributePicked();
            // If nothing was picked, the null result leaves the current ID as it was.
            if (selectedProxy != null)
            {
                attrId.setText(selectedProxy.getKey());
            }
        }
    }
}
