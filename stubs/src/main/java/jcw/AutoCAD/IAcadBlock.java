// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadBlock extends IAcadObject
{
	String getName() throws ComJniException;

	void setName(String name) throws ComJniException;

	int getCount() throws ComJniException;

	AcadEntity item(Variant index) throws ComJniException;

	AcadArc addArc(Variant center, double radius, double startAngle, double endAngle) throws ComJniException;

	AcadCircle addCircle(Variant center, double radius) throws ComJniException;

	AcadDimAligned addDimAligned(Variant extLine1Point, Variant extLine2Point, Variant textPosition) throws ComJniException;

	AcadDimRotated addDimRotated(Variant extLine1Point, Variant extLine2Point, Variant dimLineLocation, double rotationAngle) throws ComJniException;

	AcadLWPolyline addLightWeightPolyline(Variant vertices) throws ComJniException;

	IAcadLine addLine(Variant startPoint, Variant endPoint) throws ComJniException;

	AcadMText addMText(Variant insertionPoint, double width, String text) throws ComJniException;

	AcadPoint addPoint(Variant point) throws ComJniException;

	AcadSolid addSolid(Variant point1, Variant point2, Variant point3, Variant point4) throws ComJniException;

	IAcadTable addTable(Variant insertionPoint, int rows, int columns, double rowHeight, double columnWidth) throws ComJniException;

	IAcadText addText(String text, Variant insertionPoint, double height) throws ComJniException;

	Acad3DPolyline add3DPoly(Variant vertices) throws ComJniException;

	IAcadBlockReference insertBlock(Variant insertionPoint, String name, double xScale, double yScale, double zScale, double rotation) throws ComJniException;
}
