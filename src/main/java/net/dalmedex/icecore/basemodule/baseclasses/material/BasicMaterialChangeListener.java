package net.dalmedex.icecore.basemodule.baseclasses.material;

/**
 * This class handle material change in mainwall/centerwall
 * It is necessary for your object to implements this if your object depend on the materials of the walls
 */
public interface BasicMaterialChangeListener {
}
