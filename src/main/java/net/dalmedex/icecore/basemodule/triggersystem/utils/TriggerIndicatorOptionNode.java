/*
 * Tree node for one option of an entity, grouping the trigger indicators that option holds for the
 * entity's current type. On construction it builds one TriggerIndicatorNode per indicator. It also
 * registers a listener with the indicator formatter utility that redraws the affected entity when
 * formatters are shown or hidden. A left double click opens the option in the data editor and
 * toggles every child. Any other click draws the children's debug output on the entity and passes
 * them to the utility. The label is green while the entity still lists this option as possible.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import com.dalmedex.icebox.canvas2d.utilities.ChangeEvent;
import com.dalmedex.icebox.canvas2d.utilities.ChangeListener;
import com.dalmedex.icebox.canvas2d.utilities.TriggerFormattersDebugUtilityRetriever;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class TriggerIndicatorOptionNode implements TreeViewNode {

	private OptionObject option;

	private TransformableEntity entity;

	private Render2D render2D;

	private TreeViewer treeViewer;

	private Ice2DContainer rootNode;

	/**
	 * Built once in the constructor, so createTree and mouse clicks reuse the same nodes and their
	 * visibility states.
	 */
	private Collection<TriggerIndicatorNode> triggerIndicatorNodes;

	public TriggerIndicatorOptionNode(OptionObject option, TransformableEntity entity,  Render2D render2D, Ice2DContainer rootNode, TreeViewer treeViewer) {
		this.option = option;
		this.entity = entity;
		this.render2D = render2D;
		this.treeViewer = treeViewer;
		this.rootNode = rootNode;

		triggerIndicatorNodes = createTriggerIndicatorNodes();
		
		// The listener field is initialised before this constructor body runs, so it is not null
		// here. The same listener is added for both show and hide changes, and this class never
		// removes it.
		TriggerFormattersDebugUtilityRetriever.getForIndicators().addShowFormattersChangeListener(entityTriggerShowChanged);
		TriggerFormattersDebugUtilityRetriever.getForIndicators().addHideFormattersChangeListener(entityTriggerShowChanged);
	}

	private Collection<TriggerIndicatorNode> createTriggerIndicatorNodes() {
		Collection<TriggerIndicatorNode> triggerIndicatorNodes = new Vector<TriggerIndicatorNode>();
		// Indicators for the current type's id; a null result leaves the collection empty instead
		// of failing.
		Collection<TriggerIndicator> triggerIndicators = option.getTriggerIndicators(entity.getCurrentType().getId(), true);

		if(triggerIndicators!=null){
			for(TriggerIndicator triggerIndicator : triggerIndicators){
				triggerIndicatorNodes.add(new TriggerIndicatorNode(option, triggerIndicator, entity, render2D, treeViewer));
			}
		}
		return triggerIndicatorNodes;
	}

	@Override
	public void createTree(DefaultMutableTreeNode parentNode) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node.setUserObject(this);
		parentNode.add(node);

		for(TriggerIndicatorNode triggerNode : triggerIndicatorNodes){
			triggerNode.createTree(node);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A double click with another button, or a single left click, falls through to the else
		// branch.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			DataEditorMainFrame.getInstance().openView(option);
			for(TriggerIndicatorNode node: triggerIndicatorNodes){
				node.toggleVisible();
			}
			render2D.repaint();
			treeViewer.repaint();
		}
		else{
			entity.drawTriggerIndicatorsDebug(rootNode, triggerIndicatorNodes);
			render2D.repaint();
			TriggerFormattersDebugUtilityRetriever.getForIndicators().update(entity, triggerIndicatorNodes);
		}
	}

	public void render(JTree tree, Component component, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if(entity instanceof TransformableTriggerUser){
			Vector<OptionObject> optionsLeftConcrete = ((TransformableTriggerUser)entity).getPossibleOptionsLeftFromTriggerIndicatorFilters();
			Color drawColor = Color.RED;
			// A null list counts as not possible, so the label stays red; entities that are not
			// TransformableTriggerUser get no styling at all.
			if(optionsLeftConcrete != null && optionsLeftConcrete.contains(option)){
				drawColor = Color.GREEN;
			}
			if(component instanceof JLabel){
				((JLabel)component).setFont(new Font("Courier", Font.PLAIN, 12));
				((JLabel)component).setForeground(drawColor);
				((JLabel)component).setIcon(OptionObject.optionIcon);
			}
		}
	}

	@Override
	public String toString() {
		// The current option is matched by reference, not by equals. The id and marker are padded
		// by padEnd with 50 and a space before the description, matching the fixed-width Courier
		// font set in render.
		return StringUtilities.padEnd(option.getId()+(option==entity.getCurrentOption()?" (Current Option)":""), 50, ' ')+option.getDescription();
	}
	
	/**
	 * Casts the event's object to TransformableEntity, which throws ClassCastException for any
	 * other type. It marks that entity dirty for this canvas's listener id before drawing it, and
	 * uses the solution setting of this node's own entity.
	 */
	private ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> entityTriggerShowChanged = new ChangeListener<IceEntity, Collection<? extends TriggerFormatter>>() {
		@Override
		public void stateChanged(ChangeEvent<IceEntity, Collection<? extends TriggerFormatter>> e) {
			((TransformableEntity)e.getObject()).setDirty(render2D.getListenerId());
			((TransformableEntity)e.getObject()).draw2D(render2D.getListenerId(), rootNode, entity.getSolution().getSolutionSetting());
		}
	};
}
