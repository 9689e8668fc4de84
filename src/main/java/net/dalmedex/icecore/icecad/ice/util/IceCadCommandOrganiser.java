/*
 * Orders command wrappers by their IceCadCommandStage's declaration order, so ONE sorts before
 * TWO. Wrappers with equal stages compare as 0 and are treated as the same key in sorted maps.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.util.Comparator;

import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;

/**
 * Orders command wrappers by their execution stage
 */
public class IceCadCommandOrganiser implements Comparator<IceCadCommandWrapper<?>>
{
    @Override
    public int compare(final IceCadCommandWrapper<?> o1, final IceCadCommandWrapper<?> o2)
    {
        return o1.getCommandStage().compareTo(o2.getCommandStage());
    }
}
