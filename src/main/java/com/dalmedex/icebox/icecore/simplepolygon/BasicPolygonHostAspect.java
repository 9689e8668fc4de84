/*
 * Keeps a host entity's polygons keyed by string ID, with a matching painter per polygon that
 * draws it in 2D, 3D and the CAD tree. Adding polygons or replacing the map tears down all
 * existing painters and builds new ones for every ID when painters are allowed. The drawing
 * methods pair each ID's polygon with its painter and skip IDs that have none. Cloning copies
 * points and transforms into the clone's own aspect, and XML writing stores a newline-separated ID
 * list followed by each polygon under its ID, which reading reverses. The host entity must be set,
 * through the constructor or assignHost, before painters are created or draw3D runs.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectCloning;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceAspectSerialization;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public class BasicPolygonHostAspect implements PolygonHostAspect,
		IceAspectInitialization, IceAspectCloning, IceAspectSerialization {
	/**
	 * Element name under which writeAspectToXML stores the ID list and readAspectFromXML looks it
	 * up, so both sides depend on it matching.
	 */
	public static final String POLYGON_IDS_ELEMENT_NAME="polygonIDList";
	private TransformableEntity entity;
	/**
	 * The draw, CAD and layer loops iterate this map's keys, so a painter whose ID is no longer
	 * here is not used by them.
	 */
	private HashMapWithUndo<String, SimplePolygon> polygonMap = new HashMapWithUndo<String, SimplePolygon>();
	/**
	 * Rebuilt by createPainters with the same keys as polygonMap. The destroy and pseudo-transform
	 * loops walk these values directly, so they also reach painters whose polygon was cleared.
	 */
	private HashMap<String, SimplePolyMeshPainter> polygonPainters = new HashMap<String, SimplePolyMeshPainter>(); // holds
																													// 3D/2D
																													// painters
																													// for
																													// each
																													// polygon
	private boolean allowCreatePainters = true;

	/**
	 * Starts with no host entity; one is expected later through assignHost.
	 */
	public BasicPolygonHostAspect() {
		this(null);
	}

	public BasicPolygonHostAspect(TransformableEntity entity) {
		this(entity, true);
	}

	/**
	 * With allowPainters false, polygonPainters stays empty, so every draw call does nothing while
	 * polygon data is still kept and serialized.
	 */
	public BasicPolygonHostAspect(TransformableEntity entity,
			boolean allowPainters) {
		this.entity = entity;
		this.allowCreatePainters = allowPainters;
	}

	@Override
	public SimplePolygon getPolygonByID(String id) {
		return polygonMap.get(id);
		
	}

	@Override
	public void addPolygon(String id, LinkedList<Point3d> pointList,
						   Matrix4d newPolyTransform,  TransformableEntity newAnchor) {
		// Points arrive in world space and are stored relative to newAnchor rather than the host
		// entity. Each one is narrowed to float for convertPointToLocal and widened back, so
		// precision beyond float is lost.
		LinkedList<Point3d> localPoints = new LinkedList<Point3d>();
		for (Point3d worldPoint : pointList) {
			Point3f localPoint = newAnchor.convertPointToLocal(new Point3f(
					(float) worldPoint.x, (float) worldPoint.y,
					(float) worldPoint.z));
			localPoints.add(new Point3d(localPoint));
		}
		SimplePolygon poly = new SimplePolygon();
		poly.setPolyData(localPoints);
		poly.setPolyTransform(newPolyTransform);
		// An existing ID is overwritten by the new polygon.
		polygonMap.put(id, poly);
		createPainters();
	}

	@Override
	public Map<String, SimplePolygon> getPolygonMap() {
		return polygonMap;
	}

	@Override
	public void setPolygonMap(Map<String, SimplePolygon> newPolygonMap) {
		// Replaces the map object instead of mutating the old one, so a map previously returned by
		// getPolygonMap keeps pointing at the old contents.
		polygonMap = new HashMapWithUndo<String, SimplePolygon>(newPolygonMap);
		createPainters();
	}

	@Override
	public void addPolygon(String id, SimplePolygon newPoly) {
		polygonMap.put(id, newPoly);
		createPainters();
	}

	@Override
	public void clearPolygons() {
		// Only polygon data is removed; painters stay until the next createPainters or destroy
		// call.
		polygonMap.clear();
	}

	/**
	 * Every add rebuilds a painter for every polygon, not only the new one. destroyCad walks
	 * the existing painters, including those left behind by clearPolygons.
	 */
	private void createPainters() {
		// clear and destroy old painters, if any
		destroy2D();
		destroy3D();
		destroyCad();
		// A fresh map is created after the three destroy passes, so no destroyed painter can be
		// drawn again.
		polygonPainters = new HashMap<String, SimplePolyMeshPainter>();
		// create painter for each polygon
		if (allowCreatePainters) {
			for (String polyID : polygonMap.keySet()) {
				SimplePolyMeshPainter newPainter = createPainter();
				polygonPainters.put(polyID, newPainter);
			}
		}
	}

	/**
	 * hook method
	 */
	protected SimplePolyMeshPainter createPainter() {
		// Subclasses can override this to supply another painter; each painter receives the
		// current host entity, which is null if none was set yet.
		return new SimplePolyMeshPainter(this.entity);
		
	}

	@Override
	public void draw2D(int gfxID, Ice2DContainer parentNode, SolutionSetting setting) {
		for (String polyID : polygonMap.keySet()) {
			SimplePolyMeshPainter thisPainter = polygonPainters.get(polyID);
			if (thisPainter != null) {
				thisPainter.draw2D(gfxID, parentNode, setting, polygonMap.get(polyID));
			}
		}
	}

	@Override
	public void draw3D(Group parent3D, int gfxID) {
		// Painting happens only when the entity is dirty for this graphics ID and reports that it
		// draws in 3D. The dirty flag is cleared inside the loop as soon as any painter has drawn.
		if (entity.isDirty(gfxID) && entity.draw3D()) {
			for (String polyID : polygonMap.keySet()) {
				SimplePolyMeshPainter thisPainter = polygonPainters.get(polyID);
				if (thisPainter != null) {
					thisPainter.draw3D(parent3D, gfxID, polygonMap.get(polyID));
					entity.setNotDirty(gfxID);
				}
			}
		}
	}

	@Override
	public void destroy2D() {
		// Walks painters rather than polygon IDs, so painters whose polygon was cleared are
		// destroyed too.
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.destroy2D();
		}
	}

	@Override
	public void destroy3D() {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.destroy3D();
		}
	}

	@Override
	public void cutFromTree2D() {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.cutFromTree2D();
		}
	}

	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix4f) {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.setPseudoTranslateMatrixOn2DNodes(matrix4f);
		}
	}

	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f trans) {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.setPseudoTranslateVectorOn2DNodes(trans);
		}
	}

	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix4f) {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.setPseudoRotateMatrixOn2DNodes(matrix4f);
		}
	}

	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f rotate) {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.setPseudoRotateVectorOn2DNodes(rotate);
		}
	}

	@Override
	public void cancelAllPseudoActions() {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			thisPainter.cancelAllPseudoActions();
		}
	}

	@Override
	public void drawIceCadDotNet(int gfxOwnerID, IceCadNodeContainer parentContainerNode,
			IceCadIceApp iceCadApp) {
		for (String polyID : polygonMap.keySet()) {
			SimplePolyMeshPainter thisPainter = polygonPainters.get(polyID);
			if (thisPainter != null) {
				thisPainter.drawIceCadDotNet(gfxOwnerID, parentContainerNode,
						iceCadApp, polygonMap.get(polyID));
			}
		}
	}

	@Override
	public void finalDestroyCad() {
		// Unlike destroyCad, this walks polygon IDs, so painters left behind by clearPolygons are
		// skipped.
		for (String polyID : polygonMap.keySet()) {
			SimplePolyMeshPainter thisPainter = polygonPainters.get(polyID);
			if (thisPainter != null) {
				thisPainter.finalDestroyCad();
			}
		}
	}

	@Override
	public void destroyCad() {
		for (SimplePolyMeshPainter thisPainter : polygonPainters.values()) {
			if (thisPainter != null) {
				thisPainter.destroyCad();
			}
		}
	}

	@Override
	public void assignHost(IceEntity newHost) {
		// A host that is not a TransformableEntity is ignored, and the previous entity stays.
		if (newHost instanceof TransformableEntity) {
			this.entity = (TransformableEntity) newHost;
		}
	}

	@Override
	public void initialize() {

	}

	@Override
	public boolean canSelectInsidePolygons() {
		return true;
	}

	/**
	 * @return the anchor
	 */
	public TransformableEntity getEntity() {
		return entity;
	}

	@Override
	public void cloneTo(IceEntity clonedEntity) {
		clonePolygons(clonedEntity);
	}

	protected void clonePolygons(IceEntity clonedEntity) {
		// The clone's own PolygonHostAspect receives the copies; if the clone has none, nothing is
		// copied.
		PolygonHostAspect clonedPolyHostAspect = clonedEntity
				.getAspect(PolygonHostAspect.class);
		if (clonedPolyHostAspect != null) {
			HashMap<String, SimplePolygon> clonedMap = new HashMap<String, SimplePolygon>();
			
			Map<String, SimplePolygon> currentMap = getPolygonMap();
			for (String polyID : currentMap.keySet()) {
				SimplePolygon poly = currentMap.get(polyID);
				SimplePolygon newPoly = new SimplePolygon();
				//clone point list
				LinkedList<Point3d> newPointList = new LinkedList<Point3d>();
				for (Point3d point : poly.getPolyData()){
					// Points and the transform are new objects, so moving points on the clone does
					// not move the source polygon.
					newPointList.add(new Point3d(point));
				}
				//clone transform
				Matrix4d newPolyTransform = (Matrix4d)poly.getPolyTransform().clone();
				//assign data to constructed poly
				newPoly.setPolyData(newPointList);
				newPoly.setPolyTransform(newPolyTransform);
				//copy the display properties
				newPoly.setColor(poly.getColor());
				newPoly.setFillColor(poly.getFillColor());
				newPoly.setFillOpacity(poly.getFillOpacity());
				newPoly.setBorderOpacity(poly.getBorderOpacity());
				newPoly.setSelectionLineThickness(poly.getSelectionLineThickness());
				newPoly.setLayerName(poly.getLayerName());
				newPoly.setThickness(poly.getThickness());
				newPoly.setReferencePoint(poly.getReferencePoint());
				clonedMap.put(polyID, newPoly);
			}
			// The copy goes through setPolygonMap so the clone builds its own painters for it.
			clonedPolyHostAspect.setPolygonMap(clonedMap);
		}
	}

	@Override
	public void readAspectFromXML(
			IceSerializerProvisoryReadContext serialContext,
			Class<? extends IceAspect> implementationClass) throws IOException {
		//get all ids of polys
		ArrayList<String> polyIDs = new ArrayList<String>();
		String stringOfIDs = XmlFileUtilities.getStringValueFromXML(POLYGON_IDS_ELEMENT_NAME, serialContext.getNode(), null);
		// A missing or empty list yields an empty map, which still replaces the current polygons
		// through setPolygonMap.
		if (stringOfIDs != null && !stringOfIDs.isEmpty()) {
			// Splitting on newline matches the writer's one-ID-per-line format. For "a\nb\n" the
			// trailing newline gives no empty ID, because split drops trailing empty strings,
			// leaving ["a","b"].
			String[] IDs = stringOfIDs.split("\n");
			for (String thisID : IDs) {
				polyIDs.add(thisID);
			}
		}
		//fill in polys from all read IDs
		HashMap<String, SimplePolygon> idPolyMap = new HashMap<String, SimplePolygon>();
		for (String polyID : polyIDs) {
			SimplePolygon readPoly = new SimplePolygon();
			// Every polygon is read from the same node and told apart by its ID.
			readPoly.readFromXML(serialContext.getNode(), polyID);
			idPolyMap.put(polyID, readPoly);
		}
		//load all polys
		setPolygonMap(idPolyMap);
		
	}

	@Override
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
		// no dependencies
		return null;
	}

	@Override
	public void writeAspectToXML(
			IceSerializerProvisoryWriteContext serialContext,
			Class<? extends IceAspect> implementationClass) throws IOException {
		//write list of all unique IDs of polygons contained as one string
		StringBuffer idListBuffer = new StringBuffer();
		for (String ID : polygonMap.keySet()) {
			// Each ID is followed by a newline, so IDs a and b give "a\nb\n".
			idListBuffer.append(ID +"\n");
		}
		serialContext.getWriter().writeTextElement(POLYGON_IDS_ELEMENT_NAME, idListBuffer.toString());
		//write all polygons
		for (String polyID : polygonMap.keySet()) {
			SimplePolygon thisPoly = polygonMap.get(polyID);
			// Each polygon is written under its own ID so readAspectFromXML can find it again on
			// the same node.
			thisPoly.writeToXML(polyID, serialContext.getWriter(), serialContext.getFileWriter());
		}
	}

	@Override
	public void set3DLayer(int newLayerIndex) {
		// Layer and transparency reach only painters whose ID is still in the polygon map.
		for (String polyID : polygonMap.keySet()) {
			SimplePolyMeshPainter thisPainter = polygonPainters.get(polyID);
			if (thisPainter!= null){
				thisPainter.set3DLayer(newLayerIndex);
			}
		}
	}

	@Override
	public void set3DTransparency(float transparency) {
		for (String polyID : polygonMap.keySet()) {
			SimplePolyMeshPainter thisPainter = polygonPainters.get(polyID);
			if (thisPainter!= null){
				thisPainter.set3DTransparency(transparency);
			}
		}
	}

}
