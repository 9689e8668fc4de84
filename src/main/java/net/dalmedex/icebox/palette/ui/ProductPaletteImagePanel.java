package net.dalmedex.icebox.palette.ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.listeners.stamp.StampSelectExecutable;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteViewUtilities;

/**
 * Shows the visible, displayable children of the selected tree node as a grid of toggle buttons
 * under a header label. It is rebuilt whenever the tree selection changes.
 */
public class ProductPaletteImagePanel extends JPanel implements TreeSelectionListener{
	GridBagLayout gbl = new GridBagLayout();
	IceBoxMainPanel mainPanel;
	
	protected Ice2dProductPalette ice2DPanel;
	
	//Used to store the cursor before the wait cursor is shown
	//This allow the cursor to be reset to the old cursor type after the operation is complete
	private Cursor oldCursor;

	
	/**
	 * Keyed by palette text, in child order, which sets the grid order. A later child with the
	 * same text replaces the button but keeps the original position.
	 */
	private LinkedHashMap<String, ProductPaletteImageToolButton> buttonList;
	
	//The tool button the user has selected, if any
	private ProductPaletteImageToolButton userSelectedToolButton;
	
	protected String header;
	
	private boolean ignoreSelectionChanges;
	
	private StampSelectExecutable stampSelectListener;

	public ProductPaletteImagePanel(Ice2dProductPalette ice2dpanel, StampSelectExecutable stampSelectListener, IceBoxMainPanel icebox) {
		this.mainPanel = icebox;
		ice2DPanel = ice2dpanel;
		ignoreSelectionChanges = false;

		this.stampSelectListener = stampSelectListener;
		
		buttonList = new LinkedHashMap<String, ProductPaletteImageToolButton>();
		userSelectedToolButton = null;
	}
	


	/**
	 * ignoreSelectionChanges
	 * @param ignoreSelectionChanges
	 * 			- true if new selections are not to be dealt with
	 * 			- false if they are
	 * 
	 * it is used to help keep the tree selections independent of the various panels displaying in
	 * the palette.
	 */
	public void ignoreSelectionChanges(boolean ignoreSelectionChanges){
		this.ignoreSelectionChanges = ignoreSelectionChanges;
	}
	
	/**
	 * @param TreeSelectionEvent
	 * 			- used to call to repaint the ImagePanel with all of the new toolbuttons of a particular node of the palette
	 */
	public void valueChanged(final TreeSelectionEvent e) {
		// While set, a selection change causes no rebuild, no renderer cancel and no draw-mode
		// update.
		if(ignoreSelectionChanges) return;
		
		//the following lines are to keep the node selected in the jTree
		if(e.getSource() instanceof JTree){
			JTree tree = (JTree)e.getSource();
			TreePath selectedPath = tree.getSelectionPath();
			tree.expandPath(selectedPath);
			tree.scrollPathToVisible(selectedPath);
		}
		populateImagePanel();
		
		Render2D renderer = mainPanel.getRender2D();
		if(renderer != null){
			// Cancels any renderer operation in progress. This is skipped when there is no
			// renderer.
			renderer.handleCancel(false);
		}
		
		
		Pair<DrawMode[],DrawMode> pair = getDrawState();

		ice2DPanel.reflectInsertTypeOnProductPanel(pair.first, pair.second);
	}

