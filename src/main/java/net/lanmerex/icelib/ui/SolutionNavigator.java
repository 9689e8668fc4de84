/*
 * Opens a frame with a tree of the world solution on the left and a scrollable icon panel on the
 * right. Selecting a SolutionSet node clears the panel and fills it with a 72 by 72 image
 * container for each child, built from the child's icon, id and description. Selecting any other
 * node leaves the panel unchanged.
 */
package net.lanmerex.icelib.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneLayout;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;

public class SolutionNavigator extends JFrame implements TreeSelectionListener{
	private JTree jTree1 = new JTree();
	private JScrollPane jScrollPane1 = null;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JTree worldSolutionTree;
	private JPanel imagePanel = new JPanel();
	
	public SolutionNavigator(){
		// The frame listens to its own tree, so each selection change arrives at valueChanged.
		worldSolutionTree = new JTree(Solution.getWorldSolution());
		worldSolutionTree.addTreeSelectionListener(this);
		
		imagePanel.setLayout(new FlowLayout());
		imagePanel.setSize(50,1000);
		// The fixed preferred height of 1000 pixels, not the number of icons, decides when the
		// vertical scroll bar appears.
		imagePanel.setPreferredSize(new Dimension(100,1000));
		jScrollPane1 = new JScrollPane(imagePanel);
		jScrollPane1.setLayout(new ScrollPaneLayout());
		jScrollPane1.getViewport().add(imagePanel);
		jScrollPane1.setAutoscrolls(true);
		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		try {
			jbInit();
		} catch(Exception e) {
			System.out.println("Automatically Generated Exception Log(SolutionNavigator.java,54)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
		this.setVisible(true);
		
		// Closing this frame exits the JVM, not just the window.
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}
	
	private void jbInit() throws Exception {
		getContentPane().setLayout(gridBagLayout1);
		setSize(new Dimension(754, 598));
		// Column 1 has weightx 1.0, so the icon pane takes all extra width, while the tree in
		// column 0 keeps its padded preferred width.
		getContentPane().add(jScrollPane1, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 6, 3, 4), 414, 553));
		getContentPane().add(worldSolutionTree, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 3, 1), 176, 491));
	}
	
	public static void main(String[] args) {
		new SolutionNavigator();

	}
	
	/**
	 * Tree Selection Listener method, we need to watch for solutionSet clicks
	 * 
	 * requires:
	 * effects: when a solution set is selected, the image panel is refilled with an icon
	 *          for each of its children.
	 * modifies:
	 * exceptions:
	 */
	public void valueChanged(TreeSelectionEvent e){
		JTree tree = (JTree)e.getSource();
		// The cast expects every tree node to be a DefaultMutableTreeNode; a null result means the
		// selection was cleared, and that is ignored.
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		if(currentNode == null){
			return;
		}
		System.out.println("SolutionNavigator.valueChanged(): selected object " + currentNode.getClass());
		if(currentNode instanceof SolutionSet){
			SolutionSet all = (SolutionSet)currentNode;
			imagePanel.removeAll();
			Iterator iter = all.getChildren();
			ImageIcon icon;
			while(iter.hasNext()){
				Object obj = iter.next();
				if(obj instanceof Solution){
					System.out.println("SolutionNavigator.valueChanged(): selected object " + (Solution)obj);
				}
				else{
					System.out.println("Not a solution...." + obj.getClass());
				}
				icon = ((Solution)obj).getIcon();
				ImgContainer img = new ImgContainer(72, 72, icon, ((Solution) obj).getId(), ((Solution) obj).getDescription());
				imagePanel.add(img);
				imagePanel.repaint(); 
				// Revalidating after each addition makes the scroll pane lay out the new
				// container.
				jScrollPane1.revalidate();
			}

		}
	}	// end of valueChanged

}
