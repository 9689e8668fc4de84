/*
 * Shows a window with one check box for each entity class found on IceBranchGroup nodes under the
 * ControlView3D root, and shows or hides every group of a class when its box is toggled. open
 * creates the single frame the first time, sizes it, builds the panels with init, and then
 * rebuilds the check boxes through refreshUI. entityMap, reached through the static frame, keeps
 * each class's chosen visibility across rebuilds. The check box listener writes to it, changes the
 * renderable flag on matching groups and asks for a redraw.
 */
package net.dalmedex.xith.util.debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.Node;

/**
 * Debugging scene graph visibility tool
 * 	With this tool, the user can show or hide all
 * instances of an Entity class all at once.
 * @see ControlView3D
 * @see IceBranchGroup
 */
public class SceneGraphVisibilityViewer extends JFrame
{
	/**
	 * The one shared frame. It stays null until open is first called, and until then refreshUI
	 * does nothing.
	 */
	private static SceneGraphVisibilityViewer entityVisibilityFrame = null;
	private JPanel panel;
	private JScrollPane entityScrollPane;
	private JPanel entityPanel;
	
	/**
	 * A class seen for the first time defaults to visible, and later rebuilds leave the stored
	 * choice alone.
	 */
	private HashMap<Class<?>, Boolean> entityMap = new HashMap<Class<?>, Boolean>();
	private ArrayList<Map.Entry<Class<?>, Boolean>> entityList;
	
	public SceneGraphVisibilityViewer()
	{
		
	}
	
	public void rebuildEntityPanel()
	{
		// The panel is hidden while its children are replaced, then returned to whatever
		// visibility it had before.
		boolean restoreVal = entityPanel.isVisible();
		
		entityPanel.setVisible(false);
		entityPanel.removeAll();
		Node root = ControlView3D.getControlView3D().getRoot();
		Utility3D.forEachIceBranchGroup(root, new Utility3D.NodeCallback(){
			public void function(Node node)
			{
				IceBranchGroup ibg = (IceBranchGroup) node;
				Paintable ent = ibg.getIceEntity();
				// Only missing classes are added, so a box the user unchecked stays unchecked
				// after a rebuild.
				Boolean isVisible = entityMap.get(ent.getClass());
				if (isVisible == null)
					entityMap.put(ent.getClass(), true);
			}
		});
		
		Set<Map.Entry<Class<?>, Boolean>> entItr = entityMap.entrySet();
		entityList = new ArrayList<Map.Entry<Class<?>, Boolean>>(entityMap.entrySet());		
		// Sort the entity list by alpha order
		for (int i = 0; i < entityList.size() - 1; i++)
		{
			// mn holds the entry currently at position i. Whenever a later name sorts before it
			// (ignoring case), the two swap and mn follows, so position i ends with the smallest
			// remaining name. Example: B, a, C becomes a, B, C at i = 0.
			Map.Entry<Class<?>, Boolean> mn = entityList.get(i);
			for (int j = i + 1; j < entityList.size(); j++)
			{
				Map.Entry<Class<?> , Boolean> me = entityList.get(j);
				String s1 = mn.getKey().getName();
				String s2 = me.getKey().getName();
				if (s1.compareToIgnoreCase(s2) > 0)
				{
					// then compareTo > 0 so we swap them
					entityList.remove(j);
					entityList.add(j, mn);
					entityList.remove(i);
					entityList.add(i, me);
					mn = me;
				}
			}
		}
		
		
		
		// With the null layout each box is placed by hand, 25 px apart, 20 px tall and 20 px
		// narrower than the frame. The panel's preferred height is 25 times the number of classes
		// (12 classes give 300 px), which lets the scroll pane scroll.
		int cbHeight = 25;
		int cbWidth = this.getWidth() - 20;
		int numItems = entityList.size();
		entityPanel.setLayout(null);
		entityPanel.setBackground(Color.white);
		entityPanel.setBounds(0, 0, this.getWidth(), cbHeight * numItems);
		entityPanel.setPreferredSize(new Dimension(this.getWidth(), cbHeight * numItems));
		for (int i = 0; i < numItems; i++)
		{
			Map.Entry<Class<?>, Boolean> entry = entityList.get(i);			
			VisibilityCheckBox cb = new VisibilityCheckBox(entry.getKey(), entry.getValue());
			cb.setBounds(10, i * cbHeight, cbWidth, 20);
			entityPanel.add(cb);
		}
		entityPanel.revalidate();
	
		entityScrollPane.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));
		entityScrollPane.validate();
		
		entityPanel.setVisible(restoreVal);
	}
	
	public void init()
	{
		panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setPreferredSize(new Dimension(600,300));
		entityPanel = new JPanel();
		entityPanel.setLayout(null);
		// Reads the frame's current size, so setSize must come before init, as open does.
		entityPanel.setBounds(0, 0, this.getSize().width, this.getSize().height);
		entityPanel.setPreferredSize(new Dimension(this.getSize().width, this.getSize().height));
		entityScrollPane = new JScrollPane(entityPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Scrolls 50 px per arrow step and 150 px per block step.
		JScrollBar jsb = new JScrollBar();
		jsb.setUnitIncrement(50);
		jsb.setBlockIncrement(50 * 3);
		entityScrollPane.setVerticalScrollBar(jsb);
		panel.add(entityScrollPane);
		// Adds to the shared frame, which open sets to this instance before calling init.
		entityVisibilityFrame.add(panel);
	}
	
	public static void open()
	{		
		if (entityVisibilityFrame == null)
		{
			entityVisibilityFrame = new SceneGraphVisibilityViewer();
			
			entityVisibilityFrame.setTitle("Entity Visibility");
			entityVisibilityFrame.setSize(new Dimension(600,300));
			entityVisibilityFrame.setAlwaysOnTop(true);
			entityVisibilityFrame.init();
		}
		
		// Rebuilds on every open, so classes added since the last open show up.
		SceneGraphVisibilityViewer.refreshUI();
		entityVisibilityFrame.setVisible(true);
	}
	
	public static void refreshUI()
	{
		if (entityVisibilityFrame != null)
			entityVisibilityFrame.rebuildEntityPanel();
	}
	

    
    private static class VisibilityCheckBox extends JCheckBox implements ActionListener
    {
    	Class<?> clazz;
    	public VisibilityCheckBox(Class<?> clazz, boolean defaultVal) 
    	{
    		super(clazz.getName(), defaultVal);    		
			this.clazz = clazz;
			addActionListener(this);
			
    	}

    	/**
    	 * Traverses the scene graph and shows or hides every group
    	 * whose entity is of this check box's class
    	 */
		public void actionPerformed(ActionEvent e) 
		{
			
			// Stores the choice so the next rebuild creates this box with the same state.
			if (entityVisibilityFrame != null)
				entityVisibilityFrame.entityMap.put(clazz, isSelected());
			// Traverse the scene graph and set all objects of this class to the is selected flag
			ControlView3D cv = ControlView3D.getControlView3D();
			if (cv != null)
			{
				Node root = cv.getRoot();
				Utility3D.forEachIceBranchGroup(root, new Utility3D.NodeCallback(){
					public void function(Node node) {
						
						IceBranchGroup ibg = (IceBranchGroup) node;
						Paintable ent = ibg.getIceEntity();
						// Requires an exact class match, so subclasses of clazz are not affected.
						if (ent.getClass().equals(clazz))
							ibg.setRenderable(isSelected());
					}
				});
				
				// Requests a new frame so the visibility change appears on screen.
				ControlView3D.setNeedToRender();
			}
		}
    	
    }
}
