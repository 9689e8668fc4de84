/*
 * Base for input binders. It holds the Swing component that input is bound to and the
 * Basic3dViewer that input is passed to. set3dViewer must be called before use, and
 * cleanUpReferences clears the viewer.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import javax.swing.JComponent;

public class InputBinder
{
	protected JComponent parentContainer;
	protected Basic3dViewer viewer = null;

	public InputBinder(JComponent parentContainer)
	{
		this.parentContainer = parentContainer;
	}
	
	public void set3dViewer(Basic3dViewer viewer)
	{
		this.viewer = viewer;
		if (viewer == null)
			throw new IllegalArgumentException("viewer must not be null.");
	}
	
	/**Drops references to heavyweight objects that this InputBinder handles.*/
	public void cleanUpReferences()
	{
		viewer = null;
	}
}
