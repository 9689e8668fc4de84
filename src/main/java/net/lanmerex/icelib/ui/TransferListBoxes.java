package net.lanmerex.icelib.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icelib.ui.dataEditor.DnD.utils.DNDUtility;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultKeyHandler;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.StringUtilities;

/**
 * Constructs a component consisting of 2 lists of strings such that items can
 * be easily moved back & forth and edited via filters. Notifies change
 * listeners and provides a means for obtaining the Vectors of data.
 */

public class TransferListBoxes extends JComponent {
    /** left and right list label (name/text above the list) */
    protected JLabel leftLabel, rightLabel;
    /** left and right list Number (Number of visible items) */
    protected JLabel leftNumber, rightNumber;
    /** the data behind each list */
    protected Vector<String> leftData, rightData;
    /** the list model */
    protected DefaultListModel leftDataModel, rightDataModel;
    /** the lists */
    protected JList leftList, rightList;
    /** the buttons that move the selected items between the lists */
    protected JButton toLeftButton, toRightButton;
    /** the text fields for each list */
    protected JTextField leftFilterField, rightFilterField;
    /** the inversion section for each list */
    protected JCheckBox leftInvertBox, rightInvertBox;
    /** the filter buttons for each list */
    protected JButton leftFilterButton, rightFilterButton;

    /** the event handler */
    protected EventHandler eventHandler;

    /** the list of things listening for changes */
    protected Vector<ChangeListener> changeListeners;

    /**
     * Maps keys to actions for this component; the Delete key is bound to deleteAction at the end
     * of the constructor.
     */
    private DefaultKeyHandler keyHandler = new DefaultKeyHandler();

    /**
     * Default constructor. Starts with two empty lists.
     */
    public TransferListBoxes() {

        // Each side gets its own empty Vector, so the two lists never share backing data.
        this(new Vector<String>(), new Vector<String>());
    }

