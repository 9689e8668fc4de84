// Stand-in for the apstex IFC toolbox (com.apstex.loader3d.ifc.IfcLoader): builds solids for the products
// of a model. The stand-in's models are always empty (see IfcModel), so it finds no products; it keeps
// its progress listeners and reports the one stage to them.
package com.apstex.loader3d.ifc;

import java.util.ArrayList;
import java.util.List;

import com.apstex.ifctoolbox.ifcmodel.IfcModel;
import com.apstex.loader3d.core.CadTreeNode;
import com.apstex.loader3d.core.StepLoaderProgressListener;
import com.apstex.step.parser.util.ProgressEvent;

public class IfcLoader
{
	private final List<StepLoaderProgressListener> listeners = new ArrayList<StepLoaderProgressListener>();
	private final List<CadTreeNode> cadObjects = new ArrayList<CadTreeNode>();

	public void addProgressListener(StepLoaderProgressListener listener)
	{
		listeners.add(listener);
	}

	public void interpretModel(IfcModel model)
	{
		cadObjects.clear();
		ProgressEvent done = new ProgressEvent("no products", 100);
		for (StepLoaderProgressListener listener : listeners)
		{
			listener.progressActionPerformed(done);
		}
	}

	public List<CadTreeNode> getCadObjects()
	{
		return cadObjects;
	}
}
