/*
 * Dialog for editing the worksheet's sort levels, shared through one static instance. getInstance
 * binds it to a table model and builds a SortTableModel whose first column edits with a combo box
 * of heading texts and whose second offers Ascending or Descending. Add Level, Delete Level, Up
 * and Down change that list through the selected row, and each first discards any cell edit in
 * progress. Apply hands the list to the table model and triggers its dataChanged rebuild, while
 * Cancel only hides the dialog. A row selection listener enables Up and Down according to the
 * selected position.
 */
package net.lanmerex.icelib.report.worksheet.ui.sorting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import net.lanmerex.icelib.report.worksheet.main.ColumnHeading;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralColumnNames;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetTableModel;

import org.apache.log4j.Logger;

public class SortSelectionFrame extends javax.swing.JDialog {

    /**
     * The single shared dialog, created lazily by getInstance and reused by later calls.
     */
    public static SortSelectionFrame sortSelectionFrame = null;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JButton deleteLevelButton;
    private javax.swing.JButton upButton;
    private javax.swing.JScrollPane tableScollPane;
    private javax.swing.JTable sortItemTable;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel bottomControlPanel;
    private javax.swing.JButton downButton;
    private javax.swing.JButton addLevelButton;
    /**
     * The table model the dialog currently works for; getInstance sets it, and both the heading
     * choices and Apply read it.
     */
    private IceWorksheetTableModel iceSheetModel;
	/**
	 * Text of the two direction items offered in the second column's combo box.
	 */
	public static String ASCENDING = "Ascending";
	public static String DESCENDING = "Descending";

    private static Logger logger = Logger.getLogger(SortSelectionFrame.class);

    public SortSelectionFrame(IceWorksheetTableModel model) {
        super();
        setTitle("ICEsheet Sort");
        setResizable(false);
        initGUI();
    }
    
