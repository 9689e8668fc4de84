/*
 * Shows a small modal dialog in which the user ticks and orders the column headings a CSVConverter
 * should output, and saves or loads that choice as a text file. initDataModel builds a two-column
 * table model (heading, tick box) from a Vector of ColumnBucket objects, initComponents lays out
 * the table, menus and buttons around it, and loadState reads configFile to tick, reorder and
 * insert rows. createBuckets then turns the ticked rows, in table order, into buckets handed to
 * the converter, either from the OK button or straight away through bypassUI. The model must exist
 * before initComponents and loadState run, and model edits are wrapped in removing and re-adding
 * this dialog as a listener.
 */
package net.lanmerex.icelib.report;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.lanmerex.icelib.quote.ColumnBucket;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.CustomFileFilter;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

public class ColumnListWindow extends IceDialog implements TableModelListener
{
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnUp;
	private JButton btnDown;
	private JButton btnOK;
	private JTable layerNameTable;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane scrollPane;

	private ImageIcon eyeIcon;
	private ImageIcon lockIcon;
	private ImageIcon eye3DIcon;

	/**
	 * Holds one row per heading plus any placeholder rows; every initDataModel call replaces it
	 * with a new model, so rows added before that are lost.
	 */
	private LayerTableDataModel layerNameDataModel;

	private String nameColumnName = "Columns";
	/**
	 * Path of the eye icon; it also serves as the name of the tick-box column, because the model's
	 * column identifier is an ImageIcon built from this path and its toString gives that path
	 * back, which is what lets getColumn find the column by this string.
	 */
	private String visibleColumnName = Path.PATH_IMAGES_ICONS_EYE_PNG;
	private TableColumn nameColume;
	private TableColumn visibleColume;

	private int counter = 0;
	private LayerTableHeaderRenderer iconHeaderRenderer;

	private static final int NAME_COLUMN_INDEX = 0;
	private static final int VISIBLE_COLUMN_INDEX = 1;
	private static final int NUMBER_COLUMNS = 2;

	private static ColumnListWindow lc_instance = null;

	private JMenuBar menuBar = new JMenuBar();
	/**
	 * Path read by loadState; the Load menu action replaces it with the chosen file.
	 */
	private String configFile = "";
	/**
	 * Caption of placeholder rows, which keep a slot in the saved order; it is compared
	 * case-insensitively when rows are cleared, loaded, saved or removed, but findItemIndex
	 * matches it exactly.
	 */
	public final String emptyBucketCaption = new String("<Empty Bucket>");

	/**
	 * Receives the chosen buckets; stays null until setupColumnListWindow or bypassUI sets it, and
	 * while null the OK button only closes the dialog.
	 */
	private CSVConverter converter = null;

	public ColumnListWindow(String configFile)
	{
		this.configFile = configFile;
	}

	/**
	 * The model is built first because initComponents binds the table to it, and loadState runs
	 * after both because it edits that model.
	 */
	public void setupColumnListWindow(CSVConverter in_converter, Vector entities, String title)
	{
		int height = 323;
		int width = 174;

		Toolkit kit = this.getToolkit();
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		Dimension screenSize = kit.getScreenSize();

		int y_scr = (int) screenSize.getHeight();
		int x_scr = (int) screenSize.getWidth();

		// Centres the window while keeping 40 pixels off the screen height: on a 1920 by 1080
		// screen x = (1920 - 174) / 2 = 873 and y = (1080 - 40 - 323) / 2 = 358.
		int y = (y_scr - 40 - height) / 2;
		int x = (x_scr - width) / 2;

		converter = in_converter;

		initDataModel(entities);
		initComponents(title);
		loadState();

		this.setBounds(x, y, width, height);
		this.setSize(width, height);

		// Shown only at the end, once the table and its ticks are ready.
		this.setVisible(true);
	}

	/**
	 * Same steps as setupColumnListWindow but leaves converter as it was; the int argument is not
	 * read.
	 */
	public void setupColumnListWindowForReport(Vector out_entities, String title, int ignoreThis)
	{
		int height = 323;
		int width = 174;

		Toolkit kit = this.getToolkit();
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		Dimension screenSize = kit.getScreenSize();

		int y_scr = (int) screenSize.getHeight();
		int x_scr = (int) screenSize.getWidth();

		int y = (y_scr - 40 - height) / 2;
		int x = (x_scr - width) / 2;

		initDataModel(out_entities);
		initComponents(title);
		loadState();

		this.setBounds(x, y, width, height);
		this.setSize(width, height);

		this.setVisible(true);
	}

