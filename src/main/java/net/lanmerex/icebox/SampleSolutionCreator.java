/*
 * Shows a solution's entity tree in a dialog and adds controls for working on it. Buttons expand
 * or collapse every row, mark all entities selected and then run the main panel's typical-solution
 * action, or re-solve and refresh the tree. A right-click menu on a typeable node opens it in the
 * data editor, marks it selected, adds a child of a picked type, or changes its current option.
 * The save and resolve buttons cast rootEntity to Solution, so they need the root to be one.
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;

public class SampleSolutionCreator extends ICEDebugTree
{

	public EntityObject rootEntity = null;
	private JFrame parentFrame = null;
	/**
	 * The field ml is already set when this body runs, because field initializers run right after
	 * the superclass constructor returns; solutionTree comes from the superclass.
	 */
	public SampleSolutionCreator(JFrame parentFrame, String title, EntityObject rootEntity,boolean modal)
	{
		super(parentFrame, title, rootEntity,modal);
		this.rootEntity = rootEntity;
		this.parentFrame = parentFrame;
		solutionTree.addMouseListener(ml);
	}
	
	public void createControls(JPanel controlPanel1,final JTree tree)
	{
		// A right inset of 100 pixels keeps the buttons away from the panel's right edge.
		JPanel controlPanel2 = new JPanel()
		{
			
			/** @see java.awt.Container#getInsets() */
			public Insets getInsets()
			{
				return new Insets(0, 0, 0, 100);
			}
		};
		controlPanel2.setLayout(new FlowLayout());
		controlPanel1.add(controlPanel2, BorderLayout.NORTH);
		
		JButton expandAll = new JButton("Expand all");
		expandAll.addActionListener(new ActionListener()
		{
			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			public void actionPerformed(ActionEvent ae)
			{
				// getRowCount is read again on each pass, so rows that appear when a parent
				// expands are reached and expanded too. The loop ends only when no new rows
				// appear.
				int i = 0;
				while(i < tree.getRowCount()){
					tree.expandRow(i);
					i++;
				}
			}
		});
		controlPanel2.add(expandAll);
		
		JButton closeAll = new JButton("Collapse all");
		closeAll.addActionListener(new ActionListener()
		{

			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			public void actionPerformed(ActionEvent ae)
			{
				// Walks from the last row upward. Collapsing a row hides only the rows below it,
				// so the index of every row still to be visited stays valid.
				int i = tree.getRowCount()-1;
				while(i >= 0){
					tree.collapseRow(i);
					i--;
				}
			}
		});
		controlPanel2.add(closeAll);
		
		JButton saveAsTypical = new JButton("Save As Typical");
		saveAsTypical.addActionListener(new ActionListener()
		{

			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			public void actionPerformed(ActionEvent ae)
			{		
				// Every transformable entity is marked selected first, so the whole tree is
				// selected before the main panel's typical-solution action runs.
				setSelectedAll((Solution)rootEntity);
				IceBoxApp.getMainPanel().typicalSolutionAction.actionPerformed(ae);
			}});
	
		controlPanel2.add(saveAsTypical);
		
		JButton resolve = new JButton("Resolve");
		resolve.addActionListener(new ActionListener()
		{
			
			/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
			public void actionPerformed(ActionEvent ae)
			{
				((Solution)rootEntity).solve();
				((Solution)rootEntity).reSolveSolution();
				// Runs after both solve passes, so the refreshed tree shows their combined result.
				scheduleTreeUpdate();
			}});
		controlPanel2.add(resolve);
	}

	
	MouseListener ml = new MouseAdapter()
	{		
		/**
		 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e)
		{
			// Null when the click lands on empty tree space, and then nothing happens.
			TreePath selectPath = solutionTree.getPathForLocation(e.getX(),e.getY());
			if(selectPath == null) return;
			
			final Object selected = selectPath.getLastPathComponent();
			
			// Right button only. Nodes that are not TypeableEntity get no menu.
			if(e.getButton() == MouseEvent.BUTTON3)
			{
				if(selected instanceof TypeableEntity)
				{
					JPopupMenu optionMenu = new JPopupMenu();
					
					optionMenu.add(new AbstractAction("Open in Ice Sculptor")
					{
						public void actionPerformed(ActionEvent ae)
						{
							DataEditorMainFrame.getInstance(solution).openView(((TypeableEntity)selected).getCurrentOption());
						}});
					
					optionMenu.add(new AbstractAction("Set Selected")
					{
						public void actionPerformed(ActionEvent ae)
						{
							((TypeableEntity)selected).setSelected(true);
							// The entity is marked selected either way, but selection events fire
							// only when a solution is known.
							if(solution != null)
								solution.fireSelectionEvents();
						}});
					
					optionMenu.add(new AbstractAction("Add Child Type")
					{
						public void actionPerformed(ActionEvent ae)
						{
							final TypeableEntity root = ((TypeableEntity)selected);
							// The picked type's default option seeds the new entity, which is
							// attached as a child of the right-clicked node.
							SearchView.showView(new TypeSearchView(){
									public void typePicked(final TypeObject type) {
										EntityObject eo = EntityObject.createNewEntity(type.getId(),type,type.getDefaultOption());
										root.addToTree(eo);
									}}, "Select Type", "*", treeFrame);
						}});
					
					optionMenu.add(new AbstractAction("Change Possible Option")
					{
						public void actionPerformed(ActionEvent ae)
						{
							final TypeableEntity root = ((TypeableEntity)selected);
							SearchView.showView(new OptionSearchView(root.getPossibleOptions()){
									public void optionPicked(final OptionObject option) {
										root.setCurrentOption(option);
									}}, "Select Option", "*", treeFrame);
						}});
					
					optionMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
		
	};
	
	private void setSelectedAll(Solution activeSolution)
	{
		Iterator<?> iter = activeSolution.getBreadthFirstEnumerationIterator();
		while (iter.hasNext())
		{
			EntityObject node = (EntityObject) iter.next();
			// The Solution root is skipped, so only its descendants are marked, each with the
			// solution passed as context.
			if (node instanceof TransformableEntity && !(node instanceof Solution))
			{
				((TypeableEntity) node).setSelected(true, activeSolution);
			}
		}
	}
}
