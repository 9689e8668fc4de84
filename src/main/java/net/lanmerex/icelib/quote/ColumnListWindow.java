/*
 * Lets the user pick which converter column buckets are visible, and in what order, through a
 * modal dialog with a two-column table of names and checkboxes. The table model is filled from a
 * Vector of ColumnBucket, and a configuration file then checks, reorders or adds rows, one name
 * per line. The user can also insert placeholder rows. OK, or bypassUI without any dialog, hands
 * the visible rows back to the CSVConverter as buckets looked up by name. Every row edit goes
 * through layerNameDataModel, and the dialog only exists after initComponents has run.
 */
package net.lanmerex.icelib.quote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelListener;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.CustomFileFilter;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

/**
 * Registers itself as a listener on the table model. Methods that change many rows detach it first
 * and re-attach it afterwards, so it gets no event per single row change.
 */
public class ColumnListWindow implements TableModelListener {
    private IceDialog dialog = null;
	private javax.swing.JButton btnAdd;
	private javax.swing.JButton btnRemove;
	private javax.swing.JButton btnUp;
	private javax.swing.JButton btnDown;
	private javax.swing.JButton btnOK;
	private javax.swing.JTable layerNameTable;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;

	private javax.swing.JScrollPane scrollPane;
	private javax.swing.ImageIcon eyeIcon;

	private LayerTableDataModel layerNameDataModel;
	/**
	 * Identifier of the name column; initLayerTable looks the column up by this same string.
	 */
	private String		  nameColumnName	   = "Columns";
	/**
	 * Icon file path, used both to load the eye icon and as the key that finds the checkbox
	 * column.
	 */
	private String		  visibleColumnName	 = Path.PATH_IMAGES_ICONS_EYE_PNG;
	private javax.swing.table.TableColumn	   nameColume;
	private javax.swing.table.TableColumn	   visibleColume;
	private LayerTableHeaderRenderer iconHeaderRenderer;

	private static final int NAME_COLUMN_INDEX	  = 0;
	private static final int VISIBLE_COLUMN_INDEX   = 1;
	private static final int NUMBER_COLUMNS		 = 2;

	private JMenuBar menuBar			= new JMenuBar();

	/**
	 * An empty or blank value means setupColumnListWindow or bypassUI replaces it with a default
	 * path chosen by config type.
	 */
	private String	configFile			  = "";
	/**
	 * Name given to placeholder rows; it is written to and read back from configuration files like
	 * any other row name.
	 */
	public static final String emptyBucketCaption = new String("<Empty Bucket>");
	private CSVConverter converter			  = null;
	private Component parent;
  
