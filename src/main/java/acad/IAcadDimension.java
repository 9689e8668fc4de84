package acad;

import com.ibm.bridge2java.COMconstants;
import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.Jvariant;

/**
    Wrapper class for dispatch interface IAcadDimension.
*/

public class IAcadDimension
    extends Dispatch
    implements COMconstants
{
    /** The class identifier.*/
    public static final String clsid = "{AAE1E267-581B-4FA8-AD3C-FE8C8A8503C6}";
    /** Default Constructor. */
    public IAcadDimension() { super(clsid); }
    /** Construct from a progid or a JNI integer pointer. */
    public IAcadDimension(String progidOrJniPointer) { super(progidOrJniPointer); }
    /** Construct from a JNI integer pointer. */
    public IAcadDimension(int jniPointer) { super(jniPointer); }
    /** Construct from a Java Object - used internally for data type marshalling.*/
    public IAcadDimension(Object from) { super(from); }
    /** Construct from a JNI integer pointer with requested interface IID. */
    public IAcadDimension(int jniPointer, int iidIndex) { super(clsid,jniPointer); }
    /** Construct from a progid with interface IID support. */
    public IAcadDimension(String progidOrJniPointer, int iidIndex, int typeIndex) { super(progidOrJniPointer, iidIndex); }

    /** Property 'handle' of interface IAcadDimension [1024] get: */
    public java.lang.String get_Handle() { return invoke_method(null,1024, (short) 2).StringVal(); }

    /** Property 'objectName' of interface IAcadDimension [1025] get: */
    public java.lang.String get_ObjectName() { return invoke_method(null,1025, (short) 2).StringVal(); }

    /** Method 'GetXData' of interface IAcadDimension [1026] */
    public void GetXData(java.lang.String applicationName, java.lang.Object[] xDataType, java.lang.Object[] xDataValue) { invoke_method_void(new Jvariant[] {new Jvariant(applicationName, 8),new Jvariant(xDataType, 16396),new Jvariant(xDataValue, 16396)},1026, (short) 1); }

    /** Method 'SetXData' of interface IAcadDimension [1027] */
    public void SetXData(java.lang.Object xDataType, java.lang.Object xDataValue) { invoke_method_void(new Jvariant[] {new Jvariant(xDataType, 12),new Jvariant(xDataValue, 12)},1027, (short) 1); }

    /** Method 'Delete' of interface IAcadDimension [1028] */
    public void Delete() { invoke_method_void(null,1028, (short) 1); }

    /** Property 'objectID' of interface IAcadDimension [1029] get: */
    public int get_ObjectID() { return invoke_method(null,1029, (short) 2).intVal(); }

    /** Property 'application' of interface IAcadDimension [1030] get: */
    public java.lang.Object get_Application() { return invoke_method(null,1030, (short) 2).ObjectVal(); }

    /** Property 'database' of interface IAcadDimension [1031] get: */
    public acad.IAcadDatabase get_Database() { return new acad.IAcadDatabase(invoke_method(null,1031, (short) 2).intVal()); }

    /** Property 'hasExtensionDictionary' of interface IAcadDimension [1032] get: */
    public boolean get_HasExtensionDictionary() { return invoke_method(null,1032, (short) 2).booleanVal(); }

    /** Method 'GetExtensionDictionary' of interface IAcadDimension [1033] */
    public acad.IAcadDictionary GetExtensionDictionary() { return new acad.IAcadDictionary(invoke_method(null,1033, (short) 1).intVal()); }

    /** Property 'ownerID' of interface IAcadDimension [1034] get: */
    public int get_OwnerID() { return invoke_method(null,1034, (short) 2).intVal(); }

    /** Property 'document' of interface IAcadDimension [1035] get: */
    public java.lang.Object get_Document() { return invoke_method(null,1035, (short) 2).ObjectVal(); }

    /** Method 'Erase' of interface IAcadDimension [1141] */
    public void Erase() { invoke_method_void(null,1141, (short) 1); }

    /** Property 'trueColor' of interface IAcadDimension [1302] get: */
    public acad.IAcadAcCmColor get_TrueColor() { return new acad.IAcadAcCmColor(invoke_method(null,1302, (short) 2).intVal()); }
    /** Property 'trueColor' of interface IAcadDimension [1302] set: */
    public void set_TrueColor(acad.IAcadAcCmColor aTrueColor_) { invoke_method_void(new Jvariant[] {new Jvariant(aTrueColor_, 9)},1302, (short) 4); }

    /** Property 'layer' of interface IAcadDimension [1281] get: */
    public java.lang.String get_Layer() { return invoke_method(null,1281, (short) 2).StringVal(); }
    /** Property 'layer' of interface IAcadDimension [1281] set: */
    public void set_Layer(java.lang.String aLayer_) { invoke_method_void(new Jvariant[] {new Jvariant(aLayer_, 8)},1281, (short) 4); }

    /** Property 'linetype' of interface IAcadDimension [1282] get: */
    public java.lang.String get_Linetype() { return invoke_method(null,1282, (short) 2).StringVal(); }
    /** Property 'linetype' of interface IAcadDimension [1282] set: */
    public void set_Linetype(java.lang.String aLinetype_) { invoke_method_void(new Jvariant[] {new Jvariant(aLinetype_, 8)},1282, (short) 4); }

    /** Property 'linetypeScale' of interface IAcadDimension [1283] get: */
    public double get_LinetypeScale() { return invoke_method(null,1283, (short) 2).doubleVal(); }
    /** Property 'linetypeScale' of interface IAcadDimension [1283] set: */
    public void set_LinetypeScale(double aLinetypeScale_) { invoke_method_void(new Jvariant[] {new Jvariant(aLinetypeScale_, 5)},1283, (short) 4); }

    /** Property 'visible' of interface IAcadDimension [1284] get: */
    public boolean get_Visible() { return invoke_method(null,1284, (short) 2).booleanVal(); }
    /** Property 'visible' of interface IAcadDimension [1284] set: */
    public void set_Visible(boolean aVisible_) { invoke_method_void(new Jvariant[] {new Jvariant(aVisible_, 11)},1284, (short) 4); }

    /** Method 'ArrayPolar' of interface IAcadDimension [1285] */
    public java.lang.Object ArrayPolar(int numberOfObjects, double angleToFill, java.lang.Object centerPoint) { return invoke_method(new Jvariant[] {new Jvariant(numberOfObjects, 22),new Jvariant(angleToFill, 5),new Jvariant(centerPoint, 12)},1285, (short) 1).ObjectVal(); }

    /** Method 'ArrayRectangular' of interface IAcadDimension [1286] */
    public java.lang.Object ArrayRectangular(int numberOfRows, int numberOfColumns, int numberOfLevels, double distBetweenRows, double distBetweenCols, double distBetweenLevels) { return invoke_method(new Jvariant[] {new Jvariant(numberOfRows, 22),new Jvariant(numberOfColumns, 22),new Jvariant(numberOfLevels, 22),new Jvariant(distBetweenRows, 5),new Jvariant(distBetweenCols, 5),new Jvariant(distBetweenLevels, 5)},1286, (short) 1).ObjectVal(); }

    /** Method 'Highlight' of interface IAcadDimension [1287] */
    public void Highlight(boolean highlightObj) { invoke_method_void(new Jvariant[] {new Jvariant(highlightObj, 11)},1287, (short) 1); }

    /** Method 'Copy' of interface IAcadDimension [1288] */
    public java.lang.Object Copy() { return invoke_method(null,1288, (short) 1).ObjectVal(); }

    /** Method 'Move' of interface IAcadDimension [1289] */
    public void Move(java.lang.Object fromPoint, java.lang.Object toPoint) { invoke_method_void(new Jvariant[] {new Jvariant(fromPoint, 12),new Jvariant(toPoint, 12)},1289, (short) 1); }

    /** Method 'Rotate' of interface IAcadDimension [1290] */
    public void Rotate(java.lang.Object basePoint, double rotationAngle) { invoke_method_void(new Jvariant[] {new Jvariant(basePoint, 12),new Jvariant(rotationAngle, 5)},1290, (short) 1); }

    /** Method 'Rotate3D' of interface IAcadDimension [1291] */
    public void Rotate3D(java.lang.Object point1, java.lang.Object point2, double rotationAngle) { invoke_method_void(new Jvariant[] {new Jvariant(point1, 12),new Jvariant(point2, 12),new Jvariant(rotationAngle, 5)},1291, (short) 1); }

    /** Method 'Mirror' of interface IAcadDimension [1292] */
    public java.lang.Object Mirror(java.lang.Object point1, java.lang.Object point2) { return invoke_method(new Jvariant[] {new Jvariant(point1, 12),new Jvariant(point2, 12)},1292, (short) 1).ObjectVal(); }

    /** Method 'Mirror3D' of interface IAcadDimension [1293] */
    public java.lang.Object Mirror3D(java.lang.Object point1, java.lang.Object point2, java.lang.Object point3) { return invoke_method(new Jvariant[] {new Jvariant(point1, 12),new Jvariant(point2, 12),new Jvariant(point3, 12)},1293, (short) 1).ObjectVal(); }

    /** Method 'ScaleEntity' of interface IAcadDimension [1294] */
    public void ScaleEntity(java.lang.Object basePoint, double scaleFactor) { invoke_method_void(new Jvariant[] {new Jvariant(basePoint, 12),new Jvariant(scaleFactor, 5)},1294, (short) 1); }

    /** Method 'TransformBy' of interface IAcadDimension [1295] */
    public void TransformBy(java.lang.Object transformationMatrix) { invoke_method_void(new Jvariant[] {new Jvariant(transformationMatrix, 12)},1295, (short) 1); }

    /** Method 'Update' of interface IAcadDimension [1296] */
    public void Update() { invoke_method_void(null,1296, (short) 1); }

    /** Method 'GetBoundingBox' of interface IAcadDimension [1297] */
    public void GetBoundingBox(java.lang.Object[] minPoint, java.lang.Object[] maxPoint) { invoke_method_void(new Jvariant[] {new Jvariant(minPoint, 16396),new Jvariant(maxPoint, 16396)},1297, (short) 1); }

    /** Method 'IntersectWith' of interface IAcadDimension [1298] */
    public java.lang.Object IntersectWith(java.lang.Object intersectObject, int intersectOption) { return invoke_method(new Jvariant[] {new Jvariant(intersectObject, 9),new Jvariant(intersectOption, 3)},1298, (short) 1).ObjectVal(); }

    /** Property 'plotStyleName' of interface IAcadDimension [1299] get: */
    public java.lang.String get_PlotStyleName() { return invoke_method(null,1299, (short) 2).StringVal(); }
    /** Property 'plotStyleName' of interface IAcadDimension [1299] set: */
    public void set_PlotStyleName(java.lang.String aPlotStyleName_) { invoke_method_void(new Jvariant[] {new Jvariant(aPlotStyleName_, 8)},1299, (short) 4); }

    /** Property 'lineweight' of interface IAcadDimension [1300] get: */
    public int get_Lineweight() { return invoke_method(null,1300, (short) 2).intVal(); }
    /** Property 'lineweight' of interface IAcadDimension [1300] set: */
    public void set_Lineweight(int aLineweight_) { invoke_method_void(new Jvariant[] {new Jvariant(aLineweight_, 3)},1300, (short) 4); }

    /** Property 'hyperlinks' of interface IAcadDimension [1301] get: */
    public acad.IAcadHyperlinks get_Hyperlinks() { return new acad.IAcadHyperlinks(invoke_method(null,1301, (short) 2).intVal()); }

    /** Property 'entityName' of interface IAcadDimension [1397] get: */
    public java.lang.String get_EntityName() { return invoke_method(null,1397, (short) 2).StringVal(); }

    /** Property 'entityType' of interface IAcadDimension [1398] get: */
    public int get_EntityType() { return invoke_method(null,1398, (short) 2).intVal(); }

    /** Property 'color' of interface IAcadDimension [1280] get: */
    public int get_color() { return invoke_method(null,1280, (short) 2).intVal(); }
    /** Property 'color' of interface IAcadDimension [1280] set: */
    public void set_color(int aColor_) { invoke_method_void(new Jvariant[] {new Jvariant(aColor_, 3)},1280, (short) 4); }

    /** Property 'normal' of interface IAcadDimension [1537] get: */
    public java.lang.Object get_Normal() { return invoke_method(null,1537, (short) 2).ObjectVal(); }
    /** Property 'normal' of interface IAcadDimension [1537] set: */
    public void set_Normal(java.lang.Object aNormal_) { invoke_method_void(new Jvariant[] {new Jvariant(aNormal_, 12)},1537, (short) 4); }

    /** Property 'rotation' of interface IAcadDimension [1538] get: */
    public double get_Rotation() { return invoke_method(null,1538, (short) 2).doubleVal(); }
    /** Property 'rotation' of interface IAcadDimension [1538] set: */
    public void set_Rotation(double aRotation_) { invoke_method_void(new Jvariant[] {new Jvariant(aRotation_, 5)},1538, (short) 4); }

    /** Property 'textPosition' of interface IAcadDimension [1539] get: */
    public java.lang.Object get_TextPosition() { return invoke_method(null,1539, (short) 2).ObjectVal(); }
    /** Property 'textPosition' of interface IAcadDimension [1539] set: */
    public void set_TextPosition(java.lang.Object aTextPosition_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextPosition_, 12)},1539, (short) 4); }

    /** Property 'textRotation' of interface IAcadDimension [1540] get: */
    public double get_TextRotation() { return invoke_method(null,1540, (short) 2).doubleVal(); }
    /** Property 'textRotation' of interface IAcadDimension [1540] set: */
    public void set_TextRotation(double aTextRotation_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextRotation_, 5)},1540, (short) 4); }

    /** Property 'textOverride' of interface IAcadDimension [1541] get: */
    public java.lang.String get_TextOverride() { return invoke_method(null,1541, (short) 2).StringVal(); }
    /** Property 'textOverride' of interface IAcadDimension [1541] set: */
    public void set_TextOverride(java.lang.String aTextOverride_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextOverride_, 8)},1541, (short) 4); }

    /** Property 'styleName' of interface IAcadDimension [1542] get: */
    public java.lang.String get_StyleName() { return invoke_method(null,1542, (short) 2).StringVal(); }
    /** Property 'styleName' of interface IAcadDimension [1542] set: */
    public void set_StyleName(java.lang.String aStyleName_) { invoke_method_void(new Jvariant[] {new Jvariant(aStyleName_, 8)},1542, (short) 4); }

    /** Property 'textColor' of interface IAcadDimension [1546] get: */
    public int get_TextColor() { return invoke_method(null,1546, (short) 2).intVal(); }
    /** Property 'textColor' of interface IAcadDimension [1546] set: */
    public void set_TextColor(int aTextColor_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextColor_, 3)},1546, (short) 4); }

    /** Property 'decimalSeparator' of interface IAcadDimension [1548] get: */
    public java.lang.String get_DecimalSeparator() { return invoke_method(null,1548, (short) 2).StringVal(); }
    /** Property 'decimalSeparator' of interface IAcadDimension [1548] set: */
    public void set_DecimalSeparator(java.lang.String aDecimalSeparator_) { invoke_method_void(new Jvariant[] {new Jvariant(aDecimalSeparator_, 8)},1548, (short) 4); }

    /** Property 'textGap' of interface IAcadDimension [1549] get: */
    public double get_TextGap() { return invoke_method(null,1549, (short) 2).doubleVal(); }
    /** Property 'textGap' of interface IAcadDimension [1549] set: */
    public void set_TextGap(double aTextGap_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextGap_, 5)},1549, (short) 4); }

    /** Property 'textPrefix' of interface IAcadDimension [1551] get: */
    public java.lang.String get_TextPrefix() { return invoke_method(null,1551, (short) 2).StringVal(); }
    /** Property 'textPrefix' of interface IAcadDimension [1551] set: */
    public void set_TextPrefix(java.lang.String aTextPrefix_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextPrefix_, 8)},1551, (short) 4); }

    /** Property 'textSuffix' of interface IAcadDimension [1552] get: */
    public java.lang.String get_TextSuffix() { return invoke_method(null,1552, (short) 2).StringVal(); }
    /** Property 'textSuffix' of interface IAcadDimension [1552] set: */
    public void set_TextSuffix(java.lang.String aTextSuffix_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextSuffix_, 8)},1552, (short) 4); }

    /** Property 'scaleFactor' of interface IAcadDimension [1553] get: */
    public double get_ScaleFactor() { return invoke_method(null,1553, (short) 2).doubleVal(); }
    /** Property 'scaleFactor' of interface IAcadDimension [1553] set: */
    public void set_ScaleFactor(double aScaleFactor_) { invoke_method_void(new Jvariant[] {new Jvariant(aScaleFactor_, 5)},1553, (short) 4); }

    /** Property 'verticalTextPosition' of interface IAcadDimension [1554] get: */
    public int get_VerticalTextPosition() { return invoke_method(null,1554, (short) 2).intVal(); }
    /** Property 'verticalTextPosition' of interface IAcadDimension [1554] set: */
    public void set_VerticalTextPosition(int aVerticalTextPosition_) { invoke_method_void(new Jvariant[] {new Jvariant(aVerticalTextPosition_, 3)},1554, (short) 4); }

    /** Property 'tolerancePrecision' of interface IAcadDimension [1555] get: */
    public int get_TolerancePrecision() { return invoke_method(null,1555, (short) 2).intVal(); }
    /** Property 'tolerancePrecision' of interface IAcadDimension [1555] set: */
    public void set_TolerancePrecision(int aTolerancePrecision_) { invoke_method_void(new Jvariant[] {new Jvariant(aTolerancePrecision_, 3)},1555, (short) 4); }

    /** Property 'toleranceHeightScale' of interface IAcadDimension [1556] get: */
    public double get_ToleranceHeightScale() { return invoke_method(null,1556, (short) 2).doubleVal(); }
    /** Property 'toleranceHeightScale' of interface IAcadDimension [1556] set: */
    public void set_ToleranceHeightScale(double aToleranceHeightScale_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceHeightScale_, 5)},1556, (short) 4); }

    /** Property 'toleranceLowerLimit' of interface IAcadDimension [1557] get: */
    public double get_ToleranceLowerLimit() { return invoke_method(null,1557, (short) 2).doubleVal(); }
    /** Property 'toleranceLowerLimit' of interface IAcadDimension [1557] set: */
    public void set_ToleranceLowerLimit(double aToleranceLowerLimit_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceLowerLimit_, 5)},1557, (short) 4); }

    /** Property 'textMovement' of interface IAcadDimension [1558] get: */
    public int get_TextMovement() { return invoke_method(null,1558, (short) 2).intVal(); }
    /** Property 'textMovement' of interface IAcadDimension [1558] set: */
    public void set_TextMovement(int aTextMovement_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextMovement_, 3)},1558, (short) 4); }

    /** Property 'toleranceDisplay' of interface IAcadDimension [1559] get: */
    public int get_ToleranceDisplay() { return invoke_method(null,1559, (short) 2).intVal(); }
    /** Property 'toleranceDisplay' of interface IAcadDimension [1559] set: */
    public void set_ToleranceDisplay(int aToleranceDisplay_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceDisplay_, 3)},1559, (short) 4); }

    /** Property 'toleranceJustification' of interface IAcadDimension [1560] get: */
    public int get_ToleranceJustification() { return invoke_method(null,1560, (short) 2).intVal(); }
    /** Property 'toleranceJustification' of interface IAcadDimension [1560] set: */
    public void set_ToleranceJustification(int aToleranceJustification_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceJustification_, 3)},1560, (short) 4); }

    /** Property 'toleranceUpperLimit' of interface IAcadDimension [1561] get: */
    public double get_ToleranceUpperLimit() { return invoke_method(null,1561, (short) 2).doubleVal(); }
    /** Property 'toleranceUpperLimit' of interface IAcadDimension [1561] set: */
    public void set_ToleranceUpperLimit(double aToleranceUpperLimit_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceUpperLimit_, 5)},1561, (short) 4); }

    /** Property 'textStyle' of interface IAcadDimension [1562] get: */
    public java.lang.String get_TextStyle() { return invoke_method(null,1562, (short) 2).StringVal(); }
    /** Property 'textStyle' of interface IAcadDimension [1562] set: */
    public void set_TextStyle(java.lang.String aTextStyle_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextStyle_, 8)},1562, (short) 4); }

    /** Property 'textHeight' of interface IAcadDimension [1563] get: */
    public double get_TextHeight() { return invoke_method(null,1563, (short) 2).doubleVal(); }
    /** Property 'textHeight' of interface IAcadDimension [1563] set: */
    public void set_TextHeight(double aTextHeight_) { invoke_method_void(new Jvariant[] {new Jvariant(aTextHeight_, 5)},1563, (short) 4); }

    /** Property 'suppressLeadingZeros' of interface IAcadDimension [1565] get: */
    public boolean get_SuppressLeadingZeros() { return invoke_method(null,1565, (short) 2).booleanVal(); }
    /** Property 'suppressLeadingZeros' of interface IAcadDimension [1565] set: */
    public void set_SuppressLeadingZeros(boolean aSuppressLeadingZeros_) { invoke_method_void(new Jvariant[] {new Jvariant(aSuppressLeadingZeros_, 11)},1565, (short) 4); }

    /** Property 'suppressTrailingZeros' of interface IAcadDimension [1566] get: */
    public boolean get_SuppressTrailingZeros() { return invoke_method(null,1566, (short) 2).booleanVal(); }
    /** Property 'suppressTrailingZeros' of interface IAcadDimension [1566] set: */
    public void set_SuppressTrailingZeros(boolean aSuppressTrailingZeros_) { invoke_method_void(new Jvariant[] {new Jvariant(aSuppressTrailingZeros_, 11)},1566, (short) 4); }

    /** Property 'toleranceSuppressLeadingZeros' of interface IAcadDimension [1569] get: */
    public boolean get_ToleranceSuppressLeadingZeros() { return invoke_method(null,1569, (short) 2).booleanVal(); }
    /** Property 'toleranceSuppressLeadingZeros' of interface IAcadDimension [1569] set: */
    public void set_ToleranceSuppressLeadingZeros(boolean aToleranceSuppressLeadingZeros_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceSuppressLeadingZeros_, 11)},1569, (short) 4); }

    /** Property 'toleranceSuppressTrailingZeros' of interface IAcadDimension [1570] get: */
    public boolean get_ToleranceSuppressTrailingZeros() { return invoke_method(null,1570, (short) 2).booleanVal(); }
    /** Property 'toleranceSuppressTrailingZeros' of interface IAcadDimension [1570] set: */
    public void set_ToleranceSuppressTrailingZeros(boolean aToleranceSuppressTrailingZeros_) { invoke_method_void(new Jvariant[] {new Jvariant(aToleranceSuppressTrailingZeros_, 11)},1570, (short) 4); }
}
