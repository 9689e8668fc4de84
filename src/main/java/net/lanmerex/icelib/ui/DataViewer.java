/*
 * Shows the world data as a JTree on the left, with details of the selected node in a panel on the
 * right. createTree sorts the world types by key, and traverseBranch recurses type to option to
 * child container to child type, stopping at a fixed depth through a static counter. Selecting a
 * node, or calling updateAttributePanel, clears the panel and draws it according to the node's
 * user object. Double-clicking an attribute label opens SingleAttributeEditor, and the Edit button
 * opens LWTypeEditor for the last container shown. Closing the window runs destroy, which clears
 * the singleton so getInstance builds a fresh window.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.Path;

/**
 * Data Viewer can be used as a stand alone application to view a configuration
 * file. The entire data tree is displayed in a JTree on the left side of the
 * window. Selecting a node in the tree shows its details (attributes for an
 * option) on the right side; double clicking on an attribute opens it in an
 * editor.
 */
public class DataViewer extends JFrame implements TreeSelectionListener, ActionListener, WindowListener {

	private JSplitPane splitPane;
	private JScrollPane treeScrollPane;
	private JScrollPane attributeScrollPane;
	private JTree root;

	private GridBagLayout gridBagLayout = new GridBagLayout();
	private JPanel attributePanel;
	/**
	 * One button is re-added each time a container is shown; removeAll on the panel detaches it in
	 * between.
	 */
	private JButton editLWTButton = new JButton("Edit");
	private JLabel attributeLabel;

	/**
	 * Set by showLWTypeObject and read when Edit is pressed; it keeps the last shown value after
	 * other nodes are selected.
	 */
	private LightWeightTypeObject currentlwType;

	/**
	 * Set when a container node is shown; nothing in this class clears it.
	 */
	private RequiredChildTypeContainer selectRequiredChildTypeContainer = null;

	// SINGLETON
	private static DataViewer instance = null;

	// recursion depth for traverseBranch
	static int depth;
	/**
	 * With createTree starting depth at 1, the n-th nested type level runs at depth n+1, so level
	 * 20 is the first to get a node with no option children.
	 */
	static int maxTreeDepth = 20;
	/**
	 * Incremented on every traverseBranch call and never reset in createTree, so it accumulates
	 * across trees.
	 */
	static int nodeCount = 0;

	// SINGLETON
	public static DataViewer getInstance() {
		// Lazy creation; after destroy sets instance to null, the next call opens a new window.
		if (instance == null) {
			instance = new DataViewer();
		}
		return instance;
	}

	private DataViewer() {

		Image icon = Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG);
		setIconImage(icon);

		splitPane = new JSplitPane();
		treeScrollPane = new JScrollPane();
		attributeScrollPane = new JScrollPane();
		this.setSize(new Dimension(800, 600));
		this.getContentPane().setLayout(gridBagLayout);
		this.setTitle("ICE Data Viewer");
		splitPane.setDividerLocation(250);
		// With 45 rows fixed and 0 columns, GridLayout derives the column count: 50 components
		// give (50+44)/45 = 2 columns.
		attributePanel = new JPanel(new GridLayout(45, 0, 1, 1));
		attributePanel.setSize(500, 1000);
		// A fixed preferred size gives the scroll pane a 500x1000 area to scroll, whatever the
		// number of labels.
		attributePanel.setPreferredSize(new Dimension(500, 1000));

		editLWTButton.addActionListener(this);

		new GridBagLayout();

		new GridBagConstraints();

		attributeLabel = new JLabel("Attribute List:");

