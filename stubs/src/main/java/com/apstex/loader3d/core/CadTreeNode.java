// Stand-in for the apstex IFC toolbox (com.apstex.loader3d.core): a product of the model with its solids.
package com.apstex.loader3d.core;

import java.util.ArrayList;
import java.util.Collection;

import com.apstex.gm3d.core.Solid;
import com.apstex.step.core.ClassInterface;

public class CadTreeNode
{
	private ClassInterface product;
	private final Collection<Solid> shapes = new ArrayList<Solid>();

	public ClassInterface getProduct()
	{
		return product;
	}

	public Collection<Solid> getShapes()
	{
		return shapes;
	}
}
