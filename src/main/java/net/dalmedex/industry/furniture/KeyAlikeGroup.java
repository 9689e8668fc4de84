/*
 * Groups entities that share one key by keeping lock parts as tree children and adding or removing
 * them as entities join or leave. Each entity is worth as many locks as its Removable_Lock_Count
 * attribute, 1 by default, and is pointed back at this group as its key manager. The group is
 * never quoted or saved.
 */
package net.dalmedex.industry.furniture;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class KeyAlikeGroup extends TypeValidatorEntity {

    /**
     * Entities sharing the key; only the part-based constructor creates this list, so the
     * three-argument constructor leaves it null.
     */
    private List<EntityObject> entities;
    String indicator;

    public KeyAlikeGroup(String tp_name, TypeObject tp_type, OptionObject tp_option) {
        super(tp_name, tp_type, tp_option);
    }
    
    /**
     * The given part goes into the tree as the lock before the list is made, and the first entity
     * added later shares it.
     */
    public KeyAlikeGroup(BasicCatalogPart tp_part, Solution tp_solution, String tp_indicator) {
        this(tp_indicator, tp_part.getCurrentType(), tp_part.getCurrentOption());

        addToTree(tp_part);
        
        entities = new LinkedList<EntityObject>();
        indicator = tp_indicator;
    }

    public BasicCatalogPart getLock() {
        return (BasicCatalogPart) getChildByClass(BasicCatalogPart.class);
    }
    
    public List<EntityObject> getEntities() {
        return entities;
    }
    
    /**
     * Orphans are collected into a second list first because removeEntity edits the entity list,
     * and removing inside the index loop would shift later entries and skip them.
     */
    public void validateEntities() {
        List<EntityObject> marked_for_removal = new LinkedList<EntityObject>();
        
        for(int i=0;i<entities.size();i++) {
            if(entities.get(i).getParent()==null) {
                marked_for_removal.add(entities.get(i));
            }
        }
        
        for(EntityObject e : marked_for_removal) {
            removeEntity(e);
        }
    }

    /**
     * Example: a first entity with a count of 2 clones the lock once, giving 2 lock children; a
     * second entity with a count of 1 clones once more, giving 3.
     */
    public void addEntity(EntityObject tp_ent) {
        int lock_count = getCount(tp_ent);

        // the first entity reuses the lock already in the tree
        if (entities.size() == 0) {
            lock_count--;
        } 

        for (int i = 0; i < lock_count; i++) {
            addLock();
        }
           

        entities.add(tp_ent);
        tp_ent.setKeyManager(this);
    }

    public void addLock() {
        BasicCatalogPart lock = (BasicCatalogPart) getLock().clone();
        addToTree(lock);

        for (BasicCatalogOption opt : lock.getChildrenByClass(BasicCatalogOption.class, false, true)) {
            opt.modifyCurrentOption();
        }
    }

    @Override
    public void removeLock() {
        // Takes off the child at index 0, whichever lock that is, and does nothing when there are
        // no children.
        if(getChildCount()>0){
            remove(0);
        }     
    }

    /**
     * Example: with two entities of count 1 and two locks, removing one leaves one lock; removing
     * the last removes none, so that lock stays. The entity is always detached and its Key_Number
     * reset to an empty string.
     */
    public void removeEntity(EntityObject tp_ent) {

        boolean removed = entities.remove(tp_ent);
        int lock_count = getCount(tp_ent);

        // Locks are taken off only while at least one entity remains, the entity was listed, and
        // at least lock_count children exist.
        if (getEntities().size() > 0) {
            if (removed) {
                if (removed && getChildCount()>=lock_count) {
                    for (int i = 0; i < lock_count; i++) {
                        removeLock();
                    }
                }
            }
        }
        tp_ent.setKeyManager(null);
        tp_ent.getAttributeHashMap().put("Key_Number", new StringAttribute("Key_Number", ""));
    }

    @Override
    public boolean equals(Object x) {

        if (x instanceof KeyAlikeGroup) {
            KeyAlikeGroup kag = (KeyAlikeGroup) x;

            if (kag.getEntities().size() != getEntities().size()) {
                return false;
            } else {
                if (getLock() == null && kag.getLock() == null) {
                    return true;
                } else {
                    boolean result = false;
                    if (getLock() == null || kag.getLock() == null) {
                        result = false;
                    } else {
                        result = getLock().equalsIncludingChildren(kag.getLock());
                    }
                    return result;
                }

            }
        }

        return false;
    }

    public String getIndicator() {
        return indicator;
    }

    @Override
    public void solve() {
    }

    @Override
    protected void setFieldInfoFromXML(Node element, DefaultMutableTreeNode theTempParentNode, PersistentFileManager.FileReader fr) {
        super.setFieldInfoFromXML(element, theTempParentNode, fr);

        // Loaded groups skip the part-based constructor, so the indicator comes from the saved id.
        indicator = getId();
    }
    
    public String getKeyOption() {
        // Returns the second colon-separated field, so "K:7" gives "7"; an indicator with no colon
        // has one field and parse[1] throws.
        String[] parse = indicator.split(":");
        
        return parse[1];
    }
    
    @Override
    public boolean isQuoteable(String parent_id) {
        return false;
    }
    
    @Override
    public boolean shouldSave() {
        return false;
    }
    
    public int getKeyCount () {
        return getChildCount();
    }
    
    private int getCount(EntityObject tp_ent) {
        return tp_ent.getAttributeValueAsInt("Removable_Lock_Count", 1);
    }
}
