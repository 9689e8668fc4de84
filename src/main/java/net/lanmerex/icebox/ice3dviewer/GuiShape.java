/*
 * A Shape3D carrying a UV rectangle set by setUV. The getters return the stored min and max
 * TexCoord2f objects themselves.
 */
package net.lanmerex.icebox.ice3dviewer;

import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Shape3D;

public class GuiShape extends Shape3D{
	TexCoord2f min = new TexCoord2f();
	TexCoord2f max = new TexCoord2f();
	
	public void setUV(float min_u, float min_v, float max_u, float max_v){
		min.s(min_u);
		min.t(min_v);
		max.s(max_u);
		max.t(max_v);
	}
	
	public TexCoord2f getMin() {
		return min;
	}
	
	public TexCoord2f getMax() {
		return max;
	}
	
}
