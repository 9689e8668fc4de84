/*
 * Event for a data model change that can carry a Solution alongside its source, which getRoot
 * returns.
 */
package net.lanmerex.icelib.events;

import java.util.EventObject;

import net.lanmerex.icelib.main.Solution;

public class DataModelChangedEvent extends EventObject
{
    
    private static final long serialVersionUID = 1L;
    Solution solution;

    /**
     * This constructor leaves solution null, so getRoot returns null for events built this way.
     */
    public DataModelChangedEvent(Object arg0)
    {
        super(arg0);
    }
    
    public DataModelChangedEvent(Object object, Solution sol)
    {
        this(object);
        solution = sol;
    }
    
    public Solution getRoot()
    {
        return solution;
    }

}
