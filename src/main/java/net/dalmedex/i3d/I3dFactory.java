/*
 * Receives calls from I3dReader as it parses a model. The reader sets the options header first,
 * before any create call. The create methods return empty objects for the reader to fill. addMin
 * and addMax collect the extents of the model.
 */
package net.dalmedex.i3d;

import java.io.File;

import javax.vecmath.Point3f;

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

/**
 * Builds the model objects an I3dReader fills, and gathers the extents of what was read.
 */
public interface I3dFactory
{
	public void addMin(Point3f pt);

	public void addMin(float x, float y, float z);

	public void addMax(Point3f pt);

	/**
	 * The reader passes each shape vertex to both addMin and addMax. It does the same for each
	 * shape-reference vertex after applying that reference's 3x4 transform.
	 */
	public void addMax(float x, float y, float z);

	public Point3f getMin();

	public Point3f getMax();

	/**
	 * The folder the texture files of the model are in.
	 */
	public File getTextureLocation();

	public I3dExportableCamera createCamera();

	public I3dExportableColor createColor();

	public I3dExportableMaterial createMaterial();

	public I3dExportable createNode();

	public I3dExportableReference createReference();

	/**
	 * isCompressed is the value of the header's compressed option.
	 */
	public I3dExportableShape createShape(boolean isCompressed);

	public I3dExportableTexture createTexture();

	public I3dExportableTransform createTransform();

	public I3dExportableBookmarksNode createBookmarksNode();

	public I3dExportableShapeReference createShapeReference();

	public I3dOptionsHeader getOptionsHeader();

	/**
	 * Called once, right after the option masks are read.
	 */
	public void setOptionsHeader(I3dOptionsHeader options);
}
