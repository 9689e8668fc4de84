/*
 * Shows a quote's report nodes as a tree and lets the user set a three-tier discount on any shown
 * node; the discount is stored in the solution and the tree redraws with the new values. The
 * constructor builds the tree from the quote's discountable nodes and keeps originalIndexTreeMap,
 * which maps each shown node's pre-order position to its report node. getIndexOfNode counts
 * positions the same way, so the selection handler, the renderer and applyDiscount can all go from
 * a Swing tree node back to its report node. Applying or clearing saves the solution's discount
 * map, recompiles the quote and rebuilds the tree from that same index map. Two static fields
 * carry the tree's scroll position from a dialog closed with OK to the next dialog that is opened.
 */
package net.lanmerex.icelib.ui.pricing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteCategoryBucket;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteReportNode;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteRoot;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteSectionBucket;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteSubCategoryBucket;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

public class DiscountList extends IceDialog implements MouseListener, ReportEventListener {

	private static Logger logger = Logger.getLogger(DiscountList.class);

	private Solution solution;

	private JTextField txtFieldDiscount1 = new JTextField("0.0");
	private JTextField txtFieldDiscount2 = new JTextField("0.0");
	private JTextField txtFieldDiscount3 = new JTextField("0.0");
	private JLabel lblTotal = new JLabel("  0.0");

	private JScrollPane scrAvailable;
	private JViewport jvp;

	private JPanel pnlMain;
	private JPanel pnlReports;
	private JPanel pnlDiscounts;
	private JPanel pnlButtons;
	private JButton btnCancel;
	private JButton btnClear;
	private JButton btnOk;
	private JButton btnApply;
	private JLabel currentCategory;

	/**
	 * Pre-order position of each shown tree row mapped to its report node; key 0 is the quote
	 * root, and hidden nodes get no key, so keys line up with the counts from getIndexOfNode.
	 */
	private TreeMap<Integer, GeneralQuoteReportNode> originalIndexTreeMap = new TreeMap<Integer, GeneralQuoteReportNode>();

	/**
	 * Working copy of the solution's discount map; each key is a one-entry map from a node's
	 * Base_SKU_Extra value (or "All" for the root) to its description, and each value holds the
	 * three tier percentages.
	 */
	private HashMap<HashMap, Vector3f> discounts = new HashMap<HashMap, Vector3f>();

	private GeneralQuote quote;
	private JTree srcTree;
	private DefaultTreeModel srcModel;
	private TreeNode srcRootNode;
	private int listenerId;

	/**
	 * Static so that the scroll position saved by OK outlives this dialog and is restored by the
	 * next DiscountList built in initReportNodes.
	 */
	private static Point currentViewPoint = null;
	private static boolean okPressed = false;