	/**
	 * Each row starts unticked with the bucket's heading as its name; addLayerItem skips headings
	 * already present, so duplicate headings give a single row. Every element of entities must be
	 * a ColumnBucket or the cast fails.
	 */
	private void initDataModel(Vector entities)
	{
		// Make sure to initialize the model before use.
		layerNameDataModel = new LayerTableDataModel();

		// Built here because initLayerTable later sets it as the tick-box header icon.
		eyeIcon = new ImageIcon(visibleColumnName);

		// Build model with initial columns.
		layerNameDataModel.addColumn(nameColumnName);
		layerNameDataModel.addColumn(eyeIcon);

		for (int i = 0; i < entities.size(); i++)
		{
			ColumnBucket bucket = (ColumnBucket) entities.elementAt(i);
			addLayerItem(new LayerListItem(bucket));
		}
	}

	/**
	 * Called before loading a config so placeholders from an earlier load do not pile up, since
	 * loadState always inserts new ones.
	 */
	private void clearEmptyRows()
	{
		ListSelectionModel rowSM = layerNameTable.getSelectionModel();
		layerNameDataModel.removeTableModelListener(this);

		for (int i = 0; i < layerNameDataModel.getRowCount(); i++)
		{
			if (((String) (layerNameDataModel.getDataVector().elementAt(i)).elementAt(NAME_COLUMN_INDEX)).equalsIgnoreCase(emptyBucketCaption))
			{
				layerNameDataModel.removeRow(i);
				// Steps back so the row that slid into slot i is checked too: rows A, <Empty
				// Bucket>, <Empty Bucket>, B end up as A, B.
				i--;
			}
		}

		layerNameDataModel.addTableModelListener(this);
	}

	/*
	 * When a table cell is edited
	 * 
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
	}

	/**
	 * Lets the anonymous actions below pass the dialog as a parent, since inside them this refers
	 * to the action.
	 */
	public IceDialog getMe()
	{
		return this;
	}

	//------------------------------------------------------------------------
	/*****************************************************
	 * Processors
	 *****************************************************/

	protected AbstractAction actSaveState = new AbstractAction("Save current configuration")
	{
		// Asks for a .cfg target and writes the current order only when the confirm dialog returns
		// 0; cancelling the file chooser does nothing.
		public void actionPerformed(ActionEvent evt)
		{
			CustomFileFilter filter = new CustomFileFilter();

			filter.addExtension("cfg", "CFG Files (*.cfg)");

			File filename = IceFileUtilities.saveFile(filter, getWindow());

			if (filename != null)
			{
				String filenameStr = IceFileUtilities.getPathFromURL(filename.getAbsolutePath());

				if (IceOptionPane.showConfirmDialog(getMe(),
						"Are you sure you want to save configuration file to " + filenameStr + "?", "Save Configuration",
						2, 0) == 0)
				{
					saveState(filenameStr);
				}
			}
		}
	};

	protected AbstractAction actLoadConfig = new AbstractAction("Load configuration file")
	{
		public void actionPerformed(ActionEvent evt)
		{
			// Runs even if the file chooser is then cancelled, so existing placeholders are
			// dropped either way.
			clearEmptyRows();

			CustomFileFilter filter = new CustomFileFilter();

			filter.addExtension("cfg", "CFG Files (*.cfg)");

			File filename = IceFileUtilities.openFile(filter, getWindow(), "Open Configuration File");

			if (filename != null)
			{
				// Replaces configFile, so later loadState calls use the newly chosen file.
				configFile = IceFileUtilities.getPathFromURL(filename.getAbsolutePath());
				loadState();
			}
		}
	};

	protected AbstractAction aSelectAll = new AbstractAction("Select all checkboxes")
	{
		public void actionPerformed(ActionEvent e)
		{
			processAllCheckboxes(true);
		}
	};

	protected AbstractAction aUnselectAll = new AbstractAction("Unselect all checkboxes")
	{
		public void actionPerformed(ActionEvent e)
		{
			processAllCheckboxes(false);
		}
	};

	/**
	 * Sets the tick of every row, placeholders included; loadState calls it with false before
	 * applying a config.
	 */
	public void processAllCheckboxes(boolean selected)
	{
		for (int i=0; i<layerNameDataModel.getRowCount(); i++)
		{
			layerNameDataModel.setValueAt(new Boolean(selected), i, VISIBLE_COLUMN_INDEX);
		}
	}

