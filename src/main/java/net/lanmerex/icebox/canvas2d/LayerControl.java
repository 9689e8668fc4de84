/*
 * Shows the layers under a solution's 2D root node as a four-column table: name, visible, locked,
 * and a slider for 3D transparency. Edits in the table are written back to the layer nodes. Rows
 * are rebuilt from the root node's children on the Swing event thread. tableChanged applies an
 * edited value to every row in the saved multi-row selection, rebuilds the table and sends a
 * LayerPropertiesEvent to each registered listener. The isTableModelListenerEnabled flag is turned
 * off whenever the code itself rewrites rows, so those writes are not treated as user edits.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.ui.tables.renderers.CheckBoxTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.events.LayerPropertiesEvent;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.main.LayerListItem;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Listens to its own table model through tableChanged. As a WindowConfigurable it supplies the key
 * and property file used by WindowProperties, which the constructor registers it with.
 */
public class LayerControl extends javax.swing.JFrame implements TableModelListener, WindowConfigurable {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(LayerControl.class);
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnUp, btnDown;
	private JTable layerNameTable;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane scrollPane;
	private ImageIcon eyeIcon;
	private ImageIcon lockIcon;
	private ImageIcon eye3DIcon;
	private LayerTableDataModel layerNameDataModel;

	private String nameColumnName = "Layer Name";
	/**
	 * These three "column names" are image paths. initDataModel loads them as ImageIcons, which
	 * become the column identifiers and header values.
	 */
	private String visibleColumnName = Path.PATH_IMAGES_ICONS_EYE_PNG;
	private String lockedColumnName = Path.PATH_IMAGES_ICONS_LOCK_PNG;
	private String visible3DColumnName = Path.PATH_IMAGES_ICONS_EYE3D_PNG;
	
	private TableColumn nameColumn, visibleColumn, lockedColumn, visible3DColumn;
	private int counter = 0;

	/**
	 * Listeners are notified in insertion order. addLayerPropertiesChangeEventListener refuses an
	 * instance that is already present.
	 */
	private Vector<LayerPropertiesListener> eventListeners = new Vector<LayerPropertiesListener>();
	private LayerTableHeaderRenderer iconHeaderRenderer;

	/**
	 * When false, tableChanged returns at once. goUp, goDown, modifyAllRows, addLayerItem and
	 * removeAllLayers clear it around their own model writes and set it again afterwards.
	 */
	private boolean isTableModelListenerEnabled = true;

	/**
	 * These indices must match the order of the addColumn calls in initDataModel.
	 */
	private static final int NAME_COLUMN_INDEX = 0;
	private static final int VISIBLE_COLUMN_INDEX = 1;
	private static final int LOCKED_COLUMN_INDEX = 2;

	private static final int VISIBLE3D_COLUMN_INDEX = 3;
	private static final int NUMBER_COLUMNS = 4;

	/**
	 * Static, so it is shared by every instance and changed by updateSliderRange. A slider value v
	 * becomes transparency 1 - v/range. For example, range 3 and v = 1 gives about 0.667, v = 3
	 * gives 0 (opaque) and v = 0 gives 1.
	 */
	private static int SLIDER_RANGE = 3;
	/**
	 * Field initialisers run before the constructor body, so both sliders start with the
	 * SLIDER_RANGE current at construction.
	 */
	private SliderRenderer sliderRenderer = new SliderRenderer();
	private SliderEditor sliderEditor = new SliderEditor();

	private Ice2DRootNode rootNode = null;
	private Solution solution = null;

	/**
	 * Nodes whose rows have been added, in the order they were added. findLayerIndex uses it to
	 * skip a node that already has a row, and removeAllLayers clears it together with the rows.
	 */
	private Vector<Ice2DLayerNode> layersVector = new Vector<Ice2DLayerNode>();
	/**
	 * The node last moved by goUp or goDown. updateDataModel reselects its row after a rebuild. It
	 * stays null until a move happens.
	 */
	private Ice2DLayerNode selectedNode = null;

	/**
	 * Snapshot of selected row indices kept by multipleListSelectionHandler. tableChanged applies
	 * an edit to these rows rather than to the table's live selection.
	 */
	private int[] selectedMultipleRows = new int[0];

	private AbstractAction addAction = new AbstractAction("Add") {
		public void actionPerformed(ActionEvent event) {
			addLayer();
		}
	};

