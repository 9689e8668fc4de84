/*
 * Shared cursor instances, built once when the interface is first initialized, which needs the AWT
 * toolkit and the cursor icons to be available. Standard cursors come from the Cursor type
 * constants; custom ones are made from icons with a chosen hotspot, the click point within the
 * image.
 */
package net.lanmerex.icelib.constants;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import net.lanmerex.icebox.ice2dViewer.IconConstants;

/** The CursorConstants class contains constants for the commonly used cursors */
public interface CursorConstants {

	public static final Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor cursorHand = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Hotspot at the icon's center: a 32 by 32 icon gives (16,16).
	 */
	public static final Cursor cursorPan =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.PAN_CURSOR.getImage(), new Point
					(IconConstants.PAN_CURSOR.getIconWidth()/2, IconConstants.PAN_CURSOR.getIconHeight()/2), "pan cursor");
	public static final Cursor cursorPrecise = new Cursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
	/**
	 * Hotspot (4,31) is a fixed point 4 pixels from the left and 31 down, not derived from the
	 * icon size; the pencil cursor uses the same point.
	 */
	public static final Cursor cursorTack =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.PIN_MOUSE_ICON.getImage(),
					new Point(4, 31), "tack cursor");
	public static final Cursor cursorPencil =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.ZOOM_PENCIL_CURSOR.getImage(),
					new Point(4, 31), "pencil cursor");
	/**
	 * The zoom cursors and the plain rotate cursor share a fixed hotspot of (4,4) near the top
	 * left.
	 */
	public static final Cursor cursorZoomIn =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.ZOOM_IN_CURSOR.getImage(),
					new Point(4, 4), "zoom in cursor");
	public static final Cursor cursorZoomOut =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.ZOOM_OUT_CURSOR.getImage(),
					new Point(4, 4), "zoom out cursor");
	public static final Cursor cursorZoomSelect =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.ZOOM_SELECT_CURSOR.getImage(),
					new Point(4, 4), "zoom select cursor");
	public static final Cursor cursorRotate =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.ZOOM_ROTATE_CURSOR.getImage(),
					new Point(4, 4), "rotate cursor");
	/**
	 * Same image and name string as cursorRotate, but with the hotspot at the icon center.
	 */
	public static final Cursor cursorRotateCentered =
			Toolkit.getDefaultToolkit().createCustomCursor(IconConstants.ZOOM_ROTATE_CURSOR.getImage(),
					new Point(IconConstants.ZOOM_ROTATE_CURSOR.getIconWidth()/2,
							IconConstants.ZOOM_ROTATE_CURSOR.getIconHeight()/2), "rotate cursor");

}