		attributeScrollPane.getViewport().add(attributePanel);
		// The tree is built once here, from the world types as they are at this moment.
		root = new JTree(createTree());
		root.addTreeSelectionListener(this);
		treeScrollPane.getViewport().add(root, null);
		root.setCellRenderer(new DataViewerTreeCellRenderer());
		// "left" and "right" are the JSplitPane.LEFT and RIGHT constraint strings.
		splitPane.add(treeScrollPane, "left");
		splitPane.add(attributeScrollPane, "right");
		// Weights of 1.0 and BOTH fill make the split pane take the whole content pane; ipadx 696
		// and ipady 211 enlarge its minimum size.
		this.getContentPane().add(
		  splitPane,
		  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, -1, 1),
		      696, 211));
		this.setVisible(true);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(this);
	}

	/**
	 * Creates a JTree from the metadata in Solution.
	 * 
	 * @return DefaultMutableTreeNode A tree creation in the form of a
	 *         JTree
	 */
	public static DefaultMutableTreeNode createTree() {
		HashMap<String, TypeObject> worldTypes = Solution.getWorldTypes();
		// If the world types have not been loaded yet, they are populated once and read again.
		if (worldTypes == null) {
			Solution.populateTree();
			worldTypes = Solution.getWorldTypes();
		}
		DefaultMutableTreeNode top = new DefaultMutableTreeNode();
		top.setUserObject("World Types");
		// The TreeMap copy orders the top-level types by map key, so keys "B" and "A" appear as A
		// then B.
		Map<String, TypeObject> typeMap = new TreeMap<String, TypeObject>(worldTypes);
		Collection<TypeObject> typeCol = typeMap.values();
		Iterator<TypeObject> it = typeCol.iterator();
		// Resets the shared counter before each build so the depth cutoff counts from the root.
		depth = 1;
		while (it.hasNext()) {
			TypeObject type = it.next();
			top.add(traverseBranch(type));
		}

		return top;
	}

	// DefaultMutableTreeNode for JTree
	public static DefaultMutableTreeNode traverseBranch(TypeObject type) {
		// Each call makes a node for its type, even when type is null or the depth limit has been
		// reached.
		nodeCount++;

		DefaultMutableTreeNode currentBranch;
		depth++;

		currentBranch = new DefaultMutableTreeNode();
		currentBranch.setUserObject(type);

		if (type != null) {
			Vector<OptionObject> oVector = new Vector<OptionObject>(type.getPossibleOptionVector());

			// The node is made before this check, so a type beyond the limit appears as a leaf
			// with no options.
			if (depth > maxTreeDepth) {
				depth--;
				return currentBranch;
			}

			// A type reached through several options or containers gets its own subtree each time,
			// so it can appear many times.
			for (int i = 0; i < oVector.size(); i++) {
				OptionObject oo = oVector.get(i);
				DefaultMutableTreeNode options = new DefaultMutableTreeNode();
				options.setUserObject(oo);
				currentBranch.add(options); // add each option to the type's branch
				for (int j = 0; j < oo.sizeOfTypeList(); j++) {

					TypeObject child = oo.getType(j);
					RequiredChildTypeContainer container = oo.getRequiredChildTypeContainer(j);
					// add each LightWeight child to each Option
					DefaultMutableTreeNode tObj = new DefaultMutableTreeNode();
					// The container node sits between the option and the child type, and its min,
					// max and lightweight type are shown when it is selected.
					tObj.setUserObject(container);
					tObj.add(traverseBranch(child));
					options.add(tObj);
				}
			}
			depth--;
		}
		return currentBranch;
	}

	public static void main(String[] args) {
		GUILoaderUtilities.setLookAndFeel();

		// Authorization and world loading run before the window is built.
		AuthorizationProxy.performAuthorization();

		// load the world
		Solution.initWorld();

		// Calls the constructor directly rather than getInstance, so the static instance stays
		// null in standalone use.
		DataViewer data = new DataViewer();
		// Replaces the DISPOSE_ON_CLOSE set in the constructor, so closing the standalone window
		// ends the JVM.
		data.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}

	/**
	 * When the user selects a node on the Tree its details are shown in the
	 * attribute panel
	 * 
	 * @param e
	 *        TreeSelectionEvent
	 */
	public void valueChanged(TreeSelectionEvent e) {

		// Null when the selection is cleared, in which case the panel is simply emptied.
		Object viewObject = ((JTree) e.getSource()).getLastSelectedPathComponent();
		Object toMask = null;
		if (viewObject != null) {
			toMask = ((DefaultMutableTreeNode) viewObject).getUserObject();
		}
		attributePanel.removeAll();
		if (toMask != null) {
			if (toMask instanceof OptionObject) {
				showAttributeHashMap((OptionObject) toMask, ((OptionObject) toMask).getAttributeList().values());
			} else if (toMask instanceof TypeObject) {
				showTypeObject((TypeObject) toMask);
			} else if (toMask instanceof RequiredChildTypeContainer) {
				// Remembered here for the Edit button path in editLwType.
				selectRequiredChildTypeContainer = (RequiredChildTypeContainer) toMask;
				showLWTypeObject((RequiredChildTypeContainer) toMask);
				LightWeightTypeObject lwType = selectRequiredChildTypeContainer.getLwType();
			}
		}

		// The new labels show only after the panel repaints and the scroll pane lays itself out
		// again.
		attributePanel.repaint();
		attributeScrollPane.revalidate();

	}

	/**
	 * Same dispatch as valueChanged, but for an object supplied by the caller instead of the tree
	 * selection.
	 */
	public void updateAttributePanel(Object viewObject) {

		attributePanel.removeAll();
		if (viewObject != null) {
			if (viewObject instanceof OptionObject) {
				showAttributeHashMap((OptionObject) viewObject, ((OptionObject) viewObject).getAttributeList().values());
			} else if (viewObject instanceof TypeObject) {
				showTypeObject((TypeObject) viewObject);
			} else if (viewObject instanceof RequiredChildTypeContainer) {
				selectRequiredChildTypeContainer = (RequiredChildTypeContainer) viewObject;
				showLWTypeObject((RequiredChildTypeContainer) viewObject);
			}
		}

		attributePanel.repaint();
		attributeScrollPane.revalidate();

	}

	private void showTypeObject(TypeObject type) {

		attributePanel.add(new JLabel("TypeObject"));
		attributePanel.add(new JLabel("          Id: " + type.getId()));
		attributePanel.add(new JLabel(" Description: " + type.getDescription()));
		attributePanel.add(new JLabel("Entity Class: " + type.getEntityClass()));

	}

	/**
	 * Blank labels act as spacer rows in the grid; the Edit button goes last.
	 */
	private void showLWTypeObject(RequiredChildTypeContainer lwType) {

		attributePanel.add(new JLabel("LightWeightTypeObject"));
		attributePanel.add(new JLabel("Min: " + lwType.getMinimum()));
		attributePanel.add(new JLabel("Max: " + lwType.getMaximum()));
		attributePanel.add(new JLabel(""));
		// Sets the lightweight type that the Edit button will open.
		currentlwType = lwType.getLwType();
		attributePanel.add(new JLabel("  LWType: " + currentlwType.getId()));
		attributePanel.add(new JLabel(""));
		attributePanel.add(new JLabel("  Named Position Point: " + currentlwType.getNamedPoint()));
		attributePanel.add(new JLabel("              Position: " + currentlwType.getPosition()));
		attributePanel.add(new JLabel(""));
		attributePanel.add(new JLabel("  Named Rotation: " + currentlwType.getNamedRotation()));
		attributePanel.add(new JLabel("              Rotation: " + currentlwType.getRotation()));
		attributePanel.add(new JLabel(""));
		attributePanel.add(new JLabel("  Named Scale: " + currentlwType.getNamedScale()));
		attributePanel.add(new JLabel("              Scale:" + currentlwType.getScale()));
		attributePanel.add(new JLabel(""));
		attributePanel.add(editLWTButton);

	}

	/**
	 * One adapter is attached to each attribute label and holds that label's proxy, attribute and
	 * owning option.
	 */
	class OurMouseAdapter extends MouseAdapter {

		private AttributeProxy proxy;
		private Attribute attribute;
		private OptionObject option;

		public OurMouseAdapter(AttributeProxy proxy, Attribute attribute, OptionObject option) {
			this.proxy = proxy;
			this.attribute = attribute;
			this.option = option;
		}

		public void mouseClicked(MouseEvent e) {

			// Only a double-click opens the editor; single clicks are ignored.
			if (e.getClickCount() == 2) {

				String attrValue = new String();
				String attributeType = new String();
				attrValue = attribute.getValueAsString();
				if (attribute.isLookup()) {
					attrValue = attribute.getLookupAttributesInfo();
				}

				String info = "Attribute key: " + proxy.getKey() + "\n" + "Attribute prompt: " + proxy.getPrompt() + "\n"
				    + "Is attribute editable: " + proxy.isVisible() + "\n" + "Attribute type: " + attributeType + "()\n"
				    + "Attribute proxy class: " + proxy.getClass() + "\n" +

				    "Is attribute lookup: " + proxy.isLookup() + "\n" + "Attribute value: " + attrValue;

				// getMe supplies the outer viewer, because inside this inner class "this" is the
				// adapter.
				new SingleAttributeEditor(attribute, getMe(), option);
			}
		}
	}

	/**
	 * Clears the attributePanel and shows the attributes of the given option.
	 * 
	 * @param oo
	 *        OptionObject
	 */
	public void openOption(OptionObject oo)
	{
		this.attributePanel.removeAll();
		showAttributeHashMap(oo, oo.getAttributeList().values());
	}

	/**
	 * For each Attribute in the collection it will create a label to be placed
	 * on the attributePanel. Looked up attributes are shown in red. The named
	 * points of the option are listed after the attributes.
	 * 
	 * @param option
	 *        OptionObject
	 * @param attributeList
	 *        Collection<Attribute>
	 */
	@Deprecated
	public void showAttributeHashMap(OptionObject option, Collection<Attribute> attributeList) {
		// Header rows come before the attribute rows in the 45-row grid.
		attributePanel.add(new JLabel("OptionObject: " + option.getId()));
		attributePanel.add(new JLabel("Description: " + option.getDescription()));
		attributePanel
		  .add(new JLabel(
		      "IsLookUp | IsVisible | IsReadOnly | IsAllowsInheritance | IsForceInheritance | IsStatic | IsIndicator | IsForceAllCombinations | IsQuoteComparable | IsUndoable | isSearchable | isConfirmDefault"));

		Iterator<Attribute> it = attributeList.iterator();
		while (it.hasNext()) {
			Attribute attribute = it.next();
			// The attribute's key selects the proxy whose key, prompt and flags are shown in the
			// label.
			AttributeProxy attrProxy = Solution.attributeProxyByName(attribute.getKey());

			JLabel jLabelAttributeEntry = new JLabel(attrProxy.getKey() + " (" + attrProxy.getPrompt() + ") = "

			+ attribute.getValueAsString() + "   owner: " + attribute.getOwner());

			if (attribute.isLookup()) {
				String lookupInfo = attribute.getLookupAttributesInfo();
				jLabelAttributeEntry.setText(jLabelAttributeEntry.getText() + lookupInfo);
				// hilite looked up attributes in red
				jLabelAttributeEntry.setForeground(Color.RED);
				jLabelAttributeEntry.setBackground(Color.WHITE);
			}

			jLabelAttributeEntry.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jLabelAttributeEntry.addMouseListener(new OurMouseAdapter(attrProxy, attribute, option));

			// statistics of the AttributeProxy

			String boolAbbreviations = new String();

			// Twelve proxy flags become a code of X for true and O for false; if only lookup and
			// visible are set, the code is XXOOOOOOOOOO.
			boolAbbreviations += (attrProxy.isLookup() ? "X" : "O");
			boolAbbreviations += (attrProxy.isVisible() ? "X" : "O");
			boolAbbreviations += (attrProxy.isEditable() ? "X" : "O");
			boolAbbreviations += (attrProxy.isAllowsInheritance() ? "X" : "O");
			boolAbbreviations += (attrProxy.isForceInheritance() ? "X" : "O");
			boolAbbreviations += (attrProxy.isStatic() ? "X" : "O");
			boolAbbreviations += (attrProxy.isIndicator() ? "X" : "O");
			boolAbbreviations += (attrProxy.isForceAllCombinations() ? "X" : "O");
			boolAbbreviations += (attrProxy.isQuoteComparable() ? "X" : "O");
			boolAbbreviations += (attrProxy.isUndoable() ? "X" : "O");
			boolAbbreviations += (attrProxy.isSearchable() ? "X" : "O");
			boolAbbreviations += (attrProxy.isConfirmDefault() ? "X" : "O");
			// The flag code is prefixed to the label text.
			jLabelAttributeEntry.setText(boolAbbreviations + " " + jLabelAttributeEntry.getText());

			String toolTipMessage = new String();
			// The tooltip names only the set flags, checking the first nine of the twelve.
			toolTipMessage += (attrProxy.isLookup() ? "isLookup " : "");
			toolTipMessage += (attrProxy.isVisible() ? "isVisible " : "");
			toolTipMessage += (attrProxy.isEditable() ? "isEditable " : "");
			toolTipMessage += (attrProxy.isAllowsInheritance() ? "isAllowsInheritance " : "");
			toolTipMessage += (attrProxy.isForceInheritance() ? "isForceInheritance " : "");
			toolTipMessage += (attrProxy.isStatic() ? "isStatic " : "");
			toolTipMessage += (attrProxy.isIndicator() ? "isIndicator " : "");
			toolTipMessage += (attrProxy.isForceAllCombinations() ? "isForceAllCombinations " : "");
			toolTipMessage += (attrProxy.isQuoteComparable() ? "isQuoteComparable " : "");
			jLabelAttributeEntry.setToolTipText(toolTipMessage);

			this.attributePanel.add(jLabelAttributeEntry);
		}

		// Placed after every attribute row and before any named points.
		JLabel jDoubleClick = new JLabel("Double-click on attribute to view details\n\n");
		jDoubleClick.setForeground(Color.DARK_GRAY);
		jDoubleClick.setHorizontalAlignment(SwingConstants.CENTER);
		this.attributePanel.add(jDoubleClick);

		// Each namedPoint turned into a JLabel
		boolean namedPointsHeaderExists = false;// flag to print header
		// "Named points" the
		// first time there is data
		JLabel jNP = new JLabel("Named points");
		jDoubleClick.setHorizontalAlignment(SwingConstants.CENTER);

		// The "Named points" header is added only on the first pass of this loop, so an option
		// with no named points shows neither header nor rows.
		Iterator<String> itr = option.getNamedPoints().keySet().iterator();
		String label = "";
		while (itr.hasNext()) {
			if (namedPointsHeaderExists == false) {
				namedPointsHeaderExists = true;
				this.attributePanel.add(jNP);
			}
			String point = itr.next();
			attributePanel.add(new JLabel(point + " = " + option.getNamedPoint(point)));
		}

	}

	/**
	 * Lets inner classes pass the outer viewer to editors.
	 */
	public DataViewer getMe() {
		return this;
	}

	/**
	 * The Edit button is the only source this listener is registered on.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == editLWTButton) {
			editLwType(currentlwType);
		}

	}

	private void editLwType(LightWeightTypeObject lwType) {
		// Nothing opens until a container has been shown and has set currentlwType.
		if (lwType != null) {
			new LWTypeEditor(lwType, this);
			if (selectRequiredChildTypeContainer != null) {}
		}
	}

	public void windowOpened(WindowEvent e) {

	}

	public void windowClosing(WindowEvent e) {}

	// Destructor
	public void destroy() {
		root = null;
		// Clearing the singleton lets getInstance build a new window after this one closes.
		instance = null;
	}

	/**
	 * Called after DISPOSE_ON_CLOSE disposes the window.
	 */
	public void windowClosed(WindowEvent e) {
		this.destroy();
	}

	public void windowIconified(WindowEvent e) {

	}

	public void windowDeiconified(WindowEvent e) {

	}

	public void windowActivated(WindowEvent e) {

	}

	public void windowDeactivated(WindowEvent e) {

	}

}
