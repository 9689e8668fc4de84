package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.HashMap;

/**
 * This interface is used to supply the partner points map.
 *
 * 
 */
public interface IcePartnerPointsAdapter
{
    /**
     * Values are boxed Float objects, so looking up a missing key yields null rather than zero.
     */
    public HashMap<String, Float> getPartnerPoints();
}
