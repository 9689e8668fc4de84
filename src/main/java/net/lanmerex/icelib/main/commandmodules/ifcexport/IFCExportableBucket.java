package net.lanmerex.icelib.main.commandmodules.ifcexport;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entity grouping Handles the export level of an IFC entity. Since every item
 * potentially can be a top-level node for export, need an object to group these
 * together and preserve hierarchy of export.
 */
public class IFCExportableBucket implements IFCExportableEntity
{
    /**
     * Top-level buckets are level 1, and a next-level bucket is its parent's level plus one.
     */
    private int level;
    private IFCExportModel root;
    private ArrayList<IFCExportModel> childrenList;
    private HashMap<IceEntity, IFCExportableBucket> nextLevel;

    /**
     * root stays null until setRoot. removeModels reads its model list, so set it first.
     */
    public IFCExportableBucket()
    {
        this.nextLevel = new HashMap<IceEntity, IFCExportableBucket>();
        this.childrenList = new ArrayList<IFCExportModel>();
    }

    public IFCExportModel getRoot()
    {
        return root;
    }

    public void setRoot(IFCExportModel root)
    {
        this.root = root;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * Returns the live map, so removing through its values view drops entries from this bucket.
     */
    public HashMap<IceEntity, IFCExportableBucket> getNextLevel()
    {
        return nextLevel;
    }

    public void setNextLevel(HashMap<IceEntity, IFCExportableBucket> nextLevel)
    {
        this.nextLevel = nextLevel;
    }

    public ArrayList<IFCExportModel> getChildren()
    {
        return childrenList;
    }

    public int getLevel()
    {
        return level;
    }

    public void addNextLevel(IceEntity key, IFCExportableBucket bucket)
    {
        nextLevel.put(key, bucket);
    }
}
