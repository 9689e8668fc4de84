package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.userinteraction.Render2DCanvas;
import net.lanmerex.icebox.canvas3d.Render3DCanvas;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

/**
 * This class is responsible for previewing all cable operations
 * 
 * 
 */
public class CablePreviewer {
	private Render2DCanvas canvas;
	private Render3DCanvas canvas3D;
	private ControlView3D controlView3D;

	/**
	 * 
	 * @param render2D
	 * @param render3D
	 */
	public CablePreviewer(Render2D render2D, Render3D render3D) {
		if (render2D != null) {
			this.canvas = new Render2DCanvas(render2D);
		}
		if (render3D != null) {
			this.canvas3D = new Render3DCanvas(render3D);
			this.controlView3D = render3D.getControlView3D();
			if (controlView3D != null) {
				// The render clock stays disabled until destroy re-enables it, so destroy must be
				// called when previewing ends.
				controlView3D.setDisableRenderClock(true);
			}
		}
	}

	/**
	 * Draws the cable path with its length label.
	 * 
	 * @param g2D
	 * @param controlView3D
	 * @param pointsList
	 * @param color
	 * @param cc1
	 *            connector at one end, may be null
	 * @param cc2
	 *            connector at the other end, may be null
	 */
	public void paintComponent(Graphics2D g2D, Transform3D controlView3D,
			List<Point3f> pointsList, Color color,
			CableConnection cc1, CableConnection cc2) {
		if (pointsList == null) {
			return;
		}

		// draw the entire cable path
		if (canvas != null) {
			canvas.setGraphicsAndTransform(g2D, controlView3D);
		}

		// display the cable length
		{
			// Label length is the path length plus each present connector's X dimension.
			float length = Cable.getCableLength(pointsList);
			// add the length of the connector if it exists
			if (cc1 != null) {
				length += cc1.getXDimension();
			}
			if (cc2 != null) {
				length += cc2.getXDimension();
			}

			if (canvas != null) {
				canvas.setGraphicsAndTransform(g2D, controlView3D);
			}
			{
				Point3f last = null;
				float distance = 0.0f;
				boolean labelDisplayed = false;
				ArrayList<Point3f> list = new ArrayList<Point3f>();
				for (Point3f point : pointsList) {
					if (last != null) {
						if (!labelDisplayed) {
							distance += point.distance(last);
							// The label goes on the segment where the running distance first
							// passes half the length, offset back by the overshoot. With segments
							// 30 and 40 and a length of 70, the overshoot is 35.
							if (distance > (length / 2.0f)) {
								Point3f centerPoint = MathUtilities
										.getPointAlongVector(distance
												- (length / 2.0f), point, last);
								// Truncating length + 1 gives one above the whole part, e.g. 105.4
								// shows 106.
								if (canvas != null) {
									canvas.drawString((int) (length + 1.0f) + "\"",
											centerPoint, Color.BLACK, 4);
								}
								labelDisplayed = true;
							}
						}
						if (canvas != null) {
							canvas.drawLine(last, point, color);
						}
						// Points are added as start/end pairs, one pair per segment, for
						// drawLines.
						list.add(last);
						list.add(point);
					}
					last = point;
				}

				// show 3D lines
				if (canvas3D != null) {
					canvas3D.drawLines(list, color, 4);
				}
			}
		}
	}

	/**
	 * Draws a single line segment.
	 * 
	 * @param g2D
	 * @param controlView3D
	 * @param p1
	 * @param p2
	 * @param color
	 */
	public void paintLine(Graphics2D g2D, Transform3D controlView3D, Point3f p1,
			Point3f p2, Color color) {
		if (canvas != null) {
			canvas.setGraphicsAndTransform(g2D, controlView3D);
			canvas.drawLine(p1, p2, color);
		}

		if (canvas3D != null) {
			ArrayList<Point3f> list = new ArrayList<Point3f>();
			list.add(p1);
			list.add(p2);
			canvas3D.drawLines(list, color, 4);
		}
	}

	/**
	 * Restores the render clock disabled in the constructor and removes the 3D preview lines.
	 */
	public void destroy() {
		if (controlView3D != null) {
			controlView3D.setDisableRenderClock(false);
		}
		if (canvas3D != null) {
			canvas3D.destroyPreviewLines();
		}
	}
}
