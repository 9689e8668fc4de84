/*
 * Shows a Swing window listing how a saved solution's parts differ from the current catalog:
 * per-part quantity changes, part numbers that are missing, and option changes grouped by
 * manufacturer. The constructor only keeps the three inputs. show() creates the frame and defers
 * init() to the event thread. init() builds a message, a tabbed pane and a Close button, with
 * initTable() filling a header-sortable table and initTree() filling a tree. The inputs are only
 * read while building the window.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.GenericAttributeContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class SolutionComparisonFrame {

	
	
	private static final String WINDOW_MESSAGE = "The following elements have been automatically updated due to "
		+ "changes by the manufacturer since this file was created. Please review the changes for accuracy.";
	private static final Insets DEFAULT_SPACING = new Insets(3, 3, 3, 3);
	/**
	 * Keyed by part number; entries whose count is zero are skipped, and the rest become table
	 * rows.
	 */
	private Map<String, SolutionComparor.Part> diff;
	/**
	 * Part number, then option, then type, then a set of values, which become nested tree levels
	 * under a manufacturer node.
	 */
	private Map<String, Map<OptionObject, Map<TypeObject, HashSet<String>>>> optionChanges;
	/**
	 * Each entry becomes a row whose quantity reads "Missing".
	 */
	private HashSet<String> missingParts;

	/**
	 * Assigned in show(); the other components are created in init().
	 */
	private JFrame frame;
	private JTable table;
	private SortedTableModel tableModel;
	private JTree tree;
	private DefaultTreeModel treeModel;
	private JTabbedPane tabbedPane;

	public SolutionComparisonFrame(Map<String, SolutionComparor.Part> diff,
			HashSet<String> missingParts,
			Map<String, Map<OptionObject, Map<TypeObject, HashSet<String>>>> optionChanges) {
		this.diff = diff;
		this.optionChanges = optionChanges;
		this.missingParts = missingParts;
	}

	@SuppressWarnings("serial")
	private void init() {
		frame.setSize(800, 600);
		frame.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Centers over the main panel when it is showing. For example, a panel at (100,50) sized
		// 1000x700 gives x = 100+500-400 = 200 and y = 50+350-300 = 100. Otherwise the frame keeps
		// its default location.
		if (IceBoxApp.getMainPanel() != null &&
			IceBoxApp.getMainPanel().isVisible()) {
			Point locationPt = IceBoxApp.getMainPanel().getLocationOnScreen();
			Dimension size = IceBoxApp.getMainPanel().getSize();
			int x = locationPt.x + (int)(size.getWidth() / 2.0) -
					frame.getSize().width/2;
			int y = locationPt.y + (int)(size.getHeight() / 2.0) -
					frame.getSize().height/2;
			frame.setLocation(x, y);
		}
		Container c = frame.getContentPane();
		c.setLayout(new GridBagLayout());
		c.setBackground(Color.white);
		
		JLabel message = new JLabel("<html>" + WINDOW_MESSAGE + "</html>");
		message.setVerticalTextPosition(SwingConstants.TOP);
		// Row 0 has a weighty of 0, so the message stretches only horizontally.
		c.add(message, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				DEFAULT_SPACING, 0, 0));
		
		tabbedPane = new JTabbedPane(SwingConstants.TOP);
		tabbedPane.setOpaque(false);
		tableModel = new SortedTableModel();
		tableModel.setColumnIdentifiers(new String[] {"Quantity",
				"Part Num.", "Description"});
		table = new JTable(tableModel);
		// Clicking the column that is already sorted flips the direction, and clicking a new
		// column starts it ascending. The sort state lives in this listener's own fields.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			private int sortColumn = -1;
			private boolean ascending = true;
			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = table.getColumnModel();
			    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			    // Converts the view index to the model index, so the sort still hits the right
			    // data after the user drags columns.
			    int column = columnModel.getColumn(viewColumn).getModelIndex();
			    if (column >= 0) {
			    	if (sortColumn == column) {
			    		ascending = !ascending;
			    	} else {
			    		ascending = true;
			    		sortColumn = column;
			    	}
			    	tableModel.sort(sortColumn, ascending);
			    }
			}
		});
		initTable();
		table.getTableHeader().setVisible(true);
		JScrollPane sp = new JScrollPane(table);
		// JTabbedPane.add(Component) uses the component's name as the tab title.
		sp.setName("Changes / Substitutions");
		tabbedPane.add(sp);
		
		
		// The root stays null unless initTree finds option changes, which leaves this tab empty.
		treeModel = new DefaultTreeModel(null);
		tree = new JTree(treeModel);
	    // Selects every manufacturer group node that initTree created.
	    TreePath roots[] = initTree();
	    tree.setSelectionPaths(roots);
		JScrollPane tp = new JScrollPane(tree);
		tp.setName("Part Options");
		tabbedPane.add(tp);
		
		// Row 1 gets all extra space in both directions, so the tabs grow with the window.
		c.add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				DEFAULT_SPACING, 0, 0));
		
		JPanel p = new JPanel(new GridBagLayout());
		p.setOpaque(false);
		JButton b = new JButton("Close");
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only hides the frame. Because it is then no longer visible, the next show()
				// builds a new frame.
				frame.setVisible(false);
			}
		});
		p.add(b, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				DEFAULT_SPACING, 0, 0));
		
		c.add(p, new GridBagConstraints(0, 2, 1, 1, 1, 0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				DEFAULT_SPACING, 0, 0));
		
	}

	/**
	 * Builds the hierarchy root, manufacturer, part change, type, value, and returns the paths of
	 * the manufacturer nodes. A part is skipped if none of its options has a catalog part.
	 */
	private TreePath[] initTree() {
		List<TreePath> roots = new LinkedList<TreePath>();
		if (optionChanges.isEmpty() == false) {
			DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(
					"Part Options");
			treeModel.setRoot(topNode);
			Map<String, DefaultMutableTreeNode> groupNodes = new HashMap<String, DefaultMutableTreeNode>();
			for (String pn : optionChanges.keySet()) {
				Map<OptionObject, Map<TypeObject, HashSet<String>>> optionsMap = optionChanges
						.get(pn);
				
				// the catalog is taken from the first option of the part that has a catalog part
				Catalog catalog = null;
				for (OptionObject oo: optionsMap.keySet()) {
					if (oo.getCatalogPart() != null) {
						catalog = oo.getCatalogPart().getCatalog();
						break;
					}
				}
				if (catalog == null) {
					continue;
				}
				// Groups are keyed by manufacturer name, so parts from the same maker share one
				// node, and its path is recorded only once.
				DefaultMutableTreeNode groupNode = groupNodes.get(catalog.getManufacturerName());
				if (groupNode == null) {
					groupNode = new DefaultMutableTreeNode(catalog.getManufacturerName());
					groupNodes.put(catalog.getManufacturerName(), groupNode);
					topNode.add(groupNode);
					roots.add(new TreePath(groupNode.getPath()));
				}
				String partName = catalog.removePrefix(pn);
				
				for (OptionObject oo : optionsMap.keySet()) {
					String desc = oo.getDescription();
					String idDesc = oo.getId();
					CatalogOptionObject cop = oo.getCatalogPart();
					
					if (cop != null) {
						// When the option has a catalog part, its part name is shown instead of
						// the option id.
						idDesc = cop.getPartName();
					}
					
					DefaultMutableTreeNode pnNode = new DefaultMutableTreeNode();
					Map<TypeObject, HashSet<String>> typesMap = optionsMap
							.get(oo);
					// This map is new for each option, so types are merged by description only
					// within one option.
					Map<String, DefaultMutableTreeNode> typeNodes = new HashMap<String, DefaultMutableTreeNode>();
					for (TypeObject to : typesMap.keySet()) {
						
						if (cop != null) {
							// For each type with an "OD" attribute, that value replaces the
							// description. When several types have one, the last one iterated
							// wins.
							GenericAttributeContainer typeGAC = Solution.getGenericAttribute(to, oo);
							if (typeGAC != null) {
								String od = typeGAC.getAttribute(Solution.getWorldAttributeProxy().get("OD"));
								if (od != null) {
									desc = od;
								}
							}
						}
						String typeDesc = to.getDescription();
						DefaultMutableTreeNode typeNode = typeNodes
								.get(typeDesc);
						if (typeNode == null) {
							typeNode = new DefaultMutableTreeNode(typeDesc);
							typeNodes.put(typeDesc, typeNode);
						}
						// A type node that is reused is not duplicated. DefaultMutableTreeNode.add
						// first removes it from its parent, so it moves to the end.
						pnNode.add(typeNode);
						HashSet<String> valueSet = typesMap.get(to);
						for (String value : valueSet) {
							typeNode.add(new DefaultMutableTreeNode(value));
						}
					}
					// The label is set only after all types have been seen, so it carries the
					// final description. Example: "A100 changed to B200 (Oak)".
					pnNode.setUserObject(partName + " changed to " + idDesc
							+ " (" + desc + ")");
					groupNode.add(pnNode);
				}
			}
		}
		return roots.toArray(new TreePath[0]);
	}

	/**
	 * Adds the diff rows first and then the missing rows, each in the iteration order of its map
	 * or set.
	 */
	private void initTable() {
		if (diff.isEmpty() == false) {
			for (String pn : diff.keySet()) {
				SolutionComparor.Part p = diff.get(pn);
				int count = p.getCount();
				if (count == 0) {
					continue;
				}
				// A count of 3 shows as "+3" and a count of -2 as "-2".
				tableModel.addRow(new String[] {
						count > 0 ? "+" + count : count + "",
						p.getSku(), p.getDescription() });
			}
		}
		if (missingParts.isEmpty() == false) {
			for (String pn : missingParts) {
				tableModel.addRow(new String[] { "Missing", pn, "" });
			}
		}
	}

	/**
	 * If the frame is already visible, it is only brought to the front. Otherwise a new frame is
	 * made here, and its layout and display run later on the event thread.
	 */
	public synchronized void show() {
		if (frame != null && frame.isVisible()) {
			frame.toFront();
		} else {
			frame = new JFrame("Change Notification");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					init();
					frame.setVisible(true);
				}
			});
		}
	}

	/**
	 * Adds in-place sorting to DefaultTableModel by reordering its row vectors directly.
	 */
	private class SortedTableModel extends DefaultTableModel {
		private static final long serialVersionUID = -8888843816348884921L;

		/**
		 * An insertion sort made of adjacent swaps, which is stable and takes O(n^2) time. Every
		 * cell is a String, so quantities sort as text: "+10" comes before "+2". Descending order
		 * comes from reversing the ascending result, which also reverses the order of equal rows.
		 * fireTableDataChanged makes the JTable repaint all rows.
		 */
		private void sort(int column, boolean ascending) {
			int arrayLength = dataVector.size();
			for (int i = 0; i < arrayLength; i++) {
				for (int j = i; j > 0; j--) {
					if (((Comparable) (dataVector.get(j - 1)).get(column))
							.compareTo(dataVector.get(j).get(column)) > 0)
						swap(j, j - 1);
				}
			}
			if (!ascending) {
				Collections.reverse(dataVector);
			}
			fireTableDataChanged();
		}

		/**
		 * Swaps whole row vectors, so each row's cells stay together.
		 */
		private void swap(int a, int b) {
			Vector temp = dataVector.get(a);
			dataVector.set(a, dataVector.get(b));
			dataVector.set(b, temp);
		}
	}

}
