/*
 * Holds three string keys, each value spelled exactly like its constant's name.
 */
package net.dalmedex.icecore.basemodule.constants;

public interface AssetConstants {

    String ASE_IP = "ASE_IP";
    String SVG_IP = "SVG_IP";
    String CAD_IP = "CAD_IP";

}
