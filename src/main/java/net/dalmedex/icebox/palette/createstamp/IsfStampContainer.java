/*
 * Carries a TreePath, a StyleInterface, a name, a description and a save-for-all-sessions flag
 * together as one mutable value. The constructor sets all five, and each has a plain getter and
 * setter. No value is checked, so any reference field may hold null.
 */
package net.dalmedex.icebox.palette.createstamp;

import javax.swing.tree.TreePath;

import net.lanmerex.icelib.ui.StyleInterface;

public class IsfStampContainer 
{
    private TreePath path;
    private String name;
    private String description;
    /**
     * Set only through the constructor or its setter. Nothing in this class reads it beyond the
     * getter.
     */
    private boolean saveForAllSessions;
    private StyleInterface style;

    /**
     * Stores each argument as given. The parameter order (path, style, name, description, flag)
     * differs from the field order, so check positions when calling it.
     */
    public IsfStampContainer(final TreePath path, final StyleInterface style, final String name, final String description, boolean saveForAllSessions) 
    {
        this.path = path;
        this.style = style;
        this.name = name;
        this.description = description;
        this.saveForAllSessions = saveForAllSessions;
    }

    public TreePath getPath()
    {
        return path;
    }

    public void setPath(final TreePath path)
    {
        this.path = path;
    }

    public StyleInterface getStyle()
    {
        return style;
    }

    public void setStyle(final StyleInterface style)
    {
        this.style = style;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public boolean isSaveForAllSessions()
    {
        return saveForAllSessions;
    }
    public void setSaveForAllSessions(final boolean saveForAllSessions)
    {
        this.saveForAllSessions = saveForAllSessions;
    }
}
