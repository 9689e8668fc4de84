/*
 * Shows a single window for adding and editing user string attributes on the selected solution
 * nodes, and for saving the first of those nodes to an XML file. invoke replaces any earlier
 * window, copies the solution's selected Solution entities into selectedNodes, and builds the
 * components around a SearchAttributeTableModel that shares that vector. It then fills the prompt
 * combo box from the world's searchable attribute proxies. Add asks for a value and puts a new
 * UserStringAttribute into each node's attribute map before reloading the table and combo box;
 * Save writes the first node out and hides the window.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;

public class SearchAttributeDialog extends JFrame implements  IceBoxConstants, WindowConfigurable {
    private GridLayout contentPanelLayout;
    private JButton btnAdd;
    private JButton btnSave;
    private GenericTable tblAttributes;
    private JPanel pnlButtons;
    private JComboBox cboPrompt;
    private SearchAttributeTableModel tableModel;
    /**
     * Initial and default window size in pixels; applyDefaultProperties restores these same
     * values.
     */
    private int width = 675;
    private int height = 500;

    /**
     * Holds the window most recently built by invoke; null until the first invoke, and still set
     * after that window is hidden.
     */
    public static SearchAttributeDialog searchAttributeDialogInstance;
    private Solution solution = null;

    /**
     * Nodes the dialog edits and saves; setSolution replaces this vector, and the table model
     * keeps whichever vector exists when initComponents runs.
     */
    private Vector<Solution> selectedNodes = new Vector<Solution>();

    private SearchAttributeDialog() {
        setIconImage(NEWSTYLE_ICEBOX_IMAGE);
        WindowProperties.register(this);
    }

    public static SearchAttributeDialog getInstance() {
        return searchAttributeDialogInstance;
    }

    public static void invoke(Solution aSolution) {
        // The earlier window is disposed rather than just hidden, so only one window is referenced
        // by the static field.
        if(searchAttributeDialogInstance != null)
            searchAttributeDialogInstance.dispose();
        searchAttributeDialogInstance = new SearchAttributeDialog();
        // setSolution must run before initComponents, because it replaces selectedNodes and
        // initComponents hands the current vector to the table model; reversing them would leave
        // the table on the empty initial vector.
        searchAttributeDialogInstance.setSolution(aSolution);
        searchAttributeDialogInstance.initComponents();
        searchAttributeDialogInstance.setVisible(true);
        searchAttributeDialogInstance.setState(Frame.NORMAL);
        searchAttributeDialogInstance.toFront();
        // The combo box is filled after the window is shown; populateFields also clears its text
        // to an empty string.
        searchAttributeDialogInstance.populateFields();
        searchAttributeDialogInstance.validate();
    }

    private void initComponents() {
        setTitle("Search Attributes");
        setMinimumSize(new Dimension(350, 250));
        setSize(width, height);
        setResizable(true);
        // Closing the frame only hides it; the instance and its table survive until the next
        // invoke disposes them.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent aE) {
                hideSearchWindow();
            }
        });
        btnAdd = new JButton();
        btnAdd.setPreferredSize(new Dimension(100, 22));
        tableModel = new SearchAttributeTableModel(selectedNodes);
        tblAttributes = new GenericTable(tableModel);
        cboPrompt = new JComboBox();

        btnAdd.setText("Add");
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aE) {
                btnAddActionPerformed();
            }
        });
        btnSave = new JButton("Save");
        // Save is wired to btnCloseActionPerformed, which both saves and hides the window.
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aE) {
                btnCloseActionPerformed();
            }
        });
        GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        // Column 3 and row 3 take all extra space, so the combo box widens and the table grows
        // with the window; the other columns and rows are fixed gutters of the listed pixel sizes.
        double[] columnWeights = { 0, 0, 0, 1, 0, 0 };
        double[] rowWeights = { 0, 0, 0, 1, 0, 0, 0 };
        int[] columnWidths = { 5, 20, 5, 20, 10, 5 };
        int[] rowHeights = { 5, 10, 5, 40, 5, 10, 5 };
        layout.columnWeights = columnWeights;
        layout.columnWidths = columnWidths;
        layout.rowWeights = rowWeights;
        layout.rowHeights = rowHeights;

        constraints.fill = GridBagConstraints.BOTH;

        // The same constraints object is reused, so gridwidth, anchor and fill carry over to later
        // components until they are set again.
        constraints.gridx = 1;
        constraints.gridy = 1;
        getContentPane().add(btnAdd, constraints);
        constraints.gridx = 3;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        getContentPane().add(cboPrompt, constraints);

        constraints.gridx = 1;
        constraints.gridy = 3;
        // The table spans columns 1 to 4, under both the Add button and the combo box.
        constraints.gridwidth = 4;

        JPanel linePanel = new JPanel();
        linePanel.setLayout(new BorderLayout());
        JScrollPane scrPanel = new JScrollPane();
        scrPanel.setViewportView(tblAttributes);
        linePanel.add(scrPanel, BorderLayout.CENTER);
        getContentPane().add(linePanel, constraints);

        // The button row starts at column 0 and spans five columns with horizontal fill, so the
        // FlowLayout centres Save across the window.
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = 5;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout());
        btnPanel.add(btnSave);
        getContentPane().add(btnPanel, constraints);
    }

    /**
     * Only the first selected node is written, even when several are selected; the file name is
     * getStringPath plus .ite, resolved against the working directory by getAbsolutePath. A
     * nonzero result from saveToXMLFile is used as an index into IceFileUtilities.statusMessage
     * for the error text, and the window hides whether or not the save worked.
     */
    private void btnCloseActionPerformed() {
        if (selectedNodes.size() > 0) {
            Solution solutionNode = selectedNodes.firstElement();
            String path = getStringPath(solutionNode) + ".ite";
            int success = solutionNode.saveToXMLFile(new File(path).getAbsolutePath(), true);
            if (success != 0)
                IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), IceFileUtilities.statusMessage[success]);
        }
        hideSearchWindow();
    }

    /**
     * Joins the toString of every node on the parent's tree path with backslashes and appends the
     * solution id; for parent path World, Site and id S1 the result is World\Site\S1, while a
     * solution without a parent yields just its id.
     */
    private String getStringPath(Solution aSoln) {
        String path = "";
        EntityObject parent = aSoln.getParentEntity();
        if (parent != null) {
            TreeNode[] pathNodes = parent.getPath();
            for (int i = 0; i < pathNodes.length; i++) {
                String s = pathNodes[i].toString();
                path += s + "\\";
            }
        }
        path += aSoln.getId();
        return path;
    }

    /**
     * Runs on open and after each successful add, so the typed prompt is cleared each time.
     */
    private void populateFields() {
        cboPrompt.setEditable(true);
        cboPrompt.setSelectedItem("" );
        collectAllSearchableAttributes(cboPrompt);
    }

    /**
     * Replaces the combo items with the prompt of every searchable proxy in the world attribute
     * map; the order follows HashMap iteration, so it is not sorted.
     */
    private void collectAllSearchableAttributes(JComboBox aComboBox) {
        HashMap wordMap = Solution.getWorldAttributeProxy();
        Iterator keySetIT = wordMap.keySet().iterator();
        AttributeProxy proxy = null;
        aComboBox.removeAllItems();
        while(keySetIT.hasNext()) {
            String key = (String)keySetIT.next();
            proxy = (AttributeProxy)wordMap.get(key);
            if(proxy.isSearchable()) {
                aComboBox.addItem(proxy.getPrompt());
            }
        }
    }

    /**
     * With a selection, only entities that are Solution instances are kept, so a selection holding
     * none leaves the vector empty; with no selection the given solution is the only node.
     */
    public void setSolution(Solution aSolution) {
        this.solution = aSolution;
        if(aSolution.getSelectedEntities().size() > 0) {
            selectedNodes = new Vector<Solution>(3,3);
            Iterator selectedIT = aSolution.getSelectedEntities().iterator();
            while(selectedIT.hasNext()) {
                Object selectedObj = selectedIT.next();
                if(selectedObj instanceof Solution)
                selectedNodes.add((Solution)selectedObj);
            }
        } else {
            Vector<Solution> solNodes = new Vector<Solution>();
            solNodes.add(aSolution);
            selectedNodes = solNodes;
        }
    }

    private void hideSearchWindow() {
        setVisible(false);
    }

    /**
     * Reads the typed or chosen prompt, rejects blanks, rejects a prompt already present as a key
     * on the solution's selected entities, asks for a value (null when the user cancels), then
     * adds a UserStringAttribute to each node.
     */
    private void btnAddActionPerformed() {
        String value = null;
        // The combo box is editable, so the item may be free text typed by the user.
        String newPrompt = (String)cboPrompt.getSelectedItem();

        if(newPrompt.trim().length() > 0) {
            boolean valid = isValidPrompt(newPrompt);
            if(valid) {
                value = getAttributeValueFromUser(newPrompt);
                if(value == null) {
                    IceOptionPane.showMessageDialog(this, "Need to enter a value for this attribute " + newPrompt + " or press OK when prompted for the value");
                    return;
                }
                EntityObject e = null;
                for(Iterator entityIT = selectedNodes.iterator(); entityIT.hasNext();) {
                    e = (EntityObject)entityIT.next();
                    // User attributes are looked up with the User_ prefix; the first node that
                    // already has one stops the loop with a message, and nodes handled before it
                    // keep the attribute just added.
                    if(!e.containsAttributeKey("User_"+newPrompt) ) {
                        UserStringAttribute atr = new UserStringAttribute(newPrompt, value);
                        atr.setOwner(e);
                        e.getAttributeHashMap().put(atr.getKey(), atr);
                    } else {
                        IceOptionPane.showMessageDialog(this, "Attribute " + newPrompt + " already exists, please try again");
                        return;
                    }
                }
                // Reloads the combo box, which lists the new prompt only if its proxy is
                // searchable, and redraws the table from the updated nodes.
                populateFields();
                tblAttributes.reloadTable();
            } else {
                return;
            }
        } else {
            IceOptionPane.showMessageDialog(this, "Need to enter an attribute name to add");
        }
    }

    private void refreshTable() {

    }

    private String getAttributeValueFromUser(String aPrompt) {
        String input = IceOptionPane.showInputDialog(null, "Please enter value for the attribute " + aPrompt);
        return input;
    }

    //Note we need to make sure we use the attribute selected prompt to check if it exists on the solution nodes
    private boolean isValidPrompt(String aPrompt) {
        EntityObject e = null;
        // Checks the raw prompt text as a key on every entity selected in the solution, not only
        // the Solution instances kept in selectedNodes; any match makes the prompt invalid.
        for(Iterator entityIT = solution.getSelectedEntityIterator(); entityIT.hasNext();)  {
            e = (EntityObject)entityIT.next();
            if( e.containsAttributeKey(aPrompt) )
                return false;
        }
        return true;
    }

    private String getKeyFromPrompt(String aPrompt) {
        return "User_" + aPrompt;
    }

    /**
     * Walks every entity of the world solution breadth first and collects each searchable
     * attribute whose prompt contains aPrompt, ignoring case; for aPrompt col, a prompt Colour
     * matches. The vector holds Attribute objects rather than solutions.
     */
    private Vector findAllSolutionsByPrompt(String aPrompt) {
        Vector retVec = new Vector();
        SolutionSet world = Solution.getWorldSolution();
        Iterator solutionIT = null;
        String[] keyArray = null;
        Attribute attr = null;
        solutionIT = world.getBreadthFirstEnumerationIterator();
        EntityObject sol = null;
        while(solutionIT.hasNext()) {
            sol = (EntityObject)solutionIT.next();
            keyArray = sol.getAttributeKeys();
            attr = null;
            for(int i=0; i<keyArray.length;i++) {
                attr = sol.getAttributeObject(keyArray[i]+"");
                if(attr.isSearchable()) {
                    String currentPrompt = attr.getAttributeProxy().getPrompt();
                    if(currentPrompt.toLowerCase().indexOf(aPrompt.toLowerCase()) != -1)
                        retVec.add(attr);
                }
            }
        }
        return retVec;
    }

    public static void main(String aArgs[]) {
        SearchAttributeDialog dialog = new SearchAttributeDialog();
        dialog.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public String getConfigurableKey() {
        return "searchAttributesDialog";
    }

    /**
     * Contributes no custom properties, and applyCustomProperties below ignores what it receives.
     */
    public HashMap<String, String> getCustomProperties() {
        return null;
    }

    public Window getWindow() {
        return this;
    }

    public void applyCustomProperties(Properties props) {

    }

    public void applyDefaultProperties(Window window) {
        // Restores the 675 by 500 size and places the window at the screen origin.
        setSize(width, height);
        setLocation(0, 0);

    }

    public String getPropertyFileLocation() {
        return "Property_Files/WindowConfiguration.properties";
    }
}
