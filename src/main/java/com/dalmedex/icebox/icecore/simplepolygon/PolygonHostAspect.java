/*
 * Contract for an entity that holds simple polygons keyed by string ID and drives their 2D, 3D and
 * CAD-tree drawing and teardown. The snap aspect finds it through findAspect and reads
 * getPolygonMap to turn each polygon's transformed vertices into snap points and closed edge
 * loops.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import java.util.LinkedList;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

/**
 * An aspect to be implemented by any TransformableEntity that can host SimplePolygons.
 */
public interface PolygonHostAspect extends IceAspect {

	public SimplePolygon getPolygonByID(String polygonID);

	/**
	 * Takes raw vertices and a transform, whereas the overload below takes an already built
	 * polygon.
	 */
	public void addPolygon(
			final String polygonID,
			LinkedList<Point3d> polyData,
			Matrix4d polyTransform,
			TransformableEntity que);
	
	public void addPolygon(String polygonID, SimplePolygon simplePolygon);

	/**
	 * The snap code walks keySet, looks each value up again and calls it without a null check, so
	 * a key mapped to null would make it throw.
	 */
	public Map<String, SimplePolygon> getPolygonMap();

	public void setPolygonMap(Map<String, SimplePolygon> polygonMap);

	public void draw2D(int depth, Ice2DContainer host, SolutionSetting solutionSetting);
	
	public void draw3D(Group parent, int depth);
	
	public void destroy2D();
	
	public void destroy3D();
	
	public void destroyCad();
	
	public void finalDestroyCad();	
	
	public void cutFromTree2D();
	
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix);

	public void setPseudoTranslateVectorOn2DNodes(Vector3f vector);

	public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix);

	public void setPseudoRotateVectorOn2DNodes(Vector3f vector);
	
	public void cancelAllPseudoActions();
	
	public void drawIceCadDotNet(int depth, IceCadNodeContainer parent, IceCadIceApp host);
	
	public boolean canSelectInsidePolygons();
	
	public void set3DLayer(int layer);
	
	public void set3DTransparency(float transparency);
	
	public void clearPolygons();
}