	private AbstractAction removeAction = new AbstractAction("Remove") {
		public void actionPerformed(ActionEvent event) {
			removeLayer();
		}
	};

	private AbstractAction upAction = new AbstractAction("Up") {
		public void actionPerformed(ActionEvent event) {
			goUp();
		}
	};

	private AbstractAction downAction = new AbstractAction("Down") {
		public void actionPerformed(ActionEvent event) {
			goDown();
		}
	};

	/**
	 * initDataModel must run before initComponents because initLayerTable installs the model it
	 * creates. The updateDataModel call inside initDataModel does not touch the table yet, since
	 * selectedNode is still null.
	 */
	public LayerControl(Solution solution) {
		this.solution = solution;
		this.rootNode = this.solution.get2DNode();
		initDataModel(rootNode);
		initComponents();
		WindowProperties.register(this);
		setIconImage(Toolkit.getDefaultToolkit().createImage(IconConstants.LAYERCONTROL_WINDOW_ICON));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}


	/**
	 * Rereads the root node's children, rebuilds all rows and reselects the moved node's row at
	 * its new location. Listeners then get change type 0.
	 */
	public void updateDataModel() {
		ArrayList<Ice2DLayerNode> list = new ArrayList<Ice2DLayerNode>();
		updateLayers(list);
		populateDataModel(list);
		
		if ((selectedNode != null) && layersVector.contains(selectedNode)) {
			layerNameTable.getSelectionModel().setSelectionInterval(selectedNode.getLayerLocation(), selectedNode.getLayerLocation());
		}
		
		updateLayerPropertiesListener(0);
	}
	
	/**
	 * Same rebuild as updateDataModel, but it restores the saved multi-row selection and passes
	 * changeType on to the listeners, for example 1 after a visibility change.
	 */
	public void updateMultiSelectDataModel(int changeType) {
		ArrayList<Ice2DLayerNode> list = new ArrayList<Ice2DLayerNode>();
		updateLayers(list);
		populateMultiSelectDataModel(list, getSelectedMultipleRows());
		
		updateLayerPropertiesListener(changeType);
	}	
	
	/**
	 * Clears all rows, then adds one row per node. Each row goes to the node's layer location, so
	 * row order follows locations rather than list order.
	 */
	private void populateDataModel(final List<Ice2DLayerNode> layers) {

		Runnable populateModelRunnable = new Runnable() {
			public void run() {
				removeAllLayers();

				for (Ice2DLayerNode node : layers) {
					addLayer(node);
				}
				
			}
		};

		runDataModelThread(populateModelRunnable);
	}
	
	/**
	 * Clearing the rows also drops their selection, so the saved indices are re-added after the
	 * rebuild. They assume the rows come back in the same order.
	 */
	private void populateMultiSelectDataModel(final List<Ice2DLayerNode> layers, final int[] selectedRows) {
		Runnable populateModelRunnable = new Runnable() {
			public void run() {
				removeAllLayers();

				for (Ice2DLayerNode node : layers) {
					addLayer(node);
				}
				
				for (int row : selectedRows) {
					layerNameTable.getSelectionModel().addSelectionInterval(row, row);
				}
			}
		};
		
		runDataModelThread(populateModelRunnable);
	}
	
