package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

/**
 * Holds two string constants: a resource directory path ending in a slash and a cable texture file
 * name, so appending the second to the first gives a file path.
 */
public class ModularElectricalConstants {
   
   //----------------------------------------------------------------------------------
   //									Constants
   //----------------------------------------------------------------------------------
   final public static String TexturePath = "resources/ProductParts/SMI/3D/";
   final public static String CableTexture = "CableTexture.jpg";
   
}
