package net.dalmedex.icebox.converter;

import com.iver.cit.javacad.util.AcadColor;
import com.iver.cit.javacad.util.GisModelCurveCalculator;
import com.iver.cit.jdwglib.dwg.DwgFile;
import com.iver.cit.jdwglib.dwg.DwgObject;
import com.iver.cit.jdwglib.dwg.objects.DwgArc;
import com.iver.cit.jdwglib.dwg.objects.DwgLine;
import com.iver.cit.jdwglib.dwg.objects.DwgPoint;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

import net.lanmerex.icelib.utils.DWGObject;

public class DWGNodeFactory {

	private DWGNodeFactory() {}

	private static final int NO_COLOR = -1;
	private static final String NO_NAME = "";

	/**
	 * Reads the given dwg File and converts its lines and arcs to the shapes of a DWGObject
	 * @param dwgFile
	 * @return
	 * @throws IOException
	 */
	public static final DWGObject createDWGObject(File dwgFile) throws IOException {

		// canRead() is false both for a missing file and for one that cannot be read, so either
		// case fails here before the parser opens it.
		if (!dwgFile.canRead()) {
			throw new IOException("Cannot convert file (" + dwgFile.getAbsolutePath() + ") to DWGObject. File does not exist");
		}

		DwgFile dwg = new DwgFile(dwgFile.getAbsolutePath());

		// read() loads the file model that the following steps and getDwgObjects() work on, so it
		// must run first.
		dwg.read();
		dwg.initializeLayerTable();
		dwg.applyExtrusions();
		dwg.blockManagement();
		dwg.calculateCadModelDwgPolylines();

		DWGObject dwgObject = new DWGObject();

		LinkedList<DWGShape> dwgShapesList = new LinkedList<DWGShape>();

		// Only lines and arcs become shapes; points and any other entity type are skipped, so a
		// drawing without them yields an empty shape array, not null.
		for (DwgObject dwgObject2d : dwg.getDwgObjects()) {

			if (dwgObject2d instanceof DwgPoint) {
				DwgPoint dwgPoint = (DwgPoint)dwgObject2d;
				// Points are not converted to shapes
			}
			else if (dwgObject2d instanceof DwgLine) {

				Point2D[] pts = getLinePoints((DwgLine)dwgObject2d);
				Color color = getColor(dwg, dwgObject2d, dwgObject2d.getColor());
				DWGShape shape = new DWGShape(dwg.getLayerName(dwgObject2d), color, pts);

				dwgShapesList.add(shape);
			}
			else if (dwgObject2d instanceof DwgArc) {

				// An arc becomes a run of points computed from its centre, radius and start and
				// end angles, while a line always gives exactly two.
				Point2D[] pts = getArchPoints((DwgArc)dwgObject2d);
				Color color = getColor(dwg, dwgObject2d, dwgObject2d.getColor());
				DWGShape shape = new DWGShape(dwg.getLayerName(dwgObject2d), color, pts);

				dwgShapesList.add(shape);
			}
		}

		dwgObject.setShapes(dwgShapesList.toArray(new DWGShape[0]));

		return dwgObject;
	}

	private static final Point2D[] getLinePoints(DwgLine line) {
		double[] pt1 = line.getP1();
		double[] pt2 = line.getP2();

		// Only x and y are kept; the z of each endpoint is dropped.
		Point2D lpt1 = new Point2D.Double(pt1[0], pt1[1]);
		Point2D lpt2 = new Point2D.Double(pt2[0], pt2[1]);

		return new Point2D[] { lpt1, lpt2 };
	}

	private static final Point2D[] getArchPoints(DwgArc arc) {

		double[] center = arc.getCenter();
		double radius = arc.getRadius();
		double initAngle = arc.getInitAngle();
		double finalAngle = arc.getEndAngle();

		Point2D centerPoint = new Point2D.Double(center[0], center[1]);

		return GisModelCurveCalculator.calculateGisModelArc(centerPoint, radius, initAngle, finalAngle);
	}

	/**
	 * Returns the java.awt.Color for the dwg colorIndex from the AutoCAD Color Index.
	 * BYBLOCK (0) and BYLAYER (256) both resolve to the color of the object's layer;
	 * any other value is looked up directly.
	 * @param dwg
	 * @param dwgObject
	 * @param colorIndex
	 * @return
	 */
	private static final Color getColor(DwgFile dwg, DwgObject dwgObject, int colorIndex) {

		 Color color;

		 // BYBLOCK or BYLAYER
		 if (colorIndex == 256 || colorIndex == 0) {
		      color = AcadColor.getColor(dwg.getColorByLayer(dwgObject));
		 }
		 else {
		      color = AcadColor.getColor(colorIndex);
		 }

		 return color;
	}

}
