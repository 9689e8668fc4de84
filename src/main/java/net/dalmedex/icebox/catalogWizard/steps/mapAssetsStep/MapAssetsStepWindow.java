/*
 * Builds the Swing view for the asset-mapping step. A product SKU table with 2D file, 3D file and
 * ignored columns sits beside two matching panels. Each panel shows a suggested list above a
 * possible-assets list, with a Map button under them. addComponents places the fields that
 * buildComponents creates, so buildComponents must run first, or null components would reach the
 * containers. The window only creates and arranges these components; it adds no listeners and puts
 * no data in the lists.
 */
package net.dalmedex.icebox.catalogWizard.steps.mapAssetsStep;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;

public class MapAssetsStepWindow extends AbstractStepWindow {


	private static final long serialVersionUID = -4966007546343210323L;
	
	/**
	 * The SKU table model is built from the shared static column map, so every window of this type
	 * gets the same four columns.
	 */
	private BasicTableModel mapTableModel;
	private JTable mapTable;
	
	/**
	 * Each list gets its own DefaultListModel and shows whatever is added to or removed from it,
	 * so any change to list contents has to go through the model fields.
	 */
	private DefaultListModel possible2DListModel;
	private JList possible2DList;
	private DefaultListModel suggested2DListModel;
	private JList suggested2DList;
	private DefaultListModel possible3DListModel;
	private JList possible3DList;
	private DefaultListModel suggested3DListModel;
	private JList suggested3DList;
	
	private JButton map2DButton;
	private JButton map3DButton;
	private JButton ignoreButton;
	
	// Table Model
	private static final LinkedHashMap<String, Boolean> columns;
	static {
		// Insertion order of the LinkedHashMap fixes the column order: SKU, 2D File, 3D File,
		// Ignored. The Boolean beside each header is passed to BasicTableModel as is; it is true
		// only for the two file columns.
		columns = new LinkedHashMap<String, Boolean>();
		columns.put("SKU", false);
		columns.put("2D File", true);
		columns.put("3D File", true);
		columns.put("Ignored", false);
	}	
	
	/**
	 * This must be overriden to make the components accessable.
	 */
	@Override
	protected void buildComponents() {
		mapTableModel = new BasicTableModel(columns);
		mapTable = new JTable(mapTableModel);
		CSVReportFrame.checkWindowsVistaIssues(mapTable);
		
		possible2DListModel = new DefaultListModel();
		possible2DList = new JList(possible2DListModel);
		suggested2DListModel = new DefaultListModel();
		suggested2DList = new JList(suggested2DListModel);
		possible3DListModel = new DefaultListModel();
		possible3DList = new JList(possible3DListModel);
		suggested3DListModel = new DefaultListModel();
		suggested3DList = new JList(suggested3DListModel);
		
		// Both map buttons carry the same "Map" label; the user tells them apart only by the 2D or
		// 3D panel each is placed in.
		map2DButton = new JButton("Map");
		map3DButton = new JButton("Map");
		ignoreButton = new JButton("Ignore");
	}
	
	
	/**
	 * This must be overriden to add the components.
	 */
	@Override
	protected void addComponents() {
		// Create Ignored Panel
		JPanel ignorePanel = new JPanel();
		// Putting the button in the EAST slot of a BorderLayout panel keeps it at the right edge,
		// under the SKU table.
		ignorePanel.setLayout(new BorderLayout());
		ignorePanel.add(ignoreButton, BorderLayout.EAST);
		
		// Create SKU Panel
		JPanel skuPanel = new JPanel();
		skuPanel.setBorder(BorderFactory.createTitledBorder("Product SKU List"));
		skuPanel.setLayout(new BorderLayout());
		skuPanel.add(new JScrollPane(mapTable), BorderLayout.CENTER);
		skuPanel.add(ignorePanel, BorderLayout.SOUTH);
		
		// Create 2D Panel
		// Objects for Possible Assets
		JPanel possible2dPanel = new JPanel();
		possible2dPanel.setBorder(BorderFactory.createTitledBorder("Possible 2D Assets"));
		possible2dPanel.setLayout(new BorderLayout());
		possible2dPanel.add(new JScrollPane(possible2DList), BorderLayout.CENTER);
		
		// Objects Suggested Assets
		JPanel suggested2dPanel = new JPanel();
		suggested2dPanel.setBorder(BorderFactory.createTitledBorder("Suggested"));
		suggested2dPanel.setLayout(new BorderLayout());
		// Added with no constraint, so BorderLayout puts the scroll pane in CENTER of this small
		// panel.
		suggested2dPanel.add(new JScrollPane(suggested2DList));			
		
		// Objects for Map 2D
		JPanel map2dPanel = new JPanel();
		map2dPanel.setLayout(new BorderLayout());
		map2dPanel.add(map2DButton, BorderLayout.EAST);
		
		// Add To 2D Panel
		JPanel panel2d = new JPanel();
		panel2d.setBorder(BorderFactory.createTitledBorder("2D Assets"));
		panel2d.setLayout(new BorderLayout());
		// In NORTH the suggested list keeps its preferred height, while the possible list in
		// CENTER takes all remaining height of the 2D panel.
		panel2d.add(suggested2dPanel, BorderLayout.NORTH);
		panel2d.add(possible2dPanel, BorderLayout.CENTER);
		panel2d.add(map2dPanel, BorderLayout.SOUTH);
		
		// Create 3D Panel
		// Objects for Possible Assets
		JPanel possible3dPanel = new JPanel();
		possible3dPanel.setBorder(BorderFactory.createTitledBorder("Possible 3D Assets"));
		possible3dPanel.setLayout(new BorderLayout());
		possible3dPanel.add(new JScrollPane(possible3DList), BorderLayout.CENTER);
		
		// Objects Suggested Assets
		JPanel suggested3dPanel = new JPanel();
		suggested3dPanel.setBorder(BorderFactory.createTitledBorder("Suggested"));
		suggested3dPanel.setLayout(new BorderLayout());
		suggested3dPanel.add(new JScrollPane(suggested3DList));
		
		// Objects for Map 3D
		JPanel map3dPanel = new JPanel();
		map3dPanel.setLayout(new BorderLayout());
		map3dPanel.add(map3DButton, BorderLayout.EAST);
		
		// Add To 3D Panel
		JPanel panel3d = new JPanel();
		panel3d.setBorder(BorderFactory.createTitledBorder("3D Assets"));
		panel3d.setLayout(new BorderLayout());
		panel3d.add(suggested3dPanel, BorderLayout.NORTH);
		panel3d.add(possible3dPanel, BorderLayout.CENTER);
		panel3d.add(map3dPanel, BorderLayout.SOUTH);		
		
		ArrayList objects = new ArrayList();
		objects.add(skuPanel);
		objects.add(panel2d);
		objects.add(panel3d);
		
		// Add All the Objects
		JPanel panel = new JPanel();
		// A horizontal BoxLayout lays the children out left to right in the order they are added:
		// SKUs, then 2D, then 3D.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(skuPanel);
		panel.add(panel2d);
		panel.add(panel3d);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		
	}

}
