package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.Collection;

import net.dalmedex.industry.walls.GenericBaseProfileType;

/**
 * Implementations add to the given collection rather than return a new one, and only base profiles
 * belong in it.
 */
public interface IceBaseProfileTypeAdapter
{
    /**
     * This should add any profiles (base profiles only) that may be used for your IcePlugin or BaseModule code.
     *
     * @param allProfiles The Collection of Wall BaseProfiles
     */
    public void addBaseProfileTypesTo(final Collection<GenericBaseProfileType> allProfiles);
}
