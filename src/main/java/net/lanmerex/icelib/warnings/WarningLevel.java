/*
 * Describes one warning severity: a level string, a short report string, a warning type that
 * supplies icon and CAD block names, and a mutable visibility flag. The icon path is fixed at
 * construction from the type, while the stamp image loads lazily on first request. All levels
 * share one static alert outline and one CAD block directory.
 */
package net.lanmerex.icelib.warnings;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import net.lanmerex.icelib.utils.IceGVTStamp;
import net.dalmedex.icebox.utilities.Path;

public class WarningLevel {

	private static String iconPath = Path.ICE_2D_ICONS;
	private static String blockPath = Path.ICE_CAD_BLOCKS;
	public static final IceGVTStamp MULTI_STAMP = IceGVTStamp.createStamp(Path.ICE_2D_ICONS + "multi-notification.png");
	
	private IceGVTStamp alertStamp;
	private static GeneralPath alertShape; 
	
	private String levelString = "";
	private String levelReportString = "??"; // a short version of the level string for display
	private WarningType warningType;
	private String stampFileName;
	private boolean isVisible;
	
	static {
		// A closed four-point outline shared by every level, built once when the class loads.
		alertShape = new GeneralPath();
		alertShape.moveTo(-0.5, -0.7);
		alertShape.lineTo(3.3, -0.7);
		alertShape.lineTo(7.15, 5.9);
		alertShape.lineTo(-0.5, 5.9);
		alertShape.closePath();
	}
	
	public WarningLevel(String newLevelString, String newlevelReportString, WarningType warningType) {
		// Levels built with this constructor start visible.
		this(newLevelString, newlevelReportString, warningType, true);
	}
	
	public WarningLevel(String newLevelString, String newlevelReportString, WarningType warningType, boolean isVisible) {
		this.levelString = newLevelString;
		this.levelReportString = newlevelReportString;
		this.warningType = warningType;
		this.isVisible = isVisible;
		// Needs a non-null warning type; the path is the icon directory followed by the type's
		// icon name.
		this.stampFileName = iconPath + this.warningType.icon();
	}

	@Override
	public String toString() {
		return getLevelString() + " " + hashCode() + " - visible:" + isVisible;
	}
	
	public boolean isVisible() {
		return this.isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	public IceGVTStamp getAlertStamp() {
		// Created on first use and cached for later calls on this level.
		if (alertStamp == null) {
			alertStamp = IceGVTStamp.createStamp(stampFileName);
		}
		return alertStamp;
	}
	
	public Shape getAlertShape() {
		return alertShape;
	}
	
	public String getLevelString() {
		return levelString;
	}

	public String getLevelReportString() {
		return levelReportString;
	}

	public String getAlertDWGPath() {
		return blockPath;
	}
	
	public String getAlertDWGBlock() {
		return warningType.block();
	}
	
	public String getIconPathForQuote() {
		return this.stampFileName;
	}
	
	public WarningType getWarningType() {
		return this.warningType;
	}
}
