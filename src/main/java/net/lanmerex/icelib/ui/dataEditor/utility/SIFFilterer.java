/*
 * Displays SIF data as a tree in a window and, for data read from files, writes a filtered copy of
 * the three input files into a new folder. openViewer is the entry point: it asks whether to read
 * from the database or from files, builds a frame in the matching mode, and hands a tree root to
 * one of the two openTree methods, which install the model and show the window. The mode in
 * useData decides which toolbar and OK buttons exist and what OK does. Clicks on the tree go to
 * the selected SIFNode, and a right-click on a SIFAttributeNode opens an Information popup. In
 * file mode, OK runs actionFromFile, which writes the tree and then chains SIFFilterFile2 and
 * SIFFilterFile3 over the second and third files.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import com.dalmedex.database.commons.exceptions.DatabaseException;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DnD.DnDTree;
import net.lanmerex.icelib.ui.dataEditor.utility.database.data.SIFDatabaseFilter;
import net.lanmerex.icelib.ui.dataEditor.utility.database.model.SIFAttributeNode;
import net.lanmerex.icelib.ui.dataEditor.utility.database.model.SIFTreeNode;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.Path;

@SuppressWarnings("serial")
public class SIFFilterer extends JFrame implements WindowListener, MouseListener
{
	/**
	 * Read through isExcelFormat; while false, actionFromFile runs the second and third file
	 * filters after writing the first file.
	 */
	public static final boolean EXCEL_FORMAT = false;

	private JScrollPane treeScrollPane;

	private DnDTree tree;

	private TreeCellRenderer tcr = new CellRenderer();

	private Solution solution;
	
	/**
	 * Static, so these are shared by every frame; openViewer fills manufacturer and productLine
	 * from its prompts and uses them to pick the database and in its error message.
	 */
	private static Connection connection;
	private static String manufacturer;
	private static String productLine;
	
	/**
	 * Mode values for useData, passed to the constructor by openViewer.
	 */
	public static int USE_FILES = 1;
	public static int USE_DATABASE = 2;
	
	private static ImageIcon iceIcon;

	/**
	 * Decides at construction which toolbar and OK buttons are built, and at click time what OK
	 * does; 0 matches neither mode, so OK is shown but does nothing.
	 */
	private int useData = 0; //1 = reading files 2 = using database

	private PopupMenu popup;

	/**
	 * Node the Information popup acts on; set only by a right-click whose current tree selection
	 * is a SIFAttributeNode.
	 */
	private DefaultMutableTreeNode selectedSIFNode;

	/**
	 * Root of the model most recently installed by openTree; actionFromFile and rebuildTree cast
	 * it to SIFNode.
	 */
	private DefaultMutableTreeNode root;

	/**
	 * Input files from file mode, set by openTree; openViewer passes exactly three, and
	 * actionFromFile uses index 0 for the tree, 1 for SIFFilterFile2 and 2 for SIFFilterFile3.
	 */
	private File[] sifFiles;

	/**
	 * Constructor.
	 * 
	 * @throws HeadlessException
	 */

	public SIFFilterer(int useData) throws HeadlessException
	{
		// The icon is static, so each new frame replaces the one used by earlier frames'
		// Information dialogs.
		iceIcon = new ImageIcon(Path.ICE_2D_ICONS + "ice_edge_grey_sm.png");
		this.useData = useData;
		initialize();
	}

	/**
	 * Builds the frame: toolbar in row 0, the scrollable tree in row 1 and the OK panel in row 2,
	 * with the two lower rows sharing spare height through their weights of 1.0.
	 */
	private void initialize()
	{
		addWindowListener(this);

		GridBagLayout gridBagLayout = new GridBagLayout();
		getContentPane().setLayout(gridBagLayout);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		int[] colWidths =
		{ 400 };
		int[] rowHeights =
		{ 40, 673, 200 };
		double[] columnWeights =
		{ 1.0 };
		double[] rowWeights =
		{ 0.0, 1.0, 1.0 };
		gridBagLayout.columnWeights = columnWeights;
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;
		gridBagLayout.columnWidths = colWidths;
		gbc_panel.fill = GridBagConstraints.HORIZONTAL;

		setTitle("Tree View");
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.ICE_2D_ICONS + "ice_edge_grey_sm.png"));
		setSize(400, 713);

		addWindowListener(this);

		// Placeholder root shown until openTree installs a real model.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.setUserObject("(CTRL-F to search)");

		tree = new DnDTree(root);

		JTree jtree = tree;
		// This frame's listener forwards each click on the tree to the selected SIFNode; the
		// anonymous listener below handles only the right-click popup.
		tree.addMouseListener(this);

		treeScrollPane = new JScrollPane(jtree);
		treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		tree.setCellRenderer(tcr);

		tree.addMouseListener(new MouseListener()
		{

			@Override
			public void mouseReleased(MouseEvent e)
			{
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
			}

			@Override
			public void mouseClicked(MouseEvent me)
			{

				// A right-click uses the tree's current selection rather than the row under the
				// pointer, and shows the popup only when that selection is a SIFAttributeNode.
				if (me.getButton() == MouseEvent.BUTTON3)
				{
					if (tree != null)
					{
						DefaultMutableTreeNode currentNode = null;
						if (tree.getSelectionPath() != null)
						{
							currentNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
						}

						if (currentNode instanceof SIFAttributeNode)
						{
							selectedSIFNode = currentNode;
							popup.show(me.getComponent(), me.getX(), me.getY());
						}
					}
				}

			}
		});

		GridBagConstraints treeToolBarGC = new GridBagConstraints();
		treeToolBarGC.gridx = 0;
		treeToolBarGC.gridy = 0;
		treeToolBarGC.gridheight = 1;
		treeToolBarGC.gridwidth = 1;
		treeToolBarGC.fill = GridBagConstraints.HORIZONTAL;
		// initializeToolBar reads the rebuildTree field, which is already set because field
		// initialisers run before the constructor body calls initialize.
		getContentPane().add(initializeToolBar(), treeToolBarGC);

		GridBagConstraints centerGridGC = new GridBagConstraints();
		centerGridGC.gridx = 0;
		centerGridGC.gridy = 1;
		centerGridGC.gridheight = 1;
		centerGridGC.gridwidth = 1;
		centerGridGC.fill = GridBagConstraints.BOTH;
		getContentPane().add(treeScrollPane, centerGridGC);

		GridBagConstraints southGC = new GridBagConstraints();
		southGC.gridx = 0;
		southGC.gridy = 2;
		southGC.gridheight = 1;
		southGC.gridwidth = 1;
		southGC.fill = GridBagConstraints.BOTH;
		getContentPane().add(getButtonPanel(), southGC);

		createPopup();

		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

	}

	/**
	 * Creates the one-item Information popup, first removing any previous popup so repeated calls
	 * leave a single popup attached; it is added to the frame because an AWT PopupMenu needs a
	 * parent component before show can display it.
	 */
	private void createPopup()
	{
		if (popup != null)
		{
			remove(popup);
		}

		popup = new PopupMenu("Edit");
		MenuItem infoItem = new MenuItem("Information");
		infoItem.addActionListener(new MenuItemListener());
		popup.add(infoItem);

		add(popup);
	}

	/**
	 * 
	 * Action listener for menu actions.
	 */
	class MenuItemListener implements ActionListener
	{

		public MenuItemListener()
		{
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{

			// A MenuItem with no explicit action command reports its label, so the command here is
			// "Information"; the work runs on a new thread and nodeInfo hands the dialog back to
			// the event thread.
			final String action = e.getActionCommand();
			new Thread("Action.Threads")
			{

				@Override
				public void run()
				{

					if (action.equals("Information"))
						nodeInfo();

				}

			}.start();
		}
	}

	/**
	 * Shows the selected attribute node's information and heading in a dialog; nothing is shown
	 * when no node has been right-clicked yet or when the node has no parent.
	 */
	private void nodeInfo()
	{

		if (selectedSIFNode != null)
		{

			if (selectedSIFNode.getParent() == null)
				return;

			// Swing dialogs belong on the event thread, and nodeInfo is called from the menu's
			// worker thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					if (selectedSIFNode instanceof SIFAttributeNode)
					{
						IceOptionPane.showMessageDialog(SIFFilterer.this, ((SIFAttributeNode) selectedSIFNode).getInformation(), ((SIFAttributeNode) selectedSIFNode).infoHeading(), JOptionPane.INFORMATION_MESSAGE, iceIcon);
					}
					else
					{
						IceOptionPane.showMessageDialog(SIFFilterer.this, "No Information Available", "No Information Found", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		}

	}

	private boolean isExcelFormat()
	{
		return EXCEL_FORMAT;
	}

	/**
	 * Writes the filtered output for file mode into a new folder made beside the first input file:
	 * for C:\data\a.sif and the answer out, dirName is C:\data\out and the first output is
	 * C:\data\out\a.sif.
	 */
	private void actionFromFile()
	{
		// Choose folder:
		String ans = IceOptionPane.showInputDialog("New Folder: ");
		// A cancelled or blank answer stops before any folder or file is created.
		if (ans == null || ans.trim().isEmpty())
			return;
		
			String fileName = sifFiles[0].getName();
			String dirName = sifFiles[0].getAbsolutePath().replace(fileName, "") + ans;

			File newDir = new File(dirName);
			if (!newDir.exists())
			{

				// mkdir creates only the last folder level, which is enough because its parent is
				// the first file's existing folder.
				newDir.mkdir();

			}
			File newFile = new File(dirName + "\\" + fileName);

			if (newFile != null)
			{

				// do filtering here
				StringBuffer filteredSIFFile1 = new StringBuffer();
				((SIFNode) root).write(filteredSIFFile1, isExcelFormat());
				// The whole tree from root is serialised into the buffer by SIFNode.write and
				// saved under the first file's name.
				IceFileUtilities.writeTextFile(newFile.getAbsolutePath(), filteredSIFFile1.toString());
				


				if (isExcelFormat() == false)
				{

					File sif2File = sifFiles[1];
					if (sif2File != null)
					{

						// SIFFilterFile2 is given the just-written first output, so it must run
						// after the write above; its runFilter must also finish before
						// getCurrentGOs is read for the third step.
						SIFFilterFile2 sff2 = new SIFFilterFile2(newFile, sif2File, dirName);
						try
						{
							sff2.runFilter();
						} catch (SQLException e1)
						{
							// A database error is printed and the chain continues with whatever
							// getCurrentGOs then returns.
							e1.printStackTrace();
						}

						HashSet gos = sff2.getCurrentGOs();

						File sif3File = sifFiles[2];

						if (sif3File != null)
						{

							// The set gathered by the second step is passed along with the third
							// file, so the third output depends on the second step.
							SIFFilterFile3 sff3 = new SIFFilterFile3(sif3File, gos, dirName);
							try
							{
								sff3.runFilter();
							} catch (SQLException e1)
							{
								e1.printStackTrace();
							}

						}
					}
				}
			}
	}

	/**
	 * Builds the south panel; its OK button exists only outside database mode, and at click time
	 * the mode is read again, so only USE_FILES triggers actionFromFile.
	 */
	private JPanel getButtonPanel()
	{
		JPanel panel = new JPanel();
		final JButton okButton = new JButton("OK");
		if (useData != USE_DATABASE)
			panel.add(okButton);

		ActionListener actionListener = new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{

                if (useData == USE_DATABASE)
				{
					
					//Do nothing
					
				} else if (useData == USE_FILES)
				{
                 actionFromFile();
				}
			}

		};

		okButton.addActionListener(actionListener);
		return panel;
	}

	/**
	 * Toolbar in a seven-column grid whose first three weighted columns take Expand all, Collapse
	 * all and Refresh; Collapse all is always added, the other two only outside database mode.
	 */
	private JToolBar initializeToolBar()
	{
		JToolBar returnValue = new JToolBar();
		GridBagLayout gridBagLayout = new GridBagLayout();
		returnValue.setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		int[] colWidths =
		{ 65, 65, 65, 50, 50, 50, 50 };
		int[] rowHeights =
		{ 30 };
		double[] columnWeights =
		{ 0.3, 0.3, 0.3, 0.0, 0.0, 0.0, 0.0 };
		double[] rowWeights =
		{ 1.0 };
		gridBagLayout.columnWeights = columnWeights;
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;
		gridBagLayout.columnWidths = colWidths;

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;

		JButton expandAll = new JButton("Expand all");
		expandAll.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				expandAll();
			}
		});
		if (useData != USE_DATABASE)
			returnValue.add(expandAll, gbc);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;

		JButton collapseAll = new JButton("Collapse all");
		collapseAll.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				collapseAll();
			}
		});
		returnValue.add(collapseAll, gbc);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 2;
		gbc.gridy = 0;

		JButton refreshAll = new JButton("Refresh");
		// Refresh reruns SIFFilterFile1.updateEntities through the rebuildTree action.
		refreshAll.addActionListener(rebuildTree);
		if (useData != USE_DATABASE)
			returnValue.add(refreshAll, gbc);

		returnValue.setFloatable(false);
		return returnValue;
	}

	/**
	 * getRowCount is re-read on every pass, so rows revealed by expanding an earlier row are
	 * reached later in the same loop; a tree of 2 rows whose first row has 3 children grows to 5
	 * rows and all 5 are visited.
	 */
	public void expandAll()
	{
		// iterate over the visible rows and expand each one
		for (int index = 0; index < tree.getRowCount(); index++)
		{
			tree.expandRow(index);
		}
	}

	/**
	 * Collapsing row i hides its descendants, so the next index lands on the following row that
	 * stays visible; with the root hidden this collapses each top-level node.
	 */
	public void collapseAll()
	{
		for (int index = 0; index < tree.getRowCount(); index++)
		{
			tree.collapseRow(index);
		}
	}

	/**
	 * 
	 * Set and expand the tree root.
	 * 
	 * @param root
	 *            The substitute new root.
	 */
	public void openTree(SIFNode root, File[] sifFiles)
	{
		// The files are kept for actionFromFile; the cast means the given SIFNode must also be a
		// DefaultMutableTreeNode.
		this.sifFiles = sifFiles;
		this.root = (DefaultMutableTreeNode)root;
		tree.invalidate();
		tree.clearSelection();
		DefaultMutableTreeNode tempRoot = (DefaultMutableTreeNode)root;
		tree.setModel(new DefaultTreeModel(tempRoot));

		// With the root hidden, row 0 is its first child, so only that child opens.
		tree.setRootVisible(false);
		tree.expandRow(0);

		repaint();
		// Brings the frame forward and restores it if minimised; setVisible here is what first
		// shows a frame built by openViewer.
		toFront();
		setState(Frame.NORMAL);
		setVisible(true);
	}

	/**
	 * Installs a database tree with lazy loading: children are built just before a node expands
	 * and may be dropped when it collapses. Every node under this root must be a SIFTreeNode,
	 * since the listener casts each opened node and its children.
	 */
	public void openTree(DefaultMutableTreeNode root)
	{

		this.root = root;
		tree.invalidate();
		tree.clearSelection();
		tree.setModel(new DefaultTreeModel(root));
		tree.setRootVisible(false);
		tree.expandRow(0);

		DefaultMutableTreeNode subRoot = root;
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
			{
				SIFTreeNode source = (SIFTreeNode) event.getPath().getLastPathComponent();

				for (SIFTreeNode node : getSIFChildren(source))
				{
					// Children marked removeOnCollapse drop their subtrees; treeWillExpand
					// rebuilds them with addChildren when the parent opens again, since their
					// child count is then zero.
					if (node.removeOnCollapse())
					{
						node.removeAllChildren();
					}
				}
			}

			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
			{
				SIFTreeNode source = (SIFTreeNode) event.getPath().getLastPathComponent();

				for (SIFTreeNode node : getSIFChildren(source))
				{
					// Each childless child is filled before its parent opens, so the loaded data
					// stays one level ahead of what is displayed.
					if (node.getChildCount() <= 0)
					{
						node.addChildren();
					}
				}
			}

			private List<SIFTreeNode> getSIFChildren(SIFTreeNode source)
			{
				Enumeration<?> children = source.children();
				List<SIFTreeNode> result = new LinkedList<SIFTreeNode>();

				while (children.hasMoreElements())
				{
					result.add((SIFTreeNode) children.nextElement());
				}

				return result;
			}
		});

		repaint();
		toFront();
		setState(Frame.NORMAL);
		setVisible(true);
	}

	/**
	 * Field initialiser, so it exists before the constructor builds the Refresh button; it casts
	 * root to SIFNode and passes the frame's solution, which is null when opened from main.
	 */
	public AbstractAction rebuildTree = new AbstractAction()
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			SIFFilterFile1.updateEntities(solution, (SIFNode) root);
			repaint();
		}
	};

	/**
	 * Lets each SIFNode adjust or replace the default label component; other nodes, such as the
	 * placeholder root, keep the default rendering.
	 */
	class CellRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree treein, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			Component component = super.getTreeCellRendererComponent(treein, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof SIFNode)
			{
				return ((SIFNode) value).render(treein, component, sel, expanded, leaf, row, hasFocus);
			}

			return component;
		}

	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Registered only on the tree, so the source cast holds; any mouse button is forwarded to
		// the selected SIFNode, which may differ from the node under the pointer.
		Object selectedNode = ((JTree) e.getSource()).getLastSelectedPathComponent();

		if (selectedNode != null && selectedNode instanceof SIFNode)
			((SIFNode) selectedNode).mouseClicked(e);

	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	public DnDTree getTree()
	{
		return tree;
	}

	public void setSolution(Solution solution)
	{
		this.solution = solution;
	}

	public static void main(String[] args) throws Exception
	{
		// The file way matches PNs against the world's options (SIFFilterFile1.updateOptions): the
		// world is loaded first, as the other data tool mains do.
		Solution.initWorld();
		openViewer(null);
	}

	/**
	 * Entry point for both modes; the chosen label selects the branch, and cancelling the choice
	 * does nothing.
	 */
	public static void openViewer(Solution solution)
	{
		
		String message = "Select a way to read sif data";
		String title = "Select Read Method";

		Object[] possibleValues =
		{ 
		"From Database", 
		"From File"};

		String selectedValue = (String) IceOptionPane.showInputDialog(null, message, title, JOptionPane.PLAIN_MESSAGE, null, possibleValues, "From Database");
		
		if (selectedValue != null)
		{
			
			if(selectedValue.equals("From Database"))
			{
			// Both codes are stored in the static fields and used to pick the database; a
			// cancelled prompt leaves a null code that is passed on as it is.
			manufacturer = IceOptionPane.showInputDialog("Type Product Manufacturer (3 Letter Code)");
			productLine = IceOptionPane.showInputDialog("Type Product Line (3 Letter Code)");
			SIFFilterer sf = new SIFFilterer(SIFFilterer.USE_DATABASE);
			sf.setSolution(solution);
			
			try
			{
				// openTree is what makes the frame visible, so when the database call fails the
				// frame stays hidden and only the error dialog appears.
				sf.openTree(SIFDatabaseFilter.getNewInstance(manufacturer, productLine).getTree());
										
			} catch (DatabaseException e1)
			{
				e1.printStackTrace();
				IceOptionPane.showMessageDialog(null, "Problem connecting to database SIF_" + manufacturer + "_" + productLine,
						"Error Connecting", JOptionPane.ERROR_MESSAGE);

			}
			sf.repaint();
			
			}
			
			
			if(selectedValue.equals("From File"))
			{

			IceFileChooser sifFc = new IceFileChooser();	
			sifFc.setMultiSelectionEnabled(true);
			sifFc.showOpenDialog(null);

			File[] sifFiles = sifFc.getSelectedFiles();
			// Exactly three files are required; any other count, or no selection, shows the error
			// instead.
			if(sifFiles !=null &&sifFiles.length==3)
			{
			
			SIFFilterer sf = new SIFFilterer(SIFFilterer.USE_FILES);
			SIFFilterFile1 sff1 = new SIFFilterFile1(sf);

				
							
			sf.setSolution(solution);
			
							
							// Order matters: the first file is loaded, its options updated, the
							// tree shown (which also stores all three files for OK), and only then
							// are entities matched against the solution.
							SIFFilterFile1.Root result = sff1.loadSIF(sifFiles[0]);
							SIFFilterFile1.updateOptions( result);
							sf.openTree(result, sifFiles);
							SIFFilterFile1.updateEntities(solution, result);							
							sf.repaint();
			}
			else
			{
				IceOptionPane.showMessageDialog(null, "You must select all 3 sif files", "Error", JOptionPane.ERROR_MESSAGE);
			}
			}
		}

	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// Closing the window runs the same check as windowClosed, so standalone use ends the
		// process when the window closes.
		windowClosed(e);
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		// Exits only when IceBoxApp.isBoxRunning reports false; inside a running application the
		// process keeps running.
		if (!IceBoxApp.isBoxRunning())
		{
			System.exit(0);
		}
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	public int getUseData()
	{
		return useData;
	}

	/**
	 * Changing the mode after construction affects what OK does but not which buttons were built.
	 */
	public void setUseData(int useData)
	{
		this.useData = useData;
	}

}