	/**
	 * Asks for a .cfg target, confirms the resolved path with the user, and only then writes the
	 * visible and placeholder rows.
	 */
	protected AbstractAction actSaveState = new AbstractAction ("Save current configuration") {
		public void actionPerformed(ActionEvent e) {
			// Retrieve file name and Icebox filepath
			CustomFileFilter iceFilter = new CustomFileFilter();
			iceFilter.addExtension("cfg", "CFG Files (*.cfg)");
			
			File selectedFile = IceFileUtilities.saveFile(iceFilter, getWindow());
			
			if (selectedFile != null) {
				String selectedFilePath = IceFileUtilities.getPathFromURL(selectedFile.getAbsolutePath());
				
				if (IceOptionPane.showConfirmDialog(getMe(), "Are you sure you want to save configuration file to " + selectedFilePath + "?",  "Save Configuration", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.OK_OPTION) {
					saveState(selectedFilePath);
				}
			}
		}
	};  
	/**
	 * Loads a user-chosen .cfg file, which also becomes the current configFile.
	 */
	protected AbstractAction actLoadConfig = new AbstractAction("Load configuration file")
	{
		public void actionPerformed(ActionEvent e) {
			// Placeholder rows are removed first, because loadState adds one for each placeholder
			// line and never removes any itself.
			clearEmptyRows();
			CustomFileFilter iceFilter = new CustomFileFilter();
			iceFilter.addExtension("cfg", "CFG Files (*.cfg)");
			
			File selectedFile = IceFileUtilities.openFile(iceFilter, getWindow(), "Open Configuration File");
			
			if (selectedFile != null) {
				configFile = IceFileUtilities.getPathFromURL(selectedFile.getAbsolutePath());
				loadState();
			}			
		}
	};
	protected AbstractAction aSelectAll = new AbstractAction("Select all checkboxes") {
		public void actionPerformed(ActionEvent e) {
			processAllCheckboxes(true);
		}
	};
	protected AbstractAction aUnselectAll = new AbstractAction("Unselect all checkboxes") {
		public void actionPerformed(ActionEvent e) {
			processAllCheckboxes(false);
		}
	};


	/**
	 * Hands the visible buckets to the converter before the dialog is disposed, so closing by OK
	 * always applies the current selection.
	 */
	private AbstractAction OKAction	 = new AbstractAction("OK") {
		public void actionPerformed(ActionEvent e) {
		    converter.setColumnBucketsVector(createBuckets());
			exitForm(null);
		}
	};

	/**
	 * The table allows only a single selection, so at most one row is returned here.
	 */
	private AbstractAction addAction	= new AbstractAction("Add") {
		public void actionPerformed(ActionEvent e) {
			int rows[]	  = layerNameTable.getSelectedRows();
			int rowToDropTheEmptyColumnOnTo = -1;
				
			// With nothing selected the index stays -1, and addEmptyColumn then leaves the new
			// placeholder at the end of the table.
			if (rows.length > 0)
				rowToDropTheEmptyColumnOnTo = rows[0];				

			addEmptyColumn(rowToDropTheEmptyColumnOnTo);
		}
	};
	/**
	 * With no selection, -1 is passed and removeEmptyColumn does nothing.
	 */
	private AbstractAction removeAction   = new AbstractAction("Remove") {
		public void actionPerformed(ActionEvent e) {
			int rows[]	  = layerNameTable.getSelectedRows();
			int rowToRemoveTheEmptyColumnFrom = -1;
				
			if (rows.length > 0)
				rowToRemoveTheEmptyColumnFrom = rows[0];
		
			removeEmptyColumn(rowToRemoveTheEmptyColumnFrom);
		}
	};

	/**
	 * Holding Ctrl sets the extend flag that is passed to goUp; the Down action below does the
	 * same with goDown.
	 */
	private AbstractAction upAction	 = new AbstractAction("Up") {
		public void actionPerformed(ActionEvent e) {
			boolean extendSelection = false;

			if((e.getModifiers() & ActionEvent.CTRL_MASK) != 0)
				extendSelection = true;
			goUp(extendSelection);
		}
	};
	private AbstractAction downAction   = new AbstractAction("Down") {
		public void actionPerformed(ActionEvent e) {
			boolean extendSelection = false;

			if((e.getModifiers() & ActionEvent.CTRL_MASK) != 0)
				extendSelection = true;
			goDown(extendSelection);
		}
	};
  
	/**
	 * cfgFile may be empty, in which case a default is picked later from the config type; parent
	 * is only used to position the dialog.
	 */
	public ColumnListWindow(String cfgFile, Component parent)
	{
		this.configFile = cfgFile;
		this.parent = parent;
	}

	/**
	 * Builds the modal dialog, which is disposed on close, with a fixed size of 174 by 323.
	 */
	private void createDialog()
	{
		dialog = new IceDialog(IceBoxApp.getAAppFrame());
		dialog.setLocationRelativeTo(parent);
		Toolkit toolkit = dialog.getToolkit();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setModal(true);
		Dimension   dim;
		int width  = 174;
		int height = 323;

		dim = toolkit.getScreenSize();
		// The dialog is centred on the screen with 40 pixels kept free at the bottom. On a
		// 1920x1080 screen, y = (1080-40-323)/2 = 358 and x = (1920-174)/2 = 873; these bounds
		// replace the position set relative to parent above.
		int y = (dim.height-40 - height)/2;
		int x = (dim.width - width)/2;

		dialog.setBounds(x, y, width, height);  
		dialog.setSize(width, height);
	}
	
	/**
	 * Main method used to setup the ColumnListWindow prior to using it.
	 * 
	 * @param converter The CSVConverter that this ColumnListWindow will be associated with.
     * @param columnBuckets  The Vector of ColumnBuckets representing all the drop 'buckets' (columns) available to the user.
     * @param title The title that will be displayed for this ColumnListWindow
     * @param configType The type of CSV file, used to pick the default configuration file.
     */
    public void setupColumnListWindow(CSVConverter converter, Vector columnBuckets, String title, int configType) {
		
		// The order matters: the model must exist before initComponents binds it to the table, and
		// loadState then changes the rows of that model.
		this.converter = converter;

		initDataModel(columnBuckets);
		initComponents(title);
		// Config types 0, 3 and 4 share the quote default and types 6 and 7 share the
		// manufacturing one; any other type, including 5, falls back to the state default.
		if(configFile.trim().equalsIgnoreCase(""))
		{
			switch(configType)
			{
				case 0:
					configFile = Path.QUOTE + "default_quote.cfg";
					break;
				case 1:
					configFile = Path.QUOTE + "default_panelcutlist.cfg";
					break;
				case 2:
					configFile = Path.QUOTE + "default_extrusioncutlist.cfg";
					break;
				case 3:
					configFile = Path.QUOTE + "default_quote.cfg";
					break;
				case 4:
					configFile = Path.QUOTE + "default_quote.cfg";
					break;
				case 6:
				case 7:
					configFile = Path.QUOTE + "default_manufacturing.cfg";
					break;					
				default:
					configFile = Path.QUOTE + "default_state.cfg";
					break;
			}
		}

		loadState();
        // The dialog is modal, so this call blocks until OK or the window's close button disposes
        // it.
        dialog.setVisible(true); 
	}

    public Component getWindow() {
        return dialog;
    }
  
	/**
	 * Replaces the model with a new one whose second column identifier is the eye icon. Buckets
	 * whose heading repeats an earlier one are skipped by addLayerItem, and all rows start
	 * unchecked.
	 */
	private void initDataModel(Vector vLayers){
	
		layerNameDataModel = new LayerTableDataModel();
		eyeIcon		   = new javax.swing.ImageIcon(visibleColumnName);
		layerNameDataModel.addColumn(nameColumnName);
		// The model reports this column's name as the icon's text form, which for an ImageIcon
		// built from a file name is that file name; this is why getColumn(visibleColumnName) finds
		// it.
		layerNameDataModel.addColumn(eyeIcon);
	
		for (int i=0;i<vLayers.size();i++)
		{
            ColumnBucket bucket = (ColumnBucket) vLayers.elementAt(i);
			addLayerItem(new LayerListItem(bucket));
		}
	}
  
	/**
	 * This method goes through the bucketTable and remove any row which are marked as PLACEHOLDERS ('emptyBucketCaption')
	 */
	private void clearEmptyRows()
	{
		ListSelectionModel lsm = layerNameTable.getSelectionModel();
		layerNameDataModel.removeTableModelListener(this);
		// getRowCount is read again on every pass because rows are removed inside the loop.
		for(int i=0; i<layerNameDataModel.getRowCount(); i++)
		{
			String curValue = (String)(layerNameDataModel.getDataVector().elementAt(i)).elementAt(0);
			if(curValue.equalsIgnoreCase(ColumnListWindow.emptyBucketCaption))//We have a blank bucket row
			{
				layerNameDataModel.removeRow(i);
				// Stepping back one re-examines the row that moved into slot i, so placeholders
				// next to each other are all removed.
				i--;
			}


		}
		layerNameDataModel.addTableModelListener(this);
	}

	public IceDialog getMe()
    {
    	return dialog;
    }
	
	/**
	 * Sets the checkbox column of every row to the given value; placeholder rows are included.
	 */
	public void processAllCheckboxes(boolean actionToApply)
	{
		for(int i=0; i<layerNameDataModel.getRowCount(); i++)
		{
			layerNameDataModel.setValueAt(new Boolean(actionToApply), i, VISIBLE_COLUMN_INDEX);
		}
	}
	
	/**
	 * This method loads the layers preferences from configFile
	 */
	private void loadState()
	{
		// The whole file is read into memory first. If it is missing or cannot be read, the method
		// returns before any checkbox is changed.
		Vector vConfigFileLayers = new Vector();
		File f = new File(configFile);
		FileReader fr = null;
				
		try
		{
			String line = null;
			fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				vConfigFileLayers.add(line);
			}
			br.close();
			fr.close();
			fr = null;
			f = null;
		}
		catch(java.io.FileNotFoundException ex)
		{
			// f is still non-null here, since it is only cleared after a successful read.
			System.out.println("ERROR [ColumnListWindow:loadState] Could not find config file: " + f.getAbsolutePath() + ". Exists: " + f.exists());
			return;
		}
		catch(Exception ex)
		{
			System.out.println("Automatically Generated Exception Log(ColumnListWindow.java,273)[" + ex.getClass() + "]: " + ex.getMessage());
			System.out.println("ERROR [ColumnListWindow:loadState] Unplanned error: " + ex.getMessage());
			return;
		}


		// Rows are placed from the top in file order. processedVisibleColumns counts names that
		// matched an existing row, and numFakeColumnsAdded counts placeholder or unknown lines;
		// their sum is the next target slot.
		int processedVisibleColumns = 0;
		int numFakeColumnsAdded = 0;

		//First uncheck all the checkboxes
		processAllCheckboxes(false);

	
		for(int i=0; i<vConfigFileLayers.size(); i++)
		{
			int index = findItemIndex((String)vConfigFileLayers.elementAt(i));
			// A line matches only when it equals a row name exactly, including case; placeholder
			// lines are excluded here even if a placeholder row already exists.
			if((index != -1) && (!((String)vConfigFileLayers.elementAt(i)).equalsIgnoreCase(ColumnListWindow.emptyBucketCaption)))
			{
				layerNameDataModel.setValueAt(new Boolean(true), index, VISIBLE_COLUMN_INDEX);
	
				// The check compares against processedVisibleColumns alone. For example, with rows
				// A,B,C and lines C, <Empty Bucket>, A: C is moved to 0 (C,A,B), a placeholder is
				// inserted at 1 (C,E,A,B), and A is then found at 2, so moveRow(2,2,2) leaves it
				// where it is.
				if(index != processedVisibleColumns)
				{
					layerNameDataModel.moveRow(index, index, (processedVisibleColumns + numFakeColumnsAdded));
				}

				processedVisibleColumns++;
			}
			else if(((String)vConfigFileLayers.elementAt(i)).equalsIgnoreCase(ColumnListWindow.emptyBucketCaption))
			{
				if(ColumnListWindow.emptyBucketCaption.equalsIgnoreCase((String)vConfigFileLayers.elementAt(i)))
				{
					// Placeholder lines are matched without regard to case and always add a new
					// checked placeholder row at the next slot.
					addEmptyColumn(processedVisibleColumns + numFakeColumnsAdded);
					numFakeColumnsAdded++;
				}
			}
			else
			{
					// A name that no row has is still kept as a checked row at the next slot.
					// createBuckets drops it later if the converter cannot resolve that name.
					addFakedColumn((String)vConfigFileLayers.elementAt(i), processedVisibleColumns + numFakeColumnsAdded);
					numFakeColumnsAdded++;
			}
		}
	}
	
