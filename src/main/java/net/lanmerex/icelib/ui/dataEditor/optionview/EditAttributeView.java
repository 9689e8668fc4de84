/*
 * Modal dialog for editing one attribute. It shows the attribute's key, class and proxy type above
 * an EditAttributeTableModel table, with Apply and Apply & Close buttons below. showView builds
 * the layout and then makes the dialog modal and visible. The table model owns the value vectors.
 * The Enter key, mouse clicks, table model events, window closing and the model's own setNewValues
 * calls each pass the same seven vectors to attribute.setNewValues, together with opID.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.utilities.IceDialog;

public class EditAttributeView extends IceDialog implements KeyListener,MouseListener, ActionListener, TableModelListener{

	/**
	 * The attribute being edited, which is also where setNewValues sends every commit.
	 */
	private EditAttributeViewable attribute;
	private JPanel valueTable=new JPanel(); //attribute values table
	private JPanel toppanel=new JPanel(); //attribute ID, class name and proxy name panel
	private JPanel buttonpanel=new JPanel(); //panel for apply buttons
	private ICETitledPanel titlePanel=new ICETitledPanel();//titled panel for edit attribute to float on
	private JPanel mainPanel=new JPanel(); //main panel that controls the Edit Attribute Frame
	private JButton apply= new JButton("Apply");//apply button
	private JButton applyc=new JButton("Apply & Close");//apply and close button
	/**
	 * Passed unchanged with every setNewValues call.
	 */
	private String opID;
	/**
	 * Created in createAttributeValueTable during setup; every commit path reads its vectors.
	 */
	private EditAttributeTableModel table;

	/**
	 * Character code of '\n', which is the key char of the Enter key in a keyTyped event.
	 */
	private static final int ENTER_KEY = 10;
	

	
	
	/**
	 * Private so the dialog is only opened through showView; setup has to finish before
	 * setVisible, because a modal setVisible(true) blocks until the dialog is disposed.
	 */
	private EditAttributeView(EditAttributeViewable med, String opID, String frameName,JFrame parentFrame) {

		super(parentFrame);
		setSize(600,550);
		this.setup(med,frameName);
		this.opID=opID;
		setModal(true);
		setVisible(true);
		
	}
	
	/**
	 * Returns only after the modal dialog has closed.
	 */
	public static void showView(EditAttributeViewable med, String opID, String frameName,JFrame parentFrame){
		new EditAttributeView(med, opID, frameName,parentFrame);
	}

	/**
	 * Registers the listeners, then stacks the header, the table and the buttons in rows 0, 1 and
	 * 2 of mainPanel.
	 */
	public void setup(EditAttributeViewable attribute,String title) {

		setTitle(title);
		addWindowListener(new KWindowListener());
		addMouseListener(this);
		addKeyListener(this);


		this.attribute = attribute;


		// Reconfigures the existing mainPanel field and returns that same panel.
		mainPanel = createMainPanel();
		GridBagConstraints gbc = null;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		// gbc is reused for the next two rows without resetting insets, so these 10/20 px insets
		// also apply to the table and button rows.
		gbc.insets= new Insets(10,0,20,0);
		toppanel= createTopPanel(); 
		mainPanel.add(toppanel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		valueTable=createAttributeValueTable();
		mainPanel.add(valueTable, gbc);
		

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		buttonpanel= createButtonPanel();
		mainPanel.add(buttonpanel, gbc);

		titlePanel.setTitle("Edit Attribute: "+this.attribute.getKey());
		titlePanel.setBackground(Color.decode("#C3D4E8"));
		titlePanel.add(mainPanel);
		getContentPane().add(titlePanel);
		// The windowClosing listener commits first, and the dialog is then disposed.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	public JPanel createMainPanel(){

		GridBagLayout gridBagLayout = new GridBagLayout();
		mainPanel.setLayout(gridBagLayout);
		mainPanel.setBackground(Color.decode("#C3D4E8"));
		mainPanel.setOpaque(true);
		return mainPanel;	
	}

	/**
	 * Header panel: labels in column 0 and values in column 1, on rows 0, 2 and 4, with 5 px
	 * spacer rows 1 and 3 taken from the heights array.
	 */
	public JPanel createTopPanel() {

		toppanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		toppanel.setLayout(gridBagLayout);
		toppanel.setBackground(Color.decode("#C3D4E8"));
		GridBagConstraints gbc = null;

		int[] widths = new int[] {2, 100};
		int[] heights = new int[] { 10, 5, 10, 5, 10};
		double[] columnWeight = new double[] {1.0, 0.5};
		double[] rowWeight = new double[] {0.0};

		gridBagLayout.columnWeights = columnWeight;
		gridBagLayout.rowWeights = rowWeight;
		gridBagLayout.rowHeights = heights;
		gridBagLayout.columnWidths = widths;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel key = new JLabel("Attribute ID: ");
		key.setFont(new Font("Times New Roman", Font.BOLD, 14));
		toppanel.add(key, gbc);


		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		JTextField key2 = new JTextField(attribute.getKey());
		key2.setEditable(false);
		toppanel.add(key2, gbc);







		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel classNameLabel = new JLabel("Class Name: ");
		classNameLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		toppanel.add(classNameLabel, gbc);


		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		// Shows the runtime class of the viewable object, such as "class a.b.SomeAttribute".
		JTextField className = new JTextField(attribute.getClass()+"");
		className.setEditable(false);
		toppanel.add(className, gbc);


		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel proxyName = new JLabel("Proxy: ");
		proxyName.setFont(new Font("Times New Roman", Font.BOLD, 14));
		toppanel.add(proxyName, gbc);


		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		// Class.toString gives "class a.b.FooProxy"; the second token after the split, cut at its
		// last dot, leaves "FooProxy".
		String attProxy = attribute.getAttributeProxy().getClass().toString();
		String[] attProxA = attProxy.split(" ");
		attProxy = attProxA[1].substring(attProxA[1].lastIndexOf('.') + 1);

		JLabel GUIName = new JLabel(attProxy);
		GUIName.setFont(new Font("Times New Roman", Font.BOLD, 14));
		toppanel.add(GUIName, gbc);

		return toppanel;

	}
	
	/**
	 * Builds the table model with this dialog as its view, listens to it, and wraps it in a
	 * GenericTable inside a 500x200 scroll pane.
	 */
	public JPanel createAttributeValueTable() {

		
		valueTable = new JPanel();
		valueTable.setBackground(Color.decode("#C3D4E8"));
		valueTable.setLayout(new GridBagLayout());

		GridBagConstraints gbc = null;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.SOUTH;		
		JLabel titleLabel = new JLabel("Attribute Values:");
		titleLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
		valueTable.add(titleLabel, gbc);




		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		
		table=new EditAttributeTableModel(this,attribute);
		// Every model event reaches tableChanged and commits the vectors.
		table.addTableModelListener(this);
		
		GenericTable gt=new GenericTable(table);
		
		JScrollPane sp= new JScrollPane(gt);
		sp.setPreferredSize(new Dimension(500,200));
		sp.setBackground(Color.decode("#C3D4E8"));
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		valueTable.add(sp,gbc);
		

		return valueTable;

	}
	
	/**
	 * Puts the two buttons in columns 0 and 2 of row 1, separated by a 2 px spacer column.
	 */
	public JPanel createButtonPanel() {

		buttonpanel.setBackground(Color.decode("#C3D4E8"));
		GridBagLayout gridBagLayout = new GridBagLayout();
		buttonpanel.setLayout(gridBagLayout);


		GridBagConstraints gbc = null;

		// Column widths and row heights
		int[] widths = new int[] {20,2,20};
		int[] heights = new int[] {30,10,30};

		double[] columnWeight = new double[] {0};
		double[] rowWeight = new double[] {1,0};

		gridBagLayout.columnWeights = columnWeight;
		gridBagLayout.rowWeights = rowWeight;
		gridBagLayout.rowHeights = heights;
		gridBagLayout.columnWidths = widths;
		
		
		gbc = new GridBagConstraints();
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;

		// actionPerformed is empty, so button clicks take effect through mouseClicked.
		apply.addKeyListener(this);
		apply.addMouseListener(this);
		apply.addActionListener(this);
		buttonpanel.add(apply,gbc);


		gbc = new GridBagConstraints();
		gbc.gridheight =1;
		gbc.gridwidth = 1;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		applyc.addKeyListener(this);
		applyc.addMouseListener(this);
		applyc.addActionListener(this);
		buttonpanel.add(applyc,gbc);
		
		
		return buttonpanel;	

	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// key typed events carry no key code, so the Enter key is detected by its character
		if (e.getKeyChar() == ENTER_KEY) {
			
			// Commits the table's current vectors.
			attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());

		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks on anything other than the two buttons, including the dialog itself, also commit.
		if (e.getSource() instanceof JButton) {
			if (e.getSource().equals(apply)) {

				
				attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());

			}  else if (e.getSource().equals(applyc)) {
								
				// Dispose runs first; the table's vectors are still readable afterwards, so the
				// commit that follows still works.
				dispose();
				attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());

			}
		} else {

			attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());


		}	
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}

	class KWindowListener implements WindowListener {
		public void windowActivated(WindowEvent arg0) {
			
		}

		public void windowClosed(WindowEvent arg0) {
			
		}

		/**
		 * Commits whatever the table holds before DISPOSE_ON_CLOSE closes the dialog.
		 */
		public void windowClosing(WindowEvent arg0) {

	
			attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());




		}

		public void windowDeactivated(WindowEvent arg0) {
			
		}

		public void windowDeiconified(WindowEvent arg0) {
		
		}

		public void windowIconified(WindowEvent arg0) {
			
		}

		public void windowOpened(WindowEvent arg0) {
			
		}
	}

	/**
	 * Left empty; commits come from mouseClicked, keyTyped, tableChanged, windowClosing and
	 * setNewValues.
	 */
	public void actionPerformed(ActionEvent arg0) {
		
	}

	/**
	 * Commits on any event the table model fires.
	 */
	public void tableChanged(TableModelEvent arg0) {
		
		attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());

		
	}
	
	/**
	 * Called by the table cells and drop-down items after they write into the vectors, so the
	 * attribute receives each edit at once.
	 */
	public void setNewValues(){
		
		attribute.setNewValues(opID,table.getValues(),table.getValuenames(),table.getValueclasses(),table.getLtdvalues(),table.getLtdnames(),table.getLtdsel());

		
	}
	
}