    /**
     * Fully customizable constructor.
     * 
     * @param _leftData
     *            - the data for the left list
     * @param _rightData
     *            - the data for the right list
     */
    public TransferListBoxes(Vector<String> _leftData, Vector<String> _rightData) {
        // *****************************************************
        // /\ Declarations /\
        // *****************************************************

        // set up the variables
        Insets insets;
        GridBagConstraints constraints;
        GridBagLayout layout;
        // column widths
        int[] widths = { 100, 100, 20, 100, 100 };

        // column weights
        double[] weights = { .25, .25, 0.0, .25, .25 };

        // height of the rows
        int[] heights = { 10, 100, 100, 20, 20 };

        // weights of the rows
        double[] hWeights = { .02, .44, .44, .5, .5 };

        // *****************************************************
        // /\ Base /\
        // *****************************************************

        // load passed in data
        leftData = _leftData;
        // These hold the caller's vectors only until buildDataModel runs below. It replaces each
        // field with a new sorted Vector, so later edits and getData no longer touch the vectors
        // passed in. A null argument fails there with a NullPointerException.
        rightData = _rightData;

        // create the event handler used here
        eventHandler = new EventHandler();

        // *****************************************************
        // /\ GUI Initialization /\
        // *****************************************************

        // set up the insets
        insets = new Insets(5, 5, 5, 5);
        // create a constraint object
        constraints = new GridBagConstraints();

        // create the grid bag layout
        layout = new GridBagLayout();

        // load the weights and heights arrays
        layout.rowWeights = hWeights;
        // Column 2 has weight 0, so the 20-pixel column holding the arrow buttons keeps its width
        // while the four list columns share extra width equally. Row 0, the labels, gets almost
        // none of the extra height.
        layout.rowHeights = heights;
        layout.columnWeights = weights;
        layout.columnWidths = widths;

        // set the new layout
        this.setLayout(layout);

        // ////////////////////
        // the left label //
        // ////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        // One constraints object is reused for every component. GridBagLayout copies it on add, so
        // each block resets every field it relies on rather than inheriting the previous block's
        // values.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = insets;

        // create the GUI component
        leftLabel = new JLabel();
        // add the component
        this.add(leftLabel, constraints);

        // ///////////////////////
        // the left number label //
        // ///////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = insets;

        // create the GUI component
        leftNumber = new JLabel();
        // add the component
        this.add(leftNumber, constraints);

        // ////////////////////
        // the right label //
        // ////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.insets = insets;

        // create the GUI component
        rightLabel = new JLabel();
        // add the component
        this.add(rightLabel, constraints);

        // ///////////////////////
        // the right number label //
        // ///////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 4;
        constraints.gridy = 0;
        constraints.insets = insets;

        // create the GUI component
        rightNumber = new JLabel();
        // add the component
        this.add(rightNumber, constraints);

        // ////////////////////
        // the left list //
        // ////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        // The list spans columns 0-1 and rows 1-2, leaving column 2 for the two arrow buttons
        // stacked at rows 1 and 2; the right list mirrors this at columns 3-4.
        constraints.gridwidth = 2;
        constraints.gridheight = 2;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = insets;

        // create the data model
        leftDataModel = new DefaultListModel();
        // use the data model to create the list
        leftList = new JList(leftDataModel);
        // add this as a list selection listener
        leftList.addListSelectionListener(eventHandler);
        // add this as a mouse listener (for right click functionality)
        leftList.addMouseListener(eventHandler);

        // encapsulate the list in a scroll pane
        JScrollPane leftPane = new JScrollPane(leftList);

        // add the component
        this.add(leftPane, constraints);

        // ////////////////////////
        // the to left button //
        // ////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.insets = insets;

        // create the GUI component
        toLeftButton = new JButton("<-");
        // add the event handling
        toLeftButton.addActionListener(eventHandler);

        // add the component
        this.add(toLeftButton, constraints);

        // ////////////////////////
        // the to right button //
        // ////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.insets = insets;

        // create the GUI component
        toRightButton = new JButton("->");
        // add the event handling
        toRightButton.addActionListener(eventHandler);

        // add the component
        this.add(toRightButton, constraints);

        // ////////////////////////
        // the right list //
        // ////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 2;
        constraints.gridheight = 2;
        constraints.gridx = 3;
        constraints.gridy = 1;
        constraints.insets = insets;

        // create the data model
        rightDataModel = new DefaultListModel();
        // use the data model to create the list
        rightList = new JList(rightDataModel);
        // add this as a list selection listener
        rightList.addListSelectionListener(eventHandler);
        // add this as a mouse listener (for right click functionality)
        rightList.addMouseListener(eventHandler);

        // encapsulate the list in a scroll pane
        JScrollPane rightPane = new JScrollPane(rightList);

        // add the component
        this.add(rightPane, constraints);

        // ///////////////////////////////////
        // the left filter field //
        // ///////////////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.insets = insets;

        // create the GUI component
        leftFilterField = new JTextField();
        // add the event handling
        leftFilterField.addActionListener(eventHandler);

        // add the component
        this.add(leftFilterField, constraints);

        // ///////////////////////////////////
        // the right filter field //
        // ///////////////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.gridx = 3;
        constraints.gridy = 3;
        constraints.insets = insets;

        // create the GUI component
        rightFilterField = new JTextField();
        // add the event handling
        rightFilterField.addActionListener(eventHandler);

        // add the component
        this.add(rightFilterField, constraints);

        // ///////////////////////////////////
        // the left invert box //
        // ///////////////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.insets = insets;

        // create the GUI component
        leftInvertBox = new JCheckBox("Invert");
        // add the event handling
        leftInvertBox.addActionListener(eventHandler);

        // add the component
        this.add(leftInvertBox, constraints);

        // ///////////////////////////////////
        // the left filter button //
        // ///////////////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.insets = insets;

        // create the GUI component
        leftFilterButton = new JButton("Filter");
        // add the event handling
        leftFilterButton.addActionListener(eventHandler);

        // add the component
        this.add(leftFilterButton, constraints);

        // ///////////////////////////////////
        // the right invert box //
        // ///////////////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 3;
        constraints.gridy = 4;
        constraints.insets = insets;

        // create the GUI component
        rightInvertBox = new JCheckBox("Invert");
        // add the event handling
        rightInvertBox.addActionListener(eventHandler);

        // add the component
        this.add(rightInvertBox, constraints);

        // ///////////////////////////////////
        // the right filter button //
        // ///////////////////////////////////

        // set the constraints for this component
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 4;
        constraints.gridy = 4;
        constraints.insets = insets;

        // create the GUI component
        rightFilterButton = new JButton("Filter");
        // add the event handling
        rightFilterButton.addActionListener(eventHandler);

        // add the component
        this.add(rightFilterButton, constraints);

        // This runs last because buildDataModel reads the filter fields, invert boxes and number
        // labels, which must already exist. With empty filter fields every item is shown.
        buildDataModel(Side.LEFT);
        buildDataModel(Side.RIGHT);
        // deleteAction is a field initializer, so it is already set when the constructor body
        // reaches this call.
        keyHandler.mapKeyAction(KeyEvent.VK_DELETE, deleteAction);
        keyHandler.registerComponent(this);

    }

