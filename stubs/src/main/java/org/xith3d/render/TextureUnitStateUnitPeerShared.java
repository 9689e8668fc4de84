// Stand-in for Xith3D (org.xith3d.render): the texture unit state peer (draws nothing).
package org.xith3d.render;

public class TextureUnitStateUnitPeerShared
{
}
