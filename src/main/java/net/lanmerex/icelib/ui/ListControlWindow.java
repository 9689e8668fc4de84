/*
 * Shows a modal dialog that lists layer names in a two-column table, a name and a visibility
 * checkbox whose header is drawn as an eye icon, and lets the user move the selected row up or
 * down. Callers fill the list through the constructor, setLayersVector or the add methods, and
 * query it with isListItemVisible, findItemIndex and getLayerVector, which returns the rows in
 * table order as LayerListItem objects. All row data lives in a DefaultTableModel subclass. Each
 * method that changes rows detaches this window as a model listener first and attaches it again
 * afterwards, so tableChanged does not hear of the window's own changes.
 */
package net.lanmerex.icelib.ui;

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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.utilities.Path;

public class ListControlWindow extends IceDialog implements TableModelListener 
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
    private ImageIcon eyeIcon, lockIcon, eye3DIcon;
    private LayerTableDataModel layerNameDataModel;
    private String nameColumnName = "Layer Name";
    /**
     * Holds an image path. It serves both as the file the eye icon is loaded from and as the key
     * used to look up the visibility column in initLayerTable.
     */
    private String visibleColumnName = Path.PATH_IMAGES_ICONS_EYE_PNG;
    private TableColumn nameColume,visibleColume;
    private int counter = 0;    
    private Vector eventListeners = new Vector();
    private LayerTableHeaderRenderer iconHeaderRenderer;
    private static final int NAME_COLUMN_INDEX = 0;
    private static final int VISIBLE_COLUMN_INDEX = 1;    
    private static final int NUMBER_COLUMNS = 2;
    private static ListControlWindow lc_instance = null;
    
    /**
     * OK and the window-closing listener both end in exitForm.
     */
    private AbstractAction OKAction = new AbstractAction("OK")
    			{
						public void actionPerformed(ActionEvent event) {exitForm(null);}	
					};
    
    
    private AbstractAction addAction = new AbstractAction("Add")
					{
						public void actionPerformed(ActionEvent event) {addListItem();}	
					};
	
	private AbstractAction removeAction = new AbstractAction("Remove") 
					{
						public void actionPerformed(ActionEvent event) {removeListItem();}	
					};

	private AbstractAction upAction = new AbstractAction("Up") 
					{
						public void actionPerformed(ActionEvent event) {goUp();}	
					};
					
	private AbstractAction downAction = new AbstractAction("Down") 
					{
						public void actionPerformed(ActionEvent event) {goDown();}	
					};
    
    /**
     *  Constructor
     */	
    public ListControlWindow(Vector layers, String title) 
    {
    	int width = 174;
    	int height = 323;
    	int edgeDistance = 40;
    	Toolkit toolkit = getToolkit();
    	setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
    	setModal(true);
    	
    	Dimension screen = toolkit.getScreenSize();
    	
    	int y = screen.height - height - edgeDistance;
    	int x = screen.width - width;
    	
    	// The model must exist before initComponents, because initLayerTable binds the table to it
    	// and looks up its columns.
    	initDataModel(layers);
    	initComponents(title);
    	setBounds(x,y,width,height);
    	setSize(width,height);
    }

    /**
     * Creates a fresh model on each call, so any earlier rows are dropped rather than merged. Each
     * name goes through addLayerItem, so repeated names produce only one row, and every row starts
     * visible.
     */
    private void initDataModel(Vector layers)
    {
        layerNameDataModel = new LayerTableDataModel();
        eyeIcon = new ImageIcon(this.visibleColumnName);

        layerNameDataModel.addColumn(this.nameColumnName);
        // The column is added with the icon rather than text. Its model column name is the icon's
        // toString(), which for an ImageIcon built from a file name is that file name, so it
        // matches visibleColumnName.
        layerNameDataModel.addColumn(eyeIcon);

    	for (int i=0; i<layers.size(); i++)
    		addListItem((String)layers.get(i));
    }
    
    private void initComponents(String title) 
    {
    	jPanel1 = new JPanel();
        layerNameTable = new JTable();
    	CSVReportFrame.checkWindowsVistaIssues(layerNameTable);
        jPanel2 = new JPanel();
        btnAdd  = new JButton();
        btnRemove = new JButton();
        btnUp  = new JButton();
        btnDown = new JButton();

        setTitle(title);
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent evt) {exitForm(evt);}
        });

        scrollPane = new JScrollPane();
        // Placing the table in a scroll pane is what makes the table header appear above the rows.
        scrollPane.getViewport().setView(layerNameTable);

        initLayerTable();

        jPanel1.setLayout(new BorderLayout());
        jPanel1.setBorder(new EtchedBorder());
        jPanel1.setPreferredSize(new Dimension(144, 101));
        jPanel1.add(scrollPane, BorderLayout.CENTER);

        // The Up and Down buttons sit in a strip under the table inside the etched panel, while OK
        // spans the bottom of the whole dialog.
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,2,5));        
        jPanel2.setPreferredSize(new Dimension(10, 30));
        
        btnAdd.setFont(new Font("Arial", Font.BOLD, 10));
        btnAdd.setToolTipText("Add new item");
        btnAdd.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_ADD_PNG));
        btnAdd.setMargin(new Insets(2, 2, 2, 2));
        btnAdd.setPreferredSize(new Dimension(38, 23));
        btnAdd.addActionListener(addAction);

        btnRemove.setFont(new Font("Arial", Font.BOLD, 10));
        btnRemove.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_REMOVE_PNG));
        btnRemove.setToolTipText("Remove selected item from the list");
        btnRemove.setMargin(new Insets(2, 2, 2, 2));
        btnRemove.setPreferredSize(new Dimension(38, 23));
        btnRemove.addActionListener(removeAction);

        btnUp.setFont(new Font("Arial", Font.BOLD, 10));        
        btnUp.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_UP_ARROW_PNG));
        btnUp.setToolTipText("Move selected item up");
        btnUp.setMargin(new Insets(2, 2, 2, 2));
        btnUp.setMaximumSize(new Dimension(38, 23));
        btnUp.setMinimumSize(new Dimension(38, 23));
        btnUp.setPreferredSize(new Dimension(38, 23));
        btnUp.addActionListener(upAction);
        jPanel2.add(btnUp);

        btnDown.setFont(new Font("Arial", Font.BOLD, 10));        
        btnDown.setIcon(new ImageIcon(Path.PATH_IMAGES_ICONS_LAYERS_WINDOW_DOWN_ARROW_PNG));
        btnDown.setToolTipText("Move selected item down");
        btnDown.setMargin(new Insets(2, 2, 2, 2));
        btnDown.setMaximumSize(new Dimension(38, 23));
        btnDown.setMinimumSize(new Dimension(38, 23));
        btnDown.setPreferredSize(new Dimension(38, 23));
        btnDown.addActionListener(downAction);
        jPanel2.add(btnDown);

        jPanel1.add(jPanel2, BorderLayout.SOUTH);
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        btnOK  = new JButton();
        btnOK.setFont(new Font("Arial", Font.BOLD, 10));
        btnOK.setText("OK");
        btnOK.setToolTipText("OK");
        btnOK.setMargin(new Insets(2, 2, 2, 2));
        btnOK.setMaximumSize(new Dimension(38, 23));
        btnOK.setMinimumSize(new Dimension(38, 23));
        btnOK.setPreferredSize(new Dimension(38, 23));
        btnOK.addActionListener(OKAction);
        getContentPane().add(btnOK, BorderLayout.SOUTH);
        
        validate();
    }
    
    /**
     * Rebinding the model makes the table rebuild its columns, so the column lookups and renderer
     * settings below must be redone after every setModel. That is why setLayersVector calls this
     * method again.
     */
    private void initLayerTable()
    {
        layerNameTable.setModel(layerNameDataModel);
        layerNameTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        layerNameTable.setRowHeight(20);
        layerNameTable.setGridColor(Color.WHITE);
        layerNameTable.getTableHeader().setReorderingAllowed(false);
        
        nameColume = layerNameTable.getColumn(nameColumnName);
        // This lookup works because the column's identifier falls back to its header value, which
        // is the icon's file-name description that matches visibleColumnName.
        visibleColume = layerNameTable.getColumn(visibleColumnName);

        nameColume.setCellRenderer(layerNameTable.getDefaultRenderer(String.class));
        // DefaultTableModel reports Object as the class of every column. Without the explicit
        // Boolean renderer and editor, the visibility values would show as the text "true" or
        // "false" instead of checkboxes.
        visibleColume.setCellRenderer(layerNameTable.getDefaultRenderer(Boolean.class));

        nameColume.setCellEditor(layerNameTable.getDefaultEditor(String.class));        
        visibleColume.setCellEditor(layerNameTable.getDefaultEditor(Boolean.class));
         
        // Equal minimum and maximum pin the checkbox column at 18 pixels, so resizing gives all
        // extra width to the name column.
        visibleColume.setMinWidth(18);
        visibleColume.setMaxWidth(18);
       
        iconHeaderRenderer = new LayerTableHeaderRenderer();
        layerNameTable.getTableHeader().setDefaultRenderer(iconHeaderRenderer);
        // The header value is switched from the file-name string to the icon itself, so the header
        // renderer draws the eye instead of the path.
        visibleColume.setHeaderValue(eyeIcon);
    }

    private class LayerTableDataModel extends DefaultTableModel 
    {
        /**
         *  Only the visibility column can be edited.
         */
        public boolean isCellEditable(int row, int col) 
        {
        	// Any column index other than 0 counts as editable, which here means only the
        	// visibility column.
        	return (col != NAME_COLUMN_INDEX);
        }
    }

    /**
     *  Hides the window
     */
    private void exitForm(WindowEvent evt)
    {
    	setVisible(false);
    }
    
    /**
     * Returns false both when the row's box is unchecked and when no row has this name.
     */
    public boolean isListItemVisible(String s)
    {
    	boolean visible = false;
    	int row = findItemIndex(s);
    	
    	if (row != -1) visible = ((Boolean)layerNameDataModel.getValueAt(row, VISIBLE_COLUMN_INDEX)).booleanValue();
    	return visible;
    }
        
    private void addListItem()
    {
    }

    private void removeListItem()
    {
    }
    
    /**
     * Both move methods detach the listener so the moveRow events are not treated as user edits.
     * The selection is then moved to the row's new index so repeated clicks keep moving the same
     * item. For example, with row 3 selected, swapRows(3, 2) moves it to index 2 and selects index
     * 2. Row 0 is left in place.
     */
    private void goUp()
    {
    	ListSelectionModel model = layerNameTable.getSelectionModel();
    	
    	layerNameDataModel.removeTableModelListener(this);
    	int[] rows = layerNameTable.getSelectedRows();

		for (int i=0; i<rows.length; i++)
		{
    		if (rows[i] > 0) 
    		{
    			swapRows(rows[i], rows[i]-1);
    			model.setSelectionInterval(rows[i]-1, rows[i]-1);
    		}
    	}

		layerNameDataModel.addTableModelListener(this);
    }
    
    private void goDown()
    {
    	ListSelectionModel model = layerNameTable.getSelectionModel();

    	layerNameDataModel.removeTableModelListener(this);    	
    	int[] rows = layerNameTable.getSelectedRows();

		for (int i=0; i<rows.length; i++)
		{
    		// The last row, at index getRowCount() - 1, cannot move further down and is skipped.
    		if (rows[i] < layerNameTable.getRowCount()-1) 
    		{
    			swapRows(rows[i], rows[i]+1);
    			model.setSelectionInterval(rows[i]+1, rows[i]+1);
    		}
    	}

		layerNameDataModel.addTableModelListener(this);
    }
    
    /**
     * moveRow(k, k, secondRow) moves the single row k to index secondRow. Because the two rows are
     * always adjacent here, this equals exchanging them.
     */
    private void swapRows(int firstRow, int secondRow)
    {
    	final int k = firstRow;
    	layerNameDataModel.moveRow(k, k, secondRow);
    }
                	
    /**
     * Reads the row name and the new value of the first changed row reported by the event.
     */
    public void tableChanged(TableModelEvent tableModelEvent) 
    {
        int row = tableModelEvent.getFirstRow();
        int col = tableModelEvent.getColumn();
        String name           = (String)layerNameTable.getValueAt(row, NAME_COLUMN_INDEX);
        Object valueFirst     = layerNameTable.getValueAt(row, col);
        int firstIndex = -1;
        int secondIndex = -1;

        
    }
    
    public static void main(String args[]) 
    {
        Vector names = new Vector();
    	    	
    	// Builds a test list with names "layer 0" through "layer 7".
    	for (int i=0; i<8; i++) names.addElement("layer "+i);
        new ListControlWindow(names,"Test");
    }

    /**
     * The listener is detached from the old model before initDataModel replaces it. addLayerItem
     * then attaches it to the new model once a row is added.
     */
    public void setLayersVector(Vector v)
    {
    	layerNameDataModel.removeTableModelListener(this);
    	initDataModel(v);
    	initLayerTable();
    }
    
    public Vector getLayerVector()
    {
    	Vector result = new Vector();
    	String name = "";
    	int volume = 0;
    	// The table stores only names and visibility, so every returned item has locked and
    	// visible3D set to false.
    	boolean locked = false, visible3D = false, visible = false;
    	
    	for (int i=0; i<layerNameDataModel.getRowCount(); i++)
    	{
    		name = (String)layerNameDataModel.getValueAt(i,0);
    		visible = ((Boolean)layerNameDataModel.getValueAt(i,1)).booleanValue();
    		
    		result.add(new LayerListItem(name,visible,locked,visible3D));
    	}
    	return result;
    }

    public void addListItem(String name)
    {
    	// The single-argument LayerListItem constructor makes the row visible.
    	addLayerItem(new LayerListItem(name));
    }

    public void addLayerItem(String name, boolean visible, boolean locked, boolean visible3D)
    {
    	addLayerItem(new LayerListItem(name,visible,locked,visible3D));
    }

    /**
     *  Adds a row for the item unless an item with the same name is already listed.
     */
    public void addLayerItem(LayerListItem item)
    {
    	if (findItemIndex(item.getName()) == -1)
    	{
    		// The listener is detached so the insert event does not reach tableChanged, and it is
    		// attached again afterwards. The first add into a new model is also what registers the
    		// window as its listener.
    		layerNameDataModel.removeTableModelListener(this);
    		Object[] row = new Object[NUMBER_COLUMNS];
    		// Only the name and the visibility flag are stored. The item's locked and 3D flags are
    		// not kept in the table.
    		row[NAME_COLUMN_INDEX] = new String(item.getName());
    		row[VISIBLE_COLUMN_INDEX] = new Boolean(item.isVisible());
    		layerNameDataModel.addRow(row);
    		layerNameDataModel.addTableModelListener(this);
    	}
    }

    /**
     * Matches names exactly and case-sensitively with equals, scanning from the top, so it returns
     * the first matching row, or -1 when no row matches or the table is empty.
     */
    public int findItemIndex(String name)
    {
    	for (int i=0; i<layerNameDataModel.getRowCount(); i++)
    	{
    		if (((String)layerNameDataModel.getValueAt(i,0)).equals(name)) return i;
    	}
    	return -1;
    }

    /**
     * Returns false and leaves the table unchanged when the name is not listed.
     */
    public boolean removeLayerItem(String name)
    {
    	boolean removed = false;
    	int row = findItemIndex(name);

    	if (row != -1)
    	{
    		layerNameDataModel.removeTableModelListener(this);
    		layerNameDataModel.removeRow(row);
    		removed = true;
    		layerNameDataModel.addTableModelListener(this);
    	}
    	return removed;
    }
    
    // **************************************************************************************************************
    //	INNER CLASSES
    // **************************************************************************************************************

    public class LayerListItem
    {
    	private String name;
    	private boolean isVisible;
    	private boolean isLocked;
    	private boolean isVisible3D;
    	
    	/**
    	 * By default a layer is visible, unlocked and visible in 3D.
    	 */
    	public LayerListItem(String name)
    	{ this(name,true,false,true); }
    	
    	public LayerListItem(String name, boolean visible, boolean locked, boolean visible3D)
    	{
    		this.name = name;
    		isVisible = visible;
    		isLocked = locked;
    		isVisible3D = visible3D;
    	}
    
    	public String toString()
    	{ return "LayerListItem '"+name+"'"; }
    	
    	public boolean isLocked()
    	{ return isLocked; }
        
    	public void setLocked(boolean b) 
    	{ isLocked = b; }
        
    	public boolean isVisible()
    	{ return isVisible; }
        
    	public void setVisible(boolean b) 
    	{ isVisible = b; }
                
    	public boolean isVisible3D() 
    	{ return isVisible3D; }
        
    	public void setVisible3D(boolean b) 
    	{ isVisible3D = b; }
        
    	public String getName() 
    	{ return name; }
        
    	public void setName(String s) 
    	{ name = s; }        
    	
    }    
    
        
    /**
     *  Header renderer that shows icons as well as text.
     */
    private class LayerTableHeaderRenderer extends DefaultTableCellRenderer 
    {
        /**
         * The same label instance is returned for every header cell. Each branch therefore resets
         * both the text and the icon, so a value from the previous cell does not carry over.
         */
        public Component getTableCellRendererComponent(    JTable table, 
                                                            Object value,
                                                            boolean isSelected, 
                                                            boolean hasFocus, 
                                                            int row, 
                                                            int column) 
        {  
			if (table != null) 
			{  
				JTableHeader header = table.getTableHeader();  
				
				if (header != null) 
				{  
					setForeground(header.getForeground());  
					setBackground(header.getBackground());  
					setFont(header.getFont());  
				}  
			}  

			// Icon headers, such as the visibility column, show the image with no text. Any other
			// value shows its string, and null shows as empty.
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
			setHorizontalAlignment(SwingConstants.CENTER);  

			return this;  
		}  
    }
    
}
