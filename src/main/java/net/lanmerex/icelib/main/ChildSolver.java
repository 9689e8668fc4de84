/*
 * Drives solving of one entity's children. Before solving, it reorders them by the index each
 * child reports for this parent. The sort runs on the first processChildren call and again only
 * after notifyNeedsSort, while solving runs on every call. Subclasses can change the solve
 * direction, how one child is solved, and how children are re-added.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class ChildSolver {
    
    /**
     * Counts solve calls across every instance and is never reset here.
     */
    public static int solveChildrenCalledCount = 0;
    
    private EntityObject entity;
    private boolean needsSort = true;
    
    public ChildSolver(EntityObject entity) {
        this.entity = entity;
    }
    
    public void processChildren() {
        if(needsSort) {
            sort();
            needsSort = false;
        }
        solve();
    }
    
    protected void solve() {
        
        solveChildrenCalledCount++;
        // Children are copied first, so the loop walks a snapshot taken before any child is
        // solved.
        List<IceEntity> children = new ArrayList<IceEntity>();
        for(IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren()) {
            children.add(child);
        }
        
        if(solveForwards()) {
            for (int i=0; i<children.size(); i++) {
                solveChild(children.get(i));
            }
        } else {
            for (int i=children.size()-1; i>=0; i--) {
                solveChild(children.get(i));
            }
        }

    }
    
    protected boolean solveForwards() {
        // Children are solved last to first unless a subclass returns true.
        return false;
    }
    
    protected void solveChild(IceEntity entity) {
        SolveAspectUtilities.solve(entity);
    }
    
    protected void solveChild(int i, Vector<EntityObject> children) {
        solveChild(children.get(i));
    }
    
    public void notifyNeedsSort() {
        needsSort = true;
    }

    protected void sort() {
        if (entity.getChildCount() > 0) {
            TreeMap<Integer, ArrayList<IceEntity>> orderedChildren = new TreeMap<Integer, ArrayList<IceEntity>>();
            for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren()) {
                
                // Children that are not EntityObjects get index 0. Ties keep the order in which
                // they were found, so indices 2, 0, 2 become the 0 child followed by the two
                // index-2 children in their original order.
                int index = 0;
                if (child instanceof EntityObject) {
                    index = ((EntityObject)child).getIndexForParent(entity);
                }
                
                ArrayList<IceEntity> list = orderedChildren.get(index);
                if (list == null) {
                    list = new ArrayList<IceEntity>();
                    orderedChildren.put(index, list);
                }
                
                list.add(child);
            }
            
            // Every child is detached, then re-added in ascending index order through add, which
            // subclasses can override.
            entity.removeAllChildren();
            for (ArrayList<IceEntity> list: orderedChildren.values()) {
                for (IceEntity child : list) {
                    add(child);
                }
            }
        }
    }
    
    protected void add(IceEntity child) {
        entity.add((MutableTreeNodeEntity)child);
    }
    
    protected EntityObject getEntity() {
        return entity;
    }
    
    

}
