// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.Acad3DPolyline;
import jcw.AutoCAD.AcadArc;
import jcw.AutoCAD.AcadBlockReference;
import jcw.AutoCAD.AcadCircle;
import jcw.AutoCAD.AcadDimAligned;
import jcw.AutoCAD.AcadDimRotated;
import jcw.AutoCAD.AcadEntity;
import jcw.AutoCAD.AcadLWPolyline;
import jcw.AutoCAD.AcadMText;
import jcw.AutoCAD.AcadPoint;
import jcw.AutoCAD.AcadSolid;
import jcw.AutoCAD.AcadText;
import jcw.AutoCAD.IAcadBlock;
import jcw.AutoCAD.IAcadBlockReference;
import jcw.AutoCAD.IAcadLine;
import jcw.AutoCAD.IAcadTable;
import jcw.AutoCAD.IAcadText;

public class IAcadBlockJCW extends IAcadObjectJCW implements IAcadBlock
{
	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public void setName(String name) throws ComJniException
	{
		setProperty("Name", name);
	}

	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadEntity item(Variant index) throws ComJniException
	{
		return AcadEntity.getAcadEntityFromComPtr(getItem(index).getPtr());
	}

	public AcadArc addArc(Variant center, double radius, double startAngle, double endAngle) throws ComJniException
	{
		AcadArc arc = addItem(new AcadArc());
		arc.setCenter(center);
		arc.setRadius(radius);
		arc.setStartAngle(startAngle);
		arc.setEndAngle(endAngle);
		return arc;
	}

	public AcadCircle addCircle(Variant center, double radius) throws ComJniException
	{
		AcadCircle circle = addItem(new AcadCircle());
		circle.setCenter(center);
		circle.setRadius(radius);
		return circle;
	}

	public AcadDimAligned addDimAligned(Variant extLine1Point, Variant extLine2Point, Variant textPosition) throws ComJniException
	{
		AcadDimAligned dim = addItem(new AcadDimAligned());
		dim.setExtLine1Point(extLine1Point);
		dim.setExtLine2Point(extLine2Point);
		dim.setTextPosition(textPosition);
		return dim;
	}

	public AcadDimRotated addDimRotated(Variant extLine1Point, Variant extLine2Point, Variant dimLineLocation, double rotationAngle) throws ComJniException
	{
		AcadDimRotated dim = addItem(new AcadDimRotated());
		dim.setExtLine1Point(extLine1Point);
		dim.setExtLine2Point(extLine2Point);
		// The dimension-line location is kept as the text position in this stub, unlike AutoCAD,
		// where this point places the dimension line itself.
		dim.setTextPosition(dimLineLocation);
		dim.setRotation(rotationAngle);
		return dim;
	}

	public AcadLWPolyline addLightWeightPolyline(Variant vertices) throws ComJniException
	{
		AcadLWPolyline polyline = addItem(new AcadLWPolyline());
		// The vertex array is kept unchecked here, unlike AutoCAD, which rejects an array whose
		// length is not a whole number of 2D points.
		polyline.setCoordinates(vertices);
		return polyline;
	}

	public IAcadLine addLine(Variant startPoint, Variant endPoint) throws ComJniException
	{
		IAcadLineJCW line = addItem(new IAcadLineJCW());
		line.setStartPoint(startPoint);
		line.setEndPoint(endPoint);
		return line;
	}

	public AcadMText addMText(Variant insertionPoint, double width, String text) throws ComJniException
	{
		AcadMText mText = addItem(new AcadMText());
		mText.setInsertionPoint(insertionPoint);
		mText.setWidth(width);
		mText.setTextString(text);
		return mText;
	}

	public AcadPoint addPoint(Variant point) throws ComJniException
	{
		AcadPoint pointEntity = addItem(new AcadPoint());
		pointEntity.setCoordinates(point);
		return pointEntity;
	}

	public AcadSolid addSolid(Variant point1, Variant point2, Variant point3, Variant point4) throws ComJniException
	{
		AcadSolid solid = addItem(new AcadSolid());
		solid.setCoordinate(0, point1);
		solid.setCoordinate(1, point2);
		solid.setCoordinate(2, point3);
		solid.setCoordinate(3, point4);
		return solid;
	}

	public IAcadTable addTable(Variant insertionPoint, int rows, int columns, double rowHeight, double columnWidth) throws ComJniException
	{
		IAcadTableJCW table = addItem(new IAcadTableJCW());
		table.setProperty("InsertionPoint", insertionPoint);
		table.setProperty("Rows", Integer.valueOf(rows));
		table.setProperty("Columns", Integer.valueOf(columns));
		table.setProperty("RowHeight", Double.valueOf(rowHeight));
		table.setProperty("ColumnWidth", Double.valueOf(columnWidth));
		return table;
	}

	public IAcadText addText(String text, Variant insertionPoint, double height) throws ComJniException
	{
		AcadText textEntity = addItem(new AcadText());
		textEntity.setTextString(text);
		textEntity.setInsertionPoint(insertionPoint);
		textEntity.setHeight(height);
		return textEntity;
	}

	public Acad3DPolyline add3DPoly(Variant vertices) throws ComJniException
	{
		Acad3DPolyline polyline = addItem(new Acad3DPolyline());
		polyline.setCoordinates(vertices);
		return polyline;
	}

	public IAcadBlockReference insertBlock(Variant insertionPoint, String name, double xScale, double yScale, double zScale, double rotation) throws ComJniException
	{
		AcadBlockReference reference = addItem(new AcadBlockReference());
		// Any block name is accepted here with no lookup, unlike AutoCAD, which fails when the
		// name is neither a defined block nor a drawing file it can find.
		reference.setProperty("Name", name);
		reference.setInsertionPoint(insertionPoint);
		reference.setXScaleFactor(xScale);
		reference.setYScaleFactor(yScale);
		reference.setZScaleFactor(zScale);
		reference.setRotation(rotation);
		return reference;
	}
}