	/**
	 * Overwrites fileName with one line per row, in table order, keeping only checked rows and
	 * placeholder rows. An IOException is only logged.
	 */
	private void saveState(String fileName)
	{
		FileWriter fw   = null;
		File configFile = null;
		configFile	 = new File(fileName);
		try
		{
			fw = new FileWriter(configFile, false);
	
			for (int i=0;i<layerNameDataModel.getRowCount();i++)
			{
				String curRowValue = (String)(layerNameDataModel.getDataVector().elementAt(i)).elementAt(0);
				// Visibility is looked up by name, so every placeholder row takes the checkbox of
				// the first placeholder row.
				if(isListItemVisible(curRowValue) || (curRowValue.equalsIgnoreCase(ColumnListWindow.emptyBucketCaption)))
				{
					fw.write(curRowValue);
					// A separator is left out only after the table's last row, whether or not that
					// row was written.
					if(i != (layerNameDataModel.getRowCount() - 1))
				  	{
						fw.write("\n");
					}
				}
			}
			fw.close();
			System.out.println("Done saving file");
		}
		catch(java.io.IOException errorMsg)
		{
			System.out.println("Automatically Generated Exception Log(ColumnListWindow.java,348)[" + errorMsg.getClass() + "]: " + errorMsg.getMessage());
			System.out.println("ERROR [ColumnListWindow:saveState] Could not write to a file because of " + errorMsg.getMessage());
		}
	}
  
