// Stand-in for Xith3D (org.xith3d.render.preprocessing.sorting): orders the shapes of a render bin.
package org.xith3d.render.preprocessing.sorting;

public abstract class RenderBinSorter
{
}
