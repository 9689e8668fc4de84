// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadPolygonMesh;

public class IAcadPolygonMeshJCW extends IAcadEntityJCW implements IAcadPolygonMesh
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadPolygonMeshJCW()
	{
		setProperty("EntityType", Integer.valueOf(25));
		setProperty("EntityName", "AcDbPolygonMesh");
	}

	public static IAcadPolygonMesh getIAcadPolygonMeshFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadPolygonMeshJCW.class, IAcadPolygonMeshJCW::new);
	}

	public Variant getCoordinates() throws ComJniException
	{
		return getVariant("Coordinates");
	}
}
