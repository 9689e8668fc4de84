/*
 * Entity kind codes from 1 to 42 as int constants; 11 and 20 belong to no constant here.
 */
package acad;

public interface AcEntityName
	{
	int ac3dFace = 1;
	int ac3dPolyline = 2;
	int ac3dSolid = 3;
	int acArc = 4;
	int acAttribute = 5;
	int acAttributeReference = 6;
	int acBlockReference = 7;
	int acCircle = 8;
	int acDimAligned = 9;
	int acDimAngular = 10;
	/**
	 * The numbering jumps from acDimAngular at 10 to 12, leaving 11 unassigned in this interface.
	 */
	int acDimDiametric = 12;
	int acDimOrdinate = 13;
	int acDimRadial = 14;
	int acDimRotated = 15;
	int acEllipse = 16;
	int acHatch = 17;
	int acLeader = 18;
	int acLine = 19;
	/**
	 * 20 is skipped between acLine at 19 and acMtext at 21.
	 */
	int acMtext = 21;
	int acPoint = 22;
	int acPolyline = 23;
	int acPolylineLight = 24;
	int acPolymesh = 25;
	int acRaster = 26;
	int acRay = 27;
	int acRegion = 28;
	int acShape = 29;
	int acSolid = 30;
	int acSpline = 31;
	int acText = 32;
	int acTolerance = 33;
	int acTrace = 34;
	int acPViewport = 35;
	int acXline = 36;
	int acGroup = 37;
	int acMInsertBlock = 38;
	int acPolyfaceMesh = 39;
	int acMLine = 40;
	int acDim3PointAngular = 41;
	int acExternalReference = 42;
	}
