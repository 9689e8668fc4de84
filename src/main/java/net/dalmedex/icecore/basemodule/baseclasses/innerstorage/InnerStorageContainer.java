/*
 * Holds the storage items of a panel segment and works out their shared size and context menu. The
 * size comes from the enclosing BasicSegment, minus the width and height offset attributes, plus
 * the enclosing panel's height offset. Each child item clamps its own base point against this
 * size. gatherActions lets every child item add its actions first and then adds Move and Clone
 * entries. Those two entries appear only when the number of selected children is nonzero and
 * equals the solution's selected-entity count. The PlacementUtility is created the first time a
 * Move menu is built and is reused for later menus.
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0277;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.innerstorage.utils.PlacementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;

public class InnerStorageContainer extends TransformableEntity
{
    
    /**
     * Stays null until gatherMoveActions first needs it, then lives as long as this container.
     */
    private PlacementUtility placementUtil;
    
    public InnerStorageContainer(String id, TypeObject initialType, OptionObject option)
    {
        super(id, initialType, option);
    }
    
    public Object clone()
    {
        return buildClone(new InnerStorageContainer(getId(), currentType, currentOption));
    }
    
    public EntityObject frameClone(EntityObject oldEntity)
    {
        return buildFrameClone(new InnerStorageContainer(getId(), currentType, currentOption), oldEntity);
    }
    
    /**
     * Puts this container's base point on the new entity before the inherited frame-clone step
     * runs, so the copy starts at the same position.
     */
    public EntityObject buildFrameClone(TransformableEntity entity, EntityObject copiedFrom)
    {
        entity.setBasePoint(getBasePoint3f());
        super.buildFrameClone(entity, copiedFrom);
        return entity;
    }
    
    public void gatherActions(Solution solution, JMenu menu)
    {
        //put all actions from children into the menu
        for (final InnerStorageItem innerstorageItem : getChildrenByClass(InnerStorageItem.class, false, true))
        {
            innerstorageItem.gatherActions(solution, menu);
        }
        
        gatherMoveActions(solution, menu);
        gatherCloneActions(solution, menu);
    }
    
    protected void gatherMoveActions(Solution solution, JMenu menu)
    {
        final Collection<InnerStorageItem> selectedChildren = getSelectedChildren();
        // Only the counts are compared. With 2 selected children and 2 selected entities the menu
        // is built. If a third entity is also selected the counts differ (2 vs 3), and no Move
        // entry is added.
        if (selectedChildren.size() > 0 && solution.getSelectedEntityCount() == selectedChildren.size())
        {
            //entire selection is the items
            JMenu moveMenu = new JMenu("Move...");
            
            if (placementUtil == null)
            {
                placementUtil = new PlacementUtility();
            }
            
            // Alignment needs exactly two items. Which one is first follows the child order kept
            // by getSelectedChildren.
            if (selectedChildren.size() == 2)
            {
                Iterator<InnerStorageItem> it = selectedChildren.iterator();
                InnerStorageItem innerstorage1 = it.next();
                InnerStorageItem innerstorage2 = it.next();
                placementUtil.gatherAlignmentActions(
                    solution, 
                    moveMenu, 
                    innerstorage1, 
                    innerstorage2, 
                    innerstorage1.canMoveZ(),
                    innerstorage2.canMoveZ(), 
                    true, 
                    true);
            }
            
            // Only items that report canMoveZ go into this list. It is passed to the placement
            // utility together with the full selection.
            Collection<InnerStorageItem> zMovable = new Vector<InnerStorageItem>();
            for (InnerStorageItem innerStorage : selectedChildren)
            {
                if (innerStorage.canMoveZ())
                {
                    zMovable.add(innerStorage);
                }
            }
            placementUtil.gatherCooridinateMoveActions(
                solution, 
                moveMenu, 
                zMovable, 
                selectedChildren);
            
            menu.add(moveMenu);
        }
    }
    
    protected void gatherCloneActions(Solution solution, JMenu menu)
    {
        final Collection<InnerStorageItem> selectedChildren = getSelectedChildren();
        
        if (selectedChildren.size() > 0 && selectedChildren.size() == solution.getSelectedEntityCount())
        {
            // The action uses the selection captured when the menu was built, not the selection at
            // the moment it runs. Each selected item is cloned, added to this container's tree,
            // and marked modified.
            CommandIceEvent cloneAction = new CommandIceEvent(solution, "Clone (cloned item(s) will be placed overtop of original)")
            {
                public boolean commandActionPerformed(ActionEvent event)
                {
                    for (final InnerStorageItem innerStorage : selectedChildren)
                    {
                        InnerStorageItem clonedIS = (InnerStorageItem)innerStorage.clone();
                        InnerStorageContainer.this.addToTree(clonedIS);
                        clonedIS.setModified(true);
                    }
                    return true;
                }
            };
            
            menu.add(cloneAction);
        }
    }
    
    /**
     * Walks the direct children in order and keeps those that are InnerStorageItems and selected.
     * It returns an empty Vector when none are selected.
     */
    public Collection<InnerStorageItem> getSelectedChildren()
    {
        Collection<InnerStorageItem> selectedChildren = new Vector<InnerStorageItem>();
        Iterator<EntityObject> it = getChildrenVector().iterator();
        while (it.hasNext())
        {
            EntityObject entity = it.next();
            if (entity instanceof InnerStorageItem && ((InnerStorageItem)entity).isSelected())
            {
                selectedChildren.add((InnerStorageItem)entity);
            }
        }
        return selectedChildren;
    }
    
    /**
     * The center is half of each extent in the local frame. For example, 900×560×680 gives (450,
     * 280, 340).
     */
    protected void calculateGeometricCenter()
    {
        setGeometricCenterPointLocal(
            new Point3f(getXDimension()/2f, getYDimension()/2f, getZDimension()/2f));
    }
    
    protected void calculateDimensions()
    {
        super.calculateDimensions();
        
        BasicSegment basicSegment = getParent(BasicSegment.class);
        BasicPanel basicPanel = getParent(BasicPanel.class);
        
        // The size is replaced only when both a BasicSegment and a BasicPanel ancestor exist;
        // otherwise the inherited result stands. Example: segment 900×560×720, width offset 36,
        // height offset 50 and panel height offset 10 give 864 × 560 × (720 − 50 + 10 = 680).
        if (basicSegment != null && basicPanel != null)
        {
            float segmentWidthOffset = getAttributeValueAsFloat("InnerStorageContainerWidthOffset");
            float segmentHeightOffset = getAttributeValueAsFloat("InnerStorageContainerHeightOffset");
            
            setXDimension(basicSegment.getXDimension() - segmentWidthOffset);
            setYDimension(basicSegment.getYDimension());
            setZDimension(basicSegment.getZDimension() - segmentHeightOffset + basicPanel.getHeightOffset());
        }
    }
    
    public void handleWarnings()
    {
        super.handleWarnings();
        WarningReason0277.addRequiredWarning(this);
    }
    
    /**
     * Each child item adds itself under its current type. The caller's map is filled in place, so
     * several containers can add to the same map.
     */
    public void collectTypeMap(Map<TypeObject, Collection<InnerStorageItem>> map)
    {
        for (InnerStorageItem innerStorage : getChildrenByClass(InnerStorageItem.class, false, true))
        {
            innerStorage.collectTypeMap(map);
        }
    }
}
