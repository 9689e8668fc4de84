/*
 * A Shape3D that keeps per-vertex shade values, where 255 means unshaded. Each time an appearance
 * is set, it rewrites the geometry's vertex colours as shade/255 times the appearance's coloring
 * colour. resetAppearance copies the appearance back from the shape given to setOriginal and
 * reapplies it, so the colours are recomputed. newInstance makes clones of this same class.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.utilities.Utility3D;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GeomNioFloatData;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;

public class Shape3DVertexAO extends Shape3D {
	private int[] aoShades;
	private Shape3D original;
	
	public void setAoShades(int[] aoShades) {
		this.aoShades = aoShades;
	}
	
	public int[] getAoShades() {
		return aoShades;
	}
	
	public void setOriginal(Shape3D sh) {
		original = sh;
	}
	
	public void resetAppearance() {
		if (null != original) {
			Appearance currAp = getAppearance();
			// Copies the original's appearance into the current Appearance object in place.
			Utility3D.cloneAppearance(original.getAppearance(),
					getAppearance(), true);
			ColoringAttributes ca = original.getAppearance().getColoringAttributes();
			currAp.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(
							null != ca ? ca.getColor() : new Colorf(1.0f,
									1.0f, 1.0f)));
			// Reapplying through the override recomputes the vertex colours from the shades and
			// the new coloring colour.
			this.setAppearance(null);
			this.setAppearance(currAp);
		}
	}
	
	@Override
	public void setAppearance(Appearance appearance) {
		super.setAppearance(appearance);
		Geometry geom = getGeometry();
		// Recolours only when the geometry has colours and shades are set; a null appearance or
		// missing coloring attributes means white.
		if (null != geom && geom.hasColors() && null != aoShades) {
			Colorf color = new Colorf(1.0f, 1.0f, 1.0f);
			if (null != appearance) {
				ColoringAttributes ca = appearance.getColoringAttributes();
				if (null != ca) {
					color = ca.getColor();
				}
			}
			int colorsSize = geom.getColorsSize();
			GeomNioFloatData data = geom.getColorData();
			if (null != data) {
				float[] colorD = data.getData();
				if (null != colorD) {
					int shadeIdx = 0;
					// Steps by the colour stride of 3 or 4 floats and stops when either the
					// colours or the shades run out; e.g. shade 51 with colour (1, 0.5, 0) gives
					// (0.2, 0.1, 0).
					for (int i = 0; i < colorD.length && shadeIdx < aoShades.length; i += colorsSize, ++shadeIdx) {
						colorD[i] = (float) aoShades[shadeIdx] / 255.0f
								* color.getRed();
						colorD[i + 1] = (float) aoShades[shadeIdx] / 255.0f
								* color.getGreen();
						colorD[i + 2] = (float) aoShades[shadeIdx] / 255.0f
								* color.getBlue();
						if (colorsSize == 4) {
							colorD[i + 3] = color.getAlpha();
						}
					}
					// Writes the edited array back so the geometry holds the new colours.
					geom.setColors(0, colorsSize, colorD);
				}
			}
		}
	}
	
	
	@Override
	protected Shape3DVertexAO newInstance() {
		// Sets the global flag to this node's value only while the constructor runs, then restores
		// it.
		boolean savedVal = Node.globalIgnoreBounds;
		Node.globalIgnoreBounds = this.isIgnoreBounds();
		Shape3DVertexAO rval =  new Shape3DVertexAO();
		Node.globalIgnoreBounds = savedVal;
		return rval;
	}
}
