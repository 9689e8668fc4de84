/*
 * Builds a tree-view node for an entity's current option, with one TriggerSpaceNode child for each
 * trigger space of the entity's current type, and keeps the 2D debug drawing of those spaces in
 * step with the tree. The constructor creates the children and draws them once. createTree then
 * attaches this node and its children under a parent. Mouse clicks either toggle every child or
 * redraw the debug view.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Component;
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
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;
import net.dalmedex.icecore.basemodule.util.TreeViewNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

public class TriggerSpaceRootNode implements TreeViewNode
{

    /**
     * The option is read once in the constructor, so this node and its label keep showing that
     * option even if the entity later switches to another one.
     */
    private OptionObject option;
    private TransformableEntity entity;
    private Render2D render2D;
    private TreeViewer treeViewer;
    private Ice2DContainer rootNode;
    /**
     * This collection is filled once at construction and is never null; its order follows the
     * collection returned by getTriggerSpaces.
     */
    private Collection<TriggerSpaceNode> triggerSpaceNodes;

    public TriggerSpaceRootNode(TransformableEntity entity, Render2D render2D, Ice2DContainer rootNode, TreeViewer treeViewer)
    {
        this.option = entity.getCurrentOption();
        this.entity = entity;
        this.render2D = render2D;
        this.treeViewer = treeViewer;
        this.rootNode = rootNode;
        triggerSpaceNodes = createTriggerSpaceNodes();

        // This call must come after triggerSpaceNodes is assigned, because the drawing takes the
        // child list as input.
        entity.drawTriggerSpaceDebug(rootNode, triggerSpaceNodes);
        render2D.repaint();
    }



    private Collection<TriggerSpaceNode> createTriggerSpaceNodes()
    {
        Collection<TriggerSpaceNode> tnodes = new Vector<TriggerSpaceNode>();
        // A null result is treated as having no trigger spaces, so an empty collection is returned
        // and createTree and mouseClicked can iterate without checking for null.
        Collection<TriggerSpace> triggerSpaces = option.getTriggerSpaces((entity.getCurrentType().getId()), true);
        if (triggerSpaces != null)
        {
            for (TriggerSpace ts : triggerSpaces)
            {
                tnodes.add(new TriggerSpaceNode(ts, entity, render2D, treeViewer));
            }
        }
        return tnodes;
    }

    @Override
    public void createTree(DefaultMutableTreeNode parent)
    {
        // The user object is this node, so the JTree label comes from toString, which gives the
        // option id, and the icon comes from render.
        DefaultMutableTreeNode theNode = new DefaultMutableTreeNode();
        theNode.setUserObject(this);
        parent.add(theNode);
        for (TriggerSpaceNode triggerSpaceNode : triggerSpaceNodes)
        {
            triggerSpaceNode.createTree(theNode);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only a left-button double click toggles the children; any other click, including a
        // single left click, only redraws the debug view.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
        {
            DataEditorMainFrame.getInstance().openView(option);
            for (TriggerSpaceNode cthisAsHack : triggerSpaceNodes)
            {
                // Each child is toggled one at a time; afterwards the tree is expanded and both
                // views are repainted so the new state shows.
                cthisAsHack.toggleVisible();
            }
            treeViewer.expandAll();
            render2D.repaint();
            treeViewer.repaint();
        }
        else
        {
            entity.drawTriggerSpaceDebug(rootNode, triggerSpaceNodes);
            render2D.repaint();
        }
    }

    @Override
    public void render(JTree tree, Component treeComponent, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        if (treeComponent instanceof JLabel)
        {
            JLabel jlabel = (JLabel) treeComponent;
            // Renderer components that are not JLabels are left unchanged.
            jlabel.setIcon(OptionObject.optionIcon);
        }
    }

    @Override
    public String toString()
    {
        return option.getId();
    }
}
