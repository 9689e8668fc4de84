// Stand-in for Xith3D (org.xith3d.render): a process run before or after each frame.
package org.xith3d.render;

import javax.media.opengl.GL;

import org.xith3d.scenegraph.View;

public interface OpenGLProcess
{
	public void applyPostProcess( GL gl, OpenGLStatesCache statesCache, CanvasPeer canvasPeer, View view );

	public boolean isEnabled();

	public int getSortingWeight();
}