    /**
     * Creates the dialog on the first call only. Every call then rebinds it to the given table
     * model and rebuilds the sort table, so the dialog shows the criteria of whichever model asked
     * last. iceSheetModel must be set before updateTableModel, which reads it.
     */
    public static SortSelectionFrame getInstance(IceWorksheetTableModel tableModel){
    	if(sortSelectionFrame==null) sortSelectionFrame = new SortSelectionFrame(tableModel);
    	sortSelectionFrame.iceSheetModel = tableModel;
    	sortSelectionFrame.updateTableModel();
    	return sortSelectionFrame;
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                controlPanel = new javax.swing.JPanel();
                GridBagLayout controlPanelLayout = new GridBagLayout();
                getContentPane().add(controlPanel, BorderLayout.NORTH);
                controlPanel.setPreferredSize(new java.awt.Dimension(492, 66));
                controlPanelLayout.rowWeights = new double[] {0.1};
                controlPanelLayout.rowHeights = new int[] {7};
                controlPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                // Four fixed-width cells hold Add Level, Delete Level, Up and Down in grid columns
                // 0 to 3. Up gets a 10-pixel left inset to set the move buttons apart.
                controlPanelLayout.columnWidths = new int[] {130, 130, 20, 20};
                controlPanel.setLayout(controlPanelLayout);
                {
                    addLevelButton = new javax.swing.JButton();
                    controlPanel.add(addLevelButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    addLevelButton.setText("Add Level");
                    addLevelButton.setPreferredSize(new java.awt.Dimension(73, 21));
                    addLevelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            addLevelButtonActionPerformed(evt);
                        }
                    });
                }
                {
                    deleteLevelButton = new javax.swing.JButton();
                    controlPanel.add(deleteLevelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    deleteLevelButton.setText("Delete Level");
                    deleteLevelButton.setPreferredSize(new java.awt.Dimension(73, 21));
                    deleteLevelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            deleteLevelButtonActionPerformed(evt);
                        }
                    });
                }
                {
                    upButton = new javax.swing.JButton();
                    controlPanel.add(upButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                    upButton.setText("Up");
                    upButton.setPreferredSize(new java.awt.Dimension(60, 21));
                    upButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            moveUpButtonActionPerformed(evt);
                        }
                    });
                }
                {
                    downButton = new javax.swing.JButton();
                    controlPanel.add(downButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    downButton.setText("Down");
                    downButton.setPreferredSize(new java.awt.Dimension(60, 21));
                    downButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            moveDownButtonActionPerformed(evt);
                        }
                    });
                }
            }
            {
                bottomControlPanel = new javax.swing.JPanel();
                GridBagLayout bottomControlPanelLayout = new GridBagLayout();
                bottomControlPanel.setPreferredSize(new java.awt.Dimension(492, 35));
                bottomControlPanelLayout.rowWeights = new double[] {0.1};
                bottomControlPanelLayout.rowHeights = new int[] {7};
                // Four equally weighted columns, with Apply in column 1 and Cancel in column 2,
                // put the two buttons in the middle two cells of the bottom strip.
                bottomControlPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                bottomControlPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
                bottomControlPanel.setLayout(bottomControlPanelLayout);
                {
                    okButton = new javax.swing.JButton();
                    bottomControlPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                    okButton.setText("Apply");
                    okButton.setSize(124, 21);
                    okButton.setPreferredSize(new java.awt.Dimension(124, 21));
                    okButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            okButtonActionPerformed(evt);
                        }
                    });
                }
                {
                    cancelButton = new JButton();
                    bottomControlPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                    cancelButton.setText("Cancel");
                    cancelButton.setSize(124, 21);
                    cancelButton.setPreferredSize(new java.awt.Dimension(124, 21));
                    cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                        	// Cancel only hides the dialog. Levels already added, moved or deleted
                        	// stay in the current SortTableModel until getInstance builds a new
                        	// one.
                        	setVisible(false);
                        }
                    });
                }
            }
            {
                tableScollPane = new JScrollPane();
                getContentPane().add(tableScollPane, BorderLayout.CENTER);
                tableScollPane.setPreferredSize(new java.awt.Dimension(462, 265));
                getContentPane().add(bottomControlPanel, BorderLayout.SOUTH);
                {
                    sortItemTable = new JTable();
                    tableScollPane.setViewportView(sortItemTable);
                    // One listener watches both the row and the column selection models.
                    SelectionListener listener = new SelectionListener(sortItemTable);
                    sortItemTable.getSelectionModel().addListSelectionListener(listener);
                    sortItemTable.getColumnModel().getSelectionModel().addListSelectionListener(listener);
                    // Single selection keeps getSelectedRow meaningful for the row buttons, which
                    // act on one level at a time.
                    sortItemTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
                }
            }
            // pack() lays out the components, then setSize replaces the packed size with a fixed
            // 403 by 400 dialog.
            pack();
            this.setSize(403, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh SortTableModel is built on each call. setModel rebuilds the table's columns from it,
     * which drops earlier editors and renderers, so both combo box columns are installed again
     * afterwards.
     */
    private void updateTableModel(){
    	SortTableModel model = new SortTableModel(iceSheetModel);
    	sortItemTable.setModel(model);
        setHeadingComboBoxColumn(sortItemTable, sortItemTable.getColumnModel().getColumn(0));
        setSortComboBoxColumn(sortItemTable, sortItemTable.getColumnModel().getColumn(1));
    }
	
    public void setHeadingComboBoxColumn(JTable table, TableColumn column) {
        JComboBox comboBox = new JComboBox();
        List sortList =iceSheetModel.worksheet.getColumnHeadings();
        Iterator vectorIt = sortList.iterator();
        while (vectorIt.hasNext()) {
        	//populate sort column combo box
        	ColumnHeading columnHeading = (ColumnHeading) vectorIt.next();
            // The image column is left out of the choices, so it cannot become a sort level.
            if(!columnHeading.getText().equals(GeneralColumnNames.IMAGE)){
                comboBox.addItem(columnHeading.getText());
            }
        }
        // Edits in this column pick from the combo box; the plain renderer only adds the tooltip
        // hint.
        column.setCellEditor(new DefaultCellEditor(comboBox));
        
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText("Click for combo box");
        column.setCellRenderer(renderer);
    }

    /**
     * The direction editor offers only the two direction strings, in that order.
     */
    public void setSortComboBoxColumn(JTable table, TableColumn column) {
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(ASCENDING);
        comboBox.addItem(DESCENDING);
        column.setCellEditor(new DefaultCellEditor(comboBox));
        
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText("Click for combo box");
        column.setCellRenderer(renderer);
    }

    private void deleteLevelButtonActionPerformed(ActionEvent evt) {
    	// Cancelling first discards a value still being picked, so the row change never works on a
    	// half-applied edit. getSelectedRow gives -1 when no row is selected, and that value
    	// reaches deleteRow unchanged.
    	this.cancelEditing();
        ((SortTableModel) sortItemTable.getModel()).deleteRow(sortItemTable.getSelectedRow());
        // Delete Level is disabled once the list is empty. Only Add Level turns it back on.
        if(((SortTableModel) sortItemTable.getModel()).getSortCriteriaVector().size() == 0){
            deleteLevelButton.setEnabled(false);
        }
    }

    private void addLevelButtonActionPerformed(ActionEvent evt) {
    	this.cancelEditing();
        ((SortTableModel) sortItemTable.getModel()).insertRow();
        if(((SortTableModel) sortItemTable.getModel()).getSortCriteriaVector().size() > 0){
            deleteLevelButton.setEnabled(true);
        }
    }

    private void okButtonActionPerformed(ActionEvent evt) {
    	// Cancelling rather than stopping the editor means a combo box choice not yet committed is
    	// dropped before the criteria are applied.
    	this.cancelEditing();
    	iceSheetModel.updateSortCriteriaVector(((SortTableModel) sortItemTable.getModel()).getSortCriteriaVector());
    	// dataChanged re-sorts the worksheet rows with the new criteria and redraws the table, and
    	// the dialog stays open afterwards.
    	iceSheetModel.dataChanged(iceSheetModel.worksheet);
    }

    private void moveUpButtonActionPerformed(ActionEvent evt) {
    	this.cancelEditing();
        ((SortTableModel) sortItemTable.getModel()).moveRowUp(sortItemTable.getSelectedRow());
    }

    private void moveDownButtonActionPerformed(ActionEvent evt) {
    	this.cancelEditing();
        ((SortTableModel) sortItemTable.getModel()).moveRowDown(sortItemTable.getSelectedRow());
    }
    
    /**
     * getCellEditor is null whenever no cell is being edited, so nothing happens then.
     */
    private void cancelEditing()
    {
	    TableCellEditor editor = sortItemTable.getCellEditor();
	    if (editor != null) {
	        editor.cancelCellEditing();
	    }
    }
    
    public class SelectionListener
    implements ListSelectionListener
    {
        JTable table;

        // It is necessary to keep the table since it is not possible
        // to determine the table from the event's source
        SelectionListener(JTable table) {
            this.table = table;
        }
        /**
         * Only events from the row selection model reach handleButtons, and only while row
         * selection is allowed, which is JTable's default; column model events are skipped.
         */
        public void valueChanged(ListSelectionEvent e) {
            // If cell selection is enabled, both row and column change events are fired
            if (e.getSource() == table.getSelectionModel()
                    && table.getRowSelectionAllowed()) {
            	//get the current row selection, up or down button should be activated
            	handleButtons(table.getSelectedRow());
            } 
            if (e.getValueIsAdjusting()) {
                // The mouse button has not yet been released
            }
        }
        
        /*
         * Deal with the enabling of the up and down buttons based
         * on what row is currently selected
         */
        private void handleButtons(int selectedRow){
        	// Turns the 0-based row index into a 1-based position. With 3 levels, row 2 gives 3,
        	// which equals the size and disables Down; row 0 gives 1, which disables Up and
        	// enables Down; row 1 enables both. With no selection, -1 becomes 0, so Down stays
        	// enabled unless the list is empty. Up is then enabled only when levels exist;
        	// otherwise it keeps its previous state.
        	selectedRow++;
        	Vector sortCriteria = ((SortTableModel) sortItemTable.getModel()).getSortCriteriaVector();
        	if(selectedRow == sortCriteria.size()) downButton.setEnabled(false);
            else downButton.setEnabled(true);
            
            if(selectedRow == 1) upButton.setEnabled(false);
            else if(sortCriteria.size() > 0) upButton.setEnabled(true);
        }
    }
}
