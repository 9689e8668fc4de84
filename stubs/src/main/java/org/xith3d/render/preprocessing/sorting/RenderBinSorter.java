// Stand-in for Xith3D (org.xith3d.render.preprocessing.sorting): a render bin sorter.
package org.xith3d.render.preprocessing.sorting;

public abstract class RenderBinSorter
{
}
