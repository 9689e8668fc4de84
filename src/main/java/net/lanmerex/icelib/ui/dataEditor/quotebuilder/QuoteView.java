/*
 * Shows a window for arranging a quote report as a three-level tree: main headings at the root,
 * sub headings under them, and options under the sub headings. Choosing a manufacturer from the
 * menu enables the buttons and rebuilds the tree from the shared Solution lists, with each level
 * sorted by its stored index. Add, delete, move and rename actions come from buttons or keys. Each
 * one changes the Solution objects and the tree nodes together and hands an SQL statement for the
 * change to QueryLogger, with the chosen manufacturer key in heading inserts. Each action saves
 * the expanded paths and selection first and restores them after reloading the tree model, while
 * drags over sub headings and drops on them are passed to registered QuoteViewListener objects.
 */
package net.lanmerex.icelib.ui.dataEditor.quotebuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

/**
 * A JFrame whose single inner EventHandler receives every button, menu, key, cell editor and drop
 * event, so all user actions pass through one object.
 */
public class QuoteView extends JFrame
{
	/**
	 * The constructor creates all five disabled, and enableButtons turns them on together once a
	 * manufacturer is chosen.
	 */
	protected JButton addButton;
	protected JButton deleteButton;
	protected JButton upButton;
	protected JButton downButton;
	protected JButton renameButton;

	/**
	 * Owns the root node; nodes are added and removed on the nodes directly, so reloadModel has to
	 * call reload to show each change, which is why callers capture the expanded paths beforehand.
	 */
	protected DefaultTreeModel treeModel;
	protected JTree quoteTree;

	/**
	 * Sub heading currently under a drag, or null; dragOver compares it with the node under the
	 * pointer so listeners get one enter and one exit per change rather than one per mouse move.
	 */
	protected QuoteSubHeading dragSubHeading;

	/**
	 * Registered listeners, kept free of duplicates by addQuoteViewListener and notified in
	 * registration order.
	 */
	protected Vector<QuoteViewListener> listeners;

	protected EventHandler eventHandler;

	/**
	 * Table names placed into the logged insert, update and delete statements.
	 */
	protected static final String HEADING_TABLE = "report_main_heading";
	protected static final String SUB_HEADING_TABLE = "report_subheading";
	protected static final String OPTION_TABLE = "report_sort_lookup";

	/**
	 * Static, so each new QuoteView replaces them, and actionPerformed matches event sources
	 * against the current values.
	 */
	protected static JMenuItem allsteelMenuItem;
	protected static JMenuItem knollMenuItem;
	protected static JMenuItem wrightlineMenuItem;
	protected static JMenuItem simoMenuItem;
	protected static JMenuItem smiMenuItem;
	protected static JMenuItem satMenuItem;
	protected static JMenuItem panduitMenuItem;
	protected static JMenuItem icdMenuItem;
	
	/**
	 * Keys copied into manufactuerkey by the menu handler; the key is written into logged heading
	 * and sub heading inserts and picks the base heading id in addHeading.
	 */
	private static int ALLSTEEL_REPORT_ID = 1;
	private static int KNOLL_REPORT_ID = 2;
	private static int WRIGHTLINE_REPORT_ID = 3;
	private static int SMI_REPORT_ID = 4;
	private static int SIMO_REPORT_ID = 5;
	private static int PND_REPORT_ID = 6;
	private static int ICD_REPORT_ID = 7;
	private static int SAT_REPORT_ID = 8;
	
	/**
	 * Starts at 0 and changes only in the menu handler.
	 */
	private int manufactuerkey = 0;

