// Stand-in for Xith3D (org.xith3d.render): a process run once when a canvas's OpenGL context starts.
package org.xith3d.render;

import javax.media.opengl.GL;

public interface InitProcess
{
	public void applyInitProcess( GL gl, CanvasPeer canvasPeer );

	public boolean isEnabled();

	public int getSortingWeight();
}
