// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadDimAligned extends IAcadEntity
{
	Variant getExtLine1Point() throws ComJniException;

	void setExtLine1Point(Variant point) throws ComJniException;

	Variant getExtLine2Point() throws ComJniException;

	void setExtLine2Point(Variant point) throws ComJniException;

	Variant getTextPosition() throws ComJniException;

	void setTextPosition(Variant point) throws ComJniException;

	double getRotation() throws ComJniException;

	String getStyleName() throws ComJniException;

	void setArrowheadSize(double size) throws ComJniException;

	void setExtensionLineColor(int color) throws ComJniException;

	void setLinearScaleFactor(double factor) throws ComJniException;

	void setPrimaryUnitsPrecision(int precision) throws ComJniException;

	void setScaleFactor(double factor) throws ComJniException;

	void setTextHeight(double height) throws ComJniException;

	void setTextInsideAlign(boolean align) throws ComJniException;

	void setTextMovement(int movement) throws ComJniException;

	void setTextOutsideAlign(boolean align) throws ComJniException;

	void setTextSuffix(String suffix) throws ComJniException;

	void setUnitsFormat(int format) throws ComJniException;
}