	public QuoteView()
	{
		// Created first because every control set up below registers this same handler.
		eventHandler = new EventHandler();
		listeners = new Vector<QuoteViewListener>();

		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));

		//--Menu bar--------------------
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		// Every item in this menu is handled in EventHandler.actionPerformed, which sets the title
		// and key and rebuilds the tree.
		JMenu menu = new JMenu("Choose Manufacturer to Sort");
		menuBar.add(menu);

		allsteelMenuItem = new JMenuItem("Allsteel");
		knollMenuItem = new JMenuItem("Knoll");
		wrightlineMenuItem = new JMenuItem("Wrightline");
		smiMenuItem = new JMenuItem("SMI");
		satMenuItem = new JMenuItem("SAT");
		simoMenuItem = new JMenuItem("SIMO");
		panduitMenuItem = new JMenuItem("Panduit");
		icdMenuItem = new JMenuItem("ICD");
		menu.add(allsteelMenuItem);
		menu.add(knollMenuItem);
		menu.add(wrightlineMenuItem);
		menu.add(smiMenuItem);
		menu.add(satMenuItem);
		menu.add(simoMenuItem);
		menu.add(panduitMenuItem);
		menu.add(icdMenuItem);

		allsteelMenuItem.addActionListener(eventHandler);
		knollMenuItem.addActionListener(eventHandler);
		wrightlineMenuItem.addActionListener(eventHandler);
		smiMenuItem.addActionListener(eventHandler);
		satMenuItem.addActionListener(eventHandler);
		simoMenuItem.addActionListener(eventHandler);
		panduitMenuItem.addActionListener(eventHandler);
		icdMenuItem.addActionListener(eventHandler);

		//--Layout----------------------
		Insets standardInsets = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		// Row 0 holds the five buttons at a 30 pixel preferred height and row 1 holds the tree;
		// the weights give most extra height to the tree (0.95 against 0.05) and share width
		// equally among the five columns.
		layout.rowWeights = new double[] { 0.05, 0.95 };
		layout.rowHeights = new int[] { 30, 400 };
		layout.columnWeights = new double[] { 0.2, 0.2, 0.2, 0.2, 0.2 };
		layout.columnWidths = new int[] { 60, 60, 60, 60, 60 };
		setLayout(layout);

		//--Add Button-------------------------------
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = standardInsets;

		addButton = new JButton("Add");
		addButton.addActionListener(eventHandler);
		addButton.setEnabled(false);
		add(addButton, c);

		//--Delete Button----------------
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 0;
		c.insets = standardInsets;

		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(eventHandler);
		deleteButton.setEnabled(false);
		add(deleteButton, c);

		//--Move up button--------------------
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 2;
		c.gridy = 0;
		c.insets = standardInsets;

		upButton = new JButton("Up");
		upButton.addActionListener(eventHandler);
		upButton.setEnabled(false);
		add(upButton, c);

		//--Move down button------------------
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 3;
		c.gridy = 0;
		c.insets = standardInsets;

		downButton = new JButton("Down");
		downButton.addActionListener(eventHandler);
		downButton.setEnabled(false);
		add(downButton, c);

		//--Rename button-------------------
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 4;
		c.gridy = 0;
		c.insets = standardInsets;

		renameButton = new JButton("Rename");
		renameButton.addActionListener(eventHandler);
		renameButton.setEnabled(false);
		add(renameButton, c);

		//--Quote tree---------------------
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		// Spans all five button columns and fills its cell, so the tree takes the whole second
		// row.
		c.gridwidth = 5;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = standardInsets;

		// The root holds only a label and is never a QuoteHeading, so add treats a selected root
		// like no selection and delete skips it.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
		rootNode.setUserObject("Quote Tree");
		treeModel = new DefaultTreeModel(rootNode);
		quoteTree = new JTree(treeModel);
		// Editing is on so rename can start the cell editor; editingStopped writes back only
		// heading and sub heading edits.
		quoteTree.setEditable(true);
		quoteTree.setDragEnabled(true);
		quoteTree.setCellRenderer(new CustomTreeRenderer());
		// Discontiguous selection lets delete remove several nodes at once, while add, move and
		// rename refuse more than one selected node.
		quoteTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		quoteTree.addKeyListener(eventHandler);
		((DefaultTreeCellEditor) quoteTree.getCellEditor()).addCellEditorListener(eventHandler);
		add(new JScrollPane(quoteTree), c);

		// Replacing the tree's drop target sends drag and drop events to EventHandler's
		// DropTargetListener methods.
		DropTarget treeDropTarget = new DropTarget(quoteTree, eventHandler);
		quoteTree.setDropTarget(treeDropTarget);

		dragSubHeading = null;
		
		// manufactuerkey is 0 here, so this branch is not taken and the tree is filled later by
		// enableButtons.
		if ( manufactuerkey < 0){
			buildTable();
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// Example: it's becomes it''s; a null value stays null, and string concatenation then
		// writes the word null between the caller's quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Appends nodes from Solution's heading, sub heading and option lists without clearing the
	 * root, so the caller must clear it first, as enableButtons does, or every node appears twice.
	 * The content read here does not depend on manufactuerkey.
	 */
	protected void buildTable()
	{
		//Main Heading-------------------------------
		Vector<ReportMainHeading> sortedMainHeading = new Vector<ReportMainHeading>(Solution.getMainHeading().size());
		for (ReportMainHeading h : Solution.getMainHeading())
		{
			sortedMainHeading.add(h);
		}
		// Exchange sort by ascending index: position i is compared with every later entry and
		// swapped whenever it is larger. Example: indexes 3,1,2 become 1,3,2 at i=0 and 1,2,3 at
		// i=1.
		for (int i = 0; i < sortedMainHeading.size() - 1; i++)
		{
			for (int ii = i; ii < sortedMainHeading.size(); ii++)
			{
				if (sortedMainHeading.elementAt(i).index > sortedMainHeading.elementAt(ii).index)
				{
					ReportMainHeading temp = sortedMainHeading.elementAt(ii);
					sortedMainHeading.set(ii, sortedMainHeading.elementAt(i));
					sortedMainHeading.set(i, temp);
				}
			}
		}
		// Appended in sorted order, so tree position follows index order, and the move methods
		// keep that true by swapping neighbours' index values.
		for (ReportMainHeading h : sortedMainHeading)
		{
			((DefaultMutableTreeNode) treeModel.getRoot()).add(new QuoteHeading(h));
		}

		//Sub Heading------------------
		Vector<ReportSubHeading> sortedSubHeading = new Vector<ReportSubHeading>(Solution.getSubHeading().size());
		for (ReportSubHeading s : Solution.getSubHeading())
		{
			sortedSubHeading.add(s);
		}
		// Same exchange sort as for headings, applied to sub heading indexes.
		for (int i = 0; i < sortedSubHeading.size() - 1; i++)
		{
			for (int ii = i; ii < sortedSubHeading.size(); ii++)
			{
				if (sortedSubHeading.elementAt(i).index > sortedSubHeading.elementAt(ii).index)
				{
					ReportSubHeading temp = sortedSubHeading.elementAt(ii);
					sortedSubHeading.set(ii, sortedSubHeading.elementAt(i));
					sortedSubHeading.set(i, temp);
				}
			}
		}
		for (ReportSubHeading s : sortedSubHeading)
		{
			// A sub heading goes under each heading whose id equals its own heading's id; one with
			// no matching heading is left out of the tree. The cast assumes every root child is a
			// QuoteHeading.
			for (int j = 0; j < ((DefaultMutableTreeNode) treeModel.getRoot()).getChildCount(); j++)
			{
				QuoteHeading qHead = (QuoteHeading) ((DefaultMutableTreeNode) treeModel.getRoot()).getChildAt(j);
				if (qHead.getHeading().mainheadingid == s.mainheading.mainheadingid)
				{
					qHead.add(new QuoteSubHeading(s));
				}
			}
		}

		//Options-------------------------------
		Vector<OptionObject> sortedOptions = new Vector<OptionObject>(Solution.getWorldOptions().keySet().size());
		// Only options already assigned to a sub heading are shown; unassigned ones are the
		// candidates addOption offers.
		for (OptionObject obj : Solution.getWorldOptions().values())
		{
			if (obj.getReportSubHeadingObject() != null)
			{
				sortedOptions.add(obj);
			}
		}
		// Sorted by report item sort index with the same exchange sort.
		for (int i = 0; i < sortedOptions.size() - 1; i++)
		{
			for (int ii = i; ii < sortedOptions.size(); ii++)
			{
				if (sortedOptions.elementAt(i).getReportItemSortIndex() > sortedOptions.elementAt(ii).getReportItemSortIndex())
				{
					OptionObject temp = sortedOptions.elementAt(ii);
					sortedOptions.set(ii, sortedOptions.elementAt(i));
					sortedOptions.set(i, temp);
				}
			}
		}
		// Options are matched by sub heading id against every sub heading under every heading, so
		// an option appears under each sub heading that carries that id.
		for (OptionObject o : sortedOptions)
		{
			for (int j = 0; j < ((DefaultMutableTreeNode) treeModel.getRoot()).getChildCount(); j++)
			{
				QuoteHeading qHead = (QuoteHeading) ((DefaultMutableTreeNode) treeModel.getRoot()).getChildAt(j);
				for (int jj = 0; jj < qHead.getChildCount(); jj++)
				{
					QuoteSubHeading qSubHead = (QuoteSubHeading) qHead.getChildAt(jj);
					if (qSubHead.getSubHeading().id == o.getReportSubHeadingObject().id)
					{
						qSubHead.add(new QuoteOption(o));
					}
				}
			}
		}
	}

	/**
	 * contains compares with equals, so registering the same listener twice keeps one entry.
	 */
	public void addQuoteViewListener(QuoteViewListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeQuoteViewListener(QuoteViewListener listener)
	{
		// Removes the first matching entry and does nothing if the listener was never added.
		listeners.remove(listener);
	}

	/**
	 * Appends the node as the root's last child and logs the insert; addHeading has already put
	 * the heading into Solution, and add reloads the tree afterwards.
	 */
	public void insertHeading(QuoteHeading qHead)
	{
		//Add to tree
		((DefaultMutableTreeNode) treeModel.getRoot()).add(qHead);
		//Log an statement
		String s = "insert into " + HEADING_TABLE + " values (" + qHead.getHeading().mainheadingid + "," + this.manufactuerkey+",'"+ escapeSql(qHead.getHeading().description) + "'," + qHead.getHeading().index + ");";
		QueryLogger.getInstance().logMaster(s);
	}

	public void insertSubHeading(QuoteHeading qHead, QuoteSubHeading qSubHead)
	{
		//Add to tree
		qHead.add(qSubHead);
		//Log an statement
		String s = "insert into " + SUB_HEADING_TABLE + " values (" + qSubHead.getSubHeading().id + "," +  this.manufactuerkey + "," + qSubHead.getSubHeading().main_heading_id + ", '" + escapeSql(qSubHead.getSubHeading().description) + "'," + qSubHead.getSubHeading().index + ");";
		QueryLogger.getInstance().logMaster(s);
	}

	public void insertOption(QuoteSubHeading qSubHead, QuoteOption qOption)
	{
		//Add to tree
		qSubHead.add(qOption);
		//Log an statement
		String s = "insert into " + OPTION_TABLE + " values ('" + qOption.getOption().getId() + "', " + qOption.getOption().getReportSubHeadingObject().id + "," + qOption.getOption().getReportItemSortIndex() + ");";
		QueryLogger.getInstance().logMaster(s);
	}

	/**
	 * Searches only the root's direct children, by identity, and returns false without changes
	 * when the node is not among them. On a match it removes every sub heading and option below it
	 * first, each logging its own delete, so the log lists children before their parent.
	 */
	@SuppressWarnings("unchecked")
	public boolean removeHeading(QuoteHeading qHead)
	{
		//Remove from tree
		DefaultMutableTreeNode temp;
		for (int j = 0; j < ((DefaultMutableTreeNode) treeModel.getRoot()).getChildCount(); j++)
		{
			temp = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) treeModel.getRoot()).getChildAt(j);
			if (temp == qHead)
			{
				//Remove all children for the heading
				while (temp.getChildCount() > 0)
				{
					// Always takes child 0, because each successful removeSubHeading shifts the
					// remaining children down.
					removeSubHeading((QuoteSubHeading) temp.getChildAt(0));
				}
				//Remove from world
				for (int i = 0; i < Solution.getMainHeading().size(); i++)
				{
					if (Solution.getMainHeading().elementAt(i).mainheadingid == qHead.getHeading().mainheadingid)
					{
						Solution.getMainHeading().remove(i);
						break;
					}
				}
				//Remove from tree
				((DefaultMutableTreeNode) treeModel.getRoot()).remove(j);
				//Log an statement
				String s = "delete from " + HEADING_TABLE + " where main_heading_id = '" + qHead.getHeading().mainheadingid + "';";
				QueryLogger.getInstance().logMaster(s);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when the node has no QuoteHeading parent. That includes a node already
	 * detached by an earlier removal, for example when delete handles a heading and one of its sub
	 * headings selected together.
	 */
	@SuppressWarnings("unchecked")
	public boolean removeSubHeading(QuoteSubHeading qSubHead)
	{
		if ((qSubHead.getParent() != null) && (qSubHead.getParent() instanceof QuoteHeading))
		{
			QuoteHeading qHead = (QuoteHeading) qSubHead.getParent();

			//Remove from tree
			DefaultMutableTreeNode temp;
			for (int j = 0; j < qHead.getChildCount(); j++)
			{
				temp = (DefaultMutableTreeNode) qHead.getChildAt(j);
				if (temp == qSubHead)
				{
					//Remove all children of the sub heading
					while (temp.getChildCount() > 0)
					{
						// Same child-0 loop as in removeHeading, emptying the options before the
						// sub heading itself goes.
						removeOption((QuoteOption) temp.getChildAt(0));
					}
					//Remove from world
					for (int i = 0; i < Solution.getSubHeading().size(); i++)
					{
						if (Solution.getSubHeading().elementAt(i).id == qSubHead.getSubHeading().id)
						{
							Solution.getSubHeading().remove(i);
							break;
						}
					}
					//Remove from tree
					qHead.remove(j);
					//Log an statement
					String s = "delete from " + SUB_HEADING_TABLE + " where sub_heading_id = '" + qSubHead.getSubHeading().id + "';";
					QueryLogger.getInstance().logMaster(s);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Same parent check and identity search as removeSubHeading. The option stays in Solution's
	 * world options, and clearing its heading links makes it an addOption candidate again.
	 */
	public boolean removeOption(QuoteOption qOption)
	{
		if ((qOption.getParent() != null) && (qOption.getParent() instanceof QuoteSubHeading))
		{
			QuoteSubHeading qSubHead = (QuoteSubHeading) qOption.getParent();

			//Remove from tree
			DefaultMutableTreeNode temp;
			for (int j = 0; j < qSubHead.getChildCount(); j++)
			{
				temp = (DefaultMutableTreeNode) qSubHead.getChildAt(j);
				if (temp == qOption)
				{
					//Clear the option's report heading relationships
					qOption.getOption().setReportMainHeading(null);
					qOption.getOption().setReportSubHeading(null);
					//Remove from tree
					qSubHead.remove(j);
					//Log an statement
					String s = "delete from " + OPTION_TABLE + " where option_id = '" + qOption.getOption().getId() + "';";
					QueryLogger.getInstance().logMaster(s);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Swaps the heading with its previous sibling, both in the tree and in the stored index
	 * values, then logs an index update for both. Example: a heading at position 2 with index 5.0
	 * and a previous sibling with index 4.0 ends at position 1 with index 4.0, and the sibling
	 * takes 5.0. At position 0 nothing changes.
	 */
	protected void moveUpHeading(QuoteHeading qHead)
	{
		//Get the current parent of the heading
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) qHead.getParent());
		if (parent == null)
		{
			return;
		}
		//Get its index in the parent node
		int i = parent.getIndex(qHead);
		//If the index is greater than zero
		if (i > 0)
		{
			//get QuoteHead at the index previous
			QuoteHeading prev = (QuoteHeading) parent.getChildAt(i - 1);
			//Remove the node from its location and add at the index previous

			parent.remove(i);
			// After the removal, i - 1 is still the previous sibling's slot, so inserting there
			// puts the node just before it.
			parent.insert(qHead, i - 1);
			// The two values are exchanged rather than recomputed, so no other sibling's index
			// changes.
			float temp = prev.getHeading().index;
			prev.getHeading().index = qHead.getHeading().index;
			qHead.getHeading().index = temp;
			// Called after the swap, so each logged update carries the new value.
			qHead.logUpdateIndexQuery();
			prev.logUpdateIndexQuery();
		}
	}

	/**
	 * Same swap as moveUpHeading but among the children of one heading; a sub heading never moves
	 * into another heading.
	 */
	protected void moveUpSubHeading(QuoteSubHeading qSubHead)
	{
		//Get the current parent of the sub heading
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) qSubHead.getParent());
		if (parent == null)
		{
			return;
		}
		//Get its index in the parent node
		int i = parent.getIndex(qSubHead);
		//If the index is greater than zero
		if (i > 0)
		{
			//get QuoteSubHeading at the index previous
			QuoteSubHeading prev = (QuoteSubHeading) parent.getChildAt(i - 1);
			//Remove the node from its location and add at the index previous

			parent.remove(i);
			parent.insert(qSubHead, i - 1);
			float temp = prev.getSubHeading().index;
			prev.getSubHeading().index = qSubHead.getSubHeading().index;
			qSubHead.getSubHeading().index = temp;
			qSubHead.logUpdateIndexQuery();
			prev.logUpdateIndexQuery();
		}
	}

	/**
	 * Same swap using the option's report item sort index through its getter and setter; the cast
	 * of the previous sibling assumes every child of a sub heading is a QuoteOption.
	 */
	protected void moveUpOption(QuoteOption qOption)
	{
		//Get the current parent of the option
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) qOption.getParent());
		if (parent == null)
		{
			return;
		}
		//Get its index in the parent node
		int i = parent.getIndex(qOption);
		//If the index is greater than zero
		if (i > 0)
		{
			//get QuoteOption at the index previous
			QuoteOption prev = (QuoteOption) parent.getChildAt(i - 1);
			//Remove the node from its location and add at the index previous

			parent.remove(i);
			parent.insert(qOption, i - 1);
			float temp = prev.getOption().getReportItemSortIndex();
			prev.getOption().setReportItemSortIndex(qOption.getOption().getReportItemSortIndex());
			qOption.getOption().setReportItemSortIndex(temp);
			qOption.logUpdateIndexQuery();
			prev.logUpdateIndexQuery();
		}
	}

	/**
	 * Mirror of moveUpHeading that swaps with the next sibling. Example: with 3 headings, the one
	 * at position 2 fails the test 2 < 2 and stays put.
	 */
	protected void moveDownHeading(QuoteHeading qHead)
	{
		//Get the current parent of the heading
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) qHead.getParent());
		if (parent == null)
		{
			return;
		}
		//Get its index in the parent node
		int i = parent.getIndex(qHead);
		//If the index is less than the max index
		if (i < parent.getChildCount() - 1)
		{
			//get QuoteHead at the index next
			QuoteHeading next = (QuoteHeading) parent.getChildAt(i + 1);
			//Remove the node from its location and add at the index next
			parent.remove(i);
			// After the removal the next sibling sits at i, so inserting at i + 1 places the node
			// right after it.
			parent.insert(qHead, i + 1);
			float temp = next.getHeading().index;
			next.getHeading().index = qHead.getHeading().index;
			qHead.getHeading().index = temp;
			qHead.logUpdateIndexQuery();
			next.logUpdateIndexQuery();
		}
	}

	/**
	 * Mirror of moveUpSubHeading within one heading.
	 */
	protected void moveDownSubHeading(QuoteSubHeading qSubHead)
	{
		//Get the current parent of the sub heading
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) qSubHead.getParent());
		if (parent == null)
		{
			return;
		}
		//Get its index in the parent node
		int i = parent.getIndex(qSubHead);
		//If the index is less than the max index
		if (i < parent.getChildCount() - 1)
		{
			//get QuoteSubHeading at the index next
			QuoteSubHeading next = (QuoteSubHeading) parent.getChildAt(i + 1);
			//Remove the node from its location and add at the index next
			parent.remove(i);
			parent.insert(qSubHead, i + 1);
			float temp = next.getSubHeading().index;
			next.getSubHeading().index = qSubHead.getSubHeading().index;
			qSubHead.getSubHeading().index = temp;
			qSubHead.logUpdateIndexQuery();
			next.logUpdateIndexQuery();
		}
	}

	/**
	 * Mirror of moveUpOption using the next sibling's sort index.
	 */
	protected void moveDownOption(QuoteOption qOption)
	{
		//Get the current parent of the option
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) qOption.getParent());
		if (parent == null)
		{
			return;
		}
		//Get its index in the parent node
		int i = parent.getIndex(qOption);
		//If the index is less than the max index
		if (i < parent.getChildCount() - 1)
		{
			//get QuoteOption at the index next
			QuoteOption next = (QuoteOption) parent.getChildAt(i + 1);
			//Remove the node from its location and add at the index next
			parent.remove(i);
			parent.insert(qOption, i + 1);
			float temp = next.getOption().getReportItemSortIndex();
			next.getOption().setReportItemSortIndex(qOption.getOption().getReportItemSortIndex());
			qOption.getOption().setReportItemSortIndex(temp);
			qOption.logUpdateIndexQuery();
			next.logUpdateIndexQuery();
		}
	}

	/**
	 * Called from editingStopped with the editor's value; unlike addHeading, it does not check for
	 * duplicates or empty text.
	 */
	protected void changeHeadingDescription(QuoteHeading qHeading, String newDescription)
	{
		qHeading.getHeading().description = newDescription;
		//Log an statement
		String s = "update " + HEADING_TABLE + " set description = '" + escapeSql(qHeading.getHeading().description) + "' where main_heading_id = '" + qHeading.getHeading().mainheadingid + "';";
		QueryLogger.getInstance().logMaster(s);
	}

	/**
	 * Same as changeHeadingDescription, for a sub heading, keyed by sub heading id.
	 */
	protected void changeSubHeadingDescription(QuoteSubHeading qSubHeading, String newDescription)
	{
		qSubHeading.getSubHeading().description = newDescription;
		//Log an statement
		String s = "update " + SUB_HEADING_TABLE + " set description = '" + escapeSql(qSubHeading.getSubHeading().description) + "' where sub_heading_id = '" + qSubHeading.getSubHeading().id + "';";
		QueryLogger.getInstance().logMaster(s);
	}

	/**
	 * DefaultTreeModel.reload collapses the tree, so the paths saved before a change are expanded
	 * again here. A null selectedPath clears the selection and skips scrolling.
	 */
	public void reloadModel(Vector<TreePath> expandedPaths, TreePath selectedPath)
	{
		treeModel.reload();
		for (TreePath t : expandedPaths)
		{
			quoteTree.expandPath(t);
		}
		quoteTree.getSelectionModel().setSelectionPath(selectedPath);
		if (selectedPath != null)
		{
			quoteTree.scrollPathToVisible(selectedPath);
		}
	}

	/**
	 * Checks only the root's headings and compares descriptions exactly, so text that differs only
	 * in case is not a duplicate.
	 */
	protected boolean isDuplicateHeading(String desc)
	{
		DefaultMutableTreeNode tempNode;
		for (int i = 0; i < ((DefaultMutableTreeNode) treeModel.getRoot()).getChildCount(); i++)
		{
			tempNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) treeModel.getRoot()).getChildAt(i);
			if (tempNode instanceof QuoteHeading)
			{
				if (((QuoteHeading) tempNode).getHeading().description.equals(desc))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks only the given heading's children, so the same text may be used under different
	 * headings.
	 */
	protected boolean isDuplicateSubHeading(String desc, QuoteHeading head)
	{
		DefaultMutableTreeNode tempNode;
		for (int i = 0; i < head.getChildCount(); i++)
		{
			tempNode = (DefaultMutableTreeNode) head.getChildAt(i);
			if (tempNode instanceof QuoteSubHeading)
			{
				if (((QuoteSubHeading) tempNode).getSubHeading().description.equals(desc))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With several nodes selected, this returns only the first selected path.
	 */
	public TreePath getSelectedPath()
	{
		//Get selection
		return quoteTree.getSelectionPath();
	}

	/**
	 * getExpandedDescendants returns null when the root itself is collapsed, which gives an empty
	 * vector here.
	 */
	@SuppressWarnings("unchecked")
	public Vector<TreePath> getExpandedPaths()
	{
		TreePath root = new TreePath(treeModel.getRoot());
		Vector<TreePath> expandedPaths = new Vector<TreePath>();
		Enumeration e = quoteTree.getExpandedDescendants(root);
		if (e != null)
		{
			while (e.hasMoreElements())
			{
				expandedPaths.add((TreePath) e.nextElement());
			}
		}
		return expandedPaths;
	}

	/**
	 * Null when nothing is selected; like getSelectedPath, it sees only the first path of a
	 * multiple selection.
	 */
	protected DefaultMutableTreeNode getSelectedNode()
	{
		TreePath selectedNodePath = quoteTree.getSelectionPath();
		DefaultMutableTreeNode selectedNode = null;
		if (selectedNodePath != null)
		{
			selectedNode = (DefaultMutableTreeNode) selectedNodePath.getLastPathComponent();
		}
		return selectedNode;
	}	

	/**
	 * Inner class, so it reads and changes the enclosing frame's fields and calls its methods
	 * directly.
	 */
	protected class EventHandler implements ActionListener, KeyListener, CellEditorListener, DropTargetListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Sources are compared by identity; each manufacturer item sets the title and key,
			// then enableButtons rebuilds the tree.
			if (e.getSource() == addButton)
			{
				add();
			}
			else if (e.getSource() == deleteButton)
			{
				delete();
			}
			else if (e.getSource() == upButton)
			{
				moveUp();
			}
			else if (e.getSource() == downButton)
			{
				moveDown();
			}
			else if (e.getSource() == renameButton)
			{
				rename();
			}
			else if (e.getSource() == QuoteView.allsteelMenuItem)
			{
				setTitle("Quote ordering: Allsteel");
				manufactuerkey = ALLSTEEL_REPORT_ID;
				enableButtons();
			}
			else if (e.getSource() == QuoteView.knollMenuItem)
			{
				setTitle("Quote ordering: Knoll");
				manufactuerkey = KNOLL_REPORT_ID;
				enableButtons();
			}
			else if (e.getSource() == QuoteView.wrightlineMenuItem)
			{
				setTitle("Quote ordering: Wrightline");
				manufactuerkey = WRIGHTLINE_REPORT_ID;
				enableButtons();
			}
			else if (e.getSource() == QuoteView.smiMenuItem)
			{
				setTitle("Quote ordering: SMI");
				manufactuerkey = SMI_REPORT_ID;
				enableButtons();
			}
			else if (e.getSource() == QuoteView.satMenuItem)
			{
				setTitle("Quote ordering: SAT");
				manufactuerkey = SAT_REPORT_ID;
				enableButtons();
			}
			else if ( e.getSource() == QuoteView.simoMenuItem){
				setTitle("Quote ordering: SIMO");
				manufactuerkey = SIMO_REPORT_ID;
				enableButtons();
			}
			else if ( e.getSource() == QuoteView.panduitMenuItem){
				setTitle("Quote ordering: Panduit");
				manufactuerkey = PND_REPORT_ID;
				enableButtons();
			}
			else if (e.getSource() == QuoteView.icdMenuItem){
				setTitle("Quote ordering: ICD");
				manufactuerkey = ICD_REPORT_ID;
				enableButtons();
			}
		}
		
		/**
		 * Runs on every manufacturer choice, so switching manufacturer throws away the current
		 * nodes and rebuilds them from Solution without restoring expanded or selected paths.
		 */
		private void enableButtons() {
			 addButton.setEnabled(true);
			 deleteButton.setEnabled(true);
			 upButton.setEnabled(true);
			 downButton.setEnabled(true);
			 renameButton.setEnabled(true);
			 
			 ((DefaultMutableTreeNode) treeModel.getRoot()).removeAllChildren();
			 buildTable();
			 // Needed because buildTable adds nodes directly to the root, without model events.
			 treeModel.reload();
		}
		/**
		 * Picks the level from the selection: nothing or the root adds a heading, a heading gets a
		 * sub heading, a sub heading gets an option, and an option is refused. The expanded paths
		 * and selection are captured before the input dialog, so the same layout is restored after
		 * the change.
		 */
		protected void add()
		{
			//--If more than one node is selected, can't add---
			if (quoteTree.getSelectionCount() > 1)
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "Cannot do an add when there are multiple items selected", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			//--Get the selected node
			DefaultMutableTreeNode selectedNode = getSelectedNode();
			//Get the tree setup before the add is done
			Vector<TreePath> expandedPaths = getExpandedPaths();
			TreePath selectedPath = quoteTree.getSelectionPath();
			//--Do a different add depending on what type of node has been selected---
			if ((selectedNode == null) || (selectedNode == treeModel.getRoot()))
			{
				//Nothing or the root is selected, add a heading
				addHeading();
			}
			else if (selectedNode instanceof QuoteHeading)
			{
				addSubHeading((QuoteHeading) selectedNode);
			}
			else if (selectedNode instanceof QuoteSubHeading)
			{
				addOption((QuoteSubHeading) selectedNode);
			}
			else
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "Cannot do an add to the tree here", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			//--Reload the model then restore expanded nodes---------
			reloadModel(expandedPaths, selectedPath);
		}

		protected void addHeading()
		{
			String desc = IceOptionPane.showInputDialog("Enter the description of a heading");
			if ((desc == null) || (desc.length() == 0))
			{
				return;
			}
			if (isDuplicateHeading(desc))
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "There is already a heading with that description", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			ReportMainHeading newHead = new ReportMainHeading();
			newHead.description = desc;
			
			// Base id, used only in the case below; keys not listed here keep a base of 0.
			int rootheading= 0;
			
			if ( manufactuerkey == SIMO_REPORT_ID)
				rootheading=30000;
			
			if ( manufactuerkey == PND_REPORT_ID)
				rootheading=40000;
			if ( manufactuerkey == ICD_REPORT_ID)
				rootheading=50000;
			if ( manufactuerkey == SAT_REPORT_ID)
				rootheading=70000;
			
			
			// The new id is one above the highest existing id, and only when that sum is 0 is the
			// base used. Example: a highest id of -1 gives 0, so a key with base 40000 gets id
			// 40000.
			newHead.mainheadingid = ReportMainHeading.getHighestMainHeadingId() + 1;
			if ( newHead.mainheadingid == 0)
				newHead.mainheadingid = rootheading;
		
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
			// The new heading goes last: index 0 under an empty root, otherwise one more than the
			// last heading's index, so 3.0 gives 4.0.
			if (root.getChildCount() == 0)
			{
				newHead.index = 0;
			}
			else
			{
				if (root.getLastChild() instanceof QuoteHeading)
				{
					newHead.index = ((QuoteHeading) root.getLastChild()).getHeading().index + 1;
				}
				else
				{
					IceOptionPane.showMessageDialog(QuoteView.this, "Encountered internal error while adding the heading.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// Added to Solution and then to the tree; the early returns above leave both
			// untouched.
			Solution.getMainHeading().add(newHead);
			insertHeading(new QuoteHeading(newHead));
		}

		/**
		 * Same validation as addHeading, except duplicates are checked only inside qHead. The new
		 * sub heading records its heading both by id and by object, and buildTable matches on the
		 * object's id.
		 */
		protected void addSubHeading(QuoteHeading qHead)
		{
			String desc = IceOptionPane.showInputDialog("Enter the description of a sub heading");
			if ((desc == null) || (desc.length() == 0))
			{
				return;
			}
			if (isDuplicateSubHeading(desc, qHead))
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "There is already a sub heading with that description in the heading", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			ReportSubHeading newSubHead = new ReportSubHeading();
			newSubHead.id = ReportSubHeading.getHighestSubHeadingId() + 1;
			newSubHead.description = desc;
			newSubHead.main_heading_id = qHead.getHeading().mainheadingid;
			newSubHead.mainheading = qHead.getHeading();
			newSubHead.index = qHead.getNewSubHeadingIndex();
			Solution.getSubHeading().add(newSubHead);
			insertSubHeading(qHead, new QuoteSubHeading(newSubHead));
		}

		/**
		 * Offers only options without a sub heading; their heading links and tree node are set
		 * inside optionPicked, when the search view reports a choice.
		 */
		protected void addOption(QuoteSubHeading qSubHead) {
			// Copied to a final local so the anonymous OptionSearchView subclass can refer to it.
			final QuoteSubHeading finalSubHeading = qSubHead;

			//Add all options that currently have a null subheading
			Vector<OptionObject> options = new Vector<OptionObject>();
			for (OptionObject o : Solution.getWorldOptions().values()) {
				if (o.getReportSubHeadingObject() == null){
					options.add(o);
				}
			}
			SearchView.showView(new OptionSearchView(options) {
				public void optionPicked(OptionObject oo) {
					//Set the options reportheading and report subheading relationships
					if (finalSubHeading.getParent() instanceof QuoteHeading){
						oo.setReportMainHeading(((QuoteHeading) finalSubHeading.getParent()).getHeading());
					}
					oo.setReportSubHeading(finalSubHeading.getSubHeading());
					// The sort index is set before insertOption, so the logged insert carries it.
					oo.setReportItemSortIndex(finalSubHeading.getNewOptionIndex());
					//Add the objects relationship to the tree+database
					insertOption(finalSubHeading, new QuoteOption(oo));
				}
			}, "Select Option", "*", QuoteView.this);
		}
		
		/**
		 * Removes every selected node, choosing the remove method by node type, and skips the
		 * root. Afterwards the selection moves to the parent of the first selected path, and it is
		 * cleared when that first path is the root.
		 */
		protected void delete()
		{
			//--Get the current selection model, exit if nothing is selected----
			TreePath[] qPath = quoteTree.getSelectionPaths();
			if (qPath == null || qPath.length == 0)
			{
				return;
			}
			//--Get the tree setup before the delete is done--
			Vector<TreePath> expandedPaths = getExpandedPaths();
			//--Delete everything in the path list-----------------------------
			DefaultMutableTreeNode tempNode;
			// A node whose ancestor was removed earlier in this loop is already detached, so its
			// remove call returns false and logs nothing.
			for (TreePath t : qPath)
			{
				tempNode = (DefaultMutableTreeNode) t.getLastPathComponent();
				if (tempNode != null)
				{
					if (tempNode instanceof QuoteHeading)
					{
						removeHeading((QuoteHeading) tempNode);
					}
					else if (tempNode instanceof QuoteSubHeading)
					{
						removeSubHeading((QuoteSubHeading) tempNode);
					}
					else if (tempNode instanceof QuoteOption)
					{
						removeOption((QuoteOption) tempNode);
					}
				}
			}
			//--Reload the model then restore expanded nodes---------
			reloadModel(expandedPaths, qPath[0].getParentPath());
		}

		/**
		 * Refuses a multiple selection, then picks the move by node type; the root falls to the
		 * last branch and returns without reloading.
		 */
		protected void moveUp()
		{
			//--If more than one node is selected, can't move---
			if (quoteTree.getSelectionCount() > 1)
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "Cannot move up when there are multiple items selected", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			//--Get the selected node, exit if nothing is selected
			DefaultMutableTreeNode selectedNode = getSelectedNode();
			if (selectedNode == null)
			{
				return;
			}
			//--Get the tree setup before the move is done--
			TreePath selectedPath = quoteTree.getSelectionPath();
			Vector<TreePath> expandedPaths = getExpandedPaths();
			//--Do a different move depending on what type of node has been selected---
			if (selectedNode instanceof QuoteHeading)
			{
				moveUpHeading((QuoteHeading) selectedNode);
			}
			else if (selectedNode instanceof QuoteSubHeading)
			{
				moveUpSubHeading((QuoteSubHeading) selectedNode);
			}
			else if (selectedNode instanceof QuoteOption)
			{
				moveUpOption((QuoteOption) selectedNode);
			}
			else
			{
				return;
			}
			//--Reload the model then restore expanded nodes---------
			reloadModel(expandedPaths, selectedPath);
		}

		/**
		 * Mirror of moveUp. The moved node stays under the same parent, so reselecting the saved
		 * path keeps it selected at its new position.
		 */
		protected void moveDown()
		{
			//--If more than one node is selected, can't move---
			if (quoteTree.getSelectionCount() > 1)
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "Cannot move down when there are multiple items selected", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			//--Get the selected node, exit if nothing is selected
			DefaultMutableTreeNode selectedNode = getSelectedNode();
			if (selectedNode == null)
			{
				return;
			}
			//--Get the tree setup before the move is done--
			TreePath selectedPath = quoteTree.getSelectionPath();
			Vector<TreePath> expandedPaths = getExpandedPaths();
			//--Do a different move depending on what type of node has been selected---
			if (selectedNode instanceof QuoteHeading)
			{
				moveDownHeading((QuoteHeading) selectedNode);
			}
			else if (selectedNode instanceof QuoteSubHeading)
			{
				moveDownSubHeading((QuoteSubHeading) selectedNode);
			}
			else if (selectedNode instanceof QuoteOption)
			{
				moveDownOption((QuoteOption) selectedNode);
			}
			else
			{
				return;
			}
			//--Reload the model then restore expanded nodes---------
			reloadModel(expandedPaths, selectedPath);
		}

		/**
		 * Does nothing for options, the root or an empty selection.
		 */
		protected void rename()
		{
			//--If more than one node is selected, can't rename---
			if (quoteTree.getSelectionCount() > 1)
			{
				IceOptionPane.showMessageDialog(QuoteView.this, "Cannot do a rename when there are multiple items selected", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			//--Only headings and sub headings can be renamed---
			DefaultMutableTreeNode selectedNode = getSelectedNode();
			if ((selectedNode instanceof QuoteHeading) || (selectedNode instanceof QuoteSubHeading))
			{
				//--Start editing the selected node--
				((DefaultTreeCellEditor) quoteTree.getCellEditor()).actionPerformed(new ActionEvent(EventHandler.this, 0, ""));
			}
		}

		/**
		 * Keyboard equivalents of the buttons: Insert adds, Delete deletes, Ctrl+Up and Ctrl+Down
		 * move, and Ctrl+E renames. These keys act whether or not the buttons are enabled.
		 */
		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_INSERT)
			{
				add();
			}
			else if (e.getKeyCode() == KeyEvent.VK_DELETE)
			{
				delete();
			}
			else if ((e.getKeyCode() == KeyEvent.VK_UP) && ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
			{
				moveUp();
				// Consumed so the tree does not also move the selection with the arrow key.
				e.consume();
			}
			else if ((e.getKeyCode() == KeyEvent.VK_DOWN) && ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
			{
				moveDown();
				e.consume();
			}
			else if ((e.getKeyCode() == KeyEvent.VK_E) && ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
			{
				rename();
				e.consume();
			}
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent e)
		{
		}

		public void editingCanceled(ChangeEvent e)
		{
		}

		/**
		 * Applies the editor's text to whichever node is selected when editing ends and ignores
		 * other node types; the cast assumes the editor value is a String.
		 */
		public void editingStopped(ChangeEvent e)
		{
			DefaultMutableTreeNode selectedNode = getSelectedNode();
			String newDescription = (String) ((DefaultTreeCellEditor) quoteTree.getCellEditor()).getCellEditorValue();
			//--Set the new description inside the matching object, add to database---
			if (selectedNode instanceof QuoteHeading)
			{
				changeHeadingDescription((QuoteHeading) selectedNode, newDescription);
			}
			else if (selectedNode instanceof QuoteSubHeading)
			{
				changeSubHeadingDescription((QuoteSubHeading) selectedNode, newDescription);
			}
		}

		public void dragEnter(DropTargetDragEvent dtde)
		{
		}

		public void dragExit(DropTargetEvent dte)
		{
		}

		/**
		 * Fires dragExitNode when the pointer leaves a sub heading and dragEnterNode when it
		 * reaches one. Moving straight from one sub heading to another fires neither event,
		 * because dragSubHeading stays set.
		 */
		public void dragOver(DropTargetDragEvent dtde)
		{
			//--Throw drag exit and enter nodes, Can only drop on subheadings---
			TreePath path = quoteTree.getClosestPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
			if (path == null)
			{
				return;
			}
			//Dropping on item---
			QuoteSubHeading overSubHeading = null;
			DefaultMutableTreeNode overNode = ((DefaultMutableTreeNode) path.getLastPathComponent());
			if (overNode instanceof QuoteSubHeading)
			{
				overSubHeading = (QuoteSubHeading) overNode;
			}
			//Throw a exit drag event
			if ((dragSubHeading != null) && (overSubHeading == null))
			{
				for (QuoteViewListener l : listeners)
				{
					l.dragExitNode(dragSubHeading, dtde);
				}
				dragSubHeading = null;
			}
			//Throw a enter drag event
			if ((dragSubHeading == null) && (overSubHeading != null))
			{
				dragSubHeading = overSubHeading;
				for (QuoteViewListener l : listeners)
				{
					l.dragEnterNode(dragSubHeading, dtde);
				}
			}
		}

		/**
		 * Rejects any drop that is not over a sub heading. Otherwise it neither accepts nor
		 * completes the drop itself, but passes the event to every listener.
		 */
		public void drop(DropTargetDropEvent dtde)
		{
			//--Get the dropped over node, Can only drop on subheadings----------------
			TreePath path = quoteTree.getClosestPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
			if (path == null)
			{
				return;
			}
			//Dropping on item-------------
			QuoteSubHeading dropSubHeading = null;
			DefaultMutableTreeNode overNode = ((DefaultMutableTreeNode) path.getLastPathComponent());
			if (overNode instanceof QuoteSubHeading)
			{
				dropSubHeading = (QuoteSubHeading) overNode;
			}
			if (dropSubHeading == null)
			{
				dtde.rejectDrop();
				return;
			}
			//--Throw a drop on node event, Notifies listeners-------------------------------
			for (QuoteViewListener l : listeners)
			{
				l.dropOnNode(dropSubHeading, dtde);
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}
	}
}
