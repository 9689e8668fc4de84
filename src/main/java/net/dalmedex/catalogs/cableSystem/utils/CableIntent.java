/*
 * Derives a bowed intent curve for one cable and draws it in three forms: an IceCad polyline, a
 * quadratic B-spline CAD node and a 2D quadratic curve node. The curve runs from the parent
 * connection's world point, through a derived mid point, to the world point of the connection that
 * parent is linked to. Each draw method builds its node on its first call and updates that node on
 * later calls, so the node fields carry state between calls. getMidPoint feeds all three forms,
 * and the stored location offset is copied by buildClone and saved to and read from XML.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadQuadraticBSplineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableDelegate;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.catalogs.cableSystem.CableConnectionFilter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

public class CableIntent implements TransformableDelegate {

	private Cable cable;

	// offset of the mid point of the line, stored in xml
	private Point3f location = new Point3f();

	// CAD objects
	private IceCadPolylineNode iceCadNode;

	/**
	 * Spline CAD node made by drawCad and released by destroyCad; null means none is currently
	 * drawn.
	 */
	private ICadQuadraticBSplineNode arc;
	/**
	 * 2D node made by draw2D; it stays in this field after cutFromTree2D, so the next draw2D can
	 * add it back.
	 */
	private Ice2DShapeNode arc2D;

	public CableIntent(Cable parent) {
		this.cable = parent;
	}

	/**
	 * Erases only the IceCad polyline; unlike destroyCad it leaves the spline node untouched.
	 */
	public void finalDestroyCad() {
		if (iceCadNode != null) {
			iceCadNode.erase();
			iceCadNode = null;
		}
	}

	public void drawIceCadDotNet(final int layer,
			final IceCadNodeContainer cadTree, IceCadIceApp cadApp) {
		// Nothing is drawn unless the cable sits under a connection that is itself linked to
		// another connection.
		CableConnection parentConn = cable
				.getParent(new CableConnectionFilter());
		if (parentConn != null) {
			CableConnection conn = parentConn.getConnection();
			if (conn != null) {
				List<Point3f> points = new LinkedList<Point3f>();
				points.add(new Point3f(parentConn.getWorldConnectionPoint()));
				points.add(new Point3f(getMidPoint()));
				points.add(new Point3f(conn.getWorldConnectionPoint()));

				Iterator<Point3f> itor = points.iterator();
				while (itor.hasNext()) {
					// ignore the z value since the cable intent serves no
					// purpose as a 3d curve
					itor.next().z = 0;
				}

				// The layer is looked up only when the polyline is created; later calls call
				// setPoints only when getPoints() does not equal the new list.
				if (this.iceCadNode == null) {
					IceCadLayer cadLayer = cadTree
							.getLayer(this.getLayerName());
					this.iceCadNode = new IceCadPolylineNode(cadTree, cadLayer,
							points);
				} else if (!this.iceCadNode.getPoints().equals(points)) {
					this.iceCadNode.setPoints(points);
				}
			}
		}
	}

	public void drawCad(ICadTreeNode cadRoot, int layer) {
		CableConnection parentConn = cable.getParent(CableConnection.class);
		if (parentConn != null) {
			CableConnection conn = parentConn.getConnection();
			if (conn != null) {
				Point3f sPt = new Point3f(parentConn.getWorldConnectionPoint());
				Point3f midPt = new Point3f(getMidPoint());
				Point3f ePt = new Point3f(conn.getWorldConnectionPoint());

				// ignore the z value since the cable intent serves no
				// purpose as a 3d curve
				sPt.z = 0;
				midPt.z = 0;
				ePt.z = 0;

				ICadLayerTreeNode parent = cadRoot.getRootNode().getIceLayerNode(
						getLayerName());

				// A new spline is added under the layer node with scheduled action 0; an existing
				// one is moved under the current layer node if its parent differs, then given new
				// points and scheduled action 2.
				if (arc == null) {
					arc = new ICadQuadraticBSplineNode(cable, sPt, midPt, ePt);
					parent.addChild(arc);
					arc.setScheduledAction(0);
				} else {
					if (arc.getParent() != parent) {
						arc.removeFromParent();
						parent.addChild(arc);
					}
					arc.setPoints(sPt, midPt, ePt);
					arc.setScheduledAction(2);
				}
			}
		}
	}

	/**
	 * 
	 * @return the appropriate layer name for this Intent
	 */
	public String getLayerName() {
		// A layer name stored in the cable's attribute takes precedence over the cable's own
		// layer.
		String name = cable.getAttributeValueAsString("CableIntentLayerName");
		if(name == null) {
			name = cable.getLayerName();
		}
		return name;
	}

	public void destroyCad() {
		if (arc != null) {
			// The spline gets scheduled action 1 and the reference is dropped, so a later drawCad
			// builds a new one.
			arc.setScheduledAction(1);
			arc = null;
		}
		if (iceCadNode != null) {
			iceCadNode.erase();
			iceCadNode = null;
		}
	}

	public void draw2D(int layer, final Ice2DContainer container,
			SolutionSetting solSet) {

		// Intent should not show up without a main solution
		if (this.cable.getMainSolution() == null) {
			return;
		}

		CableConnection parentConn = cable
				.getParent(CableConnection.class);
		if (parentConn != null) {
			CableConnection conn = parentConn.getConnection();
			if (conn != null) {

				// The z values are left as they are here because the 2D curve takes only x and y.
				Point3f sPt = new Point3f(parentConn.getWorldConnectionPoint());
				Point3f midPt = new Point3f(getMidPoint());
				Point3f ePt = new Point3f(conn.getWorldConnectionPoint());

				// create the shape
				QuadCurve2D.Float quadCurve = new QuadCurve2D.Float();
				quadCurve.setCurve(sPt.x, sPt.y, midPt.x, midPt.y, ePt.x, ePt.y);

				String layerName = getLayerName();

				if (arc2D == null) {
					arc2D = new Ice2DShapeNode(layerName, cable,
							cable.getSolution().getEntWorldSpaceMatrix(),
							quadCurve) {
						private static final long serialVersionUID = 1117836377261369967L;

						// The hit area is the curve's bounding rectangle under an identity
						// transform; the world matrix argument is not applied.
						protected void calcWorldShape(Matrix4f worldMatrix) {
							worldBoundingShape = MathUtilities
									.getTransformedShape(
											new AffineTransform(), getShape()
													.getBounds2D());
						}
					};
				} else {
					arc2D.setShape(quadCurve);
					arc2D.setMatrix(cable.getSolution().getEntWorldSpaceMatrix());

					// resets the layer - if needed
					if (!layerName.equals(arc2D.getLayerId())) {
						// When the layer name has changed, the node is relabelled and added to the
						// container again.
						arc2D.setLayerId(layerName);
						container.add(arc2D);
					}
				}
				// Adds a node that was cut from the tree or has not yet been added.
				if (arc2D.getParent() == null)
					container.add(arc2D);
			}
		}
	}

	/**
	 * Starts from the cable's mid point; when both ends exist and that point lies closer to the
	 * straight-line midpoint than a quarter of the end-to-end span, it is pushed that quarter span
	 * sideways so the curve bows. Example: ends (0,0,0) and (8,0,0) give midpoint (4,0,0) and a
	 * quarter span of 2; a cable mid point of (4,1,0) is only 1 away, so it moves 2 units at the
	 * rotation plus a right angle. The offset is then added in local space and the sum turned back
	 * to world space; without both ends the plain cable mid point is returned and the offset is
	 * ignored.
	 */
	public Point3f getMidPoint() {
		Point3f ret;
		Point3f local = cable.getCableMidPoint();
		CableConnection parentConn = cable
				.getParent(CableConnection.class);
		if (parentConn != null) {
			CableConnection conn = parentConn.getConnection();
			if (conn != null) {
				Point3f aWorld = parentConn.getWorldConnectionPoint();
				Point3f bWorld = conn.getWorldConnectionPoint();
				Point3f mid = MathUtilities.calculateMidpoint(aWorld, bWorld);
				float distance = aWorld.distance(bWorld);
				// we want a quarter of the distance
				distance /= 4;
				if (mid.distance(local) < distance) {
					float rotation = MathUtilities.calculateRotation(aWorld,
							bWorld);
					// push the mid point away perpendicular to the line
					local = MathUtilities.calculateNextPoint(rotation
							+ (float) (Math.PI / 2), distance, local);
				}
				ret = cable.convertPointToLocal(local);
				MathUtilities.point3fAdd(ret, location);
				ret = cable.convertPointToWorldSpace(ret);
			} else {
				ret = local;
			}
		} else {
			ret = local;
		}
		return ret;
	}

	public void buildClone(CableIntent clone) {
		// Copies the offset into a new point so the clone and this object do not share one mutable
		// Point3f.
		clone.location = new Point3f(location);
	}

	public void setFieldInfoFromXML(net.dalmedex.icebox.utilities.Node xmlNode,
			DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fr) {
		// A zero point is passed as the default value for the read.
		location = new Point3f(XmlFileUtilities.getTuple3fValueFromXML(
				"CableIntent_location", xmlNode, new Point3f()));
	}

	public void writeXMLFields(XMLWriter du, PersistentFileManager.FileWriter fw) throws IOException {
		// Written as the point's string form under the same element name that setFieldInfoFromXML
		// reads.
		du.writeTextElement("CableIntent_location", location + "");
	}

	public void destroy2DAsset() {
		// Drops the reference without removing the node from its parent, so the next draw2D builds
		// a fresh node.
		arc2D = null;
	}

	/**
	 * Removes the 2D arc from its parent
	 */
	public void cutFromTree2D() {
		if (arc2D != null) {
			arc2D.removeFromParent();
		}
	}

	public Ice2DNode getIce2DNode() {
		return arc2D;
	}

}
