/*
 * Shows a report's node tree in a frame or modal dialog, with a details panel for the selected
 * node, CSV export buttons, expand and collapse controls, and a side-by-side comparison of two
 * selected nodes. The constructor builds the window and registers the viewer with the report.
 * After that, report events drive refresh() or dispose(), tree selection drives displayInfoFor(),
 * and double-clicks open compare-tree popups. Comparison fills the shared compareVector through
 * getCompareKeysAndValues() and buildCompareNodeVector(), so those two must only run after
 * compareVector has been reset. Static methods, guarded by the class-wide warningWindowOpen flag,
 * count a solution's warnings by reason and ask the user whether to continue.
 */
package net.lanmerex.icelib.report.viewers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialReportRootInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.events.NewReportEvent;
import net.lanmerex.icelib.report.events.NewReportListener;
import net.lanmerex.icelib.report.events.ReportClosedEvent;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.events.ReportTreeChangedEvent;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.industry.walls.utilities.PricingUtilities;

import org.apache.log4j.Logger;

/**
 * One instance acts as its own window, report, selection, new-report and mouse listener, so every
 * callback reads and writes the same instance fields.
 */
public class ReportTreeViewer implements WindowListener, ReportEventListener, TreeSelectionListener, NewReportListener, MouseListener
{
	private static Logger logger = Logger.getLogger(ReportTreeViewer.class);

	/**
	 * Set only when the constructor is asked for a dialog; otherwise treeFrame is set instead, and
	 * exactly one of the two is non-null.
	 */
	private IceDialog treeDialog;

	private JFrame treeFrame;

	private JTree reportTree;

	/**
	 * Points at whichever of treeDialog or treeFrame exists, so listener, size and visibility
	 * calls don't need to know which kind was built.
	 */
	private Window treeWindow;

	private JComponent reportTreeScrollPane;

	/**
	 * Emptied and refilled by every displayInfoFor call; the report may also place its own
	 * controls in it.
	 */
	private JPanel pnlTypeable;

	private JPanel compareInformation;

	/**
	 * Replaced by newReportGenerated, which also moves the listener registration to the new
	 * report.
	 */
	private Report report = null;

	/**
	 * Taken from the report at construction; nothing in this class reassigns it afterwards.
	 */
	private Solution solution = null;

	/**
	 * Used as the layout of both pnlTypeable and compareInformation, so the size and weight arrays
	 * that displayInfoFor writes into it apply to both panels.
	 */
	GridBagLayout gbl = new GridBagLayout();

	JLabel lblName;

	JLabel lblHash;

	JLabel lblClass;

	JLabel lblQuantity;

	JLabel lblCost;

	JLabel lblSFN;

	JLabel lblRCS;

	JLabel lblGlassTag;

	JLabel lblItems;

	JLabel lblLTMCharges;

	JLabel lblCutCharges;

	JTextField txtName;

	JTextField txtHash;

	JTextField txtClass;

	JTextField txtQuantity;

	JTextField txtReportLevel;

	JTextField txtUniqueID;

	JTextField txtTag;

	JTextField txtGlassTag;

	JTextField txtLTMCharges;

	JTextField txtCutCharges;

	JList lstItems;

	/**
	 * Recreated on each selection; mouseClicked checks the event source against the current
	 * instance held here.
	 */
	JTree compareTree;

	/**
	 * A single compare window reused for every Compare click; its panel is cleared and refilled
	 * each time.
	 */
	private JFrame compareFrame = new JFrame();

	private JPanel comparePanel = new JPanel();

	private JLabel firstNodeTitle;

	private JLabel secondNodeTitle;

	private JTable firstSelectedNodeTable;

	private JTable secondSelectedNodeTable;

	private JTextArea compareInformationArea;

	/**
	 * Accumulation buffer that getCompareKeysAndValues appends to; it must be non-null before
	 * either compare builder runs, and displayCompareInformation resets it once per node.
	 */
	public Vector<CompareCollection> compareVector = null;

	/**
	 * Shared by all viewers, so displayWarningsMessage shows at most one warning prompt at a time.
	 */
	private static boolean warningWindowOpen = false;