	/**
	 * Runs directly on the event thread. From any other thread, invokeAndWait blocks the caller
	 * until the model work is done. Both exceptions are only logged, so the caller carries on with
	 * whatever state the model reached.
	 */
	private void runDataModelThread(Runnable modelThread) {
		if (SwingUtilities.isEventDispatchThread()) {
			modelThread.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Thread(modelThread, "LayerControl.populateDataModel"));
			} catch (InterruptedException e) {
				logger.warn("Interrupted Exception occured while population Layer Names Data Model", e);
			} catch (InvocationTargetException e) {
				logger.warn("Invocation Target Exception occured while population Layer Names Data Model", e);
			}
		}
	}
	
	/**
	 * Copies the children while holding the root node's read lock. The finally block releases the
	 * lock even if a child is not an Ice2DLayerNode and the cast throws.
	 */
	private void updateLayers(List<Ice2DLayerNode> list) {
		try {
			rootNode.lockReadLock();
			Iterator iter = rootNode.getChildren();
			while (iter.hasNext()) {
				list.add((Ice2DLayerNode) iter.next());
			}
		} finally {
			rootNode.unlockReadLock();
		}
	}	
	
	/**
	 * One event object is built and passed to every listener. Only its source and change type
	 * vary; the string and number arguments are fixed.
	 */
	private void updateLayerPropertiesListener(int changeType) {
		LayerPropertiesEvent lpe = new LayerPropertiesEvent(this, changeType, "", 0);
		for (LayerPropertiesListener listener : eventListeners) {
			listener.layerPropertiesChanged(lpe);
		}
	}
	
	/**
	 * Changes the shared range used by new rows and by the transparency formula in tableChanged,
	 * and resizes both sliders. Values already in the table are not recalculated.
	 */
	public void updateSliderRange(int newRange) {
		SLIDER_RANGE = newRange;
		sliderRenderer.setMaximum(SLIDER_RANGE);
		sliderEditor.setMaximum(SLIDER_RANGE);
	}
	
	private void initDataModel(Ice2DRootNode rootNode){
		
		layerNameDataModel = new LayerTableDataModel();

		eyeIcon = new ImageIcon(visibleColumnName);
		lockIcon = new ImageIcon(lockedColumnName);
		eye3DIcon = new ImageIcon(visible3DColumnName);

		// Column identifiers are the name string and three ImageIcon objects. The icons are drawn
		// by LayerTableHeaderRenderer instead of text.
		layerNameDataModel.addColumn(nameColumnName);
		layerNameDataModel.addColumn(eyeIcon);
		layerNameDataModel.addColumn(lockIcon);
		layerNameDataModel.addColumn(eye3DIcon);

		// The model is filled before this instance registers as its listener, so the first
		// population never reaches tableChanged.
		updateDataModel();
		layerNameDataModel.addTableModelListener(this);
	}
	
	private void initComponents() {
		jPanel1 = new JPanel();
		layerNameTable = new JTable();
		CSVReportFrame.checkWindowsVistaIssues(layerNameTable);
		jPanel2 = new JPanel();
		btnAdd = new JButton();
		btnRemove = new JButton();
		btnUp = new JButton();
		btnDown = new JButton();

		setTitle("Layers");
		// Closing the window only hides it, matching HIDE_ON_CLOSE set in the constructor. The
		// frame and its data survive and showUI can reopen it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				exitForm(event);
			}
		});

		scrollPane = new JScrollPane();
		scrollPane.getViewport().setView(layerNameTable);

		initLayerTable();

		jPanel1.setLayout(new BorderLayout());
		jPanel1.setBorder(new EtchedBorder());
		jPanel1.setPreferredSize(new Dimension(144, 101));

		jPanel1.add(scrollPane, BorderLayout.CENTER);

		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));
		jPanel2.setPreferredSize(new Dimension(10, 30));
		btnAdd.setFont(new Font("Arial", Font.BOLD, 10));
		btnAdd.setToolTipText("Add new layer");
		btnAdd.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_ADD_PNG));
		btnAdd.setMargin(new Insets(2, 2, 2, 2));
		btnAdd.setPreferredSize(new Dimension(38, 23));
		btnAdd.addActionListener(addAction);

		btnRemove.setFont(new Font("Arial", Font.BOLD, 10));
		btnRemove.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_REMOVE_PNG));
		btnRemove.setToolTipText("Remove selected layer from the list");
		btnRemove.setMargin(new Insets(2, 2, 2, 2));
		btnRemove.setPreferredSize(new Dimension(38, 23));
		btnRemove.addActionListener(removeAction);

		btnUp.setFont(new Font("Arial", Font.BOLD, 10));
		btnUp.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_UP_ARROW_PNG));
		btnUp.setToolTipText("Move selected layer up");
		btnUp.setMargin(new Insets(2, 2, 2, 2));

		btnUp.setMaximumSize(new Dimension(38, 23));
		btnUp.setMinimumSize(new Dimension(38, 23));
		btnUp.setPreferredSize(new Dimension(38, 23));

		btnUp.addActionListener(upAction);
		jPanel2.add(btnUp);

		btnDown.setFont(new Font("Arial", Font.BOLD, 10));
		btnDown.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_DOWN_ARROW_PNG));
		btnDown.setToolTipText("Move selected layer down");
		btnDown.setMargin(new Insets(2, 2, 2, 2));

		btnDown.setMaximumSize(new Dimension(38, 23));
		btnDown.setMinimumSize(new Dimension(38, 23));
		btnDown.setPreferredSize(new Dimension(38, 23));

		btnDown.addActionListener(downAction);

		jPanel2.add(btnDown);
		jPanel1.add(jPanel2, BorderLayout.SOUTH);
		getContentPane().add(jPanel1, BorderLayout.CENTER);

		validate();
	}

	private void initLayerTable() {
		layerNameTable.setModel(layerNameDataModel);

		ListSelectionModel cellSelectionModel = layerNameTable.getSelectionModel();
		// Multiple rows can be selected. The handler added next records them in
		// selectedMultipleRows, which tableChanged and updateMultiSelectDataModel rely on.
		cellSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		cellSelectionModel.addListSelectionListener(new multipleListSelectionHandler());
		layerNameTable.setSelectionModel(cellSelectionModel);
		layerNameTable.setColumnSelectionAllowed(false);
		layerNameTable.setRowSelectionAllowed(true);
		layerNameTable.setRowHeight(20);

		// Column reordering is turned off because every lookup uses the fixed *_COLUMN_INDEX
		// constants.
		layerNameTable.getTableHeader().setReorderingAllowed(false);

		nameColumn = layerNameTable.getColumnModel().getColumn(NAME_COLUMN_INDEX);
		visibleColumn = layerNameTable.getColumnModel().getColumn(VISIBLE_COLUMN_INDEX);
		lockedColumn = layerNameTable.getColumnModel().getColumn(LOCKED_COLUMN_INDEX);
		visible3DColumn = layerNameTable.getColumnModel().getColumn(VISIBLE3D_COLUMN_INDEX);

		nameColumn.setCellRenderer(layerNameTable.getDefaultRenderer(String.class));
		// The renderer receives isVisibleCheckboxEnabled as a callback.
		// LayerTableDataModel.isCellEditable applies the same rule to block edits on
		// always-visible layers.
		visibleColumn.setCellRenderer(new CheckBoxTableCellRenderer(this::isVisibleCheckboxEnabled));
		lockedColumn.setCellRenderer(layerNameTable.getDefaultRenderer(Boolean.class));
		visible3DColumn.setCellRenderer(sliderRenderer);

		nameColumn.setCellEditor(layerNameTable.getDefaultEditor(String.class));
		visibleColumn.setCellEditor(layerNameTable.getDefaultEditor(Boolean.class));
		lockedColumn.setCellEditor(layerNameTable.getDefaultEditor(Boolean.class));
		visible3DColumn.setCellEditor(sliderEditor);
		
		// The checkbox columns are pinned to 18 pixels and the slider column to 56. The name
		// column takes the rest of the width.
		visibleColumn.setMinWidth(18);
		lockedColumn.setMinWidth(visibleColumn.getMinWidth());
		visible3DColumn.setMinWidth(56);
		
		visibleColumn.setMaxWidth(18);
		lockedColumn.setMaxWidth(visibleColumn.getMaxWidth());
		visible3DColumn.setMaxWidth(56);
		
		iconHeaderRenderer = new LayerTableHeaderRenderer();
		layerNameTable.getTableHeader().setDefaultRenderer(iconHeaderRenderer);

		// Any click on the header opens a new "Show all / Hide all" popup at the click point.
		layerNameTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JPopupMenu popup = createPopup();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		visibleColumn.setHeaderValue(eyeIcon);
		lockedColumn.setHeaderValue(lockIcon);
		visible3DColumn.setHeaderValue(eye3DIcon);
	}

	private void exitForm(WindowEvent event) {
		setVisible(false);
	}

	private void addLayer() {
		if (counter < 3) {
			IceOptionPane.showMessageDialog(null, "This feature is not implemented", "Not implemented",
			        JOptionPane.INFORMATION_MESSAGE);
			counter++;
		} else {
			IceOptionPane.showMessageDialog(null, "STOP CLICKING THESE BUTTONS - they are not doing anything!",
			        "That's enough!!!", JOptionPane.ERROR_MESSAGE);
			counter = 0;
		}
	}

	private void removeLayer() {
		if (counter < 3) {
			IceOptionPane.showMessageDialog(null, "This feature is not implemented", "Not implemented",
			        JOptionPane.INFORMATION_MESSAGE);
			counter++;
		} else {
			IceOptionPane.showMessageDialog(null, "STOP CLICKING THESE BUTTONS - they are not doing anything!",
			        "That's enough!!!", JOptionPane.ERROR_MESSAGE);
			counter = 0;
		}
	}

	/**
	 * The selected indices are read once before the loop. Each selected row not already at the top
	 * gets location row - 1, and the table is rebuilt right away. Later iterations therefore read
	 * names from the table as rebuilt by earlier ones. The listener is off so the rebuilds do not
	 * count as edits.
	 */
	private void goUp() {
		setTableListenerEnabled(false);
		int[] selectedRow = layerNameTable.getSelectedRows();
		for (int index = 0; index < selectedRow.length; index++) {
			if (selectedRow[index] > 0) {
				String layerName = (String) layerNameTable.getModel().getValueAt(selectedRow[index], 0);

				int newLocation = selectedRow[index] - 1;

				selectedNode = rootNode.getLayerNode(layerName);
				selectedNode.setLayerLocation(newLocation);

				updateDataModel();
			}
		}
		setTableListenerEnabled(true);
	}

	/**
	 * Mirror of goUp. The last row is skipped, and the others get location row + 1 before an
	 * immediate rebuild.
	 */
	private void goDown() {
		setTableListenerEnabled(false);
		int[] selectedRow = layerNameTable.getSelectedRows();
		for (int index = 0; index < selectedRow.length; index++) {
			if (selectedRow[index] < layerNameTable.getRowCount() - 1) {
				String layerName = (String) layerNameTable.getModel().getValueAt(selectedRow[index], 0);

				int newLocation = selectedRow[index] + 1;

				selectedNode = rootNode.getLayerNode(layerName);
				selectedNode.setLayerLocation(newLocation);

				updateDataModel();
			}
		}
		setTableListenerEnabled(true);
	}

	/**
	 * Each item is greyed out when every row already has that visibility. For example, if all
	 * layers are visible, "Show all layers" is disabled. With an empty table, both items are
	 * disabled.
	 */
	private JPopupMenu createPopup() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem item = new JMenuItem("Show all layers");
		disableShowLayersItem(item, true);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				modifyAllRows(true);
			}
		});
		popup.add(item);

		JMenuItem item2 = new JMenuItem("Hide all layers");
		disableShowLayersItem(item2, false);
		item2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				modifyAllRows(false);
			}
		});
		popup.add(item2);
		popup.setOpaque(true);
		popup.setLightWeightPopupEnabled(true);

		return (popup);
	}

	/**
	 * Writes the checkbox cell and the node's visibility for every row while the listener is off.
	 * It then rebuilds once with the saved selection and notifies listeners with change type 1.
	 */
	private void modifyAllRows(boolean show) {
		setTableListenerEnabled(false);
		int changeType = 1;
		for (int i = 0; i < layerNameTable.getRowCount(); i++) {
			layerNameTable.setValueAt(new Boolean(show), i, VISIBLE_COLUMN_INDEX);
			String layerName = (String) layerNameTable.getValueAt(i, NAME_COLUMN_INDEX);
			rootNode.getLayerNode(layerName).setVisible(show);
		}
		
		//update all selected layers to match the selected layerModel and LayerList
		updateMultiSelectDataModel(changeType);
		setTableListenerEnabled(true);
	}

	/**
	 * Returns at the first row whose visible flag differs from b, leaving the item enabled. The
	 * item is disabled only if all rows match.
	 */
	private void disableShowLayersItem(JMenuItem item, boolean b) {
		for (int i = 0; i < layerNameTable.getRowCount(); i++) {
			if (((Boolean) layerNameTable.getValueAt(i, VISIBLE_COLUMN_INDEX)).booleanValue() != b)
				return;
		}
		item.setEnabled(false);
	}

	/**
	 * Row or column -1 marks whole-table events, such as inserts, deletes and setRowCount, and
	 * these are ignored. A real cell edit marks the file modified. The edited cell's value is then
	 * copied to every row in the saved selection, not just the edited one.
	 */
	public void tableChanged(TableModelEvent tme) {
		if (!isTableModelListenerEnabled)
			return;

		int row = tme.getFirstRow();
		int column = tme.getColumn();
		if (row >= 0 && column >= 0) {
			solution.setIceFileModified(true);
			Object value = layerNameTable.getValueAt(row, column);
			// Stays 0 only if the edit was in the name column, which isCellEditable never allows.
			int changeType = 0;
			int[] rowsSelected = getSelectedMultipleRows();
			for (int selectedRow : rowsSelected) {
				String layerName = (String) layerNameTable.getValueAt(selectedRow, NAME_COLUMN_INDEX);
				Ice2DLayerNode layer = rootNode.getLayerNode(layerName);

				if (column == VISIBLE_COLUMN_INDEX) {
					layer.setVisible(((Boolean) value).booleanValue());
					changeType = 1;
				} else if (column == LOCKED_COLUMN_INDEX) {
					layer.setLocked(((Boolean) value).booleanValue());
					changeType = 2;
				}

				if (column == VISIBLE3D_COLUMN_INDEX) {
					// After SliderEditor commits, the cell holds an Integer rather than the
					// JSlider placed there by addLayerItem, so the cast is safe here.
					int sliderValue = ((Integer) value).intValue();
					float transparency = 1 - (sliderValue / (float) SLIDER_RANGE);
					layer.setTransparency3D(transparency);
					// A layer shown in 3D is registered with value 1, otherwise 0. A live
					// transparency update is sent only when the range is above 1. Rendering is
					// requested in either case.
					if (layer.isVisible3D()) {
						solution.set3DLayer(layer.getLayerId(), 1);
						if (SLIDER_RANGE > 1)
							ControlView3D.update3DTransparency(layer.getLayerId(), transparency);
					} else {
						solution.set3DLayer(layer.getLayerId(), 0);
					}
					ControlView3D.setNeedToRender();

					changeType = 3;
				}
			}
			
			//update all selected layers to match the selected layerModel and LayerList
			updateMultiSelectDataModel(changeType);
		}
	}

	public void addLayerPropertiesChangeEventListener(LayerPropertiesListener listener) {
		if (!eventListeners.contains(listener))
			eventListeners.addElement(listener);
	}

	public void removeLayerPropertiesChangeEventListener(LayerPropertiesListener listener) {
		eventListeners.removeElement(listener);
	}

	/**
	 * The row is added before the node goes into layersVector, so the duplicate check in
	 * addLayerItem sees only nodes added earlier.
	 */
	private void addLayer(Ice2DLayerNode layerNode) {
		addLayer(layerNode, layerNode.getLayerLocation());
		layersVector.add(layerNode);
	}

	private void addLayer(Ice2DLayerNode layerNode, int layerLocation) {
		addLayerItem(layerNode.getLayerId(), layerNode.isVisible(), layerNode.isLocked(), layerLocation, layerNode.getTransparency3D());
	}

	private void addLayerItem(String layer, boolean visible, boolean locked, int layerLocation, float transparency) {
		LayerListItem layerItem = new LayerListItem(layer, visible, locked, transparency, layerLocation);
		addLayerItem(layerItem, layerLocation);
	}

	/**
	 * Does nothing if the node already has a row. A location past the row count appends the row;
	 * otherwise it is inserted there. For example, with 2 rows, location 5 appends and location 1
	 * inserts before the second row. A negative location makes insertRow throw, and that is
	 * reported to stderr only.
	 */
	private void addLayerItem(LayerListItem layerItem, int layerLocation) {
		if (findLayerIndex(layerItem.getName()) == -1) {
			setTableListenerEnabled(false);
			Object rowData[] = new Object[NUMBER_COLUMNS];
			rowData[NAME_COLUMN_INDEX] = new String(layerItem.getName());
			rowData[VISIBLE_COLUMN_INDEX] = new Boolean(layerItem.isVisible());
			rowData[LOCKED_COLUMN_INDEX] = new Boolean(layerItem.isLocked());
			// The cell starts as a JSlider holding a truncated value. For example, transparency
			// 0.5 with range 3 gives (1 - 0.5) * 3 = 1.5, stored as 1.
			rowData[VISIBLE3D_COLUMN_INDEX] = new JSlider(0, SLIDER_RANGE, (int) ((1 - layerItem.getTransparency3D()) * SLIDER_RANGE));
			if (layerNameDataModel.getRowCount() < layerLocation) {
				layerNameDataModel.addRow(rowData);
			} else {
				try {
					layerNameDataModel.insertRow(layerLocation, rowData);
				} catch (ArrayIndexOutOfBoundsException e) {
					System.err.println("layerlocation: " + layerLocation);
					System.err.println("layerItem: " + layerItem.getName());
					e.printStackTrace();
				}
			}
			setTableListenerEnabled(true);
		}
	}

	/**
	 * Looks the node up by name, then finds its position in layersVector. It returns -1 when that
	 * node has not been added since the last clear.
	 */
	private int findLayerIndex(String layerName) {
		return (layersVector.indexOf(rootNode.getLayerNode(layerName)));
	}

	// -------------------------------------------
	// delete all the rows.
	// -------------------------------------------
	public void removeAllLayers() {
		LayerControl layerControl = this;
		// Rows and layersVector are cleared together with the listener off, so they stay in step.
		// Like runDataModelThread, it blocks on invokeAndWait when called off the event thread.
		Runnable removeAllRunnable = new Runnable() {
			public void run() {
				setTableListenerEnabled(false);
				layerNameDataModel.setRowCount(0);
				layersVector.clear();
				setTableListenerEnabled(true);			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			removeAllRunnable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Thread(removeAllRunnable, "LayerControl.removeAllLayers"));
			} catch (InterruptedException e) {
				logger.warn("Interrupted Exception occured while clearing Layer Name Data Model", e);
			} catch (InvocationTargetException e) {
				logger.warn("Invocation Target Exception occured while clearing Layer Name Data Model", e);
			}
		}

	}

	private void setTableListenerEnabled(boolean isEnabled) {
		isTableModelListenerEnabled = isEnabled;
	}

	// --------------------------------------------------------------------------
	// Shows the layer manager, updating its data model first if it was hidden,
	// otherwise brings it to the front.
	// --------------------------------------------------------------------------
	public void showUI(Component parent) {
		// A visible window is only raised and un-minimised. A hidden one is refreshed first, so it
		// never opens with stale rows.
		if (isVisible()) {
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				public void run() {
					toFront();
					setExtendedState(JFrame.NORMAL);
				}
			});
		} else {
			updateDataModel();
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				public void run() {
					setVisible(true);
					setExtendedState(JFrame.NORMAL);
				}
			});
		}
	}

	public Ice2DLayerNode getLayerByName(String layerName) {
		return rootNode.getLayerNode(layerName);
	}

	/**
	 * The array is stored and returned as the same reference, not copied.
	 */
	public void setSelectedMultipleRows(int[] rowIDs) {
		selectedMultipleRows = rowIDs;
	}

	public int[] getSelectedMultipleRows() {
		return selectedMultipleRows;
	}

	class multipleListSelectionHandler implements ListSelectionListener {
		/**
		 * Keeps the saved selection when a single click edits a non-name cell of a row that is
		 * already saved. Clicking a checkbox collapses the table selection to one row, and this
		 * lets the edit still apply to every saved row. Any other selection change replaces the
		 * saved rows. Up and down are enabled only when exactly one row is selected.
		 */
		public void valueChanged(ListSelectionEvent e) {
			int[] selectedRowIDs = layerNameTable.getSelectedRows();
			int[] selectedColumnIDs = layerNameTable.getSelectedColumns();
			if (oneCellModified(selectedRowIDs, selectedColumnIDs)) {
				if (newRowSelected()) {
					if (selectedRowIDs.length == 1) {
						updateButtonsEnability(true);
					} else {
						updateButtonsEnability(false);
					}
					setSelectedMultipleRows(selectedRowIDs);
				}
				return;
			}

			if (selectedRowIDs.length == 1) {
				updateButtonsEnability(true);
			} else {
				updateButtonsEnability(false);
			}
			setSelectedMultipleRows(selectedRowIDs);
		}

		/**
		 * True only for exactly one selected row and one selected column, where the column is not
		 * the name column.
		 */
		private boolean oneCellModified(int[] rows, int[] columns) {
			return rows.length == 1 && columns.length == 1 && columns[0] != 0;
		}

		/**
		 * Is only called after oneCellModified has confirmed one selected row, so index 0 exists.
		 * Returns false when that row is already in the saved selection.
		 */
		private boolean newRowSelected() {
			int firstSelectedRow = layerNameTable.getSelectedRows()[0];
			int[] selectedRows = getSelectedMultipleRows();
			for (int row : selectedRows) {
				if (firstSelectedRow == row) {
					return false;
				}
			}
			return true;
		}

		private void updateButtonsEnability(boolean isEnabled) {
			btnUp.setEnabled(isEnabled);
			btnDown.setEnabled(isEnabled);
		}
	}

	// implement WindowConfigurable interface
	public String getConfigurableKey() {
		return "layersViewer";
	}

	public HashMap<String, String> getCustomProperties() {
		return null;
	}

	public Window getWindow() {
		return this;
	}

	public void applyCustomProperties(Properties propertyMap) {
	}

	public String getPropertyFileLocation() {
		return "Property_Files/WindowConfiguration.properties";
	}

	/**
	 * Places a 200 by 323 window at the right edge, 40 pixels above the bottom of the screen. For
	 * example, on a 1920 by 1080 screen it goes to x = 1720, y = 717.
	 */
	public void applyDefaultProperties(Window window) {
		final int width = 200;
		final int height = 323;

		java.awt.Dimension size = getToolkit().getScreenSize();
		int y = size.height - height - 40;
		setBounds((size.width - width), y, width, height);
		setSize(width, height);
	}

	// end of WindowConfigurable interface

	private boolean isVisibleCheckboxEnabled(int row, int column) {
		// Only the visible column depends on the layer. Every other column reports true here and
		// is limited elsewhere.
		if (column == VISIBLE_COLUMN_INDEX) {
			String layerName = (String) layerNameDataModel.getValueAt(row, NAME_COLUMN_INDEX);
			return !isLayerAlwaysVisible(layerName);
		}
		return true;
	}

	private boolean isLayerAlwaysVisible(String layerName) {
		boolean isAlwaysVisible = false;
		Ice2DLayerNode layerNode = getLayerByName(layerName);
		if (layerName != null) {
			isAlwaysVisible = layerNode.isAlwaysVisible();
		}
		return isAlwaysVisible;
	}

	/**
	 * The name column is never editable. The visible checkbox is locked for layers whose node
	 * reports always-visible.
	 */
	public class LayerTableDataModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return column != 0 && isVisibleCheckboxEnabled(row, column);
		}
	}

	/**
	 * One instance draws every header cell, so each call sets both icon and text to clear the
	 * previous cell's values. Icons are shown without text, and other values as centered text in
	 * the header's font.
	 */
	private class LayerTableHeaderRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setFont(header.getFont());
				}
			}

			if (value instanceof Icon) {
				setIcon((Icon) value);
				setText("");
			} else {
				setText((value == null) ? "" : value.toString());
				setIcon(null);
			}

			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(JLabel.CENTER);

			return this;
		}
	}

	/**
	 * Uses its own SliderRenderer instance, separate from the column renderer. That is why
	 * updateSliderRange must set the maximum on both.
	 */
	@SuppressWarnings("serial")
    private class SliderEditor extends AbstractCellEditor implements TableCellEditor {

		private SliderRenderer renderer = new SliderRenderer();

		public SliderEditor() {
			// The slider is packed inside a temporary frame so it gets laid out, then removed
			// before the frame is disposed.
			JFrame throwaway = new JFrame();
			throwaway.getContentPane().add(renderer);
			throwaway.pack();
			throwaway.getContentPane().removeAll();
			throwaway.dispose();
			// Editing stops once the user releases the slider (value no longer adjusting). That
			// commits an Integer to the model and fires tableChanged for the 3D column.
			renderer.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evennt) {
					if (!renderer.getValueIsAdjusting()) {
						stopCellEditing();
					}
				}
			});
		}

		/**
		 * Accepts a JSlider, as placed in new rows, or an Integer, as left by an earlier edit. Any
		 * other value shows 0.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			int sliderValue = 0;
			if (value instanceof JSlider) {
				sliderValue = ((JSlider) value).getValue();
			} else if (value instanceof Integer) {
				sliderValue = ((Integer) value).intValue();
			}
			renderer.setValue(sliderValue);
			return renderer;
		}

		private static final long serialVersionUID = 24362462L;

		public void setMaximum(int max) {
			renderer.setMaximum(max);
		}

		public Object getCellEditorValue() {
			return new Integer(renderer.getValue());
		}
	}

	@SuppressWarnings("serial")
    private class SliderRenderer extends JSlider implements TableCellRenderer {

		public SliderRenderer() {
			super(0, SLIDER_RANGE, 0);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

			setOpaque(true);
			
			if(isSelected) {
				setBackground(new Color(table.getSelectionBackground().getRGB()));
			} else {
				setBackground(table.getBackground());
			}
			
			int sliderValue = 0;
			if (value instanceof JSlider) {
				sliderValue = ((JSlider) value).getValue();
			} else if (value instanceof Integer) {
				sliderValue = ((Integer) value).intValue();
			}
			setValue(sliderValue);

			updateUI();

			return this;
		}
		
		private static final long serialVersionUID = 24362462L;

	}

}
