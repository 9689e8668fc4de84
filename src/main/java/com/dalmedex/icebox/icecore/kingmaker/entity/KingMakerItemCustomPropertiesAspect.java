/*
 * Wraps the base custom-properties aspect for one custom item, so that the 2D editor, 3D editor
 * and lighting attribute lists are withheld while that item is non-visible and come from the base
 * class otherwise.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import java.util.List;

public class KingMakerItemCustomPropertiesAspect extends BaseKingMakerCustomPropertiesAspect
{
    private KingMakerCustomItem kingItem;

    public KingMakerItemCustomPropertiesAspect(final KingMakerCustomItem kingItem)
    {
        super(kingItem);
        this.kingItem = kingItem;
    }

    @Override
    public List<String> get2DEditorAttributes()
    {
        if(kingItem.isNonVisible())
        {
            // Callers get null here rather than an empty list, so they must check for null before
            // iterating.
            return null;
        }

        return super.get2DEditorAttributes();
    }

    @Override
    public List<String> get3DEditorAttributes()
    {
        if(kingItem.isNonVisible())
        {
            return null;
        }

        return super.get3DEditorAttributes();
    }

    @Override
    public List<String> getLightingAttributes()
    {
        if(kingItem.isNonVisible())
        {
            return null;
        }

        return super.getLightingAttributes();
    }
}
