package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

/**
 * An empty interface that declares no constants or methods.
 */
public interface ModularElectricalAttributeNameConstants {
}
