/*
 * Accepts objects implementing GridContributor and casts them; matches is false for null, and get
 * throws ClassCastException for a non-null object that matches rejects.
 */
package com.dalmedex.icebox.icecore.gridtool;

import net.lanmerex.utilities.TypeFilter;

public class GridContributorTypeFilter implements TypeFilter<GridContributor>
{

    @Override
    public boolean matches(Object inObject)
    {
        if (inObject instanceof GridContributor)
        {
            return true;
        }

        return false;
    }

    @Override
    public GridContributor get(Object inObject)
    {
        return (GridContributor) inObject;
    }
}
