package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

/* should this hold onto a JunctionBox ? */
public interface GenericModularJunctionBoxIntent{
}
