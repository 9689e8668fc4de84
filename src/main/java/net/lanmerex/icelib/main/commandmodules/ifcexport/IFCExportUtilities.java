/*
 * Builds the grouping tree for IFC export from a solution's entities. exportIFC collects native
 * IFC entities and level-1 entities, resets the shared static bucketContainer to the level-1
 * buckets, then gives each bucket one nested level. A child leading to an entity whose aspect asks
 * for the next level becomes a sub-bucket; any other child becomes a plain model. Models and
 * sub-buckets are also recorded in bucketContainer by entity, so that map is only complete once
 * exportIFC returns. removeModels prunes the tree afterwards.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.IceEntityTypeFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.IceIFCAspect;

/**
 * Utility class for generating IFC export models and calculate the hierarchy
 */
public class IFCExportUtilities
{

    //Map keeps all IFC toplevel objects to be exported
    public static HashMap<IceEntity, IFCExportableEntity> bucketContainer =
        new HashMap<IceEntity, IFCExportableEntity>();


    public static void exportIFC(Solution solution,
                                 HashMap<IceEntity, IFCExportableBucket> buckets,
                                 List<IceEntity> nativeIFCObjsList)
    {
        // finds top level of export hierarchy
        getFirstLevelExportables(solution, buckets, nativeIFCObjsList);

        // Reassigning discards entries from an earlier export. It must follow the scan so that
        // each level-1 entity maps to its bucket before models and sub-buckets are added.
        bucketContainer = new HashMap<IceEntity, IFCExportableEntity>(buckets);

        // appropriately build buckets list for hierarchy
        buildBuckets(buckets);
    }

    // iteratively build outward a series of buckets for each export object to
    // properly match toplevel/grouping structure
    private static void buildBuckets(HashMap<IceEntity, IFCExportableBucket> buckets)
    {
        for (IFCExportableBucket bucket : buckets.values())
        {
            startNewBucket(bucket, buckets);
        }

        // startNewBucket records plain models in bucketContainer but not sub-buckets, so the
        // sub-buckets are added here, keyed by the child they were found through.
        for (IFCExportableBucket bucket : buckets.values())
        {
            bucketContainer.putAll(bucket.getNextLevel());
        }
    }

    /**
     * Only one nested level is built: a new sub-bucket is filled with all its root's descendants
     * and is not searched further. Example: under a level-1 bucket, a child with a level-2 aspect
     * becomes a sub-bucket, while one with a level-3 aspect gets null and becomes a plain model.
     */
    private static void startNewBucket(IFCExportableBucket bucket,
                                       HashMap<IceEntity, IFCExportableBucket> buckets)
    {
        // find lower export levels
        for (IceEntity child : NodeAspectUtilities.getFilteredChildren(bucket.getRoot().getEntity(),
            new IceEntityTypeFilter(), 2))
        {
            IFCExportableBucket newBucket = IFCExportUtilities.buildNextLevel(child, bucket.getLevel());
            if (newBucket != null)
            {
                bucket.addNextLevel(child, newBucket);

                // add children to the new level
                IFCExportUtilities.buildChildren(newBucket.getRoot().getEntity(), newBucket.getChildren());
            }
            else
            {
                IFCExportModel model = IFCExportUtilities.createIFCModel(child);

                bucket.getChildren().add(model);
                bucketContainer.put(child, model);
            }
        }
    }

    /**
     * Records each new model in bucketContainer too, replacing any earlier entry for the same
     * entity.
     */
    public static void buildChildren(IceEntity entity,
                                     ArrayList<IFCExportModel> children)
    {
        for (IceEntity child : NodeAspectUtilities.getFilteredChildren(entity, new IceEntityTypeFilter(),
            Integer.MAX_VALUE))
        {
            IFCExportModel newModel = IFCExportUtilities.createIFCModel(child);
            children.add(newModel);
            bucketContainer.put(child, newModel);
        }
    }

