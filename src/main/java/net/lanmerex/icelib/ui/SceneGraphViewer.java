/*
 * Shows the Xith3D scene graph below a given root node as a Swing tree in its own window. The
 * constructor keeps the root and builds the panes, then calls createTree, which clears the shared
 * tree root, fills it through the recursive populateViewer3DTree and puts a fresh JTree into the
 * tree scroll pane. When the data model reports a change, dataModelChanged rebuilds the whole tree
 * from the same stored root, so the view always reflects the current graph rather than an
 * incremental update.
 */
package net.lanmerex.icelib.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icebox.utilities.Path;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Leaf;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.SceneGraphObject;
import org.xith3d.scenegraph.Shape3D;

/**
 * The class SceneGraphViewer
 * This class acts as a viewer for the ICEBox3D objects.
 * The viewer shows the scene graph below the given root node as a tree.
 */
public class SceneGraphViewer extends JFrame implements TreeSelectionListener, DataModelListener {
	private JSplitPane splitPane;
	private JScrollPane treeScrollPane;
	private JScrollPane attributeScrollPane;
	private JTree root;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JPanel attributePanel;
	private JPanel labelPanel;
	private JLabel attributeLabel;

	/**
	 * Kept so that every rebuild after a model change starts again from the node given to the
	 * constructor.
	 */
	private Node root3D;
	/**
	 * Single hidden root reused across rebuilds; createTree empties it first so old entries do not
	 * pile up.
	 */
	private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
	/**
	 * Only stored and returned by the two accessors below; nothing in this class reads it
	 * otherwise.
	 */
	private int listenerId;

