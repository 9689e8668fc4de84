/*
 * Paints a two-dimensional view of cable connection ends, jumpers, labels, images and wires onto a
 * Graphics2D, and turns mouse clicks into linking or unlinking pairs of connection pointers. A
 * painting pass sets the target with setGraphics and the pixel mouse with setMouseLocation, then
 * calls the draw methods. Those calls compare the mouse against what they draw, store the hovered
 * end or jumper, and record each end's location and direction. paintWires draws curves between the
 * recorded ends, then clears those records and the hover selections. mouseClicked acts on the
 * hover selections: one click stores a pending end in clickedConnection, and a click on another
 * end links the two in the ConnectionPointerManager and schedules a solve. Points move between
 * entity space and pixels through convertPoint, using the entity's world matrix, the host's
 * connection-space matrix, viewScale and viewOffset.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.Connection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionHost;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.EditableConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.JumperSlot;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;

public class ConnectionCanvas
{
	/**
	 * Drawing target, null until setGraphics is called; every drawing helper saves and restores
	 * the colour or stroke it changes on it.
	 */
	private Graphics2D graphics;
	/**
	 * Pixel position of the connection-space origin; the constructor keeps the caller's Point
	 * object, so panning changes that object too.
	 */
	private Point viewOffset;
	/**
	 * Pixels per connection-space unit; it also scales circle radii and, divided by 70, label font
	 * size.
	 */
	private float viewScale = 1;
	private IceQueueExecutable solveCommand;
	private ConnectionHost host;
	private Point mouseLocation = new Point();

	/**
	 * Hover selections found by the draw calls; mouseClicked consumes them and paintWires resets
	 * both to null.
	 */
	private JumperSlot selectedJumper;
	private ConnectionPointer selectedConnection;

	/**
	 * Entity-space origin of each end drawn since paintWires last ran; wires are routed only
	 * between ends found here.
	 */
	private Map<ConnectionPointer, Point3f> connectionLocations = new HashMap<ConnectionPointer, Point3f>();
	/**
	 * Direction components of each end, added (times otherTangentDis) to its location to place the
	 * curve's tangent point.
	 */
	private Map<ConnectionPointer, Double> connectionXDirections = new HashMap<ConnectionPointer, Double>();
	private Map<ConnectionPointer, Double> connectionYDirections = new HashMap<ConnectionPointer, Double>();

	/**
	 * First end of a link in progress. While it is set, drawConnection limits which ends can be
	 * selected and paintWires draws a wire from it to the mouse.
	 */
	private ConnectionPointer clickedConnection;
	/**
	 * Whether the pending end is female; reset to true after a link is made.
	 */
	private boolean clickedConnectionGender;

	/**
	 * Two quadratic halves of one wire, reshaped by calculateShape for every curve drawn.
	 */
	private QuadCurve2D.Float wirePath0 = new QuadCurve2D.Float();
	private QuadCurve2D.Float wirePath1 = new QuadCurve2D.Float();

	/**
	 * Entity-space distance along an end's direction where its wire's control point sits.
	 */
	private static final float otherTangentDis = 1;

	public ConnectionCanvas(IceQueueExecutable aobj_solveCommand, Point ai_viewOffset, float af_viewScale, ConnectionHost aobj_host)
	{
		solveCommand = aobj_solveCommand;
		viewOffset = ai_viewOffset;
		viewScale = af_viewScale;
		host = aobj_host;
	}

	public ConnectionPointerManager getConnectionManager()
	{
		return host.getConnectionPointerManager();
	}
	
	public Matrix4f getConnectionSpace()
	{
		return host.getConnectionSpaceMatrix();
	}
	
	/**
	 * Queues the solve command on the event queue rather than running it here.
	 */
	public void fireSolve()
	{
		ICEEventQueue.scheduleEvent(solveCommand);
	}

	public void setGraphics(Graphics2D aobj_g)
	{
		graphics = aobj_g;
	}

	public void setMouseLocation(Point ai_mouseLocation)
	{
		mouseLocation = ai_mouseLocation;
	}

	/**
	 * Maps the pixel mouse position back into the given entity's space, with z taken as 0 in
	 * connection space.
	 */
	public Point3f getMouseLocation(EntityObject aobj_ent)
	{
		return convertPoint(aobj_ent, mouseLocation);
	}

	/**
	 * Returns false without change only when neither the current scale nor the delta is positive;
	 * in every other case the delta is added as given.
	 */
	public boolean adjustViewScale(float af_scaleDelta)
	{
		if (!(viewScale > 0) && !(af_scaleDelta > 0))
			return false;

		viewScale += af_scaleDelta;
		return true;
	}

	public void adjustViewOffset(int ai_deltaX, int ai_deltaY)
	{
		viewOffset.setLocation(viewOffset.x + ai_deltaX, viewOffset.y + ai_deltaY);
	}

	/**
	 * Fits the image so its top edge runs from the origin to the x-axis point and its left edge to
	 * the y-axis point. Rotation is the angle of origin to x-axis, and each scale is pixel
	 * distance over image size; a 200-pixel-wide image with the axis points 100 pixels apart gets
	 * x scale 0.5. The transform scales first, then rotates, then translates to the origin.
	 */
	public void drawImage(Image aobj_image, EntityObject aobj_ent, Point3f aobj_orgin, Point3f aobj_xAxis, Point3f aobj_yAxis, Point3f aobj_bottomRight)
	{
		Point lobj_orgin = convertPoint(aobj_ent, aobj_orgin);
		Point lobj_xAxis = convertPoint(aobj_ent, aobj_xAxis);
		Point lobj_yAxis = convertPoint(aobj_ent, aobj_yAxis);

		float lf_rotation = MathUtilities.calculateRotation(lobj_orgin.x, lobj_orgin.y, lobj_xAxis.x, lobj_xAxis.y);

		double ld_xDist = lobj_orgin.distance(lobj_xAxis);
		double ld_yDist = lobj_orgin.distance(lobj_yAxis);

		int li_imageWidth = aobj_image.getWidth(null);
		int li_imageHeight = aobj_image.getHeight(null);

		double ld_xScale = ld_xDist / li_imageWidth;
		double ld_yScale = ld_yDist / li_imageHeight;

		AffineTransform lobj_aTransform = new AffineTransform();

		lobj_aTransform.translate(lobj_orgin.x, lobj_orgin.y);
		lobj_aTransform.rotate(lf_rotation);
		lobj_aTransform.scale(ld_xScale, ld_yScale);

		graphics.drawImage(aobj_image, lobj_aTransform, null);

		// Selection outline from origin to bottom-right, unfilled, in red at width 4.
		if (aobj_ent.isSelected())
			drawRect(aobj_ent, aobj_orgin, aobj_bottomRight, null, true);
	}

	private void drawImageSelected(Point aobj_start, int ai_width, int ai_height)
	{
		Color lobj_oldColor = graphics.getColor();
		Stroke lobj_oldStroke = graphics.getStroke();
		graphics.setStroke(new BasicStroke(4));
		graphics.setColor(Color.RED);

		graphics.drawRect(aobj_start.x, aobj_start.y, ai_width, ai_height);

		graphics.setStroke(lobj_oldStroke);
		graphics.setColor(lobj_oldColor);
	}

	/**
	 * Converts both corners to pixels; a null colour means outline only, and ab_checkBounds draws
	 * that outline in red at width 4.
	 */
	public void drawRect(EntityObject aobj_ent, Point3f aobj_start, Point3f aobj_end, Color aobj_color, boolean ab_checkBounds)
	{
		Point lobj_start = convertPoint(aobj_ent, aobj_start);
		Point lobj_end = convertPoint(aobj_ent, aobj_end);

		paintRect(lobj_start.x, lobj_start.y, lobj_end.x, lobj_end.y, aobj_color, ab_checkBounds);
	}

	/**
	 * Sets the stroke width and passes no outline colour, so only one line is drawn.
	 */
	public void drawLine(EntityObject aobj_start0, Point3f aobj_start1, EntityObject aobj_end0, Point3f aobj_end1, Color aobj_color, int al_lineWidth)
	{
		Stroke lobj_oldStroke = graphics.getStroke();
		graphics.setStroke(new BasicStroke(al_lineWidth));

		drawLine(aobj_start0, aobj_start1, aobj_end0, aobj_end1, aobj_color, null);

		graphics.setStroke(lobj_oldStroke);
	}

	/**
	 * When aobj_checkColor is given, a 3-pixel line in that colour goes under the main line, which
	 * is then drawn with the caller's stroke on top, giving an edged line.
	 */
	public void drawLine(EntityObject aobj_start0, Point3f aobj_start1, EntityObject aobj_end0, Point3f aobj_end1, Color aobj_color, Color aobj_checkColor)
	{
		Point lobj_start = convertPoint(aobj_start0, aobj_start1);
		Point lobj_end = convertPoint(aobj_end0, aobj_end1);

		Color lobj_oldColor = graphics.getColor();

		if (aobj_checkColor != null)
		{
			Stroke lobj_oldStroke = graphics.getStroke();

			graphics.setColor(aobj_checkColor);
			graphics.setStroke(new BasicStroke(3));

			graphics.drawLine(lobj_start.x, lobj_start.y, lobj_end.x, lobj_end.y);

			graphics.setStroke(lobj_oldStroke);
		}

		graphics.setColor(aobj_color);
		graphics.drawLine(lobj_start.x, lobj_start.y, lobj_end.x, lobj_end.y);

		graphics.setColor(lobj_oldColor);
	}

	/**
	 * The jumper counts as hovered when the mouse lies strictly inside its converted rectangle. It
	 * is drawn only when jumpered (filled black) or hovered (red outline, no fill). Returns the
	 * hover result.
	 */
	public boolean drawJumper(EntityObject aobj_entity, Point3f aobj_start, Point3f aobj_end, JumperSlot aobj_jumperSlot)
	{
		boolean lb_selected = isValidSelectionPoint(convertPoint(aobj_entity, aobj_start), convertPoint(aobj_entity, aobj_end));

		if (lb_selected)
			selectedJumper = aobj_jumperSlot;

		if (aobj_jumperSlot.isJumpered() || lb_selected)
			drawRect(aobj_entity, aobj_start, aobj_end, (aobj_jumperSlot.isJumpered() ? Color.BLACK : null), lb_selected);

		return lb_selected;
	}

	/**
	 * Takes the min and max of each axis, so the corners may come in any order. The test is
	 * strict: with corners (10,40) and (30,20) the box is x 10..30 and y 20..40, and a mouse at
	 * (10,25) lies on the edge and fails.
	 */
	public boolean isValidSelectionPoint(Point aobj_start, Point aobj_end)
	{
		int li_minX = (aobj_end.x < aobj_start.x ? aobj_end.x : aobj_start.x);
		int li_minY = (aobj_end.y < aobj_start.y ? aobj_end.y : aobj_start.y);

		int li_maxX = (aobj_start.x > aobj_end.x ? aobj_start.x : aobj_end.x);
		int li_maxY = (aobj_start.y > aobj_end.y ? aobj_start.y : aobj_end.y);

		return (mouseLocation.x > li_minX && mouseLocation.x < li_maxX && mouseLocation.y > li_minY && mouseLocation.y < li_maxY);
	}

	/**
	 * Treats the end as female.
	 */
	public boolean drawConnection(ConnectionPointer aobj_connectionPointer, Point3f aobj_orgin, float af_radius, double ad_xDirection, double ad_yDirection)
	{
		return drawConnection(aobj_connectionPointer, aobj_orgin, af_radius, ad_xDirection, ad_yDirection, true);
	}

	/**
	 * Draws the connection end and records its location and direction for wire painting.
	 *
	 * @return whether the mouse is over the connection end
	 */
	public boolean drawConnection(ConnectionPointer aobj_connectionPointer, Point3f aobj_orgin, float af_radius, double ad_xDirection, double ad_yDirection, boolean ab_isFemale)
	{
		EntityObject lobj_ent = getConnectionManager().get(aobj_connectionPointer.getEntityIndex()).getEntity();

		Point lobj_point = convertPoint(lobj_ent, aobj_orgin);
		// Radius in pixels, truncated: 0.05 at scale 70 gives 3.5, which becomes 3.
		int li_radius = (int) (af_radius * viewScale);

		// True when the manager already holds a partner for this end.
		boolean lb_isConnected = getConnectionManager().containsConnectionPointer(aobj_connectionPointer);

		// Hover uses a square of side twice the radius around the centre, not the circle itself.
		boolean lb_hovered = mouseLocation.x > lobj_point.x - li_radius && mouseLocation.x < lobj_point.x + li_radius && mouseLocation.y > lobj_point.y - li_radius && mouseLocation.y < lobj_point.y + li_radius;

		// With an end pending, a candidate must have the same connection type, belong to another
		// entity and have no partner.
		boolean lb_typeCheck = (clickedConnection == null || clickedConnection.getConnectionType() == aobj_connectionPointer.getConnectionType());
		boolean lb_entityCheck = (clickedConnection == null || clickedConnection.getEntityIndex() != aobj_connectionPointer.getEntityIndex());
		boolean lb_connectionCheck = (clickedConnection == null || !lb_isConnected);

		// Female ends always pass this check. A male end passes only when nothing is pending and
		// it has no partner, so while a link is pending no male end can be selected.
		boolean lb_generalCheck = (clickedConnection == null && !lb_isConnected) || ab_isFemale;

		boolean lb_selected = lb_hovered & lb_typeCheck & lb_entityCheck & lb_connectionCheck & lb_generalCheck;

		if (lb_selected)
			selectedConnection = aobj_connectionPointer;

		// The pending end is drawn highlighted although it is never stored as the selection.
		if (clickedConnection != null && clickedConnection.equals(aobj_connectionPointer))
			lb_selected = true;

		// Female ends are drawn as circles, in the wire colour when linked and white otherwise. An
		// unlinked male end is drawn as a coil, unless a male end is pending and this end is
		// highlighted; that case and linked male ends get a 0.2-unit stub line instead.
		if (ab_isFemale)
			drawCircle(lobj_point, li_radius, getConnectionManager().containsConnectionPointer(aobj_connectionPointer) ? getColor(aobj_connectionPointer) : Color.WHITE, lb_selected);
		else if (!getConnectionManager().containsConnectionPointer(aobj_connectionPointer) && (!(clickedConnection != null && lb_selected && !clickedConnectionGender)))
		{
			Color lobj_color = getConnectionManager().getConnection(getConnectionForColor(aobj_connectionPointer)).getColor();
			drawSpiral(aobj_orgin, lobj_color, lb_selected, lobj_ent);
		}
		else
		{
			Connection lobj_connection = getConnectionManager().getConnection(getConnectionForColor(aobj_connectionPointer));
			EntityObject lobj_aent = getConnectionManager().get(aobj_connectionPointer.getEntityIndex()).getEntity();

			drawLine(lobj_aent, aobj_orgin, lobj_aent, new Point3f(aobj_orgin.x + 0.2f, aobj_orgin.y, aobj_orgin.z), lobj_connection.getColor(), lobj_connection.getBackgroundColor());
		}

		// Recorded whether or not hovered, so paintWires can route every wire that touches this
		// end.
		connectionLocations.put(aobj_connectionPointer, aobj_orgin);
		connectionXDirections.put(aobj_connectionPointer, ad_xDirection);
		connectionYDirections.put(aobj_connectionPointer, ad_yDirection);

		// Returns the raw hover result, not the filtered selection.
		return lb_hovered;
	}

	public void mouseClicked(MouseEvent aobj_event)
	{
		// A right click drops the pending end without linking.
		if (aobj_event.getButton() == MouseEvent.BUTTON3 && clickedConnection != null)
			setSelectedConnection(null, true);

		if (aobj_event.getButton() == MouseEvent.BUTTON1)
		{
			if (selectedConnection != null)
			{
				// Clicking a linked end first unlinks it. Its former partner then becomes the end
				// passed on, so the wire stays attached at the far side and follows the mouse. A
				// solve runs when a link was made or removed.
				ConnectionPointer lobj_removedPointer = removeConnection(selectedConnection);
				ConnectionPointer lobj_pointer = (lobj_removedPointer != null ? lobj_removedPointer : selectedConnection);

				if (setSelectedConnection(lobj_pointer, getConnectionManager().get(lobj_pointer.getEntityIndex()).isFemaleConnection()) || lobj_removedPointer != null)
					fireSolve();
			}
			else
			{
				// The host must also be an EntityObject; a left click on empty space clears the
				// solution's selection.
				Solution lobj_solution = ((EntityObject) host).getSolution();
				
				if(lobj_solution != null  && lobj_solution.getSelectedEntityCount() > 0)
				{
					lobj_solution.unSelectAll();
					lobj_solution.fireSelectionEvents();
				}	
			}

			// Handled separately from connections, so a click that hovers both an end and a jumper
			// does both.
			if (selectedJumper != null)
			{
				selectedJumper.setJumpered(!selectedJumper.isJumpered());
				fireSolve();
			}
		}
	}

	/**
	 * Stores the link in both directions, so a lookup from either end finds the other. Then both
	 * connections are flagged for rebuild.
	 */
	public void addConnection(ConnectionPointer aobj_pointer0, ConnectionPointer aobj_pointer1)
	{
		getConnectionManager().putConnectionPointer(aobj_pointer0, aobj_pointer1);
		getConnectionManager().putConnectionPointer(aobj_pointer1, aobj_pointer0);

		// Rebuild the connections
		getConnectionManager().getConnection(aobj_pointer0).notifyNeedsRebuild();
		getConnectionManager().getConnection(aobj_pointer1).notifyNeedsRebuild();
	}

	/**
	 * Returns the former partner, or null when the end was not linked. Both connections are
	 * flagged for rebuild before both map entries are removed.
	 */
	public ConnectionPointer removeConnection(ConnectionPointer aobj_connectionPointer)
	{
		ConnectionPointer lobj_removedPointer = getConnectionManager().getConnectionPointer(aobj_connectionPointer);

		if (lobj_removedPointer != null)
		{
			// Rebuild the connections
			getConnectionManager().getConnection(aobj_connectionPointer).notifyNeedsRebuild();
			getConnectionManager().getConnection(lobj_removedPointer).notifyNeedsRebuild();

			getConnectionManager().removeConnectionPointer(aobj_connectionPointer);
			getConnectionManager().removeConnectionPointer(lobj_removedPointer);
		}

		return lobj_removedPointer;
	}

	public void drawCircle(EntityObject aobj_ent, Point3f aobj_origin, float af_radius, Color aobj_color, boolean ab_selected)
	{
		Point lobj_origin = convertPoint(aobj_ent, aobj_origin);
		int li_radius = (int) (af_radius * viewScale);

		drawCircle(lobj_origin, li_radius, aobj_color, ab_selected);
	}

	/**
	 * When selected, a red disc 3 pixels larger in radius goes behind. The fill uses the given
	 * colour, and the outline uses the graphics colour that was set before the call.
	 */
	private void drawCircle(Point aobj_origin, int ai_radius, Color aobj_color, boolean ab_selected)
	{
		int li_dia = ai_radius * 2;

		if (ab_selected)
		{
			Color lobj_oldColor = graphics.getColor();
			graphics.setColor(Color.RED);

			graphics.fillOval(aobj_origin.x - ai_radius - 3, aobj_origin.y - ai_radius - 3, li_dia + 6, li_dia + 6);

			graphics.setColor(lobj_oldColor);
		}

		Color lobj_oldColor0 = graphics.getColor();
		graphics.setColor(aobj_color);
		graphics.fillOval(aobj_origin.x - ai_radius, aobj_origin.y - ai_radius, li_dia, li_dia);
		graphics.setColor(lobj_oldColor0);

		graphics.drawOval(aobj_origin.x - ai_radius, aobj_origin.y - ai_radius, li_dia, li_dia);
	}

	/**
	 * Draws a zigzag coil in entity space, using z instead of y for the vertical steps when
	 * shouldRotateAsset is true. When selected, the coil is red with a 3-pixel stroke.
	 */
	private void drawSpiral(Point3f aobj_origin, Color aobj_color, boolean ab_selected, EntityObject aobj_ent)
	{
		Stroke lobj_oldStroke = graphics.getStroke();
		Color lobj_color = aobj_color;

		if (ab_selected)
		{
			graphics.setStroke(new BasicStroke(3));
			lobj_color = Color.RED;
		}

		float lf_distance = .025f;

		// Each segment end is copied into a new Point3f before lobj_end1 is moved again, so
		// earlier segment starts are not changed.
		Point3f lobj_end0 = new Point3f(aobj_origin);
		Point3f lobj_end1 = new Point3f(aobj_origin);

		int li_sign = 1;

		boolean lb_y = shouldRotateAsset(aobj_ent);

		// Step i has length i times 0.025, and its sign alternates. After five steps the net
		// vertical move is -0.075 and the net horizontal move is +0.075.
		for (int i = 1; i <= 5; i++)
		{
			// Down and Back
			if (lb_y)
				lobj_end1.z -= li_sign * i * lf_distance;
			else
				lobj_end1.y -= li_sign * i * lf_distance;

			drawLine(aobj_ent, lobj_end0, aobj_ent, lobj_end1, lobj_color, null);

			lobj_end0 = new Point3f(lobj_end1);

			lobj_end1.x += li_sign * i * lf_distance;

			drawLine(aobj_ent, lobj_end0, aobj_ent, lobj_end1, lobj_color, null);

			lobj_end0 = new Point3f(lobj_end1);
			li_sign *= -1;
		}

		// Rising 0.075 brings the coil back to the origin's height, and the final 0.125 forward
		// ends it 0.2 units along x, the same length as the stub line drawn for linked ends.
		lobj_end1 = new Point3f(lobj_end0);

		// Up One
		if (lb_y)
			lobj_end1.z += 3 * lf_distance;
		else
			lobj_end1.y += 3 * lf_distance;

		drawLine(aobj_ent, lobj_end0, aobj_ent, lobj_end1, lobj_color, null);

		lobj_end0 = new Point3f(lobj_end1);

		// Move Forward
		lobj_end1.x += 5 * lf_distance;
		drawLine(aobj_ent, lobj_end0, aobj_ent, lobj_end1, lobj_color, null);

		graphics.setStroke(lobj_oldStroke);
	}

	/**
	 * Builds a four-corner polygon, so the corners may be in any order. It fills only when a
	 * colour is given, then outlines in the current colour, or in red at width 4 when selected.
	 */
	private void paintRect(int ai_x0, int ai_y0, int ai_x1, int ai_y1, Color aobj_color, boolean ab_selected)
	{
		int[] lai_poly0 = new int[] { ai_x0, ai_x1, ai_x1, ai_x0 };
		int[] lai_poly1 = new int[] { ai_y0, ai_y0, ai_y1, ai_y1 };
		
		
		if (aobj_color != null)
		{
			Color lobj_oldColor = graphics.getColor();
			graphics.setColor(aobj_color);
			graphics.fillPolygon(lai_poly0, lai_poly1, 4);
			graphics.setColor(lobj_oldColor);
		}

		Color lobj_oldColor = graphics.getColor();
		Stroke lobj_oldStroke = graphics.getStroke();
		if (ab_selected)
		{
			graphics.setStroke(new BasicStroke(4));
			graphics.setColor(Color.RED);
		}

		graphics.drawPolygon(lai_poly0, lai_poly1, 4);
		graphics.setColor(lobj_oldColor);
		graphics.setStroke(lobj_oldStroke);
	}

	/**
	 * Black text on a white background, not highlighted.
	 */
	public boolean drawLabel(EntityObject aobj_ent, Point3f aobj_orgin, String as_label)
	{
		return drawLabel(aobj_ent, aobj_orgin, as_label, Color.BLACK, false, true);
	}

	public boolean drawLabel(EntityObject aobj_ent, Point3f aobj_orgin, String as_label, boolean ab_highlighted)
	{
		return drawLabel(aobj_ent, aobj_orgin, as_label, Color.BLACK, ab_highlighted, true);
	}

	public boolean drawLabel(EntityObject aobj_ent, Point3f aobj_orgin, String as_label, Color aobj_color)
	{
		return drawLabel(aobj_ent, aobj_orgin, as_label, aobj_color, false, true);
	}

	/**
	 * The font is scaled by viewScale/70, so at scale 70 text keeps its base size. The label is
	 * centred horizontally on the point, with a background box padded 4 pixels on each side and 2
	 * extra below; highlighted labels get a light green box. Returns whether the mouse is inside
	 * that padded box, even when no box is drawn.
	 */
	public boolean drawLabel(EntityObject aobj_ent, Point3f aobj_orgin, String as_label, Color aobj_color, boolean ab_highlighted, boolean ab_bg)
	{
		Point lobj_orgin = convertPoint(aobj_ent, aobj_orgin);

		Font lobj_oldFont = graphics.getFont();
		float lf_scale = viewScale / 70;
		graphics.setFont(lobj_oldFont.deriveFont(AffineTransform.getScaleInstance(lf_scale, lf_scale)));

		Rectangle2D.Float lobj_bounds = (Rectangle2D.Float) graphics.getFont().getStringBounds(as_label, graphics.getFontRenderContext());

		int li_xDim = (int) (lobj_bounds.getWidth() / 2);
		int li_yDim = (int) (lobj_bounds.getHeight() / 2);

		Color lobj_bg = Color.WHITE;

		if (ab_highlighted)
			lobj_bg = new Color(140, 230, 160);

		if (ab_bg)
			paintRect(lobj_orgin.x - li_xDim - 4, lobj_orgin.y - li_yDim, lobj_orgin.x + li_xDim + 4, lobj_orgin.y + li_yDim + 2, lobj_bg, false);

		Color lobj_oldColor = graphics.getColor();
		graphics.setColor(aobj_color);

		graphics.drawString(as_label, lobj_orgin.x - li_xDim, lobj_orgin.y + li_yDim);

		graphics.setColor(lobj_oldColor);

		graphics.setFont(lobj_oldFont);

		return isValidSelectionPoint(new Point(lobj_orgin.x - li_xDim - 4, lobj_orgin.y - li_yDim), new Point(lobj_orgin.x + li_xDim + 4, lobj_orgin.y + li_yDim + 2));
	}

	/**
	 * Converts from entity space to connection space, then scales and offsets x and y, negating y
	 * because screen y grows downward; z is dropped. Connection point (2,1) at scale 50 with
	 * offset (100,200) gives pixel (200,150).
	 */
	public Point convertPoint(EntityObject aobj_ent, Point3f aobj_point)
	{
		Point3f lobj_convertedPoint = MathUtilities.convertSpaces(aobj_point, aobj_ent.getEntWorldSpaceMatrix(), getConnectionSpace());

		return new Point((int) (lobj_convertedPoint.x * viewScale) + viewOffset.x, -(int) (lobj_convertedPoint.y * viewScale) + viewOffset.y);
	}

	/**
	 * The inverse of the public convertPoint: pixel (200,150) at scale 50 with offset (100,200)
	 * gives (2,1,0), which is then mapped into entity space. The forward conversion truncates to
	 * whole pixels, so a round trip is inexact.
	 */
	private Point3f convertPoint(EntityObject aobj_ent, Point aobj_point)
	{
		float lf_x = (float) (aobj_point.x - viewOffset.x) / viewScale;
		float lf_y = (float) -(aobj_point.y - viewOffset.y) / viewScale;

		return MathUtilities.convertSpaces(new Point3f(lf_x, lf_y, 0.0f), getConnectionSpace(), aobj_ent.getEntWorldSpaceMatrix());
	}

	/**
	 * Stores the end as pending when none is pending, when clearing with null, or when the same
	 * object is clicked again (compared with ==), and returns false. Otherwise it links the
	 * pending end to this one, clears the pending state and returns true.
	 */
	private boolean setSelectedConnection(ConnectionPointer aobj_connectionPointer, boolean ab_isFemale)
	{
		if (clickedConnection == null || aobj_connectionPointer == null || clickedConnection == aobj_connectionPointer)
		{
			clickedConnection = aobj_connectionPointer;
			clickedConnectionGender = ab_isFemale;
			return false;
		}

		addConnection(clickedConnection, aobj_connectionPointer);

		clickedConnection = null;
		clickedConnectionGender = true;

		return true;
	}

	private Color getColor(ConnectionPointer aobj_connectionPointer)
	{
		return getConnectionManager().getConnection(getConnectionForColor(aobj_connectionPointer)).getColor();
	}

	/**
	 * Uses the partner when there is one and its entity is not female, so a wire takes its colour
	 * from the male side.
	 */
	private ConnectionPointer getConnectionForColor(ConnectionPointer aobj_connectionPointer)
	{
		ConnectionPointer lobj_connectionPointer = getConnectionManager().getConnectionPointer(aobj_connectionPointer);

		if (lobj_connectionPointer != null && !getConnectionManager().get(lobj_connectionPointer.getEntityIndex()).isFemaleConnection())
			return lobj_connectionPointer;

		return aobj_connectionPointer;
	}

	public void paintWires()
	{
		// A pending end gets a live wire to the mouse, expressed in that end's entity space.
		if (clickedConnection != null)
		{
			EditableConnectionEntity lobj_editableConnectionEntity = getConnectionManager().get(clickedConnection.getEntityIndex());
			EntityObject lobj_end0 = lobj_editableConnectionEntity.getEntity();
			Connection lobj_connection = getConnectionManager().getConnection(getConnectionForColor(clickedConnection));

			drawCurve(lobj_end0, clickedConnection, lobj_end0, null, getMouseLocation(lobj_editableConnectionEntity.getEntity()), lobj_connection.getColor(), lobj_connection.getBackgroundColor());
		}

		// Holds the manager's monitor while iterating its raw map; this only keeps out code that
		// locks the same manager.
		synchronized (getConnectionManager())
		{
			Map<ConnectionPointer, ConnectionPointer> lobj_connectionPointers = getConnectionManager().getConnectionPointersMapUnsafe();

			Set<ConnectionPointer> lobj_pointers = lobj_connectionPointers.keySet();

			// Each link is stored in both directions, so each wire is drawn twice.
			for (ConnectionPointer lobj_pointer : lobj_pointers)
			{
				ConnectionPointer lobj_pointer1 = lobj_connectionPointers.get(lobj_pointer);

				EditableConnectionEntity lobj_editableConnectionEntity = getConnectionManager().get(lobj_pointer.getEntityIndex());
				EditableConnectionEntity lobj_editableConnectionEntity1 = getConnectionManager().get(lobj_pointer1.getEntityIndex());

				// Skips wires whose ends were not drawn since the last call, since calculateShape
				// needs both recorded locations.
				if (connectionLocations.get(lobj_pointer) == null || connectionLocations.get(lobj_pointer1) == null)
					continue;

				Connection lobj_connection = getConnectionManager().getConnection(getConnectionForColor(lobj_pointer));

				drawCurve(lobj_editableConnectionEntity.getEntity(), lobj_pointer, lobj_editableConnectionEntity1.getEntity(), lobj_pointer1, null, lobj_connection.getColor(), lobj_connection.getBackgroundColor());
			}
		}

		// Clearing here means the next pass routes only the ends it draws itself, and hover
		// selections start empty.
		connectionLocations.clear();
		connectionXDirections.clear();
		connectionYDirections.clear();

		selectedConnection = null;
		selectedJumper = null;
	}

	/**
	 * Draws each wire twice: first in the background colour at width 3, then in the wire colour
	 * with the caller's stroke on top.
	 */
	public void drawCurve(EntityObject aobj_end0, ConnectionPointer aobj_sEnd0, EntityObject aobj_end1, ConnectionPointer aobj_sEnd1, Point3f aobj_mEnd1, Color aobj_color, Color aobj_bgColor)
	{
		calculateShape(aobj_end0, aobj_sEnd0, aobj_end1, aobj_sEnd1, aobj_mEnd1, aobj_color);

		Color lobj_oldColor = graphics.getColor();
		Stroke lobj_oldStroke = graphics.getStroke();

		graphics.setStroke(new BasicStroke(3));
		graphics.setColor(aobj_bgColor);

		graphics.draw(wirePath0);
		graphics.draw(wirePath1);

		graphics.setStroke(lobj_oldStroke);
		graphics.setColor(aobj_color);

		graphics.draw(wirePath0);
		graphics.draw(wirePath1);

		graphics.setColor(lobj_oldColor);
	}

	/**
	 * Splits a wire into two quadratic curves. The first runs from end0's real point, bent toward
	 * its tangent point, to the midpoint of the two tangent points. The second runs from that
	 * midpoint, bent toward end1's tangent point, to end1. With end0 at (0,0) and direction (1,0),
	 * its tangent point is (1,0) in entity units.
	 */
	public void calculateShape(EntityObject aobj_end0, ConnectionPointer aobj_sEnd0, EntityObject aobj_end1, ConnectionPointer aobj_sEnd1, Point3f aobj_mEnd1, Color aobj_color)
	{
		try
		{
			float lf_tForce = otherTangentDis;

			Point3f lobj_sEnd0 = new Point3f(connectionLocations.get(aobj_sEnd0));
			lobj_sEnd0.x += lf_tForce * connectionXDirections.get(aobj_sEnd0);
			lobj_sEnd0.y += lf_tForce * connectionYDirections.get(aobj_sEnd0);

			Point3f lobj_sEnd1;
			Point lobj_sEnd1Point;

			if (aobj_sEnd1 != null)
			{
				lobj_sEnd1 = new Point3f(connectionLocations.get(aobj_sEnd1));
				// Converted before the direction offset is added, so the curve ends on the end
				// itself and not on its tangent point.
				lobj_sEnd1Point = convertPoint(aobj_end1, lobj_sEnd1);
				lobj_sEnd1.x += lf_tForce * connectionXDirections.get(aobj_sEnd1);
				lobj_sEnd1.y += lf_tForce * connectionYDirections.get(aobj_sEnd1);
			}
			else
			{
				lobj_sEnd1 = new Point3f(aobj_mEnd1);
				// A mouse end has no direction, so its tangent point and end point coincide.
				lobj_sEnd1Point = convertPoint(aobj_end1, aobj_mEnd1);
			}

			Point lobj_sEnd0Point = convertPoint(aobj_end0, lobj_sEnd0);
			Point lobj_sEnd1TangentPoint = convertPoint(aobj_end1, lobj_sEnd1);

			Point lobj_sEnd0PointReal = convertPoint(aobj_end0, connectionLocations.get(aobj_sEnd0));

			// Midpoint in pixels, using integer division.
			Point lobj_mPoint = new Point((lobj_sEnd0Point.x + lobj_sEnd1TangentPoint.x) / 2, (lobj_sEnd0Point.y + lobj_sEnd1TangentPoint.y) / 2);

			wirePath0.setCurve(lobj_sEnd0PointReal.x, lobj_sEnd0PointReal.y, lobj_sEnd0Point.x, lobj_sEnd0Point.y, lobj_mPoint.x, lobj_mPoint.y);
			wirePath1.setCurve(lobj_mPoint.x, lobj_mPoint.y, lobj_sEnd1TangentPoint.x, lobj_sEnd1TangentPoint.y, lobj_sEnd1Point.x, lobj_sEnd1Point.y);
		}
		catch (Exception lE)
		{
			System.out.println("Automatically Generated Exception Log(ConnectionCanvas.java,362)[" + lE.getClass() + "]: " + lE.getMessage());
		}
	}

	public ConnectionPointer getClickedConnection()
	{
		return clickedConnection;
	}
	
	
	/**
	 * Maps the entity's origin and unit y point into connection space and drops z. Returns true
	 * when MathUtilities.isSamePoint, with tolerance .1, finds the two points the same, so the
	 * entity's y axis adds almost nothing to the view plane; drawSpiral then steps along z.
	 */
	public boolean shouldRotateAsset(EntityObject manxObject)
	{
		Point3f localPoint = MathUtilities.convertSpaces(new Point3f(), manxObject.getEntWorldSpaceMatrix(), getConnectionSpace());
		Point3f yPoint = MathUtilities.convertSpaces(new Point3f(0, 1, 0), manxObject.getEntWorldSpaceMatrix(), getConnectionSpace());
	
		localPoint.z = 0;
		yPoint.z = 0;
	
		return MathUtilities.isSamePoint(localPoint, yPoint, .1f);
	}
	
	/**
	 * When the host entity is selected, a red frame inset 2 pixels from the rectangle is drawn.
	 */
	public void drawConnectionHost(Rectangle a_rec)
	{

		if (((EntityObject)host).isSelected())
			drawImageSelected(new Point(2, 2), a_rec.width - 4, a_rec.height - 4);
	}
}
