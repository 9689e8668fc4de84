/*
 * Draws one cable's routed path, a point list taken as consecutive segments so that n points give
 * n-1 lines, into several targets: 2D nodes, two kinds of CAD line nodes, a 3D line painter, and
 * plain paintable lines. Every draw call first clears what was drawn before, and the node lists
 * kept in fields are what the destroy methods later remove. 2D colour follows selection: red when
 * either end of the cable's connection is selected, otherwise the override colour from
 * setLineColor or the cable's own 2D colour. drawCad and drawIceCadDotNet both clear both CAD
 * lists, so only the nodes from the latest CAD call remain.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Routing3DUtilities;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.icecore.basemodule.util.entitypainting.IceLine;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public class CablePainter {
	private Cable cable;
	/**
	 * Created on the first 2D segment and reset to null by destroy2D; its own lock guards it while
	 * it is filled and recoloured.
	 */
	private ArrayList<Ice2DLineNode> lineNodes;
	private ArrayList<ICadLineNode> cadLineNodes;
	private ArrayList<IceCadLineNode> iceCadLineNodes;
	private Color lineColor;

	// 2D objects
	// this value will allow the path to be tolerated
	private float lineSelectionToleration = 3.0f;

	// 3D objects
	private final LinePainter3D linePainter3D = new LinePainter3D();

	public CablePainter(Cable cable) {
		this.cable = cable;
	}

	// 2D Concerns
	public void draw2D(int layer, final Ice2DContainer container,
			List<Point3f> path) {

		Solution solution = this.cable.getSolution();

		// Only the main solution or a temporary typical solution gets 2D lines; for any other
		// solution the return comes before destroy2D, so existing lines are kept.
		if (solution == null || (!solution.isMainSolution() && !solution.isTempTypicalSolution())) {
			return;
		}

		// Old segments are removed first, so each call replaces the whole drawing; for example, a
		// path of 4 points yields 3 line nodes.
		this.destroy2D();
		if (path != null) {
			Point3f last = null;
			for (Point3f next : path) {
				// if a last and this line should be drawn in 2D
				if (last != null) {

					// create the new 2D node
					Ice2DLineNode lineNode = new Ice2DLineNode(
							cable.getLayerName(), cable, solution.getEntWorldSpaceMatrix(),
							last, next, true) {
						// The hit shape is a selection path built around the segment's original
						// end points rather than the thin line itself.
						protected void calcWorldShape(Matrix4f worldMatrix) {
							GeneralPath gp = new GeneralPath();
							Routing3DUtilities
									.addLineSelectionPath(
											gp,
											this.getOriginalP1(),
											this.getOriginalP2(),
											CablePainter.this.lineSelectionToleration);

							worldBoundingShape = MathUtilities
									.getTransformedShape(new AffineTransform(),
											gp);
						}
					};
					lineNode.setDrawDashedLine(cable.shouldDrawDashedLine());

					// put the node in the array list for future
					// deletion/reference
					if (lineNodes == null) {
						this.lineNodes = new ArrayList<Ice2DLineNode>();
					}
					synchronized (lineNodes) {
						lineNodes.add(lineNode);
					}

					// make visible and set the color
					lineNode.setVisible(true);
					// This plain colour is overwritten with red by handlePathSelection after the
					// loop when a connection end is selected.
					lineNode.setColor(get2DColor());

					// add the lineNode to the passed in container
					container.add(lineNode);

				}

				last = next;
			}

			handlePathSelection();
		}
	}

	public void setLineColor(Color color) {
		// Compared by reference, so an equal but distinct Color still triggers a recolour; null
		// falls back to the cable's colour.
		if(lineColor != color) {
			lineColor = color;
			handlePathSelection();
		}
	}
	
	public Color get2DColor() {
		return lineColor == null ? cable.get2DColor() : lineColor;
	}

	/**
	 * Checks the parent connection first and looks at its linked connection only when the parent
	 * is not selected; with no parent connection, the lines get the normal colour.
	 */
	public void handlePathSelection() {
		boolean selected = false;
		// checks to see if the connection is selected - if so sets the lines
		// red
		CableConnection parentConn = cable
				.getParent(CableConnection.class);
		if (parentConn != null) {
			if (parentConn.isSelected()) {
				selected = true;
			} else {
				CableConnection conn = parentConn.getConnection();
				if (conn != null && conn.isSelected()) {
					selected = true;
				}
			}
		}

		handleLineNodeSelection(selected);
	}

	public void handleLineNodeSelection(final boolean selection) {
		// sets all the lines Red when selected
		if (lineNodes != null) {
			synchronized (lineNodes) {
				for (Ice2DLineNode lineNode : lineNodes) {
					if (selection) {
						lineNode.setColor(Color.RED);
					} else {
						lineNode.setColor(get2DColor());
					}
				}
			}
		}
	}

	public void destroy2D() {
		if (lineNodes != null) {
			for (Ice2DLineNode node : lineNodes) {
				node.removeFromParent();
			}
			lineNodes = null;
		}
	}

	// 3D concerns
	public void draw3D(Group sceneRoot, List<Point3f> path) {
		// A null path removes the 3D lines instead of drawing them.
		if (path == null) {
			linePainter3D.destroy3D();
		} else {
			linePainter3D.draw3D(sceneRoot, path, cable, Color.RED);
		}
	}

	public void set3DTransparency(float transparency) {
		linePainter3D.set3DTransparency(transparency);
	}

	public void set3DLayer(int layer) {
		linePainter3D.set3DLayer(layer);
	}

	public void destroy3D() {
		linePainter3D.destroy3D();
	}

	public void set2DVisible(boolean visible) {
		if (lineNodes != null) {
			// Iterates over a copy so the loop does not walk the live list.
			ArrayList<Ice2DLineNode> list = new ArrayList<Ice2DLineNode>(lineNodes);
			for (Iterator iterator = list.iterator(); iterator
					.hasNext();) {
				Ice2DLineNode lineNode = (Ice2DLineNode) iterator.next();
				lineNode.setVisible(visible);
			}
		}
		if (linePainter3D != null) {
			if (visible) {
				linePainter3D.togglePreview3DSwitch(true);
			} else {
				linePainter3D.togglePreview3DSwitch(false);
			}
		}
	}

	// Cad Concerns
	public void drawCad(ICadLayerTreeNode layerNode, List<Point3f> path) {
		// Also removes any IceCad lines left by drawIceCadDotNet, not only earlier legacy nodes.
		this.destroyCad();
		if (path != null && layerNode != null) {
			Point3f last = null;
			for (Point3f next : path) {
				// if a last and this line should be drawn in Cad
				if (last != null) {
					ICadLineNode cadLineNode = new ICadLineNode(cable, last,
							next);
					layerNode.addChild(cadLineNode);
					if (cadLineNodes == null) {
						this.cadLineNodes = new ArrayList<ICadLineNode>();
					}
					cadLineNodes.add(cadLineNode);

					// set the color if there was one, tell the cad tree to add
					// it to the branch
					Integer colorInt = cable.get2DCadColor();
					if (colorInt != null) {
						cadLineNode.setColor(colorInt);
					}
					// The node is added to the layer first and then given scheduled action 0.
					cadLineNode.setScheduledAction(0);
				}

				last = next;
			}
		}
	}

	public void drawIceCadDotNet(IceCadNodeContainer iceCadRoot,
			List<Point3f> path) {
		// Always targets the fixed layer named ICE Electrical.
		IceCadLayer cadLayer = iceCadRoot.getLayer("ICE Electrical");
		this.drawIceCadDotNet(iceCadRoot, path, cadLayer);
		
	}
	
	public void drawIceCadDotNet(IceCadNodeContainer iceCadRoot,
			List<Point3f> path, IceCadLayer cadLayer) {

		// Clears the legacy CAD nodes as well, then builds one IceCadLineNode per segment on the
		// given layer.
		this.destroyCad();
		if (path != null && iceCadRoot != null) {
			Point3f last = null;
			for (Point3f next : path) {
				
				// if a last and this line should be drawn in Cad
				if (last != null) {

					IceCadLineNode cadLineNode = new IceCadLineNode(iceCadRoot,
							cadLayer, last, next);
					if (iceCadLineNodes == null) {
						this.iceCadLineNodes = new ArrayList<IceCadLineNode>();
					}
					this.iceCadLineNodes.add(cadLineNode);

				}
				last = next;
			}
		}
	}

	public Collection<EntityPaintable> getEntityPaintables(String layerName, List<Point3f> path) {
	    
        // Each call returns a new collection of black lines with an identity plot matrix and
        // stores nothing in the fields; a null path or layer name gives an empty collection.
        Matrix4f worldSpace = new Matrix4f();
        worldSpace.setIdentity();
        Collection<EntityPaintable> ret = new ArrayList<EntityPaintable>();
        
		if (path != null && layerName != null) {
			Point3f last = null;
			for(Point3f next : path) {
				
				if(last != null) {
				    IceLine line = new IceLine(cable, layerName, last, next, Color.BLACK);
				    line.setPlotMatrix(worldSpace);
				    ret.add(line);
				}
				
				last = next;
			}
		}
		
		return ret;
	}

	// Cad Concerns
	public void destroyCad() {
		if (cadLineNodes != null) {
			for (ICadLineNode cadLineNode : cadLineNodes) {
				// Legacy nodes get scheduled action 1 while IceCad nodes are destroyed directly;
				// both lists are reset, so a second call does nothing.
				cadLineNode.setScheduledAction(1);
			}
			cadLineNodes = null;
		}
		if (iceCadLineNodes != null) {
			for (IceCadLineNode node : iceCadLineNodes) {
				node.destroy();
				node = null;
			}
			iceCadLineNodes = null;
		}
	}

	/**
	 * The tolerance is passed to Routing3DUtilities each time a 2D segment computes its hit path,
	 * so a change applies to shapes computed afterwards; it starts at 3.0.
	 */
	public void setLineSelectionToleration(float lineSelectionToleration) {
		this.lineSelectionToleration = lineSelectionToleration;
	}

}