 	/**
 	 * Creates the table and buttons, then the dialog, and then fills the dialog; the dialog must
 	 * exist before its title and menu bar are set.
 	 */
 	private void initComponents(String title)
    {
		jPanel1 = new javax.swing.JPanel();
		layerNameTable = new javax.swing.JTable();
    	CSVReportFrame.checkWindowsVistaIssues(layerNameTable);
		jPanel2 = new javax.swing.JPanel();
		btnAdd = new javax.swing.JButton();
		btnRemove = new javax.swing.JButton();
		btnUp = new javax.swing.JButton();
		btnDown = new javax.swing.JButton();
		btnOK = new javax.swing.JButton();
		// createDialog has to run before any dialog call below, since dialog is still null until
		// then.
		createDialog();
    	dialog.setTitle(title);

		//add the menu
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		fileMenu.add(actLoadConfig);
		fileMenu.addSeparator();
		fileMenu.add(actSaveState);


		JMenu editMenu = new JMenu("Select");
		menuBar.add(editMenu);
		JMenuItem aSelectAllMenu = new JMenuItem("Select all checkboxes");
		JMenuItem aUnselectAllMenu = new JMenuItem("Unselect all checkboxes");
		editMenu.add(aSelectAllMenu);
		editMenu.add(aUnselectAllMenu);
		// The Select menu items are wired to the actions as listeners, so their labels come from
		// the JMenuItem text, not from the action names.
		aSelectAllMenu.addActionListener(aSelectAll);
		aUnselectAllMenu.addActionListener(aUnselectAll);

		dialog.setJMenuBar(menuBar);

		//Create the scroll pane and add the table to it.
		scrollPane = new javax.swing.JScrollPane();
		scrollPane.getViewport().setView(layerNameTable);

		initLayerTable();
      
		jPanel1.setLayout(new BorderLayout());
		jPanel1.setBorder(new EtchedBorder());
		jPanel1.setPreferredSize(new java.awt.Dimension(144, 101));
		jPanel1.add(scrollPane, BorderLayout.CENTER);

		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));
		jPanel2.setPreferredSize(new java.awt.Dimension(10, 30));
      
		btnAdd.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnAdd.setToolTipText("Add new item");
		btnAdd.setIcon(new javax.swing.ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_ADD_PNG));
		btnAdd.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnAdd.setPreferredSize(new java.awt.Dimension(38, 23));
		btnAdd.addActionListener(addAction);
		jPanel2.add(btnAdd);

		btnRemove.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnRemove.setIcon(new javax.swing.ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_REMOVE_PNG));
		btnRemove.setToolTipText("Remove selected item from the list");
		btnRemove.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnRemove.setPreferredSize(new java.awt.Dimension(38, 23));
		btnRemove.addActionListener(removeAction);
		jPanel2.add(btnRemove);

		btnUp.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnUp.setIcon(new javax.swing.ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_UP_ARROW_PNG));
		btnUp.setToolTipText("Move selected item up");
		btnUp.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnUp.setMaximumSize(new java.awt.Dimension(38, 23));
		btnUp.setMinimumSize(new java.awt.Dimension(38, 23));
		btnUp.setPreferredSize(new java.awt.Dimension(38, 23));
		btnUp.addActionListener(upAction);
		jPanel2.add(btnUp);

		btnDown.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnDown.setIcon(new javax.swing.ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_DOWN_ARROW_PNG));
		btnDown.setToolTipText("Move selected item down");
		btnDown.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnDown.setMaximumSize(new java.awt.Dimension(38, 23));
		btnDown.setMinimumSize(new java.awt.Dimension(38, 23));
		btnDown.setPreferredSize(new java.awt.Dimension(38, 23));
		btnDown.addActionListener(downAction);
		jPanel2.add(btnDown);

		jPanel1.add(jPanel2, BorderLayout.SOUTH);
    
		dialog.getContentPane().add(jPanel1, BorderLayout.CENTER);

		btnOK.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnOK.setText("OK");
		btnOK.setToolTipText("OK");
		btnOK.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnOK.setMaximumSize(new java.awt.Dimension(38, 23));
		btnOK.setMinimumSize(new java.awt.Dimension(38, 23));
		btnOK.setPreferredSize(new java.awt.Dimension(38, 23));
		btnOK.addActionListener(OKAction); 

		dialog.getContentPane().add(btnOK, BorderLayout.SOUTH);

		dialog.validate();
	}
  
	/**
	 * Binds the current model to the table and configures both columns. It is called again from
	 * setLayersVector after the model has been replaced.
	 */
	private void initLayerTable()
	{
    	layerNameTable.setModel(layerNameDataModel);
    	// Single selection means the Up, Down, Add and Remove handlers act on at most one row.
    	layerNameTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    	layerNameTable.setRowHeight(20);
    	layerNameTable.setGridColor(Color.WHITE);
    	layerNameTable.getTableHeader().setReorderingAllowed(false);
    	nameColume  = layerNameTable.getColumn(nameColumnName);
    	// Both columns are looked up by their header value; see the note on initDataModel for why
    	// the path string matches.
    	visibleColume	= layerNameTable.getColumn(visibleColumnName);
    
    	nameColume.setCellRenderer(layerNameTable.getDefaultRenderer(String.class));
    	visibleColume.setCellRenderer(layerNameTable.getDefaultRenderer(Boolean.class));
    	nameColume.setCellEditor(layerNameTable.getDefaultEditor(String.class));
    	visibleColume.setCellEditor(layerNameTable.getDefaultEditor(Boolean.class));
    	visibleColume.setMinWidth(18);
    	visibleColume.setMaxWidth(18);
    	iconHeaderRenderer = new LayerTableHeaderRenderer();
    	layerNameTable.getTableHeader().setDefaultRenderer(iconHeaderRenderer);
    	// The header is set to the icon object so that LayerTableHeaderRenderer draws it as an
    	// icon instead of text.
    	visibleColume.setHeaderValue(eyeIcon);    
	}
  	
	/**
	 * Removes the row at the given index only if it is a placeholder. For any other row it shows a
	 * message, and for -1 it does nothing.
	 */
	private void removeEmptyColumn(int rowToRemoveTheEmptyColumnOn)
	{
		ListSelectionModel lsm = layerNameTable.getSelectionModel();
		layerNameDataModel.removeTableModelListener(this);

		// -1 means no row is selected
		if(rowToRemoveTheEmptyColumnOn > -1)
		{
			// The name is read from the model's data vector, whose row index is the same as the
			// table's because the table is never sorted.
			String curValue = (String)(layerNameDataModel.getDataVector().elementAt(rowToRemoveTheEmptyColumnOn)).elementAt(0);
			if(curValue.equalsIgnoreCase(ColumnListWindow.emptyBucketCaption))
			{
				layerNameDataModel.removeRow(rowToRemoveTheEmptyColumnOn);
			}
			else
			{
				System.out.println("[ColumnListWindow:removeEmptyColumn] You can only remove PLACEHOLDERS (" + ColumnListWindow.emptyBucketCaption + ") rows!");
				IceOptionPane.showMessageDialog(null, "You can only remove PLACEHOLDERS (" + ColumnListWindow.emptyBucketCaption + ") rows!");
			}
		}

		layerNameDataModel.addTableModelListener(this);
	}	
  
	/**
	 * Appends a checked placeholder row and then moves it to the given index. For example, with 4
	 * rows and index 1, the row is added at 4 and moveRow(4,4,1) shifts the old rows 1 to 3 down
	 * by one.
	 */
	private void addEmptyColumn(int rowToAddTheEmptyColumnOn)
	{
		layerNameDataModel.removeTableModelListener(this);

		int numCols = 1;
		Object[] row = new Object[numCols+1];
		row[0] = new String(ColumnListWindow.emptyBucketCaption);
		row[1] = new Boolean(true);
			
		layerNameDataModel.addRow(row);

		if(rowToAddTheEmptyColumnOn > -1)
		{
			layerNameDataModel.moveRow((layerNameDataModel.getRowCount()-1), (layerNameDataModel.getRowCount()-1), rowToAddTheEmptyColumnOn);
		}
	
		layerNameDataModel.addTableModelListener(this);
	}
	
	/**
	 * Works like addEmptyColumn but uses the given name, so a config name unknown to the model
	 * still keeps its place in the table.
	 */
	private void addFakedColumn(String curFakeColumnName, int rowToAddTheFakeColumnOn)
	{
		layerNameDataModel.removeTableModelListener(this);

		int numCols = 1;
		Object[] row = new Object[numCols+1];
		row[0] = new String(curFakeColumnName);
		row[1] = new Boolean(true);
			
		layerNameDataModel.addRow(row);

		if(rowToAddTheFakeColumnOn > -1)
		{
			layerNameDataModel.moveRow((layerNameDataModel.getRowCount()-1), (layerNameDataModel.getRowCount()-1), rowToAddTheFakeColumnOn);
		}
	
		layerNameDataModel.addTableModelListener(this);
	}

   /**
    * Same setup as setupColumnListWindow, but without showing any UI.
    * 
    * @param converter
    */
	public void bypassUI(CSVConverter converter, Vector columnBuckets, int configType)
	{
		// Fills the model and applies the configuration without building any Swing component. This
		// works because loadState and createBuckets only touch the model, never the table.
		initDataModel(columnBuckets);
		this.converter = converter;
		if(configFile.trim().equalsIgnoreCase(""))
		{
			switch(configType)
			{
			case 0:
				configFile = Path.PATH_QUOTE_DEFAULT_QUOTE_CFG;
				break;
			case 1:
				configFile = Path.PATH_QUOTE_DEFAULT_PANEL_CUTLIST_CFG;
				break;
			case 2:
				configFile = Path.PATH_QUOTE_DEFAULT_EXTRUSION_CUTLIST_CFG;
				break;
			case 3:
				configFile = Path.PATH_QUOTE_DEFAULT_QUOTE_CFG;
				break;
			case 4:
				configFile = Path.PATH_QUOTE_DEFAULT_QUOTE_CFG;
				break;
			case 6:
			case 7:
				configFile = Path.PATH_QUOTE_DEFAULT_MANUFACTURING_CFG;
				break;					
			default:
				configFile = Path.PATH_QUOTE_DEFAULT_STATE_CFG;
				break;
			}
		}

		// Without a dialog, the loaded state is applied directly; there is no OK step.
		loadState();

        //Inform the CSVConverter of the column setup loaded from the configuration file.
        converter.setColumnBucketsVector(createBuckets());
	}

    /**
     * This mthod iterates through the layerNameDataModel and constructs a Vector containing all the VISIBLE buckets.
     * 
     * @return Vector of the visible buckets.
     */
	public Vector<ColumnBucket> createBuckets()
    {
		// Rows are walked in table order, so the returned Vector follows the order the user
		// arranged.
		Vector<ColumnBucket> visibleBuckets = new Vector<ColumnBucket>();
		ColumnBucket tempBucket = null;
		for(int i=0; i<layerNameDataModel.getRowCount(); i++)
		{
			String curValue = (String)(layerNameDataModel.getDataVector().elementAt(i)).elementAt(0);
		
			// Only rows whose checkbox is ticked and whose name the converter resolves to a bucket
			// are kept; unknown names are dropped without notice.
			if(isListItemVisible(curValue))//We are visible
			{
				tempBucket = converter.findBucket(curValue);
				if(tempBucket != null)
				{//Buckets are looked up by name, since the row order no longer matches the original indices
					visibleBuckets.addElement(tempBucket);
				}
			}
		}

		return visibleBuckets;
	}

	/**
	 * The event argument is not used; OKAction passes null.
	 */
	public void exitForm(java.awt.event.WindowEvent evt)
    {
	    // After bypassUI no dialog exists, so there is nothing to close.
	    if(dialog == null) return;
		dialog.setVisible(false);
		dialog.dispose();
	}
  
	/**
	 * Reports the checkbox of the first row with exactly this name, or false when no row has that
	 * name.
	 */
	public boolean isListItemVisible(String itemName)
    {
		int index = findItemIndex(itemName);
		boolean result = false;
	
		if (index!=-1)
		  result = ((Boolean)layerNameDataModel.getValueAt(index,VISIBLE_COLUMN_INDEX)).booleanValue();
		return result;
	}

	/**
	 * Moves each selected row one place up and selects it at its new position; the top row does
	 * not move.
	 */
	private void goUp(boolean extendSelection) {
	    
        ListSelectionModel lsm = layerNameTable.getSelectionModel();
        layerNameDataModel.removeTableModelListener(this);
        int rowSelected = 1;
        int[] rowsToMove = layerNameTable.getSelectedRows();
        int newSelectionRow;
	
		for (int i=0;i<rowsToMove.length;i++)
		{
		   // Row 0 is skipped because there is no row above it.
		   if(rowsToMove[i] > 0)
			{	
				swapRows(rowsToMove[i], rowsToMove[i] - rowSelected);
			  
				newSelectionRow = rowsToMove[i] - rowSelected;
				lsm.setSelectionInterval(newSelectionRow, newSelectionRow);
			}
		}
		layerNameDataModel.addTableModelListener(this);
	}

	/**
	 * Mirrors goUp: each selected row below the last one moves down one place and stays selected.
	 */
	private void goDown(boolean extendSelection)
    {
	    
        ListSelectionModel lsm = layerNameTable.getSelectionModel();
        layerNameDataModel.removeTableModelListener(this);
	    int rowSelected = 1;

	    int[] rowsToMove = layerNameTable.getSelectedRows();
		int newSelectionRow;
	
		for (int i=0;i<rowsToMove.length;i++)
		{
		  if(rowsToMove[i] < layerNameTable.getRowCount()-1)
			{
				if(i + rowSelected > layerNameTable.getRowCount()-1)
					rowSelected = layerNameTable.getRowCount()-1-i;
			  
				swapRows(rowsToMove[i], rowsToMove[i] + rowSelected);
			  
				newSelectionRow = rowsToMove[i] + rowSelected;
				lsm.setSelectionInterval(newSelectionRow, newSelectionRow);
			}
		}
		layerNameDataModel.addTableModelListener(this);
	}

	/**
	 * moveRow with a single row works as a swap when r2 is next to r1. For rows further apart it
	 * shifts the rows in between instead. Either index being -1 turns the call into a no-op.
	 */
	private void swapRows(int r1, int r2)
    {
		if ((r1 != -1) && (r2 != -1))  layerNameDataModel.moveRow(r1, r1, r2);
	}

  	/**
  	 * Receives model events, but does nothing with them.
  	 */
  	public void tableChanged(javax.swing.event.TableModelEvent e)
    {
	}

	/**
	 * Replaces the whole model from new buckets, with all rows unchecked. It can only be used
	 * after initComponents, since initLayerTable needs the table.
	 */
	public void setLayersVector(Vector vLayers)
	{
		layerNameDataModel.removeTableModelListener(this);
		initDataModel(vLayers);
		initLayerTable();
	}
 
	/**
	 * Names are unique in the model, so an item whose name is already present is ignored.
	 */
	public void addLayerItem(LayerListItem listItem){
		if (findItemIndex(listItem.getName())==-1){
	  		layerNameDataModel.removeTableModelListener(this);
			Object[] row = new Object[2];
			row[0] = new String(listItem.getName());
			row[1] = new Boolean(listItem.isVisible());
			layerNameDataModel.addRow(row);
			layerNameDataModel.addTableModelListener(this);
		}
	}

	/**
	 * Uses an exact, case-sensitive comparison and returns the first matching row, or -1 if none
	 * matches.
	 */
	public int findItemIndex(String name){
		for (int i=0;i<layerNameDataModel.getRowCount();i++){
			if (((String)layerNameDataModel.getValueAt(i,NAME_COLUMN_INDEX)).equals(name))
				return i;
		}
		return -1;
	}
  
	/**
	 * Returns true only if a row with that exact name existed and was removed.
	 */
	public boolean removeLayerItem(String name){
		boolean res = false;
		int index = findItemIndex(name);
		if (index!=-1){
			layerNameDataModel.removeTableModelListener(this);
	  		layerNameDataModel.removeRow(index);
			res = true;
			layerNameDataModel.addTableModelListener(this);
		}
		return res;
	}
  
	/**
	 * Table model in which only the visibility checkbox can be edited; row names are fixed once
	 * added.
	 */
	private class LayerTableDataModel extends javax.swing.table.DefaultTableModel {
	    
	    public boolean isCellEditable(int row, int column) 
		{
	    	// Name cells stay read-only, so row names can only change through this class's own
	    	// methods.
	    	if (column == NAME_COLUMN_INDEX) return false;
			return true;
	    }		

    }
  
	/**
	 * Name and visibility of one row, taken from a bucket; the name is the bucket's heading.
	 */
	public class LayerListItem {
	    
		private String name;
		private boolean isVisible;

		/**
		 * 
		 * @param bucket The ColumnBucket that this LayerListItem will be mapped to.
		 */
		public LayerListItem(ColumnBucket bucket){
	  		this.name	   = bucket.getHeading();
	  		// New items always start unchecked; loadState checks the ones named in the
	  		// configuration.
	  		this.isVisible   = false;
		}
		public String toString(){
			return "LayerListItem '" + name + "'";
		}

		public boolean isVisible(){return isVisible;}
		public void setVisible(boolean isVisible){this.isVisible = isVisible;}
		public String getName(){return name;}
		public void setName(String name){this.name = name;}
	}
  
	/**
	 * Header renderer shared by both columns. It takes its colours and font from the table header
	 * so it matches the default look.
	 */
	private class LayerTableHeaderRenderer extends javax.swing.table.DefaultTableCellRenderer {
	    
	    public java.awt.Component getTableCellRendererComponent(JTable table, Object
				value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (table!=null){
		    	javax.swing.table.JTableHeader header = table.getTableHeader();
		      	if (header!=null){
					setForeground(header.getForeground());
			 		setBackground(header.getBackground());
			 		setFont(header.getFont());
		      	}
		    }

	    	// Icon values, such as the eye column header, are drawn without text; other values are
	    	// drawn as their string form with no icon.
	    	if (value instanceof javax.swing.Icon){
				setIcon((javax.swing.Icon)value);
				setText("");
	    	} else {
				setText((value==null) ? "" : value.toString());
			setIcon(null);
	    	}

	    	setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));
	    	setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

	    	return this;
		}
  	}
  
  	/**
  	 * Returns false before the dialog has been created, which is always the case after bypassUI.
  	 */
  	public boolean isVisible()
	{
		if(dialog != null)
			return dialog.isVisible();
		else
			return false;
  }
}
