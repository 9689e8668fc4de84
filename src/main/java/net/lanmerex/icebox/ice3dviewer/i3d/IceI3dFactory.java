/*
 * Creates the node types a reader asks for and holds state shared across one read: the scene
 * bounding box, a running surface-name counter, the options header and a map of imported shapes by
 * id. min starts at positive infinity and max at negative infinity, so the first point added sets
 * both and they stay at infinity until one is added. Shapes, shape references and materials
 * receive this factory itself.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.io.File;
import java.util.HashMap;

import javax.vecmath.Point3f;

import net.dalmedex.i3d.I3dFactory;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.model.I3dExportable;
import net.dalmedex.i3d.model.I3dExportableBookmarksNode;
import net.dalmedex.i3d.model.I3dExportableCamera;
import net.dalmedex.i3d.model.I3dExportableColor;
import net.dalmedex.i3d.model.I3dExportableMaterial;
import net.dalmedex.i3d.model.I3dExportableReference;
import net.dalmedex.i3d.model.I3dExportableShape;
import net.dalmedex.i3d.model.I3dExportableShapeReference;
import net.dalmedex.i3d.model.I3dExportableTexture;
import net.dalmedex.i3d.model.I3dExportableTransform;

public class IceI3dFactory implements I3dFactory
{
	/**
	 * getMin and getMax return these objects, not copies, so callers see later updates and can
	 * change them.
	 */
	private Point3f min, max;
	
	private File						textureLocation;
	private int							index;
	
	/**
	 * Null until setOptionsHeader is called; the IceI3dExportable post-process passes read it, so
	 * it must be set before they run.
	 */
	private I3dOptionsHeader	options;
	
	private HashMap<Long,IceI3dShape> importedGeometry = new HashMap<Long,IceI3dShape>();
	
	public IceI3dFactory(File textureLocation)
	{
		min=new Point3f(Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY);
		max=new Point3f(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY);
		this.textureLocation=textureLocation;
		index=0;
	}
	
	@Override
	public void addMin(Point3f pt)
	{
		// Each axis is lowered on its own, so min is the per-axis minimum and not always one of
		// the points; for example, adding (1, 5, 2) then (3, 0, 4) gives (1, 0, 2).
		addMin(pt.x,pt.y,pt.z);
	}
	
	@Override
	public void addMin(float x,float y,float z)
	{
		if (min.x>x) min.x=x;
		if (min.y>y) min.y=y;
		if (min.z>z) min.z=z;
	}
	
	@Override
	public void addMax(Point3f pt)
	{
		addMax(pt.x,pt.y,pt.z);
	}
	
	@Override
	public void addMax(float x,float y,float z)
	{
		if (max.x<x) max.x=x;
		if (max.y<y) max.y=y;
		if (max.z<z) max.z=z;
	}
	
	@Override
	public Point3f getMin()
	{
		return min;
	}
	
	@Override
	public Point3f getMax()
	{
		return max;
	}
	
	@Override
	public File getTextureLocation()
	{
		return textureLocation;
	}
	
	@Override
	public I3dExportableCamera createCamera()
	{
		return new IceI3dCamera();
	}

	@Override
	public I3dExportableColor createColor()
	{
		// Colors and materials are both made as IceI3dMaterial.
		return new IceI3dMaterial(this);
	}

	@Override
	public I3dExportableMaterial createMaterial()
	{	
		return new IceI3dMaterial(this);
	}

	@Override
	public I3dExportable createNode()
	{	
		return new IceI3dExportable();
	}

	@Override
	public I3dExportableReference createReference()
	{
		return new IceI3dReference();
	}

	@Override
	public I3dExportableShape createShape(boolean isCompressed)
	{
		if(isCompressed)
		{
			// Compressed shapes get sequential names Surface_0, Surface_1 and so on. The counter
			// is shared with createShapeReference, so names stay unique across both kinds.
			// Uncompressed shapes use the constructor that takes no name.
			return new IceI3dShape("Surface_"+index++,this);
		}
		return new IceI3dShape(this);
	}

	@Override
	public I3dExportableTexture createTexture()
	{
		return new IceI3dTexture();
	}

	@Override
	public I3dExportableTransform createTransform()
	{
		return new IceI3dTransform();
	}

	@Override
	public I3dOptionsHeader getOptionsHeader()
	{
		return options;
	}

	@Override
	public I3dExportableBookmarksNode createBookmarksNode()
	{
		return new IceI3dBookmarksNode();
	}

	@Override
	public void setOptionsHeader(I3dOptionsHeader options)
	{
		this.options = options;
	}

	@Override
	public I3dExportableShapeReference createShapeReference() 
	{
		return new IceI3dShapeReference("Surface_"+index++,this);
	}

	public void importPutGeometry(long id, IceI3dShape shp) 
	{
		// A repeated id replaces the earlier shape, and importGetGeometry returns null for an id
		// never stored.
		importedGeometry.put(id, shp);
	}

	public IceI3dShape importGetGeometry(long id) {
		return importedGeometry.get(id);
	}

	
	
}
