// Stand-in for Xith3D (org.xith3d.base): the environment tying canvas, view, scene and render passes.
package org.xith3d.base;

public class Xith3DEnvironment
{
}
