/*
 * Lets the user pick a set of option ids in one of two ways: by moving ids between the lists of a
 * TransferListBoxes, or by filtering through an OptionAttributeSelector, with a combo box
 * switching a CardLayout between the two. Both panels are filled from the same candidate ids,
 * which calcSelectableOptionIds gathers from the tree under the root passed in, or from every
 * world option when the root is none of the three handled types. One EventHandler serves the
 * buttons, the combo box and both panels, and keeps the count label and currentComponent in step
 * with the visible card. getOptionIds reads from whichever panel currentComponent names. OK hands
 * the dialog to the listener rather than hiding it.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.TransferListBoxes;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.OptionSelectorDialogListener;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;
import net.lanmerex.utilities.IceDialog;

public class OptionSelectorDialog extends IceDialog
{
    /**
     * Card keys under which the two panels are registered in mainPanel; every show call must pass
     * one of these same strings.
     */
    protected static final String NAME_METHOD_PANEL = "NAME_METHOD_PANEL";
    protected static final String ATTR_METHOD_PANEL = "ATTR_METHOD_PANEL";

    /**
     * Points at namePanel or attrPanel, whichever card was last shown; getOptionIds compares it by
     * identity to decide where to read results.
     */
    protected JComponent            currentComponent;
    protected CardLayout            mainCardLayout;
    protected TransferListBoxes     namePanel;
    protected OptionAttributeSelector attrPanel;
    protected JPanel                mainPanel;
    protected JComboBox             methodBox;
    protected JLabel                numOptionsLabel;
    protected JButton               okButton;
    protected JButton               cancelButton;

    protected DataEditorViewable    dataTreeRoot;
    /**
     * True only between an OK press and the next time the dialog is shown or Cancel is pressed.
     */
    protected boolean               okSelected;
    protected EventHandler          eventHandler;
    /**
     * May be null, in which case OK only sets okSelected.
     */
    private OptionSelectorDialogListener listener;

    public OptionSelectorDialog()
    {
        // A null root makes calcSelectableOptionIds fall through to every world option, and a null
        // listener means OK only sets the flag.
        this(null, "", null, null);
    }

    public OptionSelectorDialog(Frame owner, String title, DataEditorViewable root, OptionSelectorDialogListener listener)
    {
        super(owner, title, false);
        this.listener = listener;
        GridBagLayout       gridBagLayout;
        GridBagConstraints  gridBagConstraints;
        String[]            options;
        int[]               columnWidths;
        double[]            columnWeights;
        int[]               rowHeights;
        double[]            rowWeights;
        Insets              padding;

        // Three columns of equal base width and three rows; the row weights give 0.98 of any extra
        // height to row 0, so the option panel grows with the dialog while the two control rows
        // stay near 25 pixels.
        columnWidths = new int[] {100, 100, 100};
        columnWeights = new double[] {0.34, 0.33, 0.33};
        rowHeights = new int[] {300, 25, 25};
        rowWeights = new double[] {0.98, 0.01, 0.01};
        // These strings are both the combo box entries and the values actionPerformed compares the
        // selection against, so renaming one means changing both.
        options = new String[] {"Name", "Attribute"};
        eventHandler = new EventHandler();
        padding = new Insets(5, 5, 5, 5);
        // Must be set before the two create calls below, since both read dataTreeRoot through
        // calcSelectableOptionIds.
        dataTreeRoot = root;

        // Each call runs calcSelectableOptionIds on its own, so the tree is collected twice and
        // each panel gets its own Vector of ids.
        createNameMethodComponent();
        createAttrMethodComponent();

        // The one constraints object is reused for every component; each block below resets every
        // field it relies on, so no setting carries over from the previous add.
        gridBagConstraints = new GridBagConstraints();
        gridBagLayout = new GridBagLayout();
        gridBagLayout.rowWeights = rowWeights;
        gridBagLayout.rowHeights = rowHeights;
        gridBagLayout.columnWeights = columnWeights;
        gridBagLayout.columnWidths = columnWidths;
        this.setLayout(gridBagLayout);

        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = padding;
        mainCardLayout = new CardLayout();
        mainPanel = new JPanel(mainCardLayout);
        mainPanel.add(namePanel, NAME_METHOD_PANEL);
        mainPanel.add(attrPanel, ATTR_METHOD_PANEL);
        // Matches the card shown at the end of the constructor and the combo box's first entry, so
        // getOptionIds reads the name panel until the user switches.
        currentComponent = namePanel;
        this.add(mainPanel, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        methodBox = new JComboBox(options);
        methodBox.addActionListener(eventHandler);
        this.add(methodBox, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        this.add(new JLabel("Number of Options:"), gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        // Starts at "0" and changes only on a panel change event or a card switch.
        numOptionsLabel = new JLabel("0");
        this.add(numOptionsLabel, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = padding;
        okButton = new JButton("OK");
        okButton.addActionListener(eventHandler);
        this.add(okButton, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = padding;
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(eventHandler);
        this.add(cancelButton, gridBagConstraints);

        mainCardLayout.show(mainPanel, NAME_METHOD_PANEL);
    }

    protected void createNameMethodComponent()
    {
        namePanel = new TransferListBoxes(calcSelectableOptionIds(), new Vector<String>());
        namePanel.setLabelsText("All options", "Selected Options");
        namePanel.addChangeListener(eventHandler);
    }

    protected void createAttrMethodComponent()
    {
        attrPanel = new OptionAttributeSelector(calcSelectableOptionIds());
        attrPanel.addChangeListener(eventHandler);
    }

    /**
     * Picks the TypeTreeCollector constructor that matches the root's runtime type; a null root or
     * any other type leaves the collector null, and the result is then the ids of every world
     * option.
     */
    protected Vector<String> calcSelectableOptionIds()
    {
        /* Collect the options reachable from the DataEditorViewable root passed in. */
        TypeTreeCollector treeCollector;

        if (dataTreeRoot instanceof TypeObject)
        {
            treeCollector = new TypeTreeCollector((TypeObject) dataTreeRoot);
        }
        else if (dataTreeRoot instanceof OptionObject)
        {
            treeCollector = new TypeTreeCollector((OptionObject)dataTreeRoot);
        }
        else if (dataTreeRoot instanceof LightWeightTypeObject)
        {
            treeCollector = new TypeTreeCollector((LightWeightTypeObject) dataTreeRoot);
        }
        else
        {
            treeCollector = null;
        }

        if (treeCollector == null)
        {
            /* Default to all the options in the system */
            Vector<String> ids = new Vector<String>();
            // Keys of the world option map are cast to String, so a key of any other type would
            // throw ClassCastException here.
            for (Object nextGuid : Solution.getWorldOptions().keySet())
                ids.add((String) nextGuid);
            return ids;
        }
        else
        {
            // Runs the collection before getOptions is read; the ids come out in the order
            // getOptions returns the options.
            treeCollector.startCollector();

            /* Now add all the options that were collected */
            Vector<String> ids = new Vector<String>();
            for (OptionObject nextOption : treeCollector.getOptions())
                ids.add(nextOption.getId());
            return ids;
        }
    }

    /**
     * Clears okSelected on each show, so a true left from an earlier session cannot be read as
     * this session's answer; hiding leaves the flag as it was.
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
     * Results come from the last shown panel only: the RIGHT side of the name panel, or the ids of
     * the attribute panel's filtered options. Switching cards does not clear the other panel's
     * state.
     */
    public Vector<String> getOptionIds()
    {
        Vector<String> optionIds;

        if (currentComponent == namePanel)
        {
            optionIds = namePanel.getData(TransferListBoxes.Side.RIGHT);
        }
        else
        {
            optionIds = new Vector<String>();
            for (OptionObject nextOption : attrPanel.getFilteredOptions())
                optionIds.add(nextOption.getId());
        }

        return optionIds;
    }

    /**
     * One handler for both action and change events; every branch dispatches on the identity of
     * the event source.
     */
    protected class EventHandler implements ActionListener, ChangeListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == methodBox)
            {
                // The selected item is matched against the literal entries; a selection matching
                // neither changes nothing.
                if (methodBox.getSelectedItem().equals("Name"))
                {
                    mainCardLayout.show(mainPanel, NAME_METHOD_PANEL);
                    currentComponent = namePanel;
                    // The label may still hold the other panel's count, so it is refreshed for the
                    // card now shown, and revalidate lays out the switched card.
                    numOptionsLabel.setText(namePanel.getData(TransferListBoxes.Side.RIGHT).size() + "");
                    mainPanel.revalidate();
                }
                else if (methodBox.getSelectedItem().equals("Attribute"))
                {
                    mainCardLayout.show(mainPanel, ATTR_METHOD_PANEL);
                    currentComponent = attrPanel;
                    numOptionsLabel.setText(attrPanel.getFilteredOptions().size() + "");
                    mainPanel.revalidate();
                }
            }
            else if (e.getSource() == okButton)
            {
                // The dialog stays visible here; only the flag and the listener's okPressed react
                // to OK.
                okSelected = true;
                if (listener != null)
                {
                    listener.okPressed(OptionSelectorDialog.this);
                }
            }
            else if (e.getSource() == cancelButton)
            {
                okSelected = false;
                OptionSelectorDialog.this.setVisible(false);
            }
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Keeps the count label current as the user edits either panel, whichever card is
            // showing.
            if (e.getSource() == namePanel)
            {
                numOptionsLabel.setText(namePanel.getData(TransferListBoxes.Side.RIGHT).size() + "");
            }
            else if (e.getSource() == attrPanel)
            {
                numOptionsLabel.setText(attrPanel.getFilteredOptions().size() + "");
            }
        }
    }
}
