// Stand-in for Xith3D (org.xith3d.render): a Swing panel that holds a 3D canvas (an empty panel: nothing is drawn).
package org.xith3d.render;

import java.awt.BorderLayout;
import java.awt.Canvas;

import javax.swing.JPanel;

import org.xith3d.render.config.CanvasConstructionInfo;
import org.xith3d.render.jsr231.CanvasPeerImplBase;

public class Canvas3DJPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final Canvas3D canvas;
	private final CanvasConstructionInfo info;

	public Canvas3DJPanel( CanvasConstructionInfo info )
	{
		super( new BorderLayout() );
		this.info = info;
		final Canvas component = new Canvas();
		if ( info != null && info.getDisplayMode() != null )
			component.setSize( info.getDisplayMode().getWidth(), info.getDisplayMode().getHeight() );
		add( component, BorderLayout.CENTER );
		this.canvas = new Canvas3D( new CanvasPeerImplBase( component ) );
	}

	public Canvas3D getCanvas()
	{
		return canvas;
	}
}