	/******************************************************
	 * Saves and loads[already converted] names of columns
	 * to open files and slams up the columns that they need.
	 ******************************************************/

	private void loadState()
	{
		// Reads the whole config, one heading per line, before touching the table; if opening or
		// reading fails the method logs and returns with the table unchanged.
		Vector foundEntries = new Vector();

		File thisFile = new File(configFile);

		FileReader fr = null;
		BufferedReader br = null;

		String tempStr = "";

		try
		{
			fr = new FileReader(thisFile);
			br = new BufferedReader(fr);

			//Read in keys until we hit end of file
			while ((tempStr = br.readLine()) != null)
			{
				foundEntries.add(tempStr);
			}

			br.close();
			fr.close();

			fr = null;
			thisFile = null;
		}
		catch (FileNotFoundException fnf)
		{
			System.out.println("Automatically Generated Exception Log(ColumnListWindow.java,273)[" + fnf.getClass()
					+ "]: " + fnf.getMessage());
			System.out.println("ERROR [ColumnListWindow:loadState] Could not find config file: "
					+ thisFile.getAbsolutePath() + ". Exists: " + thisFile.exists());
			return;
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ColumnListWindow.java,278)[" + e.getClass()
					+ "]: " + e.getMessage());
			System.out.println("ERROR [ColumnListWindow:loadState] Unplanned error: " + e.getMessage());
			return;
		}

		// Each config entry that yields a row is placed at reorderIndex + lockedReordered +
		// lockedIndexAdd, which counts matched headings plus inserted rows so far; lockedReordered
		// stays 0 here.
		int reorderIndex = 0, lockedReordered = 0, lockedIndexAdd = 0;

		// Unticks everything so only headings named in the file end up ticked.
		processAllCheckboxes(false);

