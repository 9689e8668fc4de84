/*
 * Builds a Swing dialog that shows discountable quote headings and their subheadings as a tree.
 * The user sets a percentage discount and an approval note on the selected node, and these are
 * written back into the Solution. The constructor must run its init steps in order: the tree and
 * its scroll pane are created first, then the panels that hold them, and only then the button
 * listeners. The parent window's type picks the data source: the Quote singleton for a
 * JDICBrowserPanel, or the current Report for an IEViewer. The same type test decides whether
 * saved changes trigger a quote compile or a report-changed event. The tree renderer reads each
 * node's discount back from the Solution on every repaint.
 */
package net.lanmerex.icelib.quote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;
import net.lanmerex.icelib.report.viewers.IEViewer;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

/**
 * Allows users to set discounts on quotes.
 */
public class QuoteDiscountList
	extends IceDialog
	implements MouseListener, ReportEventListener {

	/**
	 * Folder icons go on non-leaf nodes and the leaf icon on leaf nodes in MyTreeRenderer.
	 */
	public static final ImageIcon CLOSED_FOLDER_ICON = new ImageIcon(Path.PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_FOLDER_PNG);
	public static final ImageIcon OPEN_FOLDER_ICON = new ImageIcon(Path.PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_FOLDER_OPEN_PNG);
	public static final ImageIcon LEAF_ICON = new ImageIcon(Path.PATH_ICE_2D_ICONS_SOLUTION_ICONS_LEAF_ICON_PNG);

	/**
	 * Kept so its runtime type can be tested later; that type chooses where headings come from and
	 * how changes are pushed out.
	 */
	private JFrame parent;
	private Solution solution;

	/**
	 * Parsed by getCurrentDiscountVector; disableInput puts it back to "0.0" whenever no node is
	 * selected.
	 */
	private JTextField txtFieldDiscount = new JTextField("0.0");
	private JTextField txtFieldDiscountNote = new JTextField();
	private JLabel lblTotal = new JLabel("  0.0");
	private JLabel currentCategory;

	private JScrollPane scrAvailable;
	private JPanel pnlMain;
	private JPanel pnlReports;
	private JPanel pnlDiscounts;
	private JPanel pnlButtons;

	private JButton btnCancel;
	private JButton btnClear;
	private JButton btnOk;
	private JButton btnApply;

	private JTree srcTree;

	/**
	 * Each key is a one-entry HashMap that maps a node's text to itself, and each value holds the
	 * discount in x. HashMap equality compares contents, so two nodes with the same text share one
	 * entry. applyDiscount replaces this map with a copy of the Solution's map before adding to
	 * it.
	 */
	private HashMap<HashMap, Vector3f> discounts = new HashMap<HashMap, Vector3f>();

	private DefaultTreeModel srcModel;
	private TreeNode srcRootNode;

	/**
	 * Creates a new dialog and inits all of the panels.  Note that they 
	 * <em>must</em> be initialized in the order specified below, as the 
	 * reports panel uses the tree built from the report nodes.
	 */
	public QuoteDiscountList(Solution solution, JFrame parent) {
		super(parent);
		this.parent = parent;
		setTitle("Discounts");
		toFront();
		// The solution must be set before initDiscountsPanel, which reads the stored approver note
		// from it.
		setSolution(solution);

		// This creates scrAvailable; initReportsPanel only adds the scroll pane if it already
		// exists, so swapping these calls would leave the tree off the dialog.
		initReportNodes();

		initReportsPanel();

		initDiscountsPanel();

		initButtonPanel();

		//Add the different panels together
		pnlMain = new JPanel();
		pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.Y_AXIS));
		pnlMain.add(pnlReports);
		pnlMain.add(new JSeparator());
		pnlMain.add(pnlDiscounts);
		pnlMain.add(pnlButtons);
		add(pnlMain);

		// Runs after initButtonPanel because it attaches listeners to the buttons created there.
		addListeners();
		setSize(450, 525);
		GuiUtilities.centerOnScreen(this);
		setVisible(true);
	}

	/**
	 * Initialize the Report (source data) panel.
	 * <p>
	 * This panel holds the tree of available items.
	 */
	private void initReportsPanel() {
		pnlReports = new JPanel();
		GridBagLayout reportsGBL = new GridBagLayout();
		pnlReports.setLayout(reportsGBL);
		GridBagConstraints reportsGBC = new GridBagConstraints();
		reportsGBC.fill = GridBagConstraints.BOTH;
		// There are eleven rows; the scroll pane starts at row 3 and spans six rows (3 to 8).
		int[] rlGBLrowHeights = new int[]{
			10, //gap at top
			30, //Available Items:
			5, //gap
			15, //Scroll Pane
			30,
			30,
			30,
			30,
			30,
			10,
			10
		};
		// Only row 3 has weight, so all extra vertical space goes to the tree's first row.
		double[] rlGBLrowWeights = new double[]{
			0.0,
			0.0,
			0.0,
			1.0,
			0.0,
			0.0,
			0.0,
			0.0,
			0.0,
			0.0,
			0.0
		};
		//Include the panel padding in the columnWidth.
		int[] rlGBLcolumnWidths = new int[]{
			25, //padding
			250, //Scroll Pane and JLabels
			25 //padding
		};
		// Only the middle column grows, so the 25-pixel padding columns keep their width when the
		// dialog is resized.
		double[] rlGBLcolumnWeights = new double[]{
			0.0,
			1.0,
			0.0
		};
		reportsGBL.columnWidths = rlGBLcolumnWidths;
		reportsGBL.columnWeights = rlGBLcolumnWeights;
		reportsGBL.rowHeights = rlGBLrowHeights;
		reportsGBL.rowWeights = rlGBLrowWeights;

		//Add the Available Items JLabels
		reportsGBC.gridx = 1;
		reportsGBC.gridy = 1;
		reportsGBC.gridwidth = 1;
		pnlReports.add(new JLabel("Available Items:"), reportsGBC);

		//Add the Scroll Panel with the items in it.
		reportsGBC.gridx = 1;
		reportsGBC.gridy = 3;
		// gridheight stays 6 because the constraints object is reused for later adds; it is not
		// reset here since this is the last component.
		reportsGBC.gridheight = 6;
		// scrAvailable is only null if setUpTree has not run yet.
		if (scrAvailable != null)
			pnlReports.add(scrAvailable, reportsGBC);
	}

	/**
	 * Initialize the Discounts panel.
	 */
	private void initDiscountsPanel() {
		pnlDiscounts = new JPanel();
		// A panel that has not been laid out yet reports width 0, so only the 200-pixel height is
		// a real constraint here.
		pnlDiscounts.setPreferredSize(new Dimension(pnlDiscounts.getWidth(), 200));

		// Both fields start disabled, with the discount at "0.0", until TreeSelectionHandler sees
		// a selected node.
		disableInput();

		GridBagLayout discountsGBL = new GridBagLayout();
		pnlDiscounts.setLayout(discountsGBL);
		GridBagConstraints discountsGBC = new GridBagConstraints();
		discountsGBC.fill = GridBagConstraints.HORIZONTAL;

		int[] discountsGBLcolumnWidths = new int[]{
			20, //padding 
			75, //Labels
			105, //text fields
			5, //padding
			20, //% label
			20 //padding
		};
		discountsGBL.columnWidths = discountsGBLcolumnWidths;

		//Add some padding around the sides.
		discountsGBC.insets = new Insets(5, 5, 5, 5);

		currentCategory = new JLabel("No Items Selected");
		discountsGBC.gridx = 1;
		discountsGBC.gridy = 1;
		pnlDiscounts.add(new JLabel("Selected Items:"), discountsGBC);
		discountsGBC.gridx = 2;
		discountsGBC.gridy = 1;
		// The label spans columns 2 to 6. gridwidth is set back to 1 below because
		// GridBagConstraints values carry over to later add calls.
		discountsGBC.gridwidth = 5;
		pnlDiscounts.add(currentCategory, discountsGBC);

		discountsGBC.gridx = 1;
		discountsGBC.gridy = 2;
		discountsGBC.gridwidth = 1;
		pnlDiscounts.add(new JLabel("Discount:"), discountsGBC);
		discountsGBC.gridx = 2;
		discountsGBC.gridy = 2;
		pnlDiscounts.add(txtFieldDiscount, discountsGBC);
		discountsGBC.gridx = 4;
		discountsGBC.gridy = 2;
		pnlDiscounts.add(new JLabel("%"), discountsGBC);

		discountsGBC.gridx = 1;
		discountsGBC.gridy = 4;
		pnlDiscounts.add(new JLabel("Discount Note:"), discountsGBC);
		discountsGBC.gridx = 2;
		discountsGBC.gridy = 4;
		discountsGBC.gridwidth = 3;
		pnlDiscounts.add(txtFieldDiscountNote, discountsGBC);
		// Prefills the note from the same attribute that saveDiscountNote writes and clearList
		// empties.
		txtFieldDiscountNote.setText(solution.getAttributeValueAsString("DWL_Discount_Approver"));
	}

	/**
	 * Initialize the button panel of this quote discount list.
	 */
	private void initButtonPanel() {
		btnOk = new JButton("   OK    ");
		btnApply = new JButton("  Apply  ");
		btnCancel = new JButton(" Cancel  ");
		btnClear = new JButton("Clear All");

		pnlButtons = new JPanel();
		pnlButtons.setLayout(new FlowLayout());
		pnlButtons.setPreferredSize(new Dimension(pnlButtons.getWidth(), 50));
		pnlButtons.add(btnClear);
		pnlButtons.add(btnApply);
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);
	}

	/**
	 * Builds a three-level tree: a root named "All", then headings, then subheadings. If the
	 * parent is neither a JDICBrowserPanel nor an IEViewer, or the viewer has no current report,
	 * headings stays empty and the tree holds only "All".
	 */
	private synchronized void initReportNodes()
	{
		DefaultMutableTreeNode topNode = new DefaultMutableTreeNode("All");

		Vector headings = new Vector();
		Vector subheadings = new Vector();
		Report report = null;
		Object object = null;

		if (parent instanceof JDICBrowserPanel) {
			headings = Quote.getInstance().getListOfDiscountableHeadings();

		} else if (parent instanceof IEViewer) {
			report = ((IEViewer) parent).getCurrentReport();
			if (report != null) {
				headings = report.getListOfDiscountableHeadings();
			}
		}

		// The raw Vectors are cast to String vectors; each element must be a String or the loop
		// throws ClassCastException.
		for (String heading : (Vector<String>) headings) {
			DefaultMutableTreeNode headingNode = new DefaultMutableTreeNode(heading);
			topNode.add(headingNode);

			if (parent instanceof JDICBrowserPanel) {
				// subheadings is overwritten for every heading, so each heading gets only its own
				// children.
				subheadings = Quote.getInstance().getListOfDiscountableSubHeadingsForHeading(heading);
			} else if (report != null) {
				subheadings = report.getListOfDiscountableSubHeadingsForHeading(heading);
			}

			for (String subheading : (Vector<String>) subheadings) {
				DefaultMutableTreeNode subHeadingNode = new DefaultMutableTreeNode(subheading);
				headingNode.add(subHeadingNode);
			}
		}
		
		setUpTree(topNode);
	}

	/**
	 * Sets up the Tree.
	 */
	private void setUpTree(DefaultMutableTreeNode topNode) {
		// On the first call this builds the tree, its renderer, its selection listener and its
		// scroll pane. On any later call it only swaps the model root and resets the selection
		// label and inputs, reusing the existing tree.
		if (srcTree == null) {
			srcModel = new DefaultTreeModel(topNode);
			srcTree = new JTree(srcModel);
			srcTree.setShowsRootHandles(true);
	
			// set the renderer to switch between node and leaf icons
			MyTreeRenderer renderer = new MyTreeRenderer();
			srcTree.setCellRenderer(renderer);
			srcTree.setEditable(false);
			
			srcTree.addTreeSelectionListener(new TreeSelectionHandler());
	
			// set the scrollpane around the tree
			scrAvailable = new JScrollPane(srcTree);
	
			// Done once here so every heading starts open and its subheadings are visible.
			expandAll(srcTree);
		} else {
			srcModel.setRoot(topNode);
			currentCategory.setText("No Items Selected");
			disableInput();
		}
	}

	private void expandAll(JTree src) {
		// getRowCount is re-read on every pass. Expanding a row adds its children as new rows, so
		// one forward loop opens the whole tree.
		for (int i = 0; i < src.getRowCount(); i++)
			src.expandRow(i);
	}

	private void disableInput() {
		txtFieldDiscount.setText("0.0");
		txtFieldDiscount.setEnabled(false);
		txtFieldDiscountNote.setEnabled(false);
	}

	/**
	 * Writes the field's discount into discounts for the given node, following the same levels as
	 * the tree. For "All", breadthFirstEnumeration begins with the root itself and then visits
	 * every heading and subheading, so "All" is put twice with the same value. For a heading with
	 * children, the heading and its direct children are written. For a leaf, only that node is
	 * written. Each put calls getCurrentDiscountVector again, so no two entries share a Vector3f.
	 */
	private void applyDiscountToDiscountHashMap(DefaultMutableTreeNode currentNode) {
		String currentNodeName = currentNode.getUserObject() + "";
		
		HashMap discountHashMapKey = new HashMap();
		
		if (currentNodeName.equals("All")) {
			discountHashMapKey.put("All", "All");
			
			discounts.put(discountHashMapKey, getCurrentDiscountVector());
			
			Enumeration parentNodeEnumeration = currentNode.breadthFirstEnumeration();
			
			// Put all the childrens discounts
			while (parentNodeEnumeration.hasMoreElements()) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNodeEnumeration.nextElement();
				
				discountHashMapKey = new HashMap();
				discountHashMapKey.put(childNode.getUserObject() + "", childNode.getUserObject() + "");
				
				discounts.put(discountHashMapKey, getCurrentDiscountVector());
			}
			
		} else {
			
			if (currentNode.getChildCount() > 0) {
				
				// If current node is a parent, put parent and children discounts
				discountHashMapKey.put(currentNode.getUserObject() + "", currentNode.getUserObject() + "");
				
				discounts.put(discountHashMapKey, getCurrentDiscountVector());
				
				Enumeration parentNodeEnumeration = currentNode.children();
				
				// Put all the childrens discounts
				while (parentNodeEnumeration.hasMoreElements()) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNodeEnumeration.nextElement();
					
					discountHashMapKey = new HashMap();
					discountHashMapKey.put(childNode.getUserObject() + "", childNode.getUserObject() + "");
					
					discounts.put(discountHashMapKey, getCurrentDiscountVector());
				}
				
			} else {
				
				// Else just put put discount on the one node
				discountHashMapKey.put(currentNodeName, currentNodeName);
				
				discounts.put(discountHashMapKey, getCurrentDiscountVector());
				
			}
		}
	}

	/**
	 * Returns 0 when the field is empty or not a number, because getCurrentDiscountVector leaves x
	 * at zero in those cases.
	 */
	private float getDiscount() {
		return getCurrentDiscountVector().x;
	}

	public void showDiscountForSelectedHeading(String selectedHeading) {
		// The heading is passed as both arguments, matching how the renderer looks up discounts.
		Vector3f currentDiscountVector = solution.getDiscount(selectedHeading, selectedHeading);

		txtFieldDiscount.setText(currentDiscountVector.x + "");
	}

	/**
	 * A new Vector3f starts at (0,0,0), and only x is filled. For example, "12.5" gives x = 12.5,
	 * while "" or "1.2.3" leave x at 0; the second case also logs to stderr.
	 */
	private Vector3f getCurrentDiscountVector() {
		Vector3f vector = new Vector3f();
		try {
			String discountString = txtFieldDiscount.getText();
			if (!discountString.equals(""))
				vector.x = Float.parseFloat(discountString);
		} catch (NumberFormatException e) {
			System.err.println("DiscountList.getCurrentDiscountVector(): Invalid discount input.");
		}
		return vector;
	}

	public void setSolution(Solution solution) {
		this.solution = solution;
	}

	/**
	 * Requires a selected node; both button handlers check for null before calling. The steps are:
	 * copy the Solution's map, add this node's entries, save the map back, notify the parent view,
	 * and repaint so the renderer shows the new values.
	 */
	private void applyDiscount() {
		DefaultMutableTreeNode selected = (DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();

		discounts = new HashMap(solution.getDiscountHashMap());
		
		applyDiscountToDiscountHashMap(selected);
		
		solution.saveDiscountHashMap(discounts);
		
		// Update the current JDICBrowserPanel associated with the quote.
		if (parent instanceof JDICBrowserPanel) {
			// update quote compile for everyone.
			Quote.getInstance().scheduleQuoteCompile();
		} else if (parent instanceof IEViewer) {
			IEViewer listenerParentIEViewer = (IEViewer) parent;
			Report report = listenerParentIEViewer.getCurrentReport();
			if (report != null) {
				// Firing from the report root tells listeners the whole report changed; this
				// dialog may itself receive it through reportTreeEventFired.
				report.fireReportChangedEvent(report.getRoot());
			}
		}
		srcTree.repaint();
	}

	private void saveDiscountNote() {
		solution.modifyAttributeValue(
			"DWL_Discount_Approver",
			txtFieldDiscountNote.getText());
	}

	/**
	 * Only Cancel closes the dialog without saving. OK saves and closes only if the note is valid,
	 * and Apply saves but keeps the dialog open.
	 */
	private void addListeners() {
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dispose();
			}
		});

		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearList();
			}
		});

		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The note is checked and saved before checking for a selection, so Apply with no
				// node selected still stores the note.
				if (validateDiscountNote()) {
					saveDiscountNote();
					DefaultMutableTreeNode selected =
						(DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();
					if (selected == null)
						return;
					applyDiscount();
				}
			}
		});

		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (validateDiscountNote()) {
					saveDiscountNote();
					
					DefaultMutableTreeNode selected =
						(DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();
					if (selected != null) {
						applyDiscount();
					}
					
					dispose();
				}
			}
		});

		// keyTyped rejects bad characters before they enter the field, and keyReleased recomputes
		// the total from the text that results.
		txtFieldDiscount.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent event) {
				validateDiscount(event);
			}

			public void keyReleased(KeyEvent event) {
				totalDiscounts();
				txtFieldDiscount.setEnabled(true);
			}
		});
	}

	/**
	 * Does nothing while the tree has no rows. Otherwise it removes every stored discount and the
	 * approver note from the Solution, resets both fields and notifies the parent the same way
	 * applyDiscount does.
	 */
	protected void clearList() {
		if (srcTree.getRowCount() > 0) {
			solution.clearDiscountHashMap();
			solution.modifyAttributeValue(
				"DWL_Discount_Approver",
				"");

			txtFieldDiscount.setText("0.0");
			txtFieldDiscountNote.setText("");
			
			// update the current JDICBrowserPanel.
			if (parent instanceof JDICBrowserPanel) {
				// Schedule a quote compile for everyone.
				Quote.getInstance().scheduleQuoteCompile();
			} else if (parent instanceof IEViewer) {
				IEViewer listenerParentIEViewer = (IEViewer) parent;
				Report report = listenerParentIEViewer.getCurrentReport();
				if (report != null) {
					report.fireReportChangedEvent(report.getRoot());
				}
			}
			srcTree.repaint();
		}
	}

	private void totalDiscounts() {
		// The discount is multiplied by 100 before formatting, so a field value of 12.5 shows as "
		// 1250.00".
		DecimalFormat df = new DecimalFormat("####0.00");

		float currentDiscount = getDiscount();
		lblTotal.setText("  " + df.format(currentDiscount * 100) + "");
	}

	/**
	 * Ensure that the discount is a valid number. Reject any other input.
	 * Allow only digits, backspace, delete and the '.' sign.
	 */
	private void validateDiscount(KeyEvent keyEvent) {
		char charTyped = keyEvent.getKeyChar();
		// Key chars are compared with the VK_BACK_SPACE and VK_DELETE codes so editing keys pass
		// through. Only typed keystrokes are filtered; text placed in the field by other means is
		// left to getCurrentDiscountVector to parse.
		if (!(Character.isDigit(charTyped) || charTyped == KeyEvent.VK_BACK_SPACE || charTyped == KeyEvent.VK_DELETE || charTyped == '.')) {
			this.getToolkit().beep();
			keyEvent.consume();
		}
	}

	private boolean validateDiscountNote() {
		// A note is required only when the discount is nonzero; a zero or unparsable discount
		// passes without a note.
		if (getDiscount() != 0f) {
			if (txtFieldDiscountNote.getText().trim().equals("")) {
				IceOptionPane.showMessageDialog(
					this,
					"Please enter a discount note.",
					"Invalid Discount Note",
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	/**
	 * The tree is built only once in the constructor. A report change is therefore handled by
	 * closing this dialog and opening a new one on the same solution and parent, but only while
	 * the dialog is visible.
	 */
	public void reportTreeEventFired(ReportEvent e) {
		// change may have been to tree -> reinitialize it.
		if (isVisible()) {
			dispose();
			new QuoteDiscountList(solution, parent);
		}
	}
	
	public QuoteBucket getBucketForHeading(String heading) {
		return Quote.getInstance().getBucketForHeading(heading);
	}
	
	/**
	 * Casts parent to IEViewer without a check; the renderer calls this only in its IEViewer
	 * branch.
	 */
	public GeneralQuoteFirstLevelBucket getFirstLevelBucketForHeading(String heading) {
		Report report = ((IEViewer)parent).getCurrentReport();
		if (report != null) {
			return report.getBucketForHeading(heading);
		}
		return null;
	}

	/**
	 * Wraps the default label in a panel, with the label on the west side and a discount text on
	 * the east side.
	 */
	public class MyTreeRenderer extends DefaultTreeCellRenderer {
		private Font defaultFont = null;

		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {

			JLabel treeCellRenderer =
				(JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			JPanel newPanel = new JPanel(new BorderLayout());
			float currentLevelDiscount = 0f;
			// Every node in this tree is a DefaultMutableTreeNode, so the cast holds for any value
			// passed in.
			String heading = ((DefaultMutableTreeNode) value).getUserObject() + "";
			
			// "All" always shows its stored value. Other nodes show 0 unless the parent finds a
			// bucket for the node's text that has a quote subheading, even when discounts holds an
			// entry for that text.
			if (heading.equals("All")) {
				currentLevelDiscount = solution.getDiscount("All", "All").x;
			} else if (parent instanceof JDICBrowserPanel) {
				QuoteBucket bucket = getBucketForHeading(heading);
				if (bucket == null || bucket.getQuoteSubHeading() == null) {
					currentLevelDiscount = 0f;
				} else {
					currentLevelDiscount = solution.getDiscount(heading, heading).x;
				}					
			} else if (parent instanceof IEViewer) {
				GeneralQuoteFirstLevelBucket bucket = getFirstLevelBucketForHeading(heading);
				
				if (bucket == null) {
					currentLevelDiscount = 0f;
				} else {
					EntityObject originalBucket = bucket.getOriginalBucketEntity();
					if (bucket == null || !(originalBucket instanceof TypeableEntity) || ((TypeableEntity)originalBucket).getQuoteSubHeading() == null) {
						currentLevelDiscount = 0f;
					} else {
						currentLevelDiscount = solution.getDiscount(heading, heading).x;
					}					
				}
			}

			if (defaultFont == null) {
				defaultFont = treeCellRenderer.getFont();
			}

			DecimalFormat df = new DecimalFormat("####0.00");
			JLabel discountLabel = new JLabel();
			// The stored value is printed as a percentage without scaling, so 12.5 shows as
			// "12.50%". Positive values are red; zero or negative values are dark blue.
			discountLabel.setText("  -- Discount: " + df.format(currentLevelDiscount) + "%");
			if (currentLevelDiscount > 0) {
				discountLabel.setForeground(Color.RED);
			} else {
				discountLabel.setForeground(new Color(0, 0, 204));
			}
			discountLabel.setFont(new Font("Lucinda Console", Font.PLAIN, 10));

			newPanel.add(treeCellRenderer, BorderLayout.WEST);
			newPanel.add(discountLabel, BorderLayout.EAST);
			newPanel.setOpaque(false);
			discountLabel.repaint();

			newPanel.repaint();

			// setIcon changes the label that super already configured for this row. setClosedIcon
			// and setOpenIcon only take effect when super runs for later rows.
			if (!leaf) {
				setClosedIcon(CLOSED_FOLDER_ICON);
				setOpenIcon(OPEN_FOLDER_ICON);
			} else {
				setIcon(LEAF_ICON);
			}

			return newPanel;
		}
	}

	class TreeSelectionHandler implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent evt) {
			// When a node is selected, its stored discount is loaded into the field and both
			// inputs are enabled. Clearing the selection disables them again and resets the
			// discount to "0.0".
			DefaultMutableTreeNode selected = (DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();
			if (selected != null) {
				showDiscountForSelectedHeading(selected.getUserObject() + "");
				totalDiscounts();
				txtFieldDiscount.setEnabled(true);
				txtFieldDiscountNote.setEnabled(true);
				currentCategory.setText(selected.getUserObject() + "");
			} else {
				currentCategory.setText("No Items Selected");
				disableInput();
			}
		}
	}
}
