// Stand-in for Xith3D (org.xith3d.loaders.models): a loaded model (its scene graph).
package org.xith3d.loaders.models;

import org.xith3d.scenegraph.BranchGroup;

public class Model extends BranchGroup
{
	public Model()
	{
		super();
	}
}