	/**
	 * Constructor.
	 */
	public ReportTreeViewer(JFrame owner, String name, Report report, boolean useDialog)
	{
		super();
		this.report = report;
		// Opening a viewer undoes the suspension that the "Suspend Report" choice in
		// checkCloseType sets.
		report.setSuspended(false);

		this.solution = report.getSolution();
		report.addReportChangedEvent(this);
		// The rest of the constructor reaches the window only through treeWindow or getMe(), so
		// both kinds are handled alike.
		if (useDialog)
		{
			treeDialog = new IceDialog(owner);
			treeWindow = treeDialog;
		}
		else
		{
			treeFrame = new JFrame();
			treeWindow = treeFrame;
		}

		treeWindow.addWindowListener(this);

		reportTree = new JTree();
		reportTreeScrollPane = new JScrollPane(reportTree);
		reportTreeScrollPane.setBorder(null);
		// Enables the double-click handling for report nodes in mouseClicked.
		reportTree.addMouseListener(this);

		pnlTypeable = new JPanel();
		pnlTypeable.setBorder(new TitledBorder("Node Information"));
		pnlTypeable.setLayout(gbl);
		
		compareInformation=new JPanel();
		compareInformation.setBorder(new TitledBorder("Compare Details"));
		compareInformation.setLayout(gbl);

		JPanel tempMainPanel = new JPanel(); // Main Panel to get Organized
		tempMainPanel.setLayout(new BorderLayout());
		tempMainPanel.add(reportTreeScrollPane, BorderLayout.CENTER);
		tempMainPanel.add(pnlTypeable, BorderLayout.SOUTH);

		// Anonymous subclass whose getInsets override removes the border spacing around the button
		// row.
		JPanel pnlButtonPanel = new JPanel()
		{
			/**
			 * {@inheritDoc}
			 */
			public Insets getInsets() // No insets around the button row.
			{
				return new Insets(0, 0, 0, 0);
			}
		};
		pnlButtonPanel.setLayout(new FlowLayout());
		tempMainPanel.add(pnlButtonPanel, BorderLayout.NORTH);

		// Add the report's own save button to the panel, if it has one.
		JButton saveCSV = report.getReportTreeViewerSaveActionButton(solution, getMe());
		if (saveCSV != null)
		{
			pnlButtonPanel.add(saveCSV);
		}

		JButton saveCSVLevels = new JButton("Save To CSV - All Levels");
		saveCSVLevels.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// If there is no MAS reference number yet, prompt the user to set one up.
				if (solution.getMASReferenceNumber() == null)
					if (!PricingUtilities.setupMASReferenceNumber(solution)) // if the user cancelled out, then exit out of this
						return;

				// A null result means the chooser was cancelled; in that case neither the CSV nor
				// the fabric/veneer file is written.
				File f = IceFileUtilities.saveFile(new CSVFileFilter(), getMe());
				if (f != null)
				{
					// Passes -1 as the level argument with a pipe delimiter, where the two
					// single-level buttons pass 2 and 3.
					getReport().writeCSVToFile(f, -1, '|');
				}

				if (IceBoxApp.FABRIC_VENEER_ON && f != null)
				{
					// Removes every ".csv" from the chosen path and appends the suffix, e.g.
					// "/out/job.csv" becomes "/out/job_FabVenReport.csv", and "/out/job" becomes
					// "/out/job_FabVenReport.csv".
					File f2 = new File(f.getAbsolutePath().replace(".csv", "") + "_FabVenReport.csv");
					if (f2 != null)
					{

						// Only a root implementing MaterialReportRootInterface can write this
						// output; any other root writes nothing here.
						if (getReport().getRoot() instanceof MaterialReportRootInterface)
						{
							((MaterialReportRootInterface) getReport().getRoot()).getFabricVeneerOutput(f2);
						}
					}

				}
			}
		});

		JButton saveCSVSingleLevelOne = new JButton("Save To CSV - Level 1");
		saveCSVSingleLevelOne.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File f = IceFileUtilities.saveFile(new CSVFileFilter(), getMe());
				if (f != null)
					getReport().writeCSVToFile(f, 2, '|');
			}
		});

		JButton saveCSVSingleLevelTwo = new JButton("Save To CSV - Level 2");
		saveCSVSingleLevelTwo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File f = IceFileUtilities.saveFile(new CSVFileFilter(), getMe());
				if (f != null)
					getReport().writeCSVToFile(f, 3, '|');
			}
		});

		JButton saveXMLTree = new JButton("Save To XML");
		saveXMLTree.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// This is not yet a functioning feature.
			}
		});

		// Include the other saving buttons if the report asks for them.
		if (report != null && report.addSpecialUIForReportTreeViewer())
		{
			pnlButtonPanel.add(saveCSVLevels);
			pnlButtonPanel.add(saveCSVSingleLevelOne);
			pnlButtonPanel.add(saveCSVSingleLevelTwo);
			pnlButtonPanel.add(saveXMLTree);
		}

		JButton expand = new JButton("Expand all");

		expand.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getRowCount() is re-read on every pass, and expanding a row adds the rows below
				// it, so the loop goes on to reach them and one click opens the whole tree. For
				// example, with rows [root, A, B], expanding A with two children gives five rows,
				// and those children are visited too.
				for (int i = 0; i < reportTree.getRowCount(); i++)
				{
					reportTree.expandRow(i);
				}
			}
		});

		pnlButtonPanel.add(expand);

		JButton collapse = new JButton("Collapse all");

		collapse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Works from the bottom up, so collapsing a row never shifts the index of any row
				// still to be visited above it.
				for (int i = reportTree.getRowCount() - 1; i >= 0; i--)
				{
					reportTree.collapseRow(i);
				}
			}
		});

		pnlButtonPanel.add(collapse);

		JButton compareButton = new JButton("Compare");
		compareButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Does nothing unless exactly two nodes are selected; see
				// displayCompareInformation.
				displayCompareInformation();
			}
		});
		pnlButtonPanel.add(compareButton);

		// Runs before the selection listener is registered below, so it triggers no
		// displayInfoFor; the explicit call at the end of the constructor handles the first
		// display.
		reportTree.setSelectionPath(reportTree.getPathForRow(0));

		if (useDialog)
		{
			treeDialog.setModal(true);
			// Concatenating with "" turns a null name into the text "null" rather than failing.
			treeDialog.setTitle(name + "");
			treeDialog.getContentPane().add(tempMainPanel);
			treeDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
		else
		{
			treeFrame.setTitle(name + "");
			treeFrame.getContentPane().add(tempMainPanel);
			treeFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}

		treeWindow.setSize(860, 900);
		treeWindow.setVisible(true);

		report.addReportChangedEvent(this);

		reportTree.addTreeSelectionListener(this);

		// The details panel is filled at startup only when the root is a ReportNode.
		if (report.getRoot() instanceof ReportNode)
			displayInfoFor((ReportNode) report.getRoot());
	}

	protected Report getReport()
	{
		return report;
	}

	/**
	 * Draws numbered guide labels on all four edges of a GridBagLayout panel: row 0 and row height
	 * for the top and bottom, column 0 and column width for the sides. Even indices get an empty
	 * green-bordered label and odd indices a red-bordered label showing its own index, e.g. width
	 * 4 gives gridx 0 empty, 1 "1", 2 empty, 3 "3". The caller's gbc is modified and left holding
	 * the last values set.
	 */
	public void addEdgeGridNumbers(JPanel pnl, GridBagConstraints gbc, int width, int height)
	{
		gbc.fill = GridBagConstraints.BOTH;

		gbc.gridy = 0;

		gbc.gridwidth = 1;
		gbc.gridheight = 1;

		for (int i = 0; i < width; i = i + 2)
		{
			JLabel gradient = new JLabel(i + 1 + "");
			gradient.setBorder(new LineBorder(Color.RED));
			JLabel zeroSizeLabel = new JLabel();
			zeroSizeLabel.setBorder(new LineBorder(Color.GREEN));

			gbc.gridx = i;
			pnl.add(zeroSizeLabel, gbc);

			gbc.gridx = i + 1;
			pnl.add(gradient, gbc);
		}

		gbc.gridy = height;

		for (int i = 0; i < width; i = i + 2)
		{
			JLabel gradient = new JLabel(i + 1 + "");
			gradient.setBorder(new LineBorder(Color.RED));
			JLabel zeroSizeLabel = new JLabel();
			zeroSizeLabel.setBorder(new LineBorder(Color.GREEN));

			gbc.gridx = i;
			pnl.add(zeroSizeLabel, gbc);

			gbc.gridx = i + 1;
			pnl.add(gradient, gbc);
		}

		gbc.gridx = 0;

		for (int i = 0; i < height; i = i + 2)
		{
			JLabel gradient = new JLabel(i + 1 + "");
			gradient.setBorder(new LineBorder(Color.RED));
			JLabel zeroSizeLabel = new JLabel();
			zeroSizeLabel.setBorder(new LineBorder(Color.GREEN));

			gbc.gridy = i;
			pnl.add(zeroSizeLabel, gbc);

			gbc.gridy = i + 1;
			pnl.add(gradient, gbc);
		}

		gbc.gridx = width;

		for (int i = 0; i < height; i = i + 2)
		{
			JLabel gradient = new JLabel(i + 1 + "");
			gradient.setBorder(new LineBorder(Color.RED));
			JLabel zeroSizeLabel = new JLabel();
			zeroSizeLabel.setBorder(new LineBorder(Color.GREEN));

			gbc.gridy = i;
			pnl.add(zeroSizeLabel, gbc);

			gbc.gridy = i + 1;
			pnl.add(gradient, gbc);
		}
	}

	/**
	 * Prefers the frame over the dialog; null would mean neither exists, which the constructor
	 * does not allow.
	 */
	protected Component getMe()
	{

		if (treeFrame != null)
			return treeFrame;

		if (treeDialog != null)
			return treeDialog;

		return null;
	}

	/**
	 * Builds a one-node tree whose user object is the report root, so the root's own children do
	 * not show up as tree children.
	 */
	public JTree createEntityTree()
	{
		return new JTree(new DefaultMutableTreeNode(report.getRoot()));
	}

	/**
	 * Choice 0 suspends the report and choice 1 asks the solution to turn it off. Any other
	 * result, including option 2 or closing the prompt (-1), leaves the report as it is.
	 */
	private void checkCloseType()
	{
		String[] options = new String[] { "Suspend Report", "Remove Report", "Leave Report and just close this window" };

		int choice = IceOptionPane.showOptionDialog(getMe(), "What would you like to do?", "Question", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
				options[0]);

		Report r = getReport();

		if (choice == 0)
		{
			r.setSuspended(true);
		}
		else if (choice == 1)
		{
			// A false return only logs at trace level; the window is not kept open.
			if (!solution.turnOffReport(r))
			{
				logger.trace("COULD NOT TURN OFF REPORT!!");
			}
		}
	}

	/**
	 * Unregisters from the report first, so no further report events reach a viewer whose window
	 * is gone.
	 */
	public void dispose()
	{
		report.removeReportEventListener(this);

		if (treeFrame != null)
		{
			treeFrame.setVisible(false);
			treeFrame.dispose();
		}

		if (treeDialog != null)
		{
			treeDialog.setVisible(false);
			treeDialog.dispose();
		}
	}

	/**
	 * @return Returns the visible.
	 */
	public boolean isVisible()
	{
		if (treeFrame != null)
			return treeFrame.isVisible();
		if (treeDialog != null)
			return treeDialog.isVisible();

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowClosing(WindowEvent e)
	{
		// Because the default close operation is DISPOSE_ON_CLOSE, Swing disposes the window after
		// this listener returns, whatever the user later picks. The scheduled task then
		// unregisters the viewer, asks what to do with the report, and schedules a model-events
		// command for the solution.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable()
		{
			public void executeTask()
			{
				report.removeReportEventListener(ReportTreeViewer.this);
				checkCloseType();
				new FireModelEventsCommand(solution, true).scheduleExecute(CommandModule.getIceConsole());
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowIconified(WindowEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowDeiconified(WindowEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowActivated(WindowEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * Refresh the tree some how.
	 */
	public void refresh()
	{
		// When called from another thread, it reposts itself with invokeLater, so the tree model
		// is only ever replaced on the event dispatch thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			try
			{
				reportTree.invalidate();
				if (report.getRoot() != null)
				{
					reportTree.clearSelection();
					// A fresh model is built from the current root on each call, so expansion
					// state is lost; a null root leaves the previous model in place.
					reportTree.setModel(new DefaultTreeModel(report.getRoot()));
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// Index errors during the rebuild are logged and not rethrown, so a failed refresh
				// leaves the viewer open.
				logger.error("ERROR Refreshing ReportTreeViewer: " + e);
			}
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					refresh();
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void reportTreeEventFired(ReportEvent e)
	{
		if (e instanceof ReportTreeChangedEvent)
		{
			// Hidden viewers skip the rebuild; they refresh again on the next tree-changed event
			// that arrives while they are visible.
			if (getMe().isVisible())
			{
				refresh();
			}
		}
		else if (e instanceof ReportClosedEvent)
		{
			// A closed report closes its viewer, and dispose() also unregisters the listener.
			dispose();
		}
		else
		{
			logger.trace("Event [Unknown]");
		}
	}

	/**
	 * Display compare information about the selected nodes
	 */
	public void displayCompareInformation()
	{
		// Runs only with exactly two selected paths, whose last components must be ReportNode
		// instances or the casts below throw.
		if (reportTree != null && reportTree.getSelectionPaths() != null)
		{
			if (reportTree.getSelectionPaths().length == 2)
			{
				Object[] firstSelectedPath = reportTree.getSelectionPaths()[0].getPath();
				Object[] secondSelectedPath = reportTree.getSelectionPaths()[1].getPath();

				ReportNode firstSelectedNode = (ReportNode) firstSelectedPath[firstSelectedPath.length - 1];
				ReportNode secondSelectedNode = (ReportNode) secondSelectedPath[secondSelectedPath.length - 1];

				// Each node's list holds its compare root's values followed by every descendant's
				// values in depth-first order. The list is copied because compareVector is
				// reassigned for the second node.
				CompareNode compareTree1 = firstSelectedNode.getCompareTree();
				HashMap<String, Object> compareTree1Map = compareTree1.getValues();
				compareVector = new Vector<CompareCollection>();
				getCompareKeysAndValues(compareTree1.getValues());
				buildCompareNodeVector(compareTree1);
				Vector firstSelectedNodeCompareCollection = new Vector(compareVector);

				CompareNode compareTree2 = secondSelectedNode.getCompareTree();
				HashMap<String, Object> compareTree2Map = compareTree2.getValues();
				compareVector = new Vector<CompareCollection>();
				getCompareKeysAndValues(compareTree2.getValues());
				buildCompareNodeVector(compareTree2);
				Vector secondSelectedNodeCompareCollection = new Vector(compareVector);

				Vector alreadySeen = new Vector();
				HashMap<String, Object> biggerCompareTree = null; // Bigger Compare Tree
				HashMap<String, Object> littleCompareTree = null; // Smaller Compare Tree
				String compareInformationString = "Detailed Information \n\n";
				// On a size tie the second node's map counts as the bigger one.
				if (compareTree1Map.size() > compareTree2Map.size()) // Determine which tree is bigger
				{
					biggerCompareTree = compareTree1Map;
					littleCompareTree = compareTree2Map;
				}
				else
				{
					biggerCompareTree = compareTree2Map;
					littleCompareTree = compareTree1Map;
				}

				compareInformationString += "\n--------------------------------------------------------------------------------\n";
				compareInformationString += "No Match on\n";
				compareInformationString += "--------------------------------------------------------------------------------\n\n";

				// Parses the keys of each compareTree
				Set biggerCompareTreeSet = biggerCompareTree.keySet();
				Set littleCompareTreeSet = littleCompareTree.keySet();

				String firstNodeUID = "First Node\t\tSecond Node";
				String value2;
				String value = "";
				boolean flag = false;
				String key;
				String key2 = "";

				// For each key of the bigger map, searches the smaller map for a key equal
				// ignoring case; a match is recorded in alreadySeen under the bigger map's
				// spelling. For example, {A:1,B:2} against {A:1,C:3} ties, so the second map
				// leads: A matches with equal values and prints nothing, C finds no match, and B
				// and C then appear in the missing sections.
				for (Iterator iterator = biggerCompareTreeSet.iterator(); iterator.hasNext();)
				{
					String key1choice = iterator.next().toString();
					Iterator secondTreeItr = littleCompareTreeSet.iterator();
					while (secondTreeItr.hasNext())
					{
						String key2choice = secondTreeItr.next().toString();
						if (key1choice.equalsIgnoreCase(key2choice))
						{
							key2 = key2choice;
							flag = true;
							break;
						}
					}
					if (flag)
					{
						alreadySeen.add(key1choice);
						// A difference is reported only when the bigger map's value is non-null
						// and not equals() to the smaller map's value. The two printed values
						// always come from the first node and then the second, whichever map led.
						if (key2.equalsIgnoreCase(key1choice) && biggerCompareTree.get(key1choice) != null && !biggerCompareTree.get(key1choice).equals(littleCompareTree.get(key1choice)))
						{
							compareInformationString += "Key:" + "\t" + key1choice + "\n\n";
							compareInformationString += "Value:" + "\t" + compareTree1Map.get(key1choice) + "\n";
							compareInformationString += "Value:" + "\t" + compareTree2Map.get(key1choice) + "\n\n";
						}
						flag = false;
					}
				}
				String list = "";
				compareInformationString += "\n--------------------------------------------------------------------------------\n";
				compareInformationString += "Node : " + secondSelectedNode.getName() + " UID " + secondSelectedNode.getUID() + " ---> Missing Key(s) :\n";
				compareInformationString += "--------------------------------------------------------------------------------\n\n";
				// The first node's keys that were never matched are listed under the second node's
				// heading, because the second node lacks them.
				for (Iterator iterator1 = compareTree1Map.keySet().iterator(); iterator1.hasNext();)
				{
					value = iterator1.next().toString();
					if (!alreadySeen.contains(value))
					{
						compareInformationString += value + "\n";
					}
				}

				key = "";
				value2 = "";
				compareInformationString += "\n--------------------------------------------------------------------------------\n";
				compareInformationString += "Node : " + firstSelectedNode.getName() + " UID " + firstSelectedNode.getUID() + " ---> Missing Key(s) :\n";
				compareInformationString += "--------------------------------------------------------------------------------\n\n";

				// Likewise, the second node's unmatched keys are listed under the first node's
				// heading.
				for (Iterator iterator = compareTree2Map.keySet().iterator(); iterator.hasNext();)
				{
					value2 = iterator.next().toString(); // Gets the key
					if (!alreadySeen.contains(value2))
					{
						compareInformationString += value2 + "\n";
					}
				}
				// Clears the previous comparison before the reused frame is filled again.
				comparePanel.removeAll();
				firstNodeTitle = new JLabel(firstSelectedNode.getName() + " UID " + firstSelectedNode.getUID());
				secondNodeTitle = new JLabel(secondSelectedNode.getName() + " UID " + secondSelectedNode.getUID());
				String titles[] = { "Key", "Value" };
				firstSelectedNodeTable = new JTable(getArrayOfHashMapFromVector(firstSelectedNodeCompareCollection), titles);
				secondSelectedNodeTable = new JTable(getArrayOfHashMapFromVector(secondSelectedNodeCompareCollection), titles);

				CSVReportFrame.checkWindowsVistaIssues(firstSelectedNodeTable);
				CSVReportFrame.checkWindowsVistaIssues(secondSelectedNodeTable);
				// Disabled tables cannot be edited or selected, so the compare rows are
				// display-only.
				firstSelectedNodeTable.setEnabled(false);
				secondSelectedNodeTable.setEnabled(false);

				compareInformationArea = new JTextArea();

				compareFrame.setTitle("Compare Details");
				compareFrame.getContentPane().add(comparePanel);
				compareFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				GridBagLayout layout = new GridBagLayout();
				comparePanel.setLayout(layout);

				GridBagConstraints compareGbc = new GridBagConstraints();
				// Content sits in columns 1 and 3 with narrow spacer columns between; the .5
				// weights split extra width evenly between the two tables and extra height between
				// rows 3 and 5.
				int[] widths =
				{ 5, 50, 5, 50, 5 };
				int[] heights =
				{ 5, 18, 2, 50, 5, 50, 5 };
				double[] colWeights =
				{ 0, .5, 0, .5, 0 };
				double[] rowWeights =
				{ 0, 0, 0, .5, 0, .5, 0 };
				layout.columnWeights = colWeights;
				layout.rowWeights = rowWeights;
				layout.rowHeights = heights;
				layout.columnWidths = widths;

				compareGbc.fill = GridBagConstraints.BOTH;
				compareGbc.gridx = 1;
				compareGbc.gridy = 1;
				comparePanel.add(firstNodeTitle, compareGbc);
				compareGbc.gridx = 3;
				compareGbc.gridy = 1;
				comparePanel.add(secondNodeTitle, compareGbc);
				compareGbc.gridx = 1;
				compareGbc.gridy = 3;
				JScrollPane j2 = new JScrollPane();
				j2.setViewportView(firstSelectedNodeTable);
				comparePanel.add(j2, compareGbc);
				compareGbc.gridx = 3;
				compareGbc.gridy = 3;
				JScrollPane j3 = new JScrollPane();
				j3.setViewportView(secondSelectedNodeTable);
				comparePanel.add(j3, compareGbc);
				compareGbc.gridx = 1;
				compareGbc.gridy = 5;
				// Spans columns 1 to 3 so the text area sits under both tables.
				compareGbc.gridwidth = 3;
				compareInformationArea.setText(compareInformationString);
				compareInformationArea.setSize(300, 100);
				compareInformationArea.setBorder(new TitledBorder("Compare Details"));
				JScrollPane j1 = new JScrollPane();
				j1.setViewportView(compareInformationArea);
				comparePanel.add(j1, compareGbc);

				compareFrame.setSize(950, 970);
				compareFrame.setVisible(true);
				comparePanel.repaint();
				comparePanel.revalidate();

			}

		}
	}

	/**
	 * Turns a map into n rows of {key, value} in keySet iteration order, e.g. {a=1} gives [["a",
	 * 1]].
	 */
	private Object[][] getArrayOfHashMap(HashMap<String, Object> map)
	{
		Object[][] valueKey = new Object[map.size()][2];
		Set<String> keys = map.keySet();
		String key = "";
		int i = 0;
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();)
		{
			key = iterator.next();
			valueKey[i][0] = key;
			valueKey[i][1] = map.get(key);
			i++;
		}
		return valueKey;
	}

	/**
	 * Every element must be a CompareCollection, or the cast throws; row i holds element i's key
	 * and value, and duplicate keys from different tree levels become separate rows.
	 */
	private Object[][] getArrayOfHashMapFromVector(Vector vec)
	{
		Object[][] valueKey = new Object[vec.size()][2];
		for (int i = 0; i < vec.size(); i++)
		{
			CompareCollection cc = (CompareCollection) vec.get(i);
			valueKey[i][0] = cc.key;
			valueKey[i][1] = cc.value;
		}
		return valueKey;
	}

	/**
	 * Updates the fields.
	 * 
	 * @param node
	 */
	public void displayInfoFor(ReportNode node)
	{
		pnlTypeable.removeAll();

		GridBagConstraints gbc = new GridBagConstraints();

		// GridBagLayout treats these as minimum sizes; the only non-zero row weight, at index 22,
		// makes that row take all extra vertical space.
		int[] widths =
		{ 5, 100, 5, 50, 5, 50, 5 };
		int[] heights =
		{ 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5 };
		double[] colWeights =
		{ 0, 0, 0, .5, 0, .5, 0 };
		double[] rowWeights =
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
		gbl.columnWeights = colWeights;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights = heights;
		gbl.columnWidths = widths;

		gbc.fill = GridBagConstraints.BOTH;

		lblName = new JLabel("Name");
		lblHash = new JLabel("Hashcode");
		lblClass = new JLabel("Class");
		lblQuantity = new JLabel("Quantity");
		lblCost = new JLabel("Report Level");
		lblSFN = new JLabel("UniqueID");
		lblRCS = new JLabel("Tag");
		lblGlassTag = new JLabel("GlassTag");
		lblItems = new JLabel("Items");

		txtName = new JTextField();
		txtName.setEditable(false);

		txtHash = new JTextField();
		txtHash.setEditable(false);

		txtClass = new JTextField();
		txtClass.setEditable(false);

		txtQuantity = new JTextField();
		txtQuantity.setEditable(false);

		txtReportLevel = new JTextField();
		txtReportLevel.setEditable(false);

		txtUniqueID = new JTextField();
		txtUniqueID.setEditable(false);

		txtTag = new JTextField();
		txtTag.setEditable(false);

		txtGlassTag = new JTextField();
		txtGlassTag.setEditable(false);

		// The report receives the panel, the constraints and 15 (the same row index the GlassTag
		// controls use below) before the fixed rows are added; its return value sets the row of
		// the items split pane.
		int nextItemY = getReport().displayInfoForReportTreeViewer(node, pnlTypeable, gbc, 15);
		
		txtName.setText(node.getName());

		String typeName = node.getClass().getName();
		// Keeps only the text after the last dot, e.g. "a.b.FooNode" becomes "FooNode"; a name
		// with no dot is kept whole because lastIndexOf returns -1.
		txtClass.setText(typeName.substring(typeName.lastIndexOf('.') + 1, typeName.length()));
		txtHash.setText(node.hashCode() + "");

		float quant = node.getBucketQuantityBeforeOverage();
		float overage = node.getBucketOverage(quant);

		// Quantity includes the overage.
		txtQuantity.setText("(" + quant + " + " + overage + ") Total: " + node.getTotalBucketQuantity());

		txtReportLevel.setText(node.getReportLevel() + "");

		txtUniqueID.setText(node.getUID() + "");
		txtTag.setText(node.getTag());
		txtGlassTag.setText(node.getGlassTag());

		DefaultTreeModel dtm = new DefaultTreeModel(node.getCompareTree());
		compareTree = new JTree(dtm);
		lstItems = new JList();
		DefaultListModel dlm = new DefaultListModel();

		Vector items = node.getItems();
		// Every item must be an EntityObject; each one is wrapped in an ItemContainer so the list
		// can map it back for the double-click lookup.
		for (int i = 0; i < items.size(); i++)
		{
			EntityObject obj = (EntityObject) items.elementAt(i);
			dlm.addElement(new ItemContainer(obj));
		}

		lstItems.setModel(dlm);		

		gbc.gridx = 1;
		gbc.gridy = 1;
		// gridwidth is set to 3 here and never reset, so every later label and field also spans
		// three columns.
		gbc.gridwidth = 3;
		pnlTypeable.add(lblName, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		pnlTypeable.add(lblClass, gbc);

		gbc.gridx = 1;
		gbc.gridy = 5;
		pnlTypeable.add(lblHash, gbc);

		gbc.gridx = 1;
		gbc.gridy = 7;
		pnlTypeable.add(lblQuantity, gbc);

		gbc.gridx = 1;
		gbc.gridy = 9;
		pnlTypeable.add(lblCost, gbc);

		gbc.gridx = 1;
		gbc.gridy = 11;
		pnlTypeable.add(lblSFN, gbc);

		gbc.gridx = 1;
		gbc.gridy = 13;
		pnlTypeable.add(lblRCS, gbc);

		gbc.gridx = 1;
		gbc.gridy = 15;
		pnlTypeable.add(lblGlassTag, gbc);

		gbc.gridx = 1;
		gbc.gridy = 21;
		pnlTypeable.add(lblItems, gbc);

		gbc.gridx = 3;
		gbc.gridy = 1;
		pnlTypeable.add(txtName, gbc);

		gbc.gridx = 3;
		gbc.gridy = 3;
		pnlTypeable.add(txtClass, gbc);

		gbc.gridx = 3;
		gbc.gridy = 5;
		pnlTypeable.add(txtHash, gbc);

		gbc.gridx = 3;
		gbc.gridy = 7;
		pnlTypeable.add(txtQuantity, gbc);

		gbc.gridx = 3;
		gbc.gridy = 9;
		pnlTypeable.add(txtReportLevel, gbc);

		gbc.gridx = 3;
		gbc.gridy = 11;
		pnlTypeable.add(txtUniqueID, gbc);

		gbc.gridx = 3;
		gbc.gridy = 13;
		pnlTypeable.add(txtTag, gbc);

		gbc.gridx = 3;
		gbc.gridy = 15;
		pnlTypeable.add(txtGlassTag, gbc);

		gbc.gridx = 3;
		gbc.gridy = nextItemY;
		gbc.gridwidth = 3;
		// The split pane spans three rows and three columns starting at the row the report
		// returned.
		gbc.gridheight = 3;
		JScrollPane j1 = new JScrollPane(lstItems);
		lstItems.addMouseListener(this);

		JScrollPane j2 = new JScrollPane(compareTree);
		compareTree.addMouseListener(this);
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, j1, j2);

		// Sizes the item side from the first item's text at 6 pixels per character, e.g. 20
		// characters puts the divider at 120; an empty list keeps the default divider.
		if (lstItems.getModel().getSize() > 0)
			sp.setDividerLocation(lstItems.getModel().getElementAt(0).toString().length() * 6);

		pnlTypeable.add(sp, gbc);

		pnlTypeable.revalidate();
		pnlTypeable.repaint();
	}

	/**
	 * {@inheritDoc}
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		try
		{
			// Display information for the node if a node is selected.
			if (e.getPath().getLastPathComponent() instanceof ReportNode)
				displayInfoFor((ReportNode) e.getPath().getLastPathComponent());
		}
		catch (Exception exceptionException)
		{
			// Any failure while rebuilding the panel is printed and swallowed, so selection keeps
			// working.
			System.out.println("Automatically Generated Exception Log(ReportTreeViewer.java,1173)[" + exceptionException.getClass() + "]: " + exceptionException.getMessage());
			exceptionException.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void newReportGenerated(NewReportEvent nre)
	{
		// Unregisters from the old report before switching, so events from the replaced report
		// stop reaching this viewer.
		report.removeReportEventListener(this);
		report = nre.getReport();
		report.addReportChangedEvent(this);
		refresh();
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Double-clicks are handled for three sources: a compare-tree node shows its display info,
		// a report node that asks for it shows its compare tree, and a list item shows the compare
		// tree mapped to it.
		if (e.getClickCount() == 2 && e.getSource() == compareTree)
		{
			TreePath selection = compareTree.getSelectionPath();
			if (selection != null)
			{
				Object[] path = selection.getPath();
				// The selected compare-tree component must be a CompareNode, or the cast throws.
				IceOptionPane.showMessageDialog(getMe(), ((CompareNode) path[(path.length - 1)]).getDisplayInfo());
			}
		}
		else if (e.getClickCount() == 2 && e.getSource() == reportTree)
		{
			TreePath selection = reportTree.getSelectionPath();
			if (selection != null)
			{
				Object[] path = selection.getPath();
				
				if(path != null && 
						path[(path.length - 1)] instanceof ReportNode &&
						((ReportNode) path[(path.length - 1)]).hasSpecialMouseClickForReportTreeViewer())
				{
					DefaultTreeModel dtm = new DefaultTreeModel(((ReportNode) path[(path.length - 1)]).getCompareTree());
					IceOptionPane.showMessageDialog(this.getMe(), composePanelForJTree(new JTree(dtm)));						
				}					
			}
		}
		else if (e.getClickCount() == 2 && e.getSource() == lstItems)
		{
			Object clickedVal = lstItems.getSelectedValue();
			if (clickedVal != null && clickedVal instanceof ItemContainer)
			{
				EntityObject itemObj = ((ItemContainer) clickedVal).getObj();
				// Items without an entry in the report's compare map open nothing.
				CompareNode cn = (CompareNode) getReport().getCompareMap().get(itemObj);
				if (cn != null)
				{
					JTree tree = new JTree(cn);
					IceOptionPane.showMessageDialog(getMe(), composePanelForJTree(tree));
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void mousePressed(MouseEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Both accessors lock on the class, so any thread sees the latest flag value.
	 */
	public static synchronized boolean isWarningWindowOpen()
	{
		return warningWindowOpen;
	}

	public static synchronized void setWarningWindowOpen(boolean warningWindowOpen)
	{
		ReportTreeViewer.warningWindowOpen = warningWindowOpen;
	}

	/**
	 * Returns true when the prompt is already open elsewhere, when the solution has no warning
	 * entity, or when no warning text results; only a Cancel answer returns false.
	 */
	public static boolean displayWarningsMessage(Solution solution)
	{
		boolean accepted = true;
		if (!isWarningWindowOpen())
		{
			setWarningWindowOpen(true);
			EntityObject child = solution.getFirstWarningChildEntity();
			if (child != null)
			{
				String warningMessage = compileListOfWarnings(solution);
				if (warningMessage.length() > 0)
				{
					warningMessage += "\n\nDo you want to continue?";

					JScrollPane panel = composePanelForJOption(warningMessage);

					int choice = IceOptionPane.showConfirmDialog(IceApp.getAMainWindow(), panel, "Do you want to continue", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
					// Closing the dialog gives CLOSED_OPTION rather than CANCEL_OPTION, so it also
					// counts as accepted.
					if (choice == JOptionPane.CANCEL_OPTION)
					{
						accepted = false;
					}
				}
			}

			// The flag is cleared after the prompt closes so later calls can show it again.
			setWarningWindowOpen(false);
		}

		return accepted;
	}

	/**
	 * Produces one block per reason in comparator order, such as "<color> <short description>"
	 * followed by "(3 times)" on an indented line and a blank line.
	 */
	public static String compileListOfWarnings(Solution solution)
	{
		Map<WarningReason, Integer> warningMap = compileWarningList(solution);

		StringBuffer sb = new StringBuffer();
		for (Map.Entry<WarningReason, Integer> entry : warningMap.entrySet())
		{
			WarningReason reason = entry.getKey();
			String reasonStr = reason.getShortDescription();
			Integer count = entry.getValue();
			sb.append(reason.getWarningColorString() + " " + reasonStr + "\n\t (" + count + " times)\n\n");
		}

		return sb.toString();
	}

	public static Map<WarningReason, Integer> compileWarningList(Solution solution)
	{
		Vector children = solution.getWarningChildEntities();

		// Orders by warning number, e.g. 4 before 7 because 4 - 7 is negative, and on equal
		// numbers by the difference of the description hash codes.
		Comparator<WarningReason> reasonComparator = new Comparator<WarningReason>()
		{
			public int compare(WarningReason o1, WarningReason o2)
			{
				int retval = o1.getWarningNumber() - o2.getWarningNumber();

				// Same warning number: tell them apart by description.
				if (retval == 0)
				{
					retval = o1.getShortDescription().hashCode() - o2.getShortDescription().hashCode();
				}

				return retval;
			}
		};

		// The TreeMap treats reasons the comparator ranks equal as the same key, so such reasons
		// share one count.
		Map<WarningReason, Integer> warningMap = new TreeMap<WarningReason, Integer>(reasonComparator);
		for (Iterator iter = children.iterator(); iter.hasNext();)
		{
			EntityObject entityObject = (EntityObject) iter.next();
			for (WarningReason reason : entityObject.getWarning().getWarnings())
			{
				// Manufacturing-level reasons are left out of the counts while MANUFACTURING is
				// not visible.
				if (WarningReason.MANUFACTURING.isVisible() == false && WarningReason.MANUFACTURING.equals(reason.getWarningLevel()))
				{
					continue;
				}

				// Counts occurrences across all warning entities, e.g. the same reason on three
				// entities gives 3.
				Integer value = warningMap.get(reason);
				if (value == null)
					value = 0;

				warningMap.put(reason, ++value);
			}
		}
		return warningMap;
	}

	/**
	 * Walks the tree depth-first in child order and appends each descendant's values to
	 * compareVector; the node passed in is not added, so callers add its own values first. The
	 * return value is always null.
	 */
	public CompareNode buildCompareNodeVector(CompareNode n)
	{
		int x = 0;
		while (x < n.getChildCount())
		{
			CompareNode child = (CompareNode) n.getChildAt(x);
			getCompareKeysAndValues(child.getValues());
			if (child.getChildCount() > 0)
			{
				buildCompareNodeVector(child);
			}
			x++;
		}
		return null;
	}

	/**
	 * Appends one CompareCollection per key in keySet order; a null map value leaves that entry's
	 * value unset.
	 */
	private void getCompareKeysAndValues(HashMap<String, Object> h)
	{
		Set v = h.keySet();
		Iterator itr = v.iterator();
		while (itr.hasNext())
		{
			String key = itr.next().toString();
			CompareCollection cc = new CompareCollection();
			cc.key = key;
			if (h.get(key) != null)
			{
				cc.value = h.get(key).toString();
			}
			compareVector.add(cc);
		}
	}

	/**
	 * The fixed 600x350 size makes long warning lists scroll inside the option dialog instead of
	 * growing it.
	 */
	private static JScrollPane composePanelForJOption(String message)
	{
		JTextArea text = new JTextArea();
		text.setText(message);
		text.setFont(new Font("Arial", Font.PLAIN, 11));

		JScrollPane panel = new JScrollPane();
		panel.setViewportView(text);
		panel.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		panel.setMinimumSize(new Dimension(600, 350));
		panel.setMaximumSize(new Dimension(600, 350));
		panel.setPreferredSize(new Dimension(600, 350));

		return panel;
	}

	/**
	 * Gives popup trees the same fixed, scrollable 600x350 area.
	 */
	private JScrollPane composePanelForJTree(JTree tree)
	{
		tree.setFont(new Font("Arial", Font.PLAIN, 11));

		JScrollPane panel = new JScrollPane();
		panel.setViewportView(tree);
		panel.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		panel.setMinimumSize(new Dimension(600, 350));
		panel.setMaximumSize(new Dimension(600, 350));
		panel.setPreferredSize(new Dimension(600, 350));

		return panel;
	}

}
