/*
 * Shows a single always-on-top Swing window that lists each scene entity with one checkbox per
 * shape, so each shape's rendering can be switched on or off. open() creates the frame once,
 * builds its scroll pane in init(), then rebuilds the list through refreshUI() and
 * rebuildEntityPanel(). The rebuild walks the ControlView3D root and caches each entity's shapes
 * in a map. Each VisibilityCheckBox holds its shape and, when toggled, sets that shape's
 * renderable flag and asks ControlView3D to draw again.
 */
package net.dalmedex.xith.util.debug;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;

public class ShapesVisibilityViewer extends JFrame
{
	/**
	 * Shared instance that stays null until open() first runs, so refreshUI() does nothing before
	 * then.
	 */
	private static ShapesVisibilityViewer shapesVisibilityFrame = null;
	
	private JPanel panel;

	private JScrollPane shapesScrollPane;
	private JPanel shapesPanel;

	/**
	 * Shapes per entity, filled during the scene walk; entries are only ever added here, so an
	 * entity's shape list is gathered once and reused by later rebuilds.
	 */
	private HashMap<IceEntity, ArrayList<Shape3D>> entityMap = new HashMap<IceEntity, ArrayList<Shape3D>>();
	private ArrayList<Map.Entry<Class<?>, Boolean>> entityList;
	
	public void rebuildEntityPanel()
	{
		// The panel is hidden while its children are replaced, and its earlier visibility is
		// restored at the end, so the rebuild is not shown half done.
		boolean visible = shapesPanel.isVisible();
		shapesPanel.setVisible(false);
    	shapesPanel.removeAll();
    	
    	BranchGroup root = ControlView3D.getControlView3D().getRoot();

    	//walk root to find IceEntities
    	int entities = 0;
    	
    	Utility3D.NodeCallback nodeCallback = new Utility3D.NodeCallback() {
			@Override
			public void function(Node node) {
				// Relies on forEachIceBranchGroup passing only IceBranchGroup nodes; any other
				// node type would make this cast throw ClassCastException.
				IceBranchGroup iceBranchGroup = (IceBranchGroup) node; 
				Paintable iceEntity = iceBranchGroup.getIceEntity();
				
				ArrayList<Shape3D> shapes = entityMap.get(iceEntity);
				// Only an entity not yet in the map has its subtree searched for shapes; an entity
				// already seen keeps the list from its first visit.
				if(shapes == null){
					shapes = new ArrayList<Shape3D>();
					Vector<Shape3D> allShapes = Utility3D.getAllShapes(iceBranchGroup, new Vector<Shape3D>()); 
					
					for(int j=0; j<allShapes.size(); j++){
						shapes.add( allShapes.get(j) );
					}
					
					// The map key type is IceEntity, so the Paintable taken from the group is cast
					// down to it.
					entityMap.put( (IceEntity) iceEntity, shapes );
				}
			}
		};
		Utility3D.forEachIceBranchGroup(root, nodeCallback);
		// One row per shape plus one header row for every listed entity. For example, an entity
		// with 3 shapes adds 4 rows, which is 100 px at 25 px per row.
		for(ArrayList<Shape3D> listed : entityMap.values()){
			entities += listed.size() + 1;
		}

    	int y = 0;
    	int elementHeight = 25;
    	int elementWidth = getWidth()-20;
    	// With no layout manager each row is placed by setBounds at y*25, and the preferred size
    	// set below is what lets the scroll pane reach the last row.
    	shapesPanel.setLayout(null);
    	shapesPanel.setBackground(Color.white);
    	shapesPanel.setBounds(0, 0, getWidth(), elementHeight * entities);
    	shapesPanel.setPreferredSize(new Dimension(getWidth(), elementHeight * entities));
		
    	for(Map.Entry<IceEntity, ArrayList<Shape3D>> e : entityMap.entrySet()){
			
			JLabel entityShapesHeader = new JLabel("<html><b>"+e.getKey().getClass().getSimpleName()+"</b></html>");
			entityShapesHeader.setBounds(10, y*elementHeight, elementWidth, 20);
			shapesPanel.add(entityShapesHeader);
			
			y++;
			
			ArrayList<Shape3D> shapes = e.getValue();
			for(int j=0; j<shapes.size(); j++){
				// Every checkbox starts checked, whatever the shape's current renderable state is.
				VisibilityCheckBox chk = new VisibilityCheckBox(e.getKey(), shapes.get(j), true);
				chk.setBounds(20, y * elementHeight, elementWidth, 20);
				shapesPanel.add(chk);
				
				y++;
			}
			
		}
    	
    	shapesPanel.revalidate();

    	shapesScrollPane.setPreferredSize(new Dimension(getWidth(), getHeight()));
    	shapesScrollPane.validate();
    	
    	shapesPanel.setVisible(visible);
	}

	public void init(){
		panel = new JPanel();
		panel.setBackground(Color.white);

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setPreferredSize(new Dimension(600, 300));
		
		shapesPanel = new JPanel();
		shapesPanel.setLayout(null);
		// open() calls setSize(600,300) before init(), so these sizes start at 600 by 300 until
		// rebuildEntityPanel replaces them.
		shapesPanel.setBounds(0, 0, getSize().width, getSize().height);
		shapesPanel.setPreferredSize(new Dimension(getSize().width, getSize().height));
		
		shapesScrollPane = new JScrollPane(shapesPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JScrollBar scrollBar = new JScrollBar();
		scrollBar.setUnitIncrement(50);
		scrollBar.setBlockIncrement(150);
		shapesScrollPane.setVerticalScrollBar(scrollBar);
		
		panel.add(shapesScrollPane);
		
		// Adds to the static instance rather than this, so init() has to run after open() has
		// assigned shapesVisibilityFrame.
		shapesVisibilityFrame.add(panel);
	}
	
	public static void open(){
		if(shapesVisibilityFrame == null){
			shapesVisibilityFrame = new ShapesVisibilityViewer();
			shapesVisibilityFrame.setTitle("Shapes Visibility");
			shapesVisibilityFrame.setSize(new Dimension(600,300));
	        shapesVisibilityFrame.setAlwaysOnTop(true);
	        
			shapesVisibilityFrame.init();
		}
		
		// Rebuilds on every open, so reopening picks up entities added to the scene since the last
		// rebuild.
		refreshUI();
		
		shapesVisibilityFrame.setVisible(true);
	}
	
	public static void refreshUI(){
		if(shapesVisibilityFrame != null){
			shapesVisibilityFrame.rebuildEntityPanel();
		}
	}

	private static class VisibilityCheckBox extends JCheckBox implements ActionListener
	{
		IceEntity entity;
		Shape3D shape;
		
		public VisibilityCheckBox(IceEntity entity, Shape3D shape, boolean selected) {
			super(entity.getClass().getSimpleName()+" "+shape.getName(), selected);
			this.entity = entity;
			this.shape = shape;
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			
			// Nothing happens when no 3D view exists; otherwise the shape's renderable flag
			// follows the checkbox and a redraw is requested.
			if( ControlView3D.getControlView3D() != null) {
				shape.setRenderable(isSelected());
				ControlView3D.setNeedToRender();
			}
		}
	
	}

}
