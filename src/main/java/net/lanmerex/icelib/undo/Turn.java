/*
 * Groups the undoables recorded during one user step on a stack. The whole step can then be undone
 * together, cleaned up together, or shown as one node in the debug tree.
 */
package net.lanmerex.icelib.undo;

import java.util.Stack;

import javax.swing.tree.DefaultMutableTreeNode;

public class Turn 
{
    private Stack events;
    private String description;
    
    public Turn(String description)
    {
        events = new Stack();
        this.description = description;
    }
    
    public void addEvent(Undoable e)
    {
        events.push(e);
    }

    public Object removeEvent()
    {
        if (events.size() == 0) return null;
        return events.pop();
    }

    public void flush()
    {
        // Pops once for each event held at entry, so events are undone newest first and the turn
        // ends empty. For A, B, C pushed in that order, C is undone first, then B, then A.
        for (int i = events.size() - 1 ; i >= 0 ; i--)
            ((Undoable) removeEvent()).doUndoable();
    }

    public DefaultMutableTreeNode getTree() {
        
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);

        // Children are added bottom to top, so the oldest event comes first.
        for (int i = 0 ; i < events.size() ; i++)
            treeNode.add(new DefaultMutableTreeNode(events.get(i)));

        return treeNode;
    }

    public String toString() {
        return "@ " + hashCode() + "; Size " + events.size();
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public void cleanup() {
        Object cleanMe;
        for (int i = events.size() - 1 ; i >= 0 ; i--)
        {
            cleanMe = removeEvent();
            if (cleanMe != null) 
                ((Undoable) cleanMe).cleanup();
        }
    }
}