	/**
	 * STAMP and DRAW are offered only when some direct child of the selected node is a Stamp.
	 * Otherwise the array is empty and the default is NONE. The default is the category's own
	 * mode, falling back to the renderer's current mode when that is NONE.
	 */
	private Pair<DrawMode[], DrawMode> getDrawState() {
		HashSet<DrawMode> al = new HashSet<DrawMode>();
		DrawMode sogMode = DrawMode.NONE;
		
		
		TreePath tp = ice2DPanel.getProductPaletteTree().getSelectionPath();

		if (tp != null) {
			DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
			
			for (int i = 0; i < currNode.getChildCount(); i++) {
				Object nodeObject = ((DefaultMutableTreeNode) currNode.getChildAt(i)).getUserObject();
				
				if (nodeObject instanceof Stamp) {
					// if any of the children are stamps, the category has stamps
					al.add(DrawMode.STAMP);
					al.add(DrawMode.DRAW);
					break;
				}
			}

			if (al.size() > 0) {
				if(currNode != null){
					sogMode = ProductPaletteUtilities.getCategoryDefaultDrawMode(currNode);
				}
				if(sogMode == DrawMode.NONE){
					Render2D renderer = ice2DPanel.getMainPanel().getRender2D();
					if(renderer != null){
						sogMode = renderer.getDrawMode();
					}
				}
				
			}
		}

		return new Pair<DrawMode[], DrawMode>(al.toArray(new DrawMode[0]), sogMode);
	}

	/**
	 * populateImagePanel
	 * 
	 * this method is called to get the 'ProductPalettePanelDisplayable' objects to display in the Panel by
	 * first initializing all of the ProductPaletteImageToolButtons, and then refreshing the ImagePanel,
	 * which will perform the actual filling work.
	 */
	public void populateImagePanel() {
		DefaultMutableTreeNode rootNode = ice2DPanel.getSelectedNode();
		// populate the image panel with buttons
		// initialize the buttons
		initializeButtons(rootNode);
		// fill panel with buttons, where rows and columns are dynamically
		// determined
		refreshImagePanel(rootNode);
	}

