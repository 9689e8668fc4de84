// Stand-in for Xith3D (org.xith3d.loaders.models): a loaded model.
package org.xith3d.loaders.models;

public class Model extends org.xith3d.scenegraph.BranchGroup
{
}