	public SceneGraphViewer(Node root3D) {
		this.root3D=root3D;
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		splitPane = new JSplitPane();
		treeScrollPane = new JScrollPane();
		attributeScrollPane = new JScrollPane();

		this.setSize(new Dimension(800, 600));
		this.getContentPane().setLayout(gridBagLayout1);
		this.setTitle("ICE Scene Graph Viewer");
		this.splitPane.setDividerLocation(0.3);
		// With zero columns, GridLayout fixes 45 rows and adds columns as more components arrive.
		this.attributePanel = new JPanel(new GridLayout(45, 0, 1, 1));
		attributePanel.setSize(500, 1000);
		attributePanel.setPreferredSize(new Dimension(500, 1000));
		attributeLabel = new JLabel("Selection details:");
		labelPanel = new JPanel();
		labelPanel.add(attributeLabel);
		attributePanel.add(labelPanel);

		attributeScrollPane.getViewport().add(attributePanel);
		createTree(root3D);
		treeScrollPane.getViewport().add(root, null);
		splitPane.add(treeScrollPane, JSplitPane.LEFT);
		splitPane.add(attributeScrollPane, JSplitPane.RIGHT);
		this.getContentPane().add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, -1, 1), 696, 211));
		this.setVisible(true);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}



	/**
	 * Rebuilding replaces the JTree object, so expansion and selection state of the old tree are
	 * lost on each call.
	 */
	private void createTree(SceneGraphObject root3D) {
		treeNode.removeAllChildren();
		//The following call will start the population of the viewer tree
		populateViewer3DTree(treeNode , root3D);

		//The following will only happen if we are updating the nodes
		if (treeScrollPane.getViewport().getComponentCount() > 0){
			// On the first call the viewport is still empty and nothing is removed; on later calls
			// the previous JTree is taken out before the new one goes in.
			treeScrollPane.getViewport().remove(root);
		}
		root = new JTree(treeNode);				

		treeScrollPane.getViewport().add(root ,null);

	}

	public void populateViewer3DTree(DefaultMutableTreeNode node, SceneGraphObject currentObject){

		// Geometry, appearance and texture entries of a Shape3D are added to the parent node, so
		// they appear as siblings of the leaf's own entry, not below it.
		if (currentObject instanceof Leaf ){
			DefaultMutableTreeNode newLeaf = new DefaultMutableTreeNode();
			newLeaf.setUserObject(currentObject.getName()+" node class: "+currentObject.getClass()+" hashcode: "+currentObject.hashCode());
			node.add(newLeaf);
			if (currentObject instanceof Shape3D ){
				Shape3D originalGoem=(Shape3D)currentObject;
				DefaultMutableTreeNode nodeGeometry = new DefaultMutableTreeNode();
				// A null geometry fails this instanceof test and falls to the else branch, where
				// Objects.hashCode gives 0 instead of throwing.
				if (originalGoem.getGeometry() instanceof Geometry){
					Geometry tmpOne=originalGoem.getGeometry();
					nodeGeometry.setUserObject("Geometry "+originalGoem.getGeometry().hashCode()+
							" getCoordinatesData: "+tmpOne.getCoordinatesData().hashCode());
				} else {
					nodeGeometry.setUserObject("Geometry "+Objects.hashCode(originalGoem.getGeometry()));
				}

				node.add(nodeGeometry);
				DefaultMutableTreeNode appearanceNode = new DefaultMutableTreeNode();
				DefaultMutableTreeNode textureUnitNode0 = new DefaultMutableTreeNode();
				DefaultMutableTreeNode textureUnitNode1 = new DefaultMutableTreeNode();
				// Any exception here, for example a missing appearance or texture, is logged and
				// ends this shape; entries added before the failure stay in the tree.
				try{

					Appearance myApearance=originalGoem.getAppearance();
					appearanceNode.setUserObject("Appearance: "+myApearance.hashCode()+" Name: "+myApearance.getName()+" ToString: "+(myApearance.toString()));
					node.add(appearanceNode);
					// Exactly two texture units get one entry each; any other count shows only the
					// appearance's single texture, still labelled "Texture 1".
					if (originalGoem.getAppearance().getTextureUnitsCount() == 2){
						textureUnitNode0.setUserObject("Texture 0: "+originalGoem.getAppearance().getTextureUnit(0).getTexture().hashCode()+
								" TexUnitHash: "+originalGoem.getAppearance().getTextureUnit(0).hashCode()+
								"Name: "+originalGoem.getAppearance().getTextureUnit(0).getTexture().getName());					

						textureUnitNode1.setUserObject("Texture 1: "+originalGoem.getAppearance().getTextureUnit(1).getTexture().hashCode()+
								" TexUnitHash: "+originalGoem.getAppearance().getTextureUnit(1).hashCode()+
								"Name: "+originalGoem.getAppearance().getTextureUnit(1).getTexture().getName());
						node.add(textureUnitNode0);
						node.add(textureUnitNode1);
					}else {
						textureUnitNode0.setUserObject("Texture 1:"+originalGoem.getAppearance().getTexture().hashCode());
						node.add(textureUnitNode0);
					}
				}catch (Exception e) {
					System.out.println("Automatically Generated Exception Log(SceneGraphViewer.java,143)[" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}

			}

		} else if (currentObject instanceof Group ){
			int i = 0;
			//Branch groups of ICE entities are labelled with the entity's id and class
			if (currentObject instanceof IceBranchGroup){
				IceBranchGroup myBg = (IceBranchGroup) currentObject;
				// The entity is cast to TypeableEntity to read its id, so a branch group holding
				// another entity type throws ClassCastException here.
				String id=((TypeableEntity)(myBg.getIceEntity())).getId();
				node.add(new DefaultMutableTreeNode(currentObject.getName()+" Entity: "+id+" of class: "+((IceBranchGroup)currentObject).getIceEntity().getClass()));				
			}else{
				node.add(new DefaultMutableTreeNode(currentObject.getName()+" class: "+currentObject.getClass()+" Hashcode: "+currentObject.hashCode()));			
			}
			//Recurse into the children below the node just added
			for(i=0; i<((Group)currentObject).numChildren(); i++)
			{
				// getLastChild is the entry added just above for this group, since nothing else is
				// added to node in between; each child's subtree therefore hangs under its group's
				// entry.
				populateViewer3DTree((DefaultMutableTreeNode)node.getLastChild(), ((Group)currentObject).getChild(i));				
			}
		}
	}



	public void valueChanged(TreeSelectionEvent e) {
		//The user has decided to select a node

	}




	/**
	 * Runs on whatever thread delivers the event and blocks that thread for 3000 ms before the
	 * rebuild.
	 */
	@Override
	public void dataModelChanged(DataModelChangedEvent event) {
		//Wait for the model's events to settle before rebuilding the whole tree
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		createTree(root3D);
	}




	public void setListenerId(int id) {
		this.listenerId=id;

	}




	public int getListenerId() {
		return listenerId;
	}




	/**
	 * Always reports stage 2 to the listener mechanism.
	 */
	public int getStage() {
		return 2;
	}

}
