/*
 * Opens a window showing the ICECad design tree as a Swing JTree. createTree clears a fixed "Cad
 * Tree" root node and rebuilds it through populateViewer3DTree, which recursively wraps each
 * ICadTreeNode in a DefaultMutableTreeNode. The old JTree is then swapped for a new one in the
 * left scroll pane. Selecting or deselecting a row calls toggleSelect on the matching CAD node.
 * treeChanged rebuilds the whole view from the stored root, with no incremental update.
 */
package net.lanmerex.icecad.cadtree.debug;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;

/*
 * This can be used to debug the tree 
 * and familiarize someone with the ICECad design
 * tree.
 */ 

public class ICadTreeDebugger extends JFrame implements ICadTreeListener, TreeSelectionListener
{

    private JSplitPane splitPane;
    private JScrollPane treeScrollPane;
    private JScrollPane attributeScrollPane;
    private JTree root;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel attributePanel;
    private JPanel labelPanel;
    private JLabel attributeLabel;
    /**
     * Kept for the life of the window and emptied before each rebuild. Its only child is the node
     * wrapping cadRoot.
     */
    private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode("Cad Tree");
    private ICadRootNode cadRoot;
    private int listenerId;

    public ICadTreeDebugger(ICadRootNode cadRoot)
    {
        this.cadRoot = cadRoot;

        splitPane = new JSplitPane();
        treeScrollPane = new JScrollPane();
        attributeScrollPane = new JScrollPane();
       
        this.setSize(new Dimension(800,600));
        this.getContentPane().setLayout(gridBagLayout1);
        this.setTitle("ICE Cad Tree viewer");
     
        splitPane.setDividerLocation(0.3);
        
        // 45 rows with the column count derived from the number of components. The fixed 500x1000
        // preferred size lets the scroll pane scroll.
        attributePanel = new JPanel(new GridLayout(45, 0, 1, 1));
        attributePanel.setSize(500, 1000);
        attributePanel.setPreferredSize(new Dimension(500, 1000));

        attributeLabel = new JLabel("Selection details:");
        labelPanel = new JPanel();
        labelPanel.add(attributeLabel);
        attributePanel.add(labelPanel);
        attributeScrollPane.getViewport().add(attributePanel);

        createTree(cadRoot);

        treeScrollPane.getViewport().add(root, null);
        splitPane.add(treeScrollPane, JSplitPane.LEFT);
        splitPane.add(attributeScrollPane, JSplitPane.RIGHT);
        
        // Only the tree scroll pane goes into the content pane. A Swing component has a single
        // parent, so this moves it out of splitPane.
        this.getContentPane().add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
        		GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, -1, 1), 696, 211));

        this.setVisible(true);
        // Disposing closes just this window; it does not end the application.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    private void createTree(ICadRootNode cadRoot)
    {
        treeNode.removeAllChildren();
        populateViewer3DTree(treeNode, cadRoot);
        
        // On the first call from the constructor the viewport is still empty and root is null, so
        // nothing is removed.
        if(treeScrollPane.getViewport().getComponentCount() > 0)
        {
           treeScrollPane.getViewport().remove(root);
        }
        root = new JTree(treeNode);
        root.addTreeSelectionListener(this);
        treeScrollPane.getViewport().add(root, null);
    }

    public void populateViewer3DTree(DefaultMutableTreeNode node, ICadTreeNode cadNode)
    {
        ICadTreeNode cTemp;
        // Each call appends one wrapper to node; the recursive calls add to that wrapper. For a
        // root with children A and B, the result is "Cad Tree" → root → A, B.
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode();
        childNode.setUserObject(cadNode);
        node.add(childNode);

        if(cadNode.getNumOfChildren() != 0)
        {
            for(int i = 0; i < cadNode.getNumOfChildren(); i++)
            {
                cTemp = cadNode.getChildren().get(i);
                // getLastChild is the wrapper just added above, because the recursion never adds
                // to node itself.
                populateViewer3DTree((DefaultMutableTreeNode)node.getLastChild(), cTemp);
            }
        }
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath[] selectedNodes;
        DefaultMutableTreeNode currentTreeNode;
        ICadTreeNode cTemp;

        // getPaths holds every path whose selection changed, both added and removed, so a
        // deselected node is toggled back as well.
        selectedNodes = e.getPaths();

        for(int i = 0; i < selectedNodes.length; i++)
        {
            try
            {
                currentTreeNode = (DefaultMutableTreeNode)selectedNodes[i].getLastPathComponent();
                // Selecting the top "Cad Tree" row fails here, since its user object is a String.
                // The exception is caught and printed, and the other paths are still processed.
                cTemp = (ICadTreeNode)currentTreeNode.getUserObject();
                cTemp.toggleSelect();
            }
            catch(Exception ex)
            {
            	System.out.println("Automatically Generated Exception Log(ICadTreeDebugger.java,134)[" + ex.getClass()
            			+ "]: " + ex.getMessage());
            	ex.printStackTrace();
            }
         }
    }

    public void treeChanged()
    {
        createTree(cadRoot);
    }

}