	/**
	 * Every child's user object must be a PaletteNode. Only visible children implementing
	 * ProductPalettePanelDisplayable get a button.
	 */
	private void initializeButtons(DefaultMutableTreeNode rootNode) {
		// re-initialize button list
		
		buttonList.clear();
		//obtain the category of the rootnode

		PaletteNode parent = (PaletteNode)rootNode.getUserObject();
		Enumeration<?> e = rootNode.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode subCategoryNode = (DefaultMutableTreeNode) e.nextElement();
			PaletteNode category = (PaletteNode)subCategoryNode.getUserObject();
			if (category.isVisible()){
				if(category instanceof ProductPalettePanelDisplayable){
					ProductPaletteImageToolButton button = ProductPaletteViewUtilities.createButton(subCategoryNode, parent);
					button.addActionListener(getPaletteToolButtonActionListener(parent, subCategoryNode, button));
					buttonList.put(category.getPaletteText(), button);					
				}
			}
		}
	}
	
	
	private void selectToolButton(
			PaletteNode paletteNode, 
			ProductPaletteImageToolButton toolButton,
			DefaultMutableTreeNode categoryNode, 
			PaletteNode parent){
		// The previous selection is cleared before the stamp path is set and the stamp task runs.
		clearSelection();
		stampSelectListener.setStampPath(paletteNode.getFullPath());
		stampSelectListener.executeTask();
		//this runnable will actually refresh the image panel with the newly selected tool button
		selectToolButtonRunnable(paletteNode, toolButton, categoryNode, parent);
	}

	private void selectToolButtonRunnable(final PaletteNode paletteNode, 
			final ProductPaletteImageToolButton toolButton,
			final DefaultMutableTreeNode categoryNode,
			final PaletteNode parent) {
		// Recreation and refresh are deferred to the ICE event queue, so the new button is
		// selected only when that task runs.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("refresh selected tool button"){
			public void executeTask() {			
				// refresh button list
				
				userSelectedToolButton = recreateToolButton(categoryNode, parent, paletteNode, toolButton);
				refreshImagePanel(ice2DPanel.getSelectedNode());
				if (userSelectedToolButton != null) {
					userSelectedToolButton.setSelected(true);
				}
			}});	
	}

	private ProductPaletteImageToolButton recreateToolButton(
			DefaultMutableTreeNode categoryNode, 
			PaletteNode parent, 
			PaletteNode category, 
			ProductPaletteImageToolButton oldButton) {
		ProductPaletteImageToolButton button = null;
		// If the old button's text is no longer a key, nothing is recreated. null is returned,
		// leaving no button selected.
		if(buttonList.containsKey(oldButton.getRawText())){
		button = ProductPaletteViewUtilities.createButton(categoryNode, parent);
		button.addActionListener(
			getPaletteToolButtonActionListener(
					parent, 
					categoryNode, 
					button));					
			buttonList.put(oldButton.getRawText(), button);
		}
		return button;
		
	}

	private boolean reset = false;
	private RefreshImagePanelRunnable refreshR = null;
	
	/**
	 * Only one refresh runs at a time. A request arriving while one is pending or running sets
	 * reset, so the running loop repeats with current data instead of queuing another runnable.
	 * The node argument is not used; the runnable reads the panel's selected node. Calls made off
	 * the event dispatch thread are posted to it.
	 */
	public void refreshImagePanel(DefaultMutableTreeNode node) {
		if(! refreshLock) {
			refreshLock = true;
			if(refreshR == null) {
				refreshR = new RefreshImagePanelRunnable();
			}
			if(SwingUtilities.isEventDispatchThread()) {
				refreshR.run();
			} else {
				SwingUtilities.invokeLater(refreshR);
			}
		} else {
			reset = true;
		}
		
	}
	
	/**
	 * desiredColumns and desiredRows are written by setGridLayout and read by run in the same
	 * pass.
	 */
	private final class RefreshImagePanelRunnable implements Runnable {
		protected int desiredColumns = 0;
		protected int desiredRows = 0;
		public void run() {
			do {
				reset = false;
				String selBndlName = ice2DPanel.getSelectedNode().toString();

				//populate tool button list (uses buttonList as a template)
				Collection<ProductPaletteImageToolButton> toolButtons = getButtonList();

				//remove all components from the ImagePanel before refreshing
				removeAll();

				//construct and specify grid layout
				setGridLayout(toolButtons.size());

				//create header displaying the selected category 
				JLabel headerText = new JLabel(selBndlName);
				headerText.setFont(new Font("Arial", Font.BOLD, 14));

				//create header text and display it at the top
				GridBagConstraints c = new GridBagConstraints();
				c.fill = GridBagConstraints.VERTICAL;
				c.gridx = 0;
				c.gridy = 0;
				// The header spans one grid column per button.
				c.gridwidth = toolButtons.size();
				add(headerText,c);
				c.fill = GridBagConstraints.NONE;
				c.gridwidth = 1;


				//rowVar used as iterator for rows
				int rowVar;
				Iterator<ProductPaletteImageToolButton> iterator = toolButtons.iterator();

				//colVar used as iterator for columns
				int colVar;

				// Row 0 holds the header. Buttons fill from row 1, left to right, desiredColumns
				// per row, until they run out. Example: 5 buttons in 2 columns give rows 1 to 3
				// holding 2, 2 and 1.
				rowColLoop: for(rowVar = 1; rowVar< desiredRows; rowVar++)
					for(colVar=0; colVar<desiredColumns; colVar++){
						//outta buttons? get outta loop!
						if(!iterator.hasNext()){
							break rowColLoop;
						}
						ProductPaletteImageToolButton btn= iterator.next();
						c.gridx = colVar;
						c.gridy = rowVar;

						add(btn, c);
					}
				//refresh the ImagePanel
				revalidate();
				repaint();
			} while(reset);
			refreshLock = false;
		}
		
		private void setGridLayout(int objectsToDisplay){
			Collection<ProductPaletteImageToolButton> toolButtons;
			// Columns are at least 120 px wide, or twice the widest button. Example: parent width
			// 500 and widest button 70 give 140, so 3 columns. A width of 0 still yields one
			// column.
			int maxButtonSize = 120;
			
			toolButtons = buttonList.values();
			Iterator<ProductPaletteImageToolButton> iterator = toolButtons.iterator();

			ProductPaletteImageToolButton button;
			//find largest button width
			while(iterator.hasNext()){
				button = iterator.next();
				if (maxButtonSize < button.getWidth()*2) {
					maxButtonSize = button.getWidth()*2;
				}
			}
			//find rows&cols
			desiredColumns = ((getParent()==null)?(getWidth()):(getParent().getWidth())) / maxButtonSize;
			if (desiredColumns == 0) {
				desiredColumns = 1;
			}


			// One row per button plus the header row is always enough, even with a single column.
			desiredRows = objectsToDisplay + 1;

			double[] colVecWt = new double[desiredColumns];
			int[] colVec = new int[desiredColumns];

			double[] rowVecWt = new double[desiredRows];

			int[] rowVec = new int[desiredRows];

			int loop;
			for (loop = 0; loop < desiredRows; loop++) {
				rowVecWt[loop] = 0;
				rowVec[loop] = 0;
			}

			for (loop = 0; loop < desiredColumns; loop++) {
				colVecWt[loop] = 0;
				colVec[loop] = 0;
			}

			// All weights are zero, so no row or column takes extra space and the grid stays
			// centred.
			gbl.rowWeights = rowVecWt;
			gbl.rowHeights = rowVec;

			gbl.columnWeights = colVecWt;
			gbl.columnWidths = colVec;

			setLayout(gbl);

		}
	}
	
	private boolean refreshLock = false;
	
	

	public void clearSelection(){
		// Off the event dispatch thread, the method reposts itself and returns before the
		// deselection happens.
		if (SwingUtilities.isEventDispatchThread()) {
			if (userSelectedToolButton != null) {
				userSelectedToolButton.setSelected(false);
				userSelectedToolButton = null;
			}			
		}
		else{
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					clearSelection();
				}
			});
		}
	}
	
	/**
	 * Only stamp buttons can be marked selected here. The lookup is by palette text.
	 */
	public void setUserSelectedNode(PaletteNode paletteNode){
		clearSelection();
		
		ProductPaletteImageToolButton button = buttonList.get(paletteNode.getPaletteText());
		if(button != null && button.isStampButton()){
			button.setSelected(true);
			userSelectedToolButton = button;
		}
	}

	/**
	 * getButtonList
	 * 
	 * @return
	 * 			- the values of a copy of the buttonList, to insure that changing this collection doesn't
	 * 				change the buttonList too
	 */
	protected final Collection<ProductPaletteImageToolButton> getButtonList() {
		// Shallow copy: the map is new, but the buttons are the same instances.
		return  (((LinkedHashMap<String, ProductPaletteImageToolButton> )buttonList.clone()).values());
	}

	private ActionListener getPaletteToolButtonActionListener(
			final PaletteNode parent, 
			final DefaultMutableTreeNode categoryNode, 
			final ProductPaletteImageToolButton toolButton) 
	{
		return new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The cursor is remembered only on the first entry, and a wait cursor is never
				// stored as the one to restore.
				if(oldCursor == null){
					//Remember the current cursor
					Cursor tempCursor = getCursor();
					if(tempCursor.getType() != Cursor.WAIT_CURSOR){
						oldCursor = tempCursor;
					}

					setCursor(CursorConstants.cursorWait);
				}

				PaletteNode paletteNode = (PaletteNode) categoryNode.getUserObject();
				// Stamps select their button. Other nodes move the tree selection to that node,
				// which rebuilds this panel, and the insert modes are reset to NONE.
				if(paletteNode.isStamp()){
					selectToolButton(
							paletteNode, 
							toolButton, 
							categoryNode, 
							parent);
				}
				else{
					TreeNode[] nodes = categoryNode.getPath();
					TreePath path = new TreePath(nodes);
					ice2DPanel.getProductPaletteTree().setSelectionPath(path);
					ice2DPanel.reflectInsertTypeOnProductPanel(new DrawMode[]{DrawMode.NONE}, DrawMode.NONE);
				}
				
				//Set the cursor back to the previous cursor
				setCursor(oldCursor);
				//Set the old cursor back to null so that its regenerated next time
				oldCursor = null;
				
			}
		};
	}
}