	public DiscountList(final Solution solution, final JFrame frame, final GeneralQuote quote) {

		super(frame);
		this.setTitle("Discounts");
		this.quote = quote;
		this.toFront();
		
		setSolution(solution);
		// Must run before initReportsPanel, because this is where scrAvailable is created for the
		// reports panel to place.
		initReportNodes();
		
		initReportsPanel();
		initDiscountsPanel();
		initButtonPanel();
		pnlMain = new JPanel();
		pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.Y_AXIS));
		pnlMain.add(pnlReports);
		pnlMain.add(new JSeparator());
		pnlMain.add(pnlDiscounts);
		pnlMain.add(pnlButtons);
		add(pnlMain);
		addListeners();

		this.setSize(450, 525);
		GuiUtilities.centerOnScreen(this);
		setVisible(true);

		// The listener is registered after the dialog is shown, so quote changes from then on
		// replace this dialog through reportTreeEventFired.
		if (quote != null)
		{
			quote.addReportChangedEvent(this);
		}
		else
		{
			System.err.println("Quote is null");
		}
	}

	/**
	 * initializes the reports panel for displaying reports
	 */
	private void initReportsPanel() {
		pnlReports = new JPanel();
		GridBagLayout savedLayout;

		savedLayout = new GridBagLayout();
		pnlReports.setLayout(savedLayout);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;

		// Eleven rows and three columns: the label sits in row 1 and the tree spans rows 3 to 8.
		// Only the first and last rows and the middle column have weight, so extra height goes to
		// the margins and extra width goes to the tree.
		int[] rows = { 5, 30, 5, 15, 30, 30, 30, 30, 30, 10, 5 };
		double[] rowWeight = { 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
		int[] columns = { 25, 250, 25 };
		double[] columnWeight = { 0.0, 1.0, 0.0 };

		savedLayout.columnWidths = columns;
		savedLayout.columnWeights = columnWeight;
		savedLayout.rowHeights = rows;
		savedLayout.rowWeights = rowWeight;

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		pnlReports.add(new JLabel("Available Items:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridheight=6;
		// gridheight stays at 6 only for this cell; the label above used the default height of 1.
		pnlReports.add(scrAvailable,constraints);
	}

	/**
	 * initializes the discounts panel for entering and viewing discount info
	 */
	private void initDiscountsPanel() {
		pnlDiscounts = new JPanel();
		pnlDiscounts.setPreferredSize(new Dimension(pnlDiscounts.getWidth(), 200));

		txtFieldDiscount1.setEditable(true);
		txtFieldDiscount2.setEditable(true);
		txtFieldDiscount3.setEditable(true);

		// The fields stay disabled until a tree node is selected, and the selection handler then
		// enables them.
		disableDiscountFields();

		GridBagConstraints constraints;
		GridBagLayout savedLayout;

		savedLayout = new GridBagLayout();
		pnlDiscounts.setLayout(savedLayout);
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// Column 3 is a fixed 5-pixel gap between each field and its "%" label; grid row 3 is left
		// empty between Tier 1 and Tier 2.
		int[] columns = { 20, 75, 75, 5, 20, 20 };
		savedLayout.columnWidths = columns;
		constraints.insets = new Insets(5, 5, 5, 5);

		currentCategory = new JLabel("No Items Selected");

		constraints.gridx = 1;
		constraints.gridy = 1;
		pnlDiscounts.add(new JLabel("Discounts:"), constraints);
		constraints.gridx = 2;
		constraints.gridy = 1;
		pnlDiscounts.add(currentCategory, constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		pnlDiscounts.add(new JLabel("Tier 1:"), constraints);
		constraints.gridx = 2;
		constraints.gridy = 2;
		pnlDiscounts.add(txtFieldDiscount1, constraints);
		constraints.gridx = 4;
		constraints.gridy = 2;
		pnlDiscounts.add(new JLabel("%"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 4;
		pnlDiscounts.add(new JLabel("Tier 2:"), constraints);
		constraints.gridx = 2;
		constraints.gridy = 4;
		pnlDiscounts.add(txtFieldDiscount2, constraints);
		constraints.gridx = 4;
		constraints.gridy = 4;
		pnlDiscounts.add(new JLabel("%"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 5;
		pnlDiscounts.add(new JLabel("Tier 3:"), constraints);
		constraints.gridx = 2;
		constraints.gridy = 5;
		pnlDiscounts.add(txtFieldDiscount3, constraints);
		constraints.gridx = 4;
		constraints.gridy = 5;
		pnlDiscounts.add(new JLabel("%"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 6;
		pnlDiscounts.add(new JLabel("Total:"), constraints);
		constraints.gridx = 2;
		constraints.gridy = 6;
		pnlDiscounts.add(lblTotal, constraints);
		constraints.gridx = 4;
		constraints.gridy = 6;
		pnlDiscounts.add(new JLabel("%"), constraints);
	}

	/**
	 * initializes the button panel
	 */
	private void initButtonPanel() {
		btnOk = new JButton("OK");
		btnApply = new JButton("Apply");
		btnCancel = new JButton("Cancel");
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
	 * initializes the nodes for the JTREE that will hold the quote
	 */
	private synchronized void initReportNodes() {
		// tree nodes for each level, used when building the tree
		DefaultMutableTreeNode rootNode = null;
		DefaultMutableTreeNode sub1 = null;
		DefaultMutableTreeNode sub2 = null;
		DefaultMutableTreeNode sub3 = null;

		// Cleared so that positions from an earlier build can't map rows to stale report nodes.
		originalIndexTreeMap.clear();

		jvp = new JViewport();

		if (quote != null) {

			int i = 0;

			// Needs the nodes in parent-before-child order: each subcategory is added under the
			// latest shown category (sub1) and each first-level bucket under the latest shown
			// subcategory (sub2).
			for (GeneralQuoteReportNode entryNode : quote.getAllNodesForDiscounting()) {

				// -------------------------------------------- Build the tree
				if (entryNode instanceof GeneralQuoteRoot) {

					setFont(new Font("Lucida Console", Font.PLAIN, 10));

					String s = (Float.valueOf(entryNode.getDiscount())).toString();
					JLabel l = new JLabel(s);
					l.setFont(new Font("Lucida Console", Font.PLAIN, 10));

					rootNode = new DefaultMutableTreeNode(entryNode.getDescription());
					// The root is always shown and always takes key 0; i grows only when a node is
					// actually added, which keeps keys equal to row positions counted by
					// getIndexOfNode.
					originalIndexTreeMap.put(i, entryNode);

				} else if (entryNode instanceof GeneralQuoteCategoryBucket) {

					// A category is listed only when at least one node two levels below it has a
					// positive quantity.
					boolean hide = true;
					for (int count = 0; count < entryNode.getChildCount(); count++) {
						ReportNode temp = entryNode.getChildAt(count);
						temp.getSiblingCount();
						for (int count1 = 0; count1 < temp.getChildCount(); count1++) {
							ReportNode temp1 = temp.getChildAt(count1);
							for (int count2 = 0; count2 <= temp1.getChildCount(); count2++) {
								GeneralQuoteReportNode temp2 = (GeneralQuoteReportNode) temp1;
								temp2.getOriginalBucketEntity();
								if (temp2.getQuantity() > 0)
									hide = false;
							}
						}
					}

					if (hide == false) {
						sub1 = new DefaultMutableTreeNode(entryNode.getDescription());
						i++;
						rootNode.add(sub1);
						originalIndexTreeMap.put(i, entryNode);
					}

				} else if (entryNode instanceof GeneralQuoteSubCategoryBucket) {

					// A subcategory is listed only when one of its children that wraps a
					// TypeableEntity has a positive quantity.
					boolean hide = true;
					for (int count2 = 0; count2 < entryNode.getChildCount(); count2++) {
						if (entryNode.getChildAt(count2).getAEntity() instanceof TypeableEntity) {
							GeneralQuoteReportNode temp2 = (GeneralQuoteReportNode) entryNode.getChildAt(count2);
							temp2.getOriginalBucketEntity();
							if (temp2.getQuantity() > 0)
								hide = false;
						}
					}

					if (hide == false) {
						sub2 = new DefaultMutableTreeNode(entryNode.getDescription());
						i++;
						sub1.add(sub2);
						originalIndexTreeMap.put(i, entryNode);
					}

				} else if (entryNode instanceof GeneralQuoteFirstLevelBucket) {

					// A first-level bucket is listed only when its own quantity is positive.
					boolean hide = true;

					GeneralQuoteReportNode temp2 = entryNode;
					temp2.getOriginalBucketEntity();
					if (temp2.getQuantity() > 0)
						hide = false;

					if (hide == false) {
						i++;
						sub3 = new DefaultMutableTreeNode(entryNode.getDescription());
						sub2.add(sub3);
						originalIndexTreeMap.put(i, entryNode);
					}
				}
			}

			// On the first build this creates the tree, renderer, selection handler and scroll
			// pane. On later builds it swaps the model root and resets the discount panel, because
			// the old selection no longer refers to a current node.
			if (srcTree == null) {

				srcRootNode = rootNode;
				srcModel = new DefaultTreeModel(srcRootNode);
				srcTree = new JTree(srcModel);
				//my renderer
				MyTreeRenderer mtr = new MyTreeRenderer();
				srcTree.setCellRenderer(mtr);

				srcTree.setEditable(false);
				srcTree.addTreeSelectionListener(new TreeSelectionHandler());

				scrAvailable = new JScrollPane(srcTree);

			} else {
				srcModel.setRoot(null);
				srcModel.setRoot(rootNode);
				currentCategory.setText("No Items Selected");
				disableDiscountFields();
				setAllToZero();
			}

			// ----------------------------------------------------------
			// Expand the Tree
			if(rootNode.getChildCount() == 0)
			   srcTree.setRootVisible(false);
			// Rows are expanded in increasing order; each expansion inserts child rows below, so
			// later indices reach nodes revealed by earlier expansions.
			for (int x = 0; x < originalIndexTreeMap.size(); x++)
				srcTree.expandRow(x);
		}

		// Restore the scroll position saved when OK was pressed
		if (scrAvailable != null && currentViewPoint != null && okPressed) {
			scrAvailable.getViewport().setViewPosition(currentViewPoint);
			okPressed = false;
		}

	}

	/**
	 * rebuilds the source tree after the discounts have changed
	 */
	public void rebuildSrcTree() {

		GeneralQuoteCategoryBucket cb = null;
		GeneralQuoteSubCategoryBucket sb = null;
		GeneralQuoteFirstLevelBucket flb = null;
		GeneralQuoteRoot root = null;
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("All");

		// Visits the index map in key order, but only the root entry (key 0) does any building;
		// the other entries serve as a membership set for the containsValue checks below.
		Set set = originalIndexTreeMap.keySet();
		Object[] objarray = set.toArray();

		Vector v = new Vector();

		HashMap tree = new HashMap(solution.getDiscountHashMap());

		for (int x = 0; x < originalIndexTreeMap.size(); x++) {
			GeneralQuoteReportNode temp = originalIndexTreeMap.get(objarray[x]);
			v.add(temp);

			if (temp instanceof GeneralQuoteRoot) {
				root = (GeneralQuoteRoot) temp;
				rootNode = new DefaultMutableTreeNode(root.getDescription());

				// The root's first child is taken as the section bucket, and the walk goes
				// category, subcategory, first-level bucket beneath it.
				GeneralQuoteSectionBucket secB = (GeneralQuoteSectionBucket) temp.getChildAt(0);

				v.add(secB);

				for (int x2 = 0; x2 < secB.getChildCount(); x2++) {
					cb = (GeneralQuoteCategoryBucket) secB.getChildAt(x2);
					DefaultMutableTreeNode tempnode = new DefaultMutableTreeNode(cb.getDescription());
					// A tree node is attached only if its report node was shown by
					// initReportNodes, so the rebuilt tree has the same rows and positions as the
					// index map.
					if (originalIndexTreeMap.containsValue(cb))
						rootNode.add(tempnode);
					v.add(cb);

					for (int x3 = 0; x3 < cb.getChildCount(); x3++) {
						sb = (GeneralQuoteSubCategoryBucket) cb.getChildAt(x3);
						DefaultMutableTreeNode tempnode2 = new DefaultMutableTreeNode(sb.getDescription());
						if (originalIndexTreeMap.containsValue(sb))
							tempnode.add(tempnode2);
						v.add(sb);

						for (int x4 = 0; x4 < sb.getChildCount(); x4++) {
							flb = (GeneralQuoteFirstLevelBucket) sb.getChildAt(x4);
							DefaultMutableTreeNode tempnode3 = new DefaultMutableTreeNode(flb.getDescription());
							if (originalIndexTreeMap.containsValue(flb))
								tempnode2.add(tempnode3);
							v.add(flb);
						}
					}
				}
			}
		}

		// After a rebuild nothing is selected, so the fields are disabled and reset to zero until
		// the user picks a node again.
		srcModel.setRoot(null);
		srcModel.setRoot(rootNode);
		// ----------------------------------------------------------
		// Expand the Tree
		for (int x = 0; x < originalIndexTreeMap.size(); x++)
			srcTree.expandRow(x);

		currentCategory.setText("No Items Selected");
		disableDiscountFields();
		setAllToZero();

	}

	/*
	 * Applies the discount information in the discount text fields to the discount map for the given node and its children
	 */
	private void applyDiscountToDiscountHashMap(final GeneralQuoteReportNode node) {

		// Writes the current field values to the selected node and every node below it. For
		// anything below the root, it first strips the entries of the node's ancestors, so an
		// ancestor's earlier setting is not left beside the newer, more specific one.
		HashMap hm = new HashMap();

		if (node instanceof GeneralQuoteRoot) {
			// The root stores its entry under the "All" key, and each descendant under its
			// Base_SKU_Extra value.
			GeneralQuoteSectionBucket secB = (GeneralQuoteSectionBucket) node.getChildAt(0);

			hm.put("All", node.getDescription());
			discounts.put(hm, getCurrentDiscountVector());
			for (int x2 = 0; x2 < secB.getChildCount(); x2++) {
				GeneralQuoteCategoryBucket cb = (GeneralQuoteCategoryBucket) secB.getChildAt(x2);
				HashMap hmchild = new HashMap();
				hmchild.put(cb.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), cb.getDescription());
				discounts.put(hmchild, getCurrentDiscountVector());
				for (int x3 = 0; x3 < cb.getChildCount(); x3++) {
					GeneralQuoteSubCategoryBucket sb = (GeneralQuoteSubCategoryBucket) cb.getChildAt(x3);
					HashMap hmchild1 = new HashMap();
					hmchild1.put(sb.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), sb.getDescription());
					discounts.put(hmchild1, getCurrentDiscountVector());
					for (int x4 = 0; x4 < sb.getChildCount(); x4++) {
						GeneralQuoteFirstLevelBucket flb = (GeneralQuoteFirstLevelBucket) sb.getChildAt(x4);
						HashMap hmchild2 = new HashMap();
						hmchild2.put(flb.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), flb.getDescription());
						discounts.put(hmchild2, getCurrentDiscountVector());
					}
				}
			}
		}

		if (node instanceof GeneralQuoteCategoryBucket) {
			// A category's parent is the section bucket, so two getParent steps reach the quote
			// root.
			GeneralQuoteReportNode temp = (GeneralQuoteReportNode) node.getParent().getParent();
			clearParentNodeDiscounts(temp);

			hm.put(node.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), node.getDescription());
			discounts.put(hm, getCurrentDiscountVector());

			for (int x3 = 0; x3 < node.getChildCount(); x3++) {
				GeneralQuoteSubCategoryBucket sb = (GeneralQuoteSubCategoryBucket) node.getChildAt(x3);
				HashMap hmchild1 = new HashMap();
				hmchild1.put(sb.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), sb.getDescription());
				discounts.put(hmchild1, getCurrentDiscountVector());
				for (int x4 = 0; x4 < sb.getChildCount(); x4++) {
					GeneralQuoteFirstLevelBucket flb = (GeneralQuoteFirstLevelBucket) sb.getChildAt(x4);
					HashMap hmchild2 = new HashMap();
					hmchild2.put(flb.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), flb.getDescription());
					discounts.put(hmchild2, getCurrentDiscountVector());
				}
			}
		}

		if (node instanceof GeneralQuoteSubCategoryBucket) {
			// Three steps up reach the root and one step up reaches the category; both ancestors
			// lose their entries before the subcategory and its buckets are written.
			GeneralQuoteReportNode temp = (GeneralQuoteReportNode) node.getParent().getParent().getParent();
			clearParentNodeDiscounts(temp);

			temp = (GeneralQuoteReportNode) node.getParent();
			clearParentNodeDiscounts(temp);

			hm.put(node.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), node.getDescription());
			discounts.put(hm, getCurrentDiscountVector());

			for (int x4 = 0; x4 < node.getChildCount(); x4++) {
				GeneralQuoteFirstLevelBucket flb = (GeneralQuoteFirstLevelBucket) node.getChildAt(x4);

				HashMap hmchild2 = new HashMap();
				hmchild2.put(flb.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), flb.getDescription());
				discounts.put(hmchild2, getCurrentDiscountVector());
			}

		}

		if (node instanceof GeneralQuoteFirstLevelBucket) {

			// Four steps up reach the root, two reach the category and one reaches the
			// subcategory; each of these is stripped before the bucket's own entry is written.
			GeneralQuoteReportNode temp = (GeneralQuoteReportNode) node.getParent().getParent().getParent().getParent();
			clearParentNodeDiscounts(temp);

			temp = (GeneralQuoteReportNode) node.getParent().getParent();
			clearParentNodeDiscounts(temp);

			temp = (GeneralQuoteReportNode) node.getParent();
			clearParentNodeDiscounts(temp);

			HashMap hmchild2 = new HashMap();
			hmchild2.put(node.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), node.getDescription());
			discounts.put(hmchild2, getCurrentDiscountVector());
		}
	}

	/*
	 * Clears the child node hashtables that are affected by the current discount node change.
	 */
	private void clearParentNodeDiscounts(final GeneralQuoteReportNode parentnode) {

		Vector3f vZero = new Vector3f(0, 0, 0);
		String key = null;

		// The root is recognised by its description "All" and matched under the "All" key; every
		// other node is matched by its Base_SKU_Extra value.
		if (parentnode.getDescription().equals("All"))
			key = "All";
		else
			key = parentnode.getCompareTree().getCompareValue("Base_SKU_Extra").toString();

		String value = parentnode.getDescription();

		// Only the pair inside each key map is removed; the outer entry stays in the discounts map
		// with an emptied key map.
		for (Iterator hm = discounts.keySet().iterator(); hm.hasNext();) {
			HashMap hm1 = (HashMap) hm.next();
			removeFromHashMap(key, value, hm1);
		}
	}

	private void removeFromHashMap(final String sku, final String description, final HashMap<String, String> hm)
	{
		// The pair is removed only when both the SKU and the description match, so two nodes
		// sharing a SKU keep separate entries.
		for (Iterator itr = hm.keySet().iterator(); itr.hasNext();) {
			String key = (String) itr.next();
			if (key.equals(sku) && ((String) hm.get(key)).equals(description))
				hm.remove(key);
		}
	}

	/**
	 * gets the discount the user has typed in the discounts panel
	 *
	 * @return the discount amount
	 */
	private float getDiscount() {
		// Combines the three tiers through MathUtilities.calculateTieredDiscount; the result is
		// read as a fraction, and callers multiply it by 100 for display.
		Vector3f current = getCurrentDiscountVector();
		return MathUtilities.calculateTieredDiscount(current.x, current.y, current.z);
	}

	public void showDiscountForSelectedNode(GeneralQuoteReportNode node)
	{
		if(node != null)
		{
			// The root's stored discount is looked up with a null SKU; other nodes are looked up
			// by SKU and description.
			if(node.getDescription().equals("All"))
			{
				Vector3f vtemp = solution.getDiscount(null, node.getDescription());
				txtFieldDiscount1.setText(vtemp.x+"");
				txtFieldDiscount2.setText(vtemp.y+"");
				txtFieldDiscount3.setText(vtemp.z+"");
			}

			else
			{
				Vector3f vtemp = solution.getDiscount(node.getCompareTree().getCompareValue("Base_SKU_Extra").toString(), node.getDescription());
				txtFieldDiscount1.setText(vtemp.x+"");
				txtFieldDiscount2.setText(vtemp.y+"");
				txtFieldDiscount3.setText(vtemp.z+"");
			}
		}
	}

	/**
	 * enables the tier 1 field, and the tier 2 and tier 3 fields based on whether a value was entered in the tier before
	 */
	public void enableDiscountFields() {
		txtFieldDiscount1.setEnabled(true);

		// Enables tiers in a cascade. If tier 1 is "0", tier 2 is reset to "0.0" and disabled, and
		// the next check then sees that zero and disables tier 3 as well.
		checkTextField(txtFieldDiscount1, txtFieldDiscount2);
		checkTextField(txtFieldDiscount2, txtFieldDiscount3);
	}

	/**
	 * disables discount fields when a category is not currently selected
	 */
	public void disableDiscountFields() {
		txtFieldDiscount1.setEnabled(false);
		txtFieldDiscount2.setEnabled(false);
		txtFieldDiscount3.setEnabled(false);
	}

	/**
	 * sets all the text field discount boxes to zero
	 */
	public void setAllToZero() {
		txtFieldDiscount1.setText("0.0");
		txtFieldDiscount2.setText("0.0");
		txtFieldDiscount3.setText("0.0");
		lblTotal.setText("0.0");
	}

	/**
	 * checks to see if the specified text field contains text other than zero
	 *
	 * @param txtField
	 *            the text field to check
	 * @param txtFieldToEnable
	 *            the text field to disable if txtField is zero
	 */
	public void checkTextField(JTextField txtField, JTextField txtFieldToEnable) {
		boolean posVal = false;
		// posVal is true only for a non-empty entry that parses above zero, so "0.00" or a
		// negative value also disables the next field.
		if (!txtField.getText().equals("") && new Float(txtField.getText()) > 0)
			posVal = true;

		if (txtField.getText().equals("") || txtField.getText().equals("0") || txtField.getText().equalsIgnoreCase("0.0")
				|| posVal == false) {
			txtFieldToEnable.setText("0.0");
			txtFieldToEnable.setEnabled(false);
		} else
			txtFieldToEnable.setEnabled(true);
	}

	/**
	 * gets the current discount vector from the text fields
	 */
	private Vector3f getCurrentDiscountVector()
	{
		// Empty fields count as 0. A parse failure stops at that field, so "5", "x", "3" give (5,
		// 0, 0).
		Vector3f currentDiscounts = new Vector3f();
		try
		{
			String val = txtFieldDiscount1.getText();
			if (val.equals("") == false)
				currentDiscounts.x = Float.parseFloat(val);

			val = txtFieldDiscount2.getText();
			if (val.equals("") == false)
				currentDiscounts.y = Float.parseFloat(val);

			val = txtFieldDiscount3.getText();
			if (val.equals("") == false)
				currentDiscounts.z = Float.parseFloat(val);
		}
		catch (NumberFormatException nfe)
		{
			logger.debug("DiscountList.getCurrentDiscountVector(): Invalid discount input.");
		}

		return currentDiscounts;
	}

	/**
	 * sets the solution object being used
	 */
	public void setSolution(Solution sol) {
		solution = sol;
	}

	/**
	 * applies the discount based on the user selected node
	 */
	private void applyDiscount() {

		// The selected row's position is the key of its report node; a selected root counts as 0
		// and maps to the quote root.
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();

		int i = getIndexOfNode(srcTree, currentNode);

		// Applies to a copy of the solution's map, then stores the whole map back with
		// saveDiscountHashMap.
		discounts = new HashMap(solution.getDiscountHashMap());

		GeneralQuoteReportNode temp = originalIndexTreeMap.get(i);

		applyDiscountToDiscountHashMap(temp);

	    solution.saveDiscountHashMap(discounts);

		// The quote is recompiled before the tree is rebuilt, so prices reflect the new discounts.
		if (quote != null)
			quote.compile();

		rebuildSrcTree();

	}
	
	/**
	 * adds the needed listeners for the dialog box
	 */
	private void addListeners() {
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});

		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				clearList();
			}
		});

		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();
				if (currentNode != null) {
					applyDiscount();
				}
			}
		});

		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();
				if (currentNode != null) {
					if (scrAvailable != null) {
						// The scroll position is saved before applying, because the rebuild and
						// any replacement dialog would lose it; a replacement DiscountList
						// restores it in initReportNodes.
						currentViewPoint = scrAvailable.getViewport().getViewPosition();
					}
					okPressed = true;
					applyDiscount();
				}
				// OK closes the dialog even when no node is selected; in that case nothing is
				// applied.
				dispose();
			}
		});

		txtFieldDiscount1.addKeyListener(new KeyAdapter() {
			// Key typing is filtered here, and keyReleased then checks the whole text and
			// recalculates.
			public void keyTyped(KeyEvent ke) {
				validateDiscount(ke);
			}

			public void keyReleased(KeyEvent ke) {
				// An entry that is empty, unparseable, outside 0 to 100 or that pushes the
				// combined discount over 100% is reset to "0.0". Clearing the field by backspacing
				// therefore leaves "0.0".
				if (checkTotalBoundry(txtFieldDiscount1.getText()))
					totalDiscounts();
				else
					txtFieldDiscount1.setText("0.0");

				// Re-run after every key so that zeroing a lower tier at once disables and zeroes
				// the tiers after it.
				enableDiscountFields();
			}
		});
		txtFieldDiscount2.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				validateDiscount(ke);
			}

			public void keyReleased(KeyEvent ke) {
				if (checkTotalBoundry(txtFieldDiscount2.getText()))
					totalDiscounts();
				else
					txtFieldDiscount2.setText("0.0");

				enableDiscountFields();
			}
		});
		txtFieldDiscount3.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				validateDiscount(ke);
			}

			public void keyReleased(KeyEvent ke) {
				if (checkTotalBoundry(txtFieldDiscount3.getText()))
					totalDiscounts();
				else
					txtFieldDiscount3.setText("0.0");

				enableDiscountFields();
			}
		});
	}

	protected void clearList() {

		// With no rows there is nothing to clear, and the solution's map is left unchanged.
		if (srcTree.getRowCount() > 0)
		{

			solution.clearDiscountHashMap();

			if (quote != null)
				quote.compile();

			rebuildSrcTree();
		}
	}

	/**
	 * Reverse lookup by identity; returns the node's key as a float, or -1 when the node is not in
	 * the map.
	 */
	private float getOrignialIndexByNode(GeneralQuoteReportNode node) {
		Set set = originalIndexTreeMap.keySet();
		Object[] objarray = set.toArray();
		float index = -1;

		for (int x = 0; x < originalIndexTreeMap.size(); x++) {
			if (((GeneralQuoteReportNode) originalIndexTreeMap.get(objarray[x])) == node) {
				String key = objarray[x].toString();
				index = new Float(key);
			}
		}

		return index;
	}

	/**
	 * Linear scan comparing each integer key as a float; returns null when no shown node has that
	 * position.
	 */
	private GeneralQuoteReportNode getOrignialNodeByIndex(float ind) {

		GeneralQuoteReportNode node = null;
		GeneralQuoteReportNode current;

		Set set = originalIndexTreeMap.keySet();
		Object[] objarray = set.toArray();

		for (int x = 0; x < originalIndexTreeMap.size(); x++) {
			current = originalIndexTreeMap.get(objarray[x]);

			float temp = new Float(objarray[x].toString()).floatValue();

			if (temp == ind)
				node = current;
		}

		return node;

	}

	/**
	 * sums up the current discounts entered
	 */
	private void totalDiscounts() {
		// Shows the combined fraction as a percentage with two decimals; a combined value of 0.145
		// shows as "  14.50".
		DecimalFormat df = new DecimalFormat("####0.00");
		lblTotal.setText("  " + df.format(getDiscount() * 100) + "");
	}

	/**
	 * validates the value moving from the text field
	 *
	 * @param ke
	 *            a key event
	 */
	private void validateDiscount(KeyEvent ke) {
		char inputKey = ke.getKeyChar();
		// Only digits, backspace, delete and '.' get through; any other key is consumed and beeps,
		// so letters and '-' never reach the field.
		if (!(Character.isDigit(inputKey) || (inputKey == KeyEvent.VK_BACK_SPACE) || (inputKey == KeyEvent.VK_DELETE) || (inputKey == KeyEvent.VK_PERIOD))) {
			getToolkit().beep();
			ke.consume();
		}
	}

	/**
	 * checks to make sure the discount value won't go over 100%
	 *
	 * @param number
	 *            the value being entered
	 * @return true if it will not go over 100; false otherwise
	 */
	public boolean checkTotalBoundry(String number) {
		// Checks both the single entry (0 to 100) and the combined discount of all three fields as
		// currently typed (at most 100%).
		if (number.length() > 0) {
			Float numberF = MathUtilities.parseFloat(number);
			if (numberF == null)
				return false;
			if ((getDiscount() * 100 > 100) || (numberF * 100 < 0) || (numberF > 100) || (numberF < 0))
				return false;
			else
				return true;
		} else
			return false;
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	//a helper method that : given a jtree and a node : finds the node's index
	private int getIndexOfNode(JTree tree, DefaultMutableTreeNode node) {
		// Counts rows in pre-order up to three levels below the root, matching the numbering from
		// initReportNodes. For a root whose children are A (child A1, grandchild A1a) and B, the
		// counts are A=1, A1=2, A1a=3 and B=4. The root, or a node not found, gives 0.
		int count1 = 0;
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode) tree.getModel().getRoot());

		for (int s = 0; s < root.getChildCount(); s++) {

			count1++;
			if (root.getChildAt(s) == node) {
				return count1;
			}

			else {
				DefaultMutableTreeNode innerNode1 = ((DefaultMutableTreeNode) root.getChildAt(s));
				for (int s2 = 0; s2 < innerNode1.getChildCount(); s2++) {
					count1++;
					if (innerNode1.getChildAt(s2) == node) {
						return count1;
					} else {
						DefaultMutableTreeNode innerNode2 = ((DefaultMutableTreeNode) innerNode1.getChildAt(s2));
						for (int s3 = 0; s3 < innerNode2.getChildCount(); s3++) {
							count1++;
							if (innerNode2.getChildAt(s3) == node) {
								return count1;
							}
						}

					}
				}
			}
		}

		return 0;
	}

	/**
	 * Removes every entry of the given tree map that refers to the given node.
	 *
	 * @param originalTreeMap
	 *            the map to remove the node from
	 * @param node
	 *            the node to remove
	 */
	public void removeNodeFromTreeMap(TreeMap<Float, GeneralQuoteReportNode> originalTreeMap, GeneralQuoteReportNode node) {
		// Iterates over a copy of the keys, so removing from the passed map inside the loop does
		// not disturb the iteration; every key whose value is the same node object is removed.
		TreeMap sourceOriginalIndexTreeMap = new TreeMap(originalTreeMap);
		Set set = sourceOriginalIndexTreeMap.keySet();
		Object[] objarray = set.toArray();
		for (int x = 0; x < objarray.length; x++) {
			GeneralQuoteReportNode temp = (GeneralQuoteReportNode) sourceOriginalIndexTreeMap.get(objarray[x]);
			if (temp == node) {
				originalTreeMap.remove(objarray[x]);
			}
		}
	}

	public void reportTreeEventFired(ReportEvent re) {

		// A change to the quote while the dialog is showing replaces it with a new dialog built
		// from the current quote; the new dialog shows itself and registers its own listener, and
		// it has no owner frame.
		if (this.isVisible()) {
			this.dispose();
			DiscountList cpl = new DiscountList(solution, null, quote);
		}
	}

	/**
	 * Draws each row as its default label followed by a small label with the stored combined
	 * discount: red when above zero, dark blue otherwise.
	 */
	public class MyTreeRenderer extends DefaultTreeCellRenderer
	{
		private Font defaultFont = null;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			JLabel c = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

			// The row's report node is found through its pre-order position, the same mapping the
			// selection handler uses.
			int i = getIndexOfNode(srcTree,(DefaultMutableTreeNode) value);
			Float k = new Float(i);

			GeneralQuoteReportNode gqrn = getOrignialNodeByIndex(k);

			Vector3f discounts = new Vector3f(0, 0, 0);

			if (gqrn != null)
			{
				if (gqrn.getDescription().equals("All"))
				    discounts = solution.getDiscount("All", gqrn.getDescription());
				else
				{
					// Nodes without a description or SKU keep the zero vector and show 0.00 %.
					if (gqrn.getDescription() == null || gqrn.getCompareTree().getCompareValue("Base_SKU_Extra") == null)
					{
						//do nothing
					}
					else
					{
			            discounts = solution.getDiscount(gqrn.getCompareTree().getCompareValue("Base_SKU_Extra").toString()/*sku*/, gqrn.getDescription()/*description*/);
					}
				}
			}

			Float discount = MathUtilities.calculateTieredDiscount(discounts.x,discounts.y,discounts.z);

			DecimalFormat df = new DecimalFormat("####0.00");

			if (defaultFont == null)
				defaultFont = c.getFont();

			JLabel temp = new JLabel();
			temp.setText("  -- Discount: " + df.format(discount.floatValue() * 100).toString() + " %");
			if ((discount) > 0)
			{
				temp.setForeground(Color.RED);
			}
			else
			{
				temp.setForeground(new Color(0, 0, 204));
			}

			temp.setFont(new Font("Lucinda Console", Font.PLAIN, 10));

			thePanel.add(c);
			thePanel.add(temp);
			// Non-opaque, so the panel does not paint its own background over the tree's selection
			// and background colours.
			thePanel.setOpaque(false);

			return thePanel;
		}
	}

	class TreeSelectionHandler implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent tse) {

			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) srcTree.getLastSelectedPathComponent();

			if (currentNode == null)
				return;

			// Maps the Swing selection to its report node; rows not in the index map leave the
			// panel as it was.
			float index = getIndexOfNode(srcTree, currentNode);

			GeneralQuoteReportNode catNode = getOrignialNodeByIndex(index);

			if (catNode == null)
				return;

			// The stored tiers are loaded first, so the total and the tier cascade below work from
			// the selected node's values.
			showDiscountForSelectedNode(catNode);

			totalDiscounts();
			enableDiscountFields();

			currentCategory.setText(catNode.getDescription());

		}
	}

}