    /**
     * Sets the text on the labels
     * 
     * @param left
     *            - the left list's text
     * @param right
     *            - the right list's text
     */
    public void setLabelsText(String left, String right) {
        leftLabel.setText(left);
        rightLabel.setText(right);
    }

    /**
     * Gets the vector for a specified side
     * 
     * @param side
     *            - either Side.LEFT or Side.RIGHT
     * @return - the corresponding vector
     */
    public Vector<String> getData(Side side) {
        // Any side other than LEFT, including null, yields the right data.
        if (side == Side.LEFT) {
            return leftData;
        } else {
            return rightData;
        }
    }

    /**
     * Sorts the data of the specified side and fills its list model with the
     * items that pass the filter
     * 
     * @param side
     *            - the side to build the model for
     */
    protected void buildDataModel(Side side) {
        if (side == Side.LEFT) {
            // Items are sorted by String natural order, which is case-sensitive, so "B" sorts
            // before "a". A null element makes Arrays.sort throw NullPointerException.
            Object[] tempData = this.leftData.toArray();
            Arrays.sort(tempData);

            // The field gets a new Vector on every rebuild, so a reference obtained earlier from
            // getData goes stale and changes to it no longer reach the list.
            this.leftData = new Vector<String>();
            for (int i = 0; i < tempData.length; i++) {
                leftData.add((String) tempData[i]);
            }

            try {
                // The pattern is compiled before the model is cleared, so an invalid pattern
                // leaves the displayed items and count from the previous build. The data itself
                // has already been re-sorted at this point.
                Pattern myRegex = Pattern.compile(this.leftFilterField.getText());
                Matcher myMatcher;

                // Taken from the list itself, so the field always names the model the JList is
                // showing.
                leftDataModel = (DefaultListModel) leftList.getModel();
                leftDataModel.clear(); // clear the data model

                for (String check : leftData) {
                    // if there is no text, just add everything
                    if (this.leftFilterField.getText().length() == 0) {
                        leftDataModel.addElement(check);
                    }

                    else {
                        // build a matcher to test our filter
                        myMatcher = myRegex.matcher(check);

                        // add on a successful match or if the invert box is
                        // checked and it isn't a match
                        if ((this.leftInvertBox.isSelected() == true) && (myMatcher.find() == false)) {
                            leftDataModel.addElement(check);
                        } else if ((this.leftInvertBox.isSelected() == false) && (myMatcher.find() == true)) {
                            leftDataModel.addElement(check);
                        }
                    }
                }
                // Counts the items visible after filtering, not the size of the data.
                leftNumber.setText("Number: " + leftDataModel.size());

            } catch (PatternSyntaxException pse) {
                IceOptionPane.showMessageDialog(this, "The regular expression entered is not valid:\n" + pse.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (side == Side.RIGHT) {
            Object[] tempData = this.rightData.toArray();
            Arrays.sort(tempData);

            this.rightData = new Vector<String>();
            for (int i = 0; i < tempData.length; i++) {
                rightData.add((String) tempData[i]);
            }

            try {
                Pattern myRegex = Pattern.compile(this.rightFilterField.getText());
                Matcher myMatcher;

                rightDataModel = (DefaultListModel) rightList.getModel();
                rightDataModel.clear(); // clear the data model

                for (String check : rightData) {
                    // if there is no text, just add everything
                    if (this.rightFilterField.getText().length() == 0) {
                        rightDataModel.addElement(check);
                    }

                    else {
                        // build a matcher to test our filter
                        myMatcher = myRegex.matcher(check);

                        // add on a successful match or if the invert box is
                        // checked and it isn't a match
                        if ((this.rightInvertBox.isSelected() == true) && (myMatcher.find() == false)) {
                            rightDataModel.addElement(check);
                        } else if ((this.rightInvertBox.isSelected() == false) && (myMatcher.find() == true)) {
                            rightDataModel.addElement(check);
                        }
                    }
                }
                rightNumber.setText("Number: " + rightDataModel.size());

            } catch (PatternSyntaxException pse) {
                IceOptionPane.showMessageDialog(this, "The regular expression entered is not valid:\n" + pse.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Adds a change listener to our list
     * 
     * @param newChangeListener
     *            - the new change listener
     */
    public void addChangeListener(ChangeListener newChangeListener) {
        // The listener Vector is created on the first add and dropped when the last listener is
        // removed, so null means there are no listeners.
        if (changeListeners == null) {
            changeListeners = new Vector<ChangeListener>();
        }

        // if not already in the list, add it
        if (changeListeners.contains(newChangeListener) == false) {
            // Adding the same listener twice registers it once, so it is notified once per event.
            changeListeners.add(newChangeListener);
        }
    }

    /**
     * Removes a change listener from our list
     * 
     * @param oldChangeListener
     *            - the listener to remove
     */
    public void removeChangeListener(ChangeListener oldChangeListener) {
        if (changeListeners == null) {
            return;
        }
        changeListeners.remove(oldChangeListener);

        if (changeListeners.size() == 0) {
            changeListeners = null;
        }
    }

    /**
     * Sends a change event to all our listeners
     */
    protected void fireChangeEvents() {
        // Listeners are notified in the order added and share one event whose source is this
        // component. Only the arrow buttons and the filter controls call this; paste and delete
        // rebuild the lists without notifying.
        if (changeListeners != null) {
            ChangeEvent e = new ChangeEvent(this);

            // Adding or removing a listener from inside stateChanged changes this Vector during
            // iteration, and its fail-fast iterator can throw ConcurrentModificationException.
            for (ChangeListener changeListener : changeListeners) {
                changeListener.stateChanged(e);
            }
        }
    }

    /**
     * Adds each ID from the system clipboard that this side lacks, then rebuilds the side so the
     * new items are sorted and filtered. Only this side is checked for duplicates.
     */
    private void exucutePasteAction(Side side) {
        Vector<String> permutation = getData(side);
        String clipboardContent = DNDUtility.getSystemClipboardContent(this);
        if (permutation != null) {
            for (String id : StringUtilities.getValidOptionIDs(clipboardContent)) {
                if (!permutation.contains(id)) {
                    permutation.add(id);
                }
            }
        }
        // Rebuilds even when nothing was added, which also replaces the data with a new sorted
        // Vector.
        buildDataModel(side);
    }

    AbstractAction deleteAction = new AbstractAction("Delete") {

        @Override
        public void actionPerformed(ActionEvent e) {
            executeDelete();
        }
    };

    /**
     * Removes the selected items of both lists from their data. Selecting in one list clears the
     * other, so normally only one side has a selection.
     */
    private void executeDelete() {
        // The indices refer to the filtered model, so each displayed item is matched back to its
        // first equal entry in the data. The model is rebuilt only after both loops, so the
        // indices stay valid while the data shrinks.
        int[] selected = leftList.getSelectedIndices();
        for (int j = 0; j < selected.length; j++) {
            for (int i = 0; i < leftData.size(); i++) {
                if (leftData.elementAt(i).equals(leftDataModel.getElementAt(selected[j]))) {
                    leftData.removeElementAt(i);
                    break;
                }
            }
        }
        selected = rightList.getSelectedIndices();
        for (int j = 0; j < selected.length; j++) {
            for (int i = 0; i < rightData.size(); i++) {
                if (rightData.elementAt(i).equals(rightDataModel.getElementAt(selected[j]))) {
                    rightData.removeElementAt(i);
                    break;
                }
            }
        }
        buildDataModel(Side.LEFT);
        buildDataModel(Side.RIGHT);
    }

    /**
     * This class handles user events based on their source and, if needed, what
     * button they pressed.
     */
    protected class EventHandler implements ActionListener, ListSelectionListener, MouseListener {
        /**
         * Selecting in one list clears the other, and that clear fires valueChanged for the other
         * list. Without this guard, that event would clear the list the user just selected in.
         */
        boolean selectionJustSet = false;

        /**
         * Determines if one of our buttons was pressed and what action to
         * perform
         * 
         * @param event
         *            - the action event
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == TransferListBoxes.this.toRightButton) {
                // Each selected item is removed from the left data and added to the right only if
                // it is not already there, so a move never creates a duplicate on the target side.
                int[] selected = leftList.getSelectedIndices();
                boolean ncl = false;
                for (int j = 0; j < selected.length; j++) {
                    for (int i = 0; i < leftData.size(); i++) {
                        if (leftData.elementAt(i).equals(
                                leftDataModel.getElementAt(selected[j]))) {
                            if (!rightData
                                    .contains((String) leftData.elementAt(i))) {
                                rightData.add(leftData.elementAt(i));
                            }
                            leftData.removeElementAt(i);
                            ncl = true;
                            break;
                        }
                    }
                }
                // The lists are rebuilt and listeners notified only when at least one item
                // actually moved.
                if (ncl) {
                    buildDataModel(Side.LEFT);
                    buildDataModel(Side.RIGHT);
                    fireChangeEvents();
                }
            } else if (event.getSource() == TransferListBoxes.this.toLeftButton) {
                // Mirror of the move to the right, from the right list's selection into the left
                // data.
                int[] selected = rightList.getSelectedIndices();
                boolean ncl = false;
                for (int j = 0; j < selected.length; j++) {
                    for (int i = 0; i < rightData.size(); i++) {
                        if (rightData.elementAt(i).equals(
                                rightDataModel.getElementAt(selected[j]))) {
                            if (!leftData
                                    .contains((String) rightData.elementAt(i))) {
                                leftData.add(rightData.elementAt(i));
                            }
                            rightData.removeElementAt(i);
                            ncl = true;
                            break;
                        }
                    }
                }
                if (ncl) {
                    buildDataModel(Side.LEFT);
                    buildDataModel(Side.RIGHT);
                    fireChangeEvents();
                }
            } else if (event.getSource() == TransferListBoxes.this.leftInvertBox
                    || event.getSource() == TransferListBoxes.this.leftFilterButton
                    || event.getSource() == TransferListBoxes.this.leftFilterField) {
                // A text field fires its action on Enter and the check box on each toggle, so
                // typing alone does not refilter.
                buildDataModel(Side.LEFT);
                fireChangeEvents();
            } else if (event.getSource() == TransferListBoxes.this.rightInvertBox
                    || event.getSource() == TransferListBoxes.this.rightFilterButton
                    || event.getSource() == TransferListBoxes.this.rightFilterField) {
                buildDataModel(Side.RIGHT);
                fireChangeEvents();
            }
        }

        /**
         * Handles a value change in any list
         * 
         * @param e
         *            - the list selection event
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (e.getSource() == TransferListBoxes.this.leftList) {
                if (selectionJustSet == false) {
                    selectionJustSet = true;
                    TransferListBoxes.this.rightList.clearSelection();
                    selectionJustSet = false;
                }
            } else if (e.getSource() == TransferListBoxes.this.rightList) {
                if (selectionJustSet == false) {
                    selectionJustSet = true;
                    TransferListBoxes.this.leftList.clearSelection();
                    selectionJustSet = false;
                }
            }

        }

        /**
         * Creates a right-click pop up menu with the appropriate paste callback
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if ((e.getSource() == TransferListBoxes.this.leftList) || (e.getSource() == TransferListBoxes.this.rightList)) {
                // Only a single right click (BUTTON3) opens the menu. The menu and both paste
                // actions are built fresh on every such click.
                if ((e.getButton() == MouseEvent.BUTTON3) && (e.getClickCount() == 1)) {

                    JPopupMenu buttons = new JPopupMenu("Right Click PopUp");

                    // create the paste actions
                    AbstractAction pasteActionLeft = new AbstractAction("Paste") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            exucutePasteAction(Side.LEFT);
                        }
                    };

                    AbstractAction pasteActionRight = new AbstractAction("Paste") {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            exucutePasteAction(Side.RIGHT);
                        }
                    };

                    // Only the action for the clicked list is added, so Paste always targets the
                    // list under the cursor.
                    if (e.getSource() == TransferListBoxes.this.leftList) {
                        // add the left paste action to the menu
                        buttons.add(pasteActionLeft);
                    } else {
                        // add the right paste action to the menu
                        buttons.add(pasteActionRight);
                    }

                    // show the menu
                    buttons.show(e.getComponent(), e.getX(), e.getY());
                }
            }

        }

        /**
         * Unused during mouse events
         */
        @Override
        public void mouseEntered(MouseEvent e) {
        }

        /**
         * Unused during mouse events
         */
        @Override
        public void mouseExited(MouseEvent e) {
        }

        /**
         * Unused during mouse events
         */
        @Override
        public void mousePressed(MouseEvent e) {
        }

        /**
         * Unused during mouse events
         */
        @Override
        public void mouseReleased(MouseEvent e) {
        }

    }

    /**
     * Identifies which of the two lists a call refers to.
     */
    public enum Side {
        LEFT, RIGHT
    }
}
