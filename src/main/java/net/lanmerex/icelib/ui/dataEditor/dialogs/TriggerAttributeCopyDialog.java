/*
 * Collects four values: an attribute id chosen from a caller-given list, a trigger attribute id
 * chosen from every world attribute, a typed trigger id, and a typed level that defaults to "-1".
 * The two ids are picked through a ConcreteAttributesSearchView opened by the Change buttons and
 * shown in labels, and the other two are entered in text fields. OK runs validateInput and hides
 * the dialog only when every check passes; Cancel hides it at once. Callers check isOkSelected,
 * then read the four values back as raw strings through the getters.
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
import javax.swing.JTextField;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteAttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class TriggerAttributeCopyDialog extends IceDialog
{
    /**
     * Shows the picked attribute key; it is empty until changeAttrId sets it, and validateInput
     * treats empty as not chosen.
     */
    protected JLabel                attrId;
    protected JButton               attrIdChangeButton;

    protected JLabel                triggerAttrId;
    protected JButton               triggerAttrIdChangeButton;

    protected JTextField            triggerId;

    /**
     * Starts as "-1", which passes the integer check, so OK can succeed without the level being
     * edited.
     */
    protected JTextField            level;

    protected JButton               okButton;
    protected JButton               cancelButton;

    protected boolean               okSelected;

    /**
     * Keys the attribute id may be chosen from; changeAttrId offers only world attributes whose
     * key is in this list. With an empty list, as the no-argument constructor passes, nothing can
     * be picked, and since this class sets attrId only there, OK then fails its first check.
     */
    protected Vector<String>        attrIds;

    protected EventHandler          eventHandler;

    public TriggerAttributeCopyDialog()
    {
        this(null, "", new Vector<String>());
    }

    public TriggerAttributeCopyDialog(Frame owner, String title, Vector<String> attrIds)
    {
        super(owner, title, true);
        GridBagConstraints  gridBagConstraints;
        GridBagLayout       gridBagLayout;
        double[]            columnWeights;
        int[]               columnWidths;
        double[]            rowWeights;
        int[]               rowHeights;
        Insets              padding;

        Collection<AttributeProxy> worldAttributes = Solution.getWorldAttributeProxy().values();
        Vector<String> attrData = new Vector<String>(worldAttributes.size());

        for(AttributeProxy nextAttrProxy : worldAttributes)
        {
            if (!nextAttrProxy.isLookup())
                attrData.add(nextAttrProxy.getKey());
        }

        eventHandler = new EventHandler();
        this.attrIds = attrIds;
        padding = new Insets(5, 5, 5, 5);

        gridBagConstraints = new GridBagConstraints();
        gridBagLayout = new GridBagLayout();
        // Five equal rows, one for each field and one for the buttons, and three columns, where
        // the Change buttons' column gets half the width and weight of each of the others.
        rowWeights = new double[] {0.2, 0.2, 0.2, 0.2, 0.2};
        rowHeights = new int[] {30, 30, 30, 30, 30};
        columnWeights = new double[] {0.4, 0.4, 0.2};
        columnWidths = new int[] {100, 100, 50};
        gridBagLayout.rowWeights = rowWeights;
        gridBagLayout.rowHeights = rowHeights;
        gridBagLayout.columnWeights = columnWeights;
        gridBagLayout.columnWidths = columnWidths;
        this.setLayout(gridBagLayout);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = padding;
        this.add(new JLabel("Attribute ID:"), gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = padding;
        attrId = new JLabel();
        this.add(attrId, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = padding;
        attrIdChangeButton = new JButton("Change");
        attrIdChangeButton.addActionListener(eventHandler);
        this.add(attrIdChangeButton, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        this.add(new JLabel("Trigger Attribute ID:"), gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        triggerAttrId = new JLabel();
        this.add(triggerAttrId, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        triggerAttrIdChangeButton = new JButton("Change");
        triggerAttrIdChangeButton.addActionListener(eventHandler);
        this.add(triggerAttrIdChangeButton, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = padding;
        this.add(new JLabel("Trigger ID:"), gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = padding;
        triggerId = new JTextField();
        this.add(triggerId, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = padding;
        this.add(new JLabel("Level:"), gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = padding;
        level = new JTextField("-1");
        this.add(level, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = padding;
        okButton = new JButton("OK");
        okButton.addActionListener(eventHandler);
        this.add(okButton, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = padding;
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(eventHandler);
        this.add(cancelButton, gridBagConstraints);
    }

    /**
     * Clears okSelected on each show so an earlier OK is not reported for this session.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
            okSelected = false;

        super.setVisible(visible);
    }

    public boolean isOkSelected()
    {
        return okSelected;
    }

    /**
     * The getters return component text unparsed and untrimmed; getLevel is still a string the
     * caller must parse, and validateInput has only checked that it parsed when OK closed the
     * dialog.
     */
    public String getAttrId()
    {
        return attrId.getText();
    }

    public String getTriggerAttrId()
    {
        return triggerAttrId.getText();
    }

    public String getTriggerId()
    {
        return triggerId.getText();
    }

    public String getLevel()
    {
        return level.getText();
    }

    protected class EventHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == attrIdChangeButton)
            {
                changeAttrId();
            }
            else if (e.getSource() == triggerAttrIdChangeButton)
            {
                changeTriggerAttrId();
            }
            else if (e.getSource() == okButton)
            {
                // A failed check has already shown its own error message, so the dialog stays open
                // with the flag untouched while the user corrects the field.
                if (validateInput())
                {
                    okSelected = true;
                    TriggerAttributeCopyDialog.this.setVisible(false);
                }
            }
            else if (e.getSource() == cancelButton)
            {
                okSelected = false;
                TriggerAttributeCopyDialog.this.setVisible(false);
            }
        }

        protected void changeAttrId()
        {
            ConcreteAttributesSearchView searchView;
            Collection<AttributeProxy> worldAttributes = Solution.getWorldAttributeProxy().values();
            AttributeProxy attrProxy;
            // Vector.contains is a linear scan, so this filter costs the world size times the list
            // size; the order follows the world map's values, not attrIds, and keys in attrIds
            // with no world attribute simply do not appear.
            Vector<AttributeProxy> attrDataTrimmed = new Vector<AttributeProxy>(attrIds.size());

            /* Keep only the attributes whose keys are in attrIds */
            for(AttributeProxy nextAttrProxy : worldAttributes)
            {
                if(attrIds.contains(nextAttrProxy.getKey()))
                {
                    attrDataTrimmed.add(nextAttrProxy);
                }
            }

            // The view starts empty with adding new attributes turned off, then its items are
            // replaced by results compiled from the trimmed list, so only those attributes can be
            // picked.
            searchView = new ConcreteAttributesSearchView(new Vector<>());
            searchView.setAddNewAttribute(false);
            searchView.setSearchItems(searchView.compileSearchResults(attrDataTrimmed));
            SearchView.showView(searchView, "Select Attribute", "*", null);

            // Read after showView returns; a null pick leaves the label's previous id in place.
            attrProxy = searchView.getAttributePicked();

            if (attrProxy != null)
                attrId.setText(attrProxy.getKey());
        }

        protected void changeTriggerAttrId()
        {
            ConcreteAttributesSearchView searchView;
            Collection<AttributeProxy> worldAttributes = Solution.getWorldAttributeProxy().values();
            AttributeProxy attrProxy;
            // Same flow as changeAttrId, but over every world attribute with no filtering by
            // attrIds.
            searchView = new ConcreteAttributesSearchView(new Vector<>());
            searchView.setAddNewAttribute(false);
            searchView.setSearchItems(searchView.compileSearchResults(worldAttributes));
            SearchView.showView(searchView, "Select Attribute", "*", null);

            attrProxy = searchView.getAttributePicked();

            if (attrProxy != null)
                triggerAttrId.setText(attrProxy.getKey());
        }

        /**
         * Checks run in order and stop at the first failure, showing one error per press; for
         * example, with both ids empty only the attribute message appears.
         */
        protected boolean validateInput()
        {
            if (getAttrId().length() == 0)
            {
                IceOptionPane.showMessageDialog(TriggerAttributeCopyDialog.this, "You must select an attribute.", "Error", IceOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (getTriggerAttrId().length() == 0)
            {
                IceOptionPane.showMessageDialog(TriggerAttributeCopyDialog.this, "You must select a trigger attribute.", "Error", IceOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Only the length is tested, so a trigger id made only of spaces passes.
            if (getTriggerId().length() == 0)
            {
                IceOptionPane.showMessageDialog(TriggerAttributeCopyDialog.this, "You must enter a trigger id.", "Error", IceOptionPane.ERROR_MESSAGE);
                return false;
            }

            // parseInt rejects empty text, surrounding spaces and values outside int range: "-1"
            // and "42" pass, while " 42" and "2147483648" fail. The parsed value is discarded.
            try
            {
                Integer.parseInt(getLevel());
            }
            catch (NumberFormatException ex)
            {
                IceOptionPane.showMessageDialog(TriggerAttributeCopyDialog.this, "The level specified is invalid.  Please enter an integer.", "Error", IceOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }
    }
}