		// Example with rows A, B, C and lines B, <Empty Bucket>, Z: B moves from 1 to 0 giving B,
		// A, C; a placeholder goes in at 1 giving B, <Empty Bucket>, A, C; Z is unknown and goes
		// in at 2, giving B, <Empty Bucket>, Z, A, C with B, the placeholder and Z ticked.
		for (int i = 0; i < foundEntries.size(); i++)
		{
			int foundIndex = -1;

			// A line equal to the placeholder caption never reuses an existing row, even one with
			// that exact name, so each such line inserts a fresh placeholder.
			if ((foundIndex = findItemIndex((String) foundEntries.elementAt(i))) != -1 && !((String) foundEntries.elementAt(i)).equalsIgnoreCase(emptyBucketCaption))
			{
				layerNameDataModel.setValueAt(new Boolean(true), foundIndex, 1);

				if (foundIndex != reorderIndex) // only reorder if something is needed.
					layerNameDataModel.moveRow(foundIndex, foundIndex,
							reorderIndex + lockedReordered + lockedIndexAdd);

				reorderIndex++;
			}
			else if (((String) foundEntries.elementAt(i)).equalsIgnoreCase(emptyBucketCaption))
			{
				addEmptyColumn(reorderIndex + lockedReordered + lockedIndexAdd);
				lockedIndexAdd++;
			}
			else //faked column: the name is not in the list yet.
			{
				// A heading not in the table still gets a ticked row so the saved order survives;
				// createBuckets later asks the converter for it and drops it if none is found.
				addFakedColumn((String) foundEntries.elementAt(i), reorderIndex + lockedReordered + lockedIndexAdd);
				lockedIndexAdd++;
			}
		}

	}

	/**
	 * Overwrites the file with one name per line, in table order, for ticked rows and for
	 * placeholder rows whether ticked or not; write errors are only logged.
	 */
	private void saveState(String filename)
	{
		FileWriter fw = null;
		File thisFile = null;
		thisFile = new File(filename);

		try
		{
			fw = new FileWriter(thisFile, false);

			for (int i = 0; i < layerNameDataModel.getRowCount(); i++)
			{
				String key = (String) (layerNameDataModel.getDataVector().elementAt(i))
						.elementAt(NAME_COLUMN_INDEX);

				// If the item is visible or a placeholder,
				if (isListItemVisible(key) || key.equalsIgnoreCase(emptyBucketCaption))
				{
					fw.write(key);
					// The newline is left out only after the table's last row, so when that row is
					// not written the file ends with a newline, which readLine in loadState does
					// not turn into an extra entry.
					if (i != (layerNameDataModel.getRowCount() - 1))
						fw.write("\n"); //if it's not the last line
				}
			}

			fw.close();

			System.out.println("Done saving file");
		}
		catch (IOException e)
		{
			System.out.println("ERROR [ColumnListWindow:saveState] Could not write to a file because of "
					+ e.getMessage());
		}

	}

	//------------------------------------------------------------------------
	/**
	 * Initializes the form.
	 */
	private void initComponents(String title)
	{
		
		jPanel1 = new JPanel();
		layerNameTable = new JTable();
		CSVReportFrame.checkWindowsVistaIssues(layerNameTable);
		jPanel2 = new JPanel();
		btnAdd = new JButton();
		btnRemove = new JButton();
		btnUp = new JButton();
		btnDown = new JButton();
		btnOK = new JButton();

		setTitle(title);

		// Nothing runs on closing and the close operation only disposes, so closing with the
		// window button leaves the converter's buckets unchanged; only OK applies them.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
			}
		});

		JMenu fileMenu = new JMenu("File");

		menuBar.add(fileMenu);

		fileMenu.add(actLoadConfig);
		fileMenu.addSeparator();
		fileMenu.add(actSaveState);

		JMenu selectMenu = new JMenu("Select");

		menuBar.add(selectMenu);

		// These items get the select actions as listeners instead of being built from them, so
		// their text comes from the strings given here.
		JMenuItem menuSelectAll = new JMenuItem("Select all checkboxes");
		JMenuItem menuUnselectAll = new JMenuItem("Unselect all checkboxes");

		selectMenu.add(menuSelectAll);
		selectMenu.add(menuUnselectAll);

		menuSelectAll.addActionListener(aSelectAll);
		menuUnselectAll.addActionListener(aUnselectAll);

		setJMenuBar(menuBar);

		scrollPane = new JScrollPane();

		scrollPane.getViewport().setView(layerNameTable);

		initLayerTable();

		jPanel1.setLayout(new BorderLayout());
		jPanel1.setBorder(new EtchedBorder());

		jPanel1.setPreferredSize(new java.awt.Dimension(144, 101));
		jPanel1.add(scrollPane, java.awt.BorderLayout.CENTER);

		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));
		jPanel2.setPreferredSize(new java.awt.Dimension(10, 30));

		btnAdd.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnAdd.setToolTipText("Add new item");
		btnAdd.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_ADD_PNG));
		btnAdd.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnAdd.setPreferredSize(new java.awt.Dimension(38, 23));
		btnAdd.addActionListener(addAction);

		jPanel2.add(btnAdd);

		btnRemove.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnRemove.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_REMOVE_PNG));
		btnRemove.setToolTipText("Remove selected item from the list");
		btnRemove.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnRemove.setPreferredSize(new java.awt.Dimension(38, 23));
		btnRemove.addActionListener(removeAction);

		jPanel2.add(btnRemove);

		btnUp.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnUp.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_UP_ARROW_PNG));
		btnUp.setToolTipText("Move selected item up");
		btnUp.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnUp.setMaximumSize(new java.awt.Dimension(38, 23));
		btnUp.setMinimumSize(new java.awt.Dimension(38, 23));
		btnUp.setPreferredSize(new java.awt.Dimension(38, 23));
		btnUp.addActionListener(upAction);

		jPanel2.add(btnUp);

		btnDown.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnDown.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_DOWN_ARROW_PNG));
		btnDown.setToolTipText("Move selected item down");
		btnDown.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnDown.setMaximumSize(new java.awt.Dimension(38, 23));
		btnDown.setMinimumSize(new java.awt.Dimension(38, 23));
		btnDown.setPreferredSize(new java.awt.Dimension(38, 23));
		btnDown.addActionListener(downAction);

		jPanel2.add(btnDown);

		jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

		btnOK.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		btnOK.setText("OK");
		btnOK.setToolTipText("OK");
		btnOK.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btnOK.setMaximumSize(new java.awt.Dimension(38, 23));
		btnOK.setMinimumSize(new java.awt.Dimension(38, 23));
		btnOK.setPreferredSize(new java.awt.Dimension(38, 23));
		btnOK.addActionListener(OKAction);

		// OK sits below the panel holding the table and the edit buttons.
		getContentPane().add(btnOK, java.awt.BorderLayout.SOUTH);

		validate();
	}

	/**
	 * Binds the table to the current model and sets renderers and editors per column;
	 * setLayersVector calls it again after rebuilding the model, since setting a new model makes
	 * the table create new columns.
	 */
	private void initLayerTable()
	{
		layerNameTable.setModel(layerNameDataModel);

		// Single selection means the move, add and remove actions deal with one row at a time.
		layerNameTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		layerNameTable.setRowHeight(20);
		layerNameTable.setGridColor(Color.WHITE);
		layerNameTable.getTableHeader().setReorderingAllowed(false);

		nameColume = layerNameTable.getColumn(nameColumnName);
		visibleColume = layerNameTable.getColumn(visibleColumnName);

		nameColume.setCellRenderer(layerNameTable.getDefaultRenderer(String.class));
		visibleColume.setCellRenderer(layerNameTable.getDefaultRenderer(Boolean.class));

		nameColume.setCellEditor(layerNameTable.getDefaultEditor(String.class));
		visibleColume.setCellEditor(layerNameTable.getDefaultEditor(Boolean.class));

		// Fixes the tick column at 18 pixels, so the name column takes the rest of the width.
		visibleColume.setMinWidth(18);
		visibleColume.setMaxWidth(18);

		// Icon Header renderer
		iconHeaderRenderer = new LayerTableHeaderRenderer();

		layerNameTable.getTableHeader().setDefaultRenderer(iconHeaderRenderer);
		// Replaces the path-string header with the icon itself, which LayerTableHeaderRenderer
		// draws without text.
		visibleColume.setHeaderValue(eyeIcon);

	}

	/**
	 * Helper method to remove an empty column.
	 * 
	 * @param columnIndex
	 */
	private void removeEmptyColumn(int columnIndex)
	{
		// A negative index, as sent by the Remove button when nothing is selected, does nothing.
		if (columnIndex < 0)
			return;

		ListSelectionModel rowSM = layerNameTable.getSelectionModel();
		layerNameDataModel.removeTableModelListener(this);

		// Only placeholder rows may be removed; any other row stays and the user gets a message.
		if (((String) (layerNameDataModel.getDataVector().elementAt(columnIndex)).elementAt(NAME_COLUMN_INDEX))
				.equalsIgnoreCase(emptyBucketCaption))
		{
			layerNameDataModel.removeRow(columnIndex);
		}
		else
		{
			System.out.println("[ColumnListWindow:removeEmptyColumn] You can only remove PLACEHOLDERS ("
					+ emptyBucketCaption + ") rows!");
			IceOptionPane.showMessageDialog(this, "You can only remove PLACEHOLDERS (" + emptyBucketCaption
					+ ") rows!");
		}

		layerNameDataModel.addTableModelListener(this);
	}

	/**
	 * Helper method to add an empty column at the given index.
	 * 
	 * @param columnIndex
	 */
	private void addEmptyColumn(int columnIndex)
	{
		layerNameDataModel.removeTableModelListener(this);
		boolean copy = true;
		Object[] data = new Object[2];

		data[0] = new String(emptyBucketCaption);
		data[1] = new Boolean(true);

		// The row is appended ticked and then moved to columnIndex; with -1 it stays at the end.
		// E.g. rows A, B, C with B selected become A, <Empty Bucket>, B, C.
		layerNameDataModel.addRow(data);

		if (columnIndex > -1)
			layerNameDataModel.moveRow(layerNameDataModel.getRowCount() - 1, layerNameDataModel.getRowCount() - 1,
					columnIndex);

		layerNameDataModel.addTableModelListener(this);
	}

	/**
	 * Helper method to add a column that is not in the list yet at the given index.
	 * 
	 * @param columnIndex
	 */
	private void addFakedColumn(String colName, int columnIndex)
	{
		layerNameDataModel.removeTableModelListener(this);
		boolean copy = true;
		Object[] data = new Object[2];

		data[0] = new String(colName);
		data[1] = new Boolean(true);

		// Same steps as addEmptyColumn but with the given name, so createBuckets will look that
		// name up in the converter.
		layerNameDataModel.addRow(data);

		if (columnIndex > -1)
			layerNameDataModel.moveRow(layerNameDataModel.getRowCount() - 1, layerNameDataModel.getRowCount() - 1,
					columnIndex);

		layerNameDataModel.addTableModelListener(this);
	}
	//------------------------------------------------------------------------------------

	public void bypassUI(CSVConverter in_converter, Vector entities)
	{
		// Builds the model and applies configFile without creating any components, then hands the
		// result to the converter; this works because initDataModel, loadState and createBuckets
		// touch only the model, and in_converter must not be null.
		initDataModel(entities);

		converter = in_converter;

		loadState();

		converter.setColumnBucketsVector(createBuckets());
	}

	public Vector createBuckets()
	{
		Vector toReturn = new Vector();

		ColumnBucket bucket = null;

		// Walks rows in table order and keeps each ticked one the converter resolves; e.g. ticked
		// rows B, <Empty Bucket>, Z yield B's bucket followed by whatever findBucket returns for
		// the other two, with null results dropped.
		for (int i = 0; i < layerNameDataModel.getRowCount(); i++)
		{
			String key = (String) (layerNameDataModel.getDataVector().elementAt(i))
					.elementAt(NAME_COLUMN_INDEX);

			if (isListItemVisible(key))
			{
				bucket = converter.findBucket(key);

				if (bucket != null)
					toReturn.addElement(bucket);
			}

		}

		return toReturn;
	}

	//------------------------------------------------------------------------
	// OK Button
	private AbstractAction OKAction = new AbstractAction("OK")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Applies the ticked order only when a converter was set, then closes.
			if (converter != null)
				converter.setColumnBucketsVector(createBuckets());
			exitForm(null);
		}
	};

	//------------------------------------------------------------------------
	// ADD Button
	private AbstractAction addAction = new AbstractAction("Add")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Inserts a placeholder at the selected row, pushing that row down, or at the end when
			// nothing is selected.
			int selectedRow[] = layerNameTable.getSelectedRows();

			// If the user has selected a specific layer
			int s = -1;
			if (selectedRow.length > 0)
				s = selectedRow[0];

			addEmptyColumn(s);
		}
	};

	//------------------------------------------------------------------------
	// REMOVE Button
	private AbstractAction removeAction = new AbstractAction("Remove")
	{
		public void actionPerformed(ActionEvent e)
		{
			int selectedRow[] = layerNameTable.getSelectedRows();

			// If the user has selected a specific layer
			int s = -1;
			if (selectedRow.length > 0)
				s = selectedRow[0];

			removeEmptyColumn(s);
		}
	};

	//------------------------------------------------------------------------
	// UP Button
	private AbstractAction upAction = new AbstractAction("Up")
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean ctrlIsDown = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;

			goUp(ctrlIsDown);
		}
	};

	//------------------------------------------------------------------------
	/*****************************************************
	 * Event Handlers
	 *****************************************************/
	// DOWN
	private AbstractAction downAction = new AbstractAction("Down")
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean ctrlIsDown = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;

			goDown(ctrlIsDown);
		}
	};

	/**
	 * Closes the dialog.
	 */
	public void exitForm(WindowEvent evt)
	{
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Returns the tick of the first row whose name matches exactly, or false when no row has that
	 * name.
	 */
	public boolean isListItemVisible(String filename)
	{
		int index = findItemIndex(filename);

		boolean returnBoolean = false;

		if (index != -1)
			returnBoolean = ((Boolean) layerNameDataModel.getValueAt(index, 1)).booleanValue();

		return returnBoolean;
	}

	/**
	 * Moves the selected row up one place and keeps it selected; row 0 stays where it is.
	 */
	private void goUp(boolean ctrlIsDown)
	{
		ListSelectionModel rowSM = layerNameTable.getSelectionModel();
		layerNameDataModel.removeTableModelListener(this);

		int multiple = 1;

		int[] selectedRows = layerNameTable.getSelectedRows();

		for (int i = 0; i < selectedRows.length; i++)
		{
			if (selectedRows[i] > 0)
			{
				swapRows(selectedRows[i], selectedRows[i] - multiple);
				rowSM.setSelectionInterval(selectedRows[i] - multiple, selectedRows[i] - multiple);
			}
		}

		layerNameDataModel.addTableModelListener(this);
	}

	/**
	 * Moves the selected row down one place and keeps it selected; the last row stays where it is.
	 */
	private void goDown(boolean ctrlIsDown)
	{
		ListSelectionModel rowSM = layerNameTable.getSelectionModel();
		layerNameDataModel.removeTableModelListener(this);

		int multiple = 1;

		int[] selectedRows = layerNameTable.getSelectedRows();

		for (int i = 0; i < selectedRows.length; i++)
		{
			if (selectedRows[i] < layerNameTable.getRowCount() - 1)
			{
				if (i + multiple > layerNameTable.getRowCount() - 1)
					multiple = layerNameTable.getRowCount() - 1 - i;

				swapRows(selectedRows[i], selectedRows[i] + multiple);
				rowSM.setSelectionInterval(selectedRows[i] + multiple, selectedRows[i] + multiple);
			}
		}

		layerNameDataModel.addTableModelListener(this);
	}

	/**
	 * moveRow with a one-row range moves that row to newIndex, which for neighbouring rows swaps
	 * them; indexes of -1 are ignored.
	 */
	private void swapRows(int currentIndex, int newIndex)
	{
		if (currentIndex != -1 && newIndex != -1)
		{
			layerNameDataModel.moveRow(currentIndex, currentIndex, newIndex);
		}
	}

	/**
	 * Carries a bucket's heading and tick into addLayerItem; each item starts unticked.
	 */
	public class LayerListItem
	{
		private String name;
		private boolean isVisible;

		public LayerListItem(ColumnBucket bucket)
		{
			this.name = bucket.getHeading();
			this.isVisible = false;
		}

		public String toString()
		{
			return "LayerListItem '" + name + "'";
		}

		public boolean isVisible()
		{
			return isVisible;
		}

		public void setVisible(boolean v)
		{
			isVisible = v;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

	}

	/**
	 * Replaces all rows with headings from entities; layerNameDataModel and layerNameTable must
	 * already exist, since the old model is detached and the table is rebound.
	 */
	public void setLayersVector(Vector entities)
	{
		layerNameDataModel.removeTableModelListener(this);

		initDataModel(entities);

		initLayerTable();

	}

	/**
	 * Adds a row only if no row has exactly the same name; matching is case-sensitive.
	 */
	public void addLayerItem(LayerListItem listItem)
	{
		if (findItemIndex(listItem.getName()) == -1)
		{
			layerNameDataModel.removeTableModelListener(this);
			Object[] data = new Object[2];

			data[0] = new String(listItem.getName());
			data[1] = new Boolean(listItem.isVisible());

			layerNameDataModel.addRow(data);
			layerNameDataModel.addTableModelListener(this);
		}
	}

	/**
	 * Linear scan for the first row whose name equals the argument exactly, -1 if none;
	 * placeholder checks elsewhere ignore case, this one does not.
	 */
	public int findItemIndex(String filename)
	{
		for (int i = 0; i < layerNameDataModel.getRowCount(); i++)
		{
			if (((String) layerNameDataModel.getValueAt(i, 0)).equals(filename))
				return i;
		}

		return -1;
	}

	/**
	 * Removes the first row with that name and reports whether one was found.
	 */
	public boolean removeLayerItem(String filename)
	{
		boolean successful = false;

		int index = findItemIndex(filename);

		if (index != -1)
		{
			layerNameDataModel.removeTableModelListener(this);
			layerNameDataModel.removeRow(index);
			successful = true;
			layerNameDataModel.addTableModelListener(this);
		}

		return successful;
	}

	/**
	 * One shared label draws every header cell, so each call resets colours, font, icon and text
	 * from the current value.
	 */
	private class LayerTableHeaderRenderer extends DefaultTableCellRenderer
	{

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{

			JTableHeader tableHeader = null;
			if (table != null)
			{
				tableHeader = table.getTableHeader();
				if (tableHeader != null)
				{
					setForeground(tableHeader.getForeground());
					setBackground(tableHeader.getBackground());
					setFont(tableHeader.getFont());
				}
			}

			// Icons, such as the eye on the tick column, show with no text; other values show
			// their string, and null shows as empty.
			if (value instanceof Icon)
			{
				setIcon((Icon) value);
				setText("");
			}
			else
			{
				setText((value == null) ? "" : value.toString());
				setIcon(null);
			}

			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(JLabel.CENTER);

			return this;
		}
	}

	/*
	 * Tableobject representating layer
	 */
	private class LayerTableDataModel extends DefaultTableModel
	{
		/**
		 * The heading column is read-only, while every tick box, placeholders included, can be
		 * toggled.
		 */
		public boolean isCellEditable(int rowIndex, int mColIndex)
		{
			if (mColIndex == NAME_COLUMN_INDEX)
				return false;
			return true;
		}
	}

}