    /**
     * Returns a bucket at level + 1 rooted at entity only when its aspect asks for exactly that
     * level. An aspect with any other level yields null without looking at descendants.
     */
    public static IFCExportableBucket buildNextLevel(IceEntity entity, int level)
    {
        IceIFCAspect aspect = entity.findAspect(IceIFCAspect.class);

        if (aspect != null)
        {
            if (aspect.getIFCExportLevel() == level + 1 )
            {
                IFCExportableBucket newBucket = new IFCExportableBucket();
                newBucket.setRoot(IFCExportUtilities.createIFCModel(entity));
                newBucket.setLevel(level + 1);
                return newBucket;
            }
        }
        else
        {
            // Without an aspect, the direct filtered children are searched in order, each with its
            // subtree, and the first bucket found is returned. If no child yields one, the result
            // is null.
            for (IceEntity child : NodeAspectUtilities.getFilteredChildren(entity, new IceEntityTypeFilter(),
                1))
            {
                IFCExportableBucket found = IFCExportUtilities.buildNextLevel(child, level);
                if (found != null)
                    return found;
            }
        }

        return null;
    }

    public static IFCExportModel createIFCModel(IceEntity entity)
    {
        return new IFCExportModel(entity);
    }

    // finds all toplevel items to export as well as first level of non-native
    // ifc export structures
    public static void getFirstLevelExportables(Solution solution,
                                                HashMap<IceEntity, IFCExportableBucket> buckets,
                                                List<IceEntity> nativeIFCObjsList)
    {
        // Entities without an aspect, and non-native ones at any level other than 1, get no bucket
        // here.
        for (IceEntity child : NodeAspectUtilities.getFilteredChildren(solution, new IceEntityTypeFilter(),
            Integer.MAX_VALUE))
        {
            IceIFCAspect aspect = child.findAspect(IceIFCAspect.class);
            if (aspect != null)
            {
                if (aspect.isNativeIFCObject())
                {
                    nativeIFCObjsList.add(child);
                }
                else if (aspect.getIFCExportLevel() == 1)
                {
                    IFCExportableBucket bucket = new IFCExportableBucket();
                    bucket.setLevel(1);
                    bucket.setRoot(IFCExportUtilities.createIFCModel(child));
                    buckets.put(child, bucket);
                }
            }
        }
    }

    /**
     * Remove models without groups. remove bucket if no children, no
     * next level and no IFC models.
     */
    public static void removeModels(HashMap<IceEntity, IFCExportableBucket> buckets)
    {
        // Removing through the values view drops the matching map entries. The removal waits until
        // after the loop because changing a HashMap while iterating over it throws
        // ConcurrentModificationException.
        Collection<IFCExportableBucket> trash = new ArrayList<IFCExportableBucket>();
        Collection<IFCExportableBucket> temp = buckets.values();

        for (IFCExportableBucket b : temp)
        {
            removeModelWOGroup(b);
            if ((b.getChildren().size() == 0) && (b.getNextLevel().size() == 0) && (b.getRoot().getModelList().size() == 0))
                trash.add(b);
        }
        if (trash.size() > 0)
        {
            temp.removeAll(trash);
        }
    }


    /**
     * remove IFCModel if it does not have any group.
     */
    public static void removeModelWOGroup(IFCExportableBucket b)
    {
        // Prunes depth-first: child models with a null or empty model list go first. Each
        // sub-bucket is then pruned before its own emptiness test, so one emptied by the recursion
        // is removed in the same call.
        Collection<IFCExportModel> trash = new ArrayList<IFCExportModel>();

        for (IFCExportModel m : b.getChildren())
        {
            if ((m.getModelList() == null) || (m.getModelList().size() == 0))
                trash.add(m);
        }
        b.getChildren().removeAll(trash);

        Collection<IFCExportableBucket> trash2 = new ArrayList<IFCExportableBucket>();
        Collection<IFCExportableBucket> temp2 = b.getNextLevel().values();
        for (IFCExportableBucket b2 : temp2)
        {
            removeModelWOGroup(b2);
            if ((b2.getChildren().size() == 0) && (b2.getNextLevel().size() == 0) && (b2.getRoot().getModelList().size() == 0))
                trash2.add(b2);
        }
        if (trash2.size() > 0)
            temp2.removeAll(trash2);
    }


    /**
     * Blocks the calling thread, polling every 50 ms. An interrupt is only printed and the wait
     * goes on, so this returns only once isBuiltOnce is true.
     */
    public static void build3DWithoutOpeningWindow()
    {
        ControlView3D.start3DWithoutOpeningWindow();

        // wait until the 3D view has been built once
        while (!ControlView3D.isBuiltOnce())
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

}
