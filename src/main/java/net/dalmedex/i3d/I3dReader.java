package net.dalmedex.i3d;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import net.dalmedex.i3d.io.IOUtility;
import net.dalmedex.i3d.model.I3dExportable;
import net.dalmedex.i3d.model.I3dExportableBookmarksNode;
import net.dalmedex.i3d.model.I3dExportableCamera;
import net.dalmedex.i3d.model.I3dExportableMaterial;
import net.dalmedex.i3d.model.I3dExportableReference;
import net.dalmedex.i3d.model.I3dExportableShape;
import net.dalmedex.i3d.model.I3dExportableShapeReference;
import net.dalmedex.i3d.model.I3dExportableTexture;
import net.dalmedex.i3d.model.I3dExportableTransform;

import org.apache.log4j.Logger;

/**
 * Reads an I3D model stream into objects made by an I3dFactory. The whole stream is read by the
 * constructor; the stream is left open.
 * <p>
 * The layout (all numbers little-endian; a string is an int byte count and UTF-8 bytes, -1 for
 * null):
 * <pre>
 * "I3D" and the version byte 1
 * int present mask, int value mask         the options header (bit n = option ordinal n)
 * (when the compressed option is true, everything below is deflated)
 * int texture count, per texture: string file name
 * int material count, per material: byte kind (0 colour, 1 material), 3 floats RGB,
 *     float transparency, string finish, int diffuse texture (-1 none)
 * the root node
 * when the bookmarks option is true: the bookmarks block
 *
 * node: byte kind, string name, the kind's data, int child count, the children
 *   0 group       no data
 *   1 transform   byte has-matrix, 16 floats when set
 *   2 shape       long geometry id, int material (-1 none), int float count, the coordinates,
 *                 int index count, each index in IOUtility.getRequiredBytes(count) bytes,
 *                 int UV set count, per set: byte unit, int float count, the floats,
 *                 int geometry texture count, per texture: int texture,
 *                 int shade count, one byte per shade
 *   3 reference   int number of the shape (in the order shapes appear), byte has-matrix,
 *                 16 floats when set
 *   4 shape ref.  long geometry id, byte has-transform, 12 floats when set, byte culling,
 *                 int material (-1 none), int texture count,
 *                 per texture: int texture, byte has-transform, 12 floats when set
 *   5 camera      3 floats position, 3 target, 3 up vector, float horizontal field of view
 *
 * bookmarks: int animation count, per animation: string name, string path type, float fly-to
 *   time, float wait time, int bookmark count, per bookmark: string name, string annotation,
 *   3 floats position, 3 target, 3 up vector, float field of view, float fly-to time,
 *   float wait time, byte use fly-to time, byte use wait time
 * </pre>
 * Names are stored only when the namedShapes option is true.
 */
public class I3dReader
{
	private static Logger logger = Logger.getLogger(I3dReader.class);

	static final byte[] MAGIC = { 'I', '3', 'D', 1 };

	static final int NODE_GROUP = 0;
	static final int NODE_TRANSFORM = 1;
	static final int NODE_SHAPE = 2;
	static final int NODE_REFERENCE = 3;
	static final int NODE_SHAPE_REFERENCE = 4;
	static final int NODE_CAMERA = 5;

	static final int MATERIAL_COLOR = 0;
	static final int MATERIAL_MATERIAL = 1;

	private final I3dFactory factory;
	private final I3dOptionsHeader header = new I3dOptionsHeader();
	private I3dExportable root;

	private final ArrayList<I3dExportableTexture> textures = new ArrayList<I3dExportableTexture>();
	private final ArrayList<I3dExportableMaterial> materials = new ArrayList<I3dExportableMaterial>();
	private final ArrayList<I3dExportableShape> shapes = new ArrayList<I3dExportableShape>();
	/** The coordinates of each geometry id, for the extents of the shape references. */
	private final HashMap<Long, float[]> geometryVertices = new HashMap<Long, float[]>();

	public I3dReader(InputStream stream, I3dFactory factory) throws IOException
	{
		this.factory = factory;
		InputStream in = new BufferedInputStream(stream);
		byte[] magic = IOUtility.readBytes(in, MAGIC.length);
		for (int i = 0; i < MAGIC.length; i++)
		{
			if (magic[i] != MAGIC[i])
			{
				throw new IOException("Not an I3D stream (version " + magic[MAGIC.length - 1] + ")");
			}
		}
		int present = IOUtility.readInt(in);
		int values = IOUtility.readInt(in);
		header.setMasks(present, values);
		factory.setOptionsHeader(header);

		if (header.getOption(I3dOptionsHeader.Option.compressed))
		{
			in = new BufferedInputStream(new InflaterInputStream(in));
		}

		readTextures(in);
		readMaterials(in);
		root = readNode(in);
		if (header.getOption(I3dOptionsHeader.Option.bookmarks))
		{
			readBookmarks(in, factory.createBookmarksNode());
		}
		logger.debug("Read I3D model: " + shapes.size() + " shapes, " + materials.size() + " materials, " + textures.size() + " textures");
	}

	public I3dOptionsHeader getHeader()
	{
		return header;
	}

	public I3dExportable getRoot()
	{
		return root;
	}

	private void readTextures(InputStream in) throws IOException
	{
		int count = readCount(in);
		for (int i = 0; i < count; i++)
		{
			String name = IOUtility.readString(in);
			I3dExportableTexture texture = factory.createTexture();
			if (name != null)
			{
				texture.setFile(factory.getTextureLocation() != null ? new java.io.File(factory.getTextureLocation(), name) : new java.io.File(name));
			}
			textures.add(texture);
		}
	}

	private void readMaterials(InputStream in) throws IOException
	{
		int count = readCount(in);
		for (int i = 0; i < count; i++)
		{
			int kind = IOUtility.readByte(in);
			I3dExportableMaterial material = (kind == MATERIAL_COLOR) ? factory.createColor() : factory.createMaterial();
			material.setColor(IOUtility.readFloats(in, 3));
			material.setTransparency(IOUtility.readFloat(in));
			material.importSetFxFinish(IOUtility.readString(in));
			I3dExportableTexture diffuse = texture(IOUtility.readInt(in));
			if (diffuse != null)
			{
				material.setDiffuseTexture(diffuse);
			}
			materials.add(material);
		}
	}

	private I3dExportable readNode(InputStream in) throws IOException
	{
		int kind = IOUtility.readByte(in);
		String name = IOUtility.readString(in);
		I3dExportable node;
		switch (kind)
		{
			case NODE_GROUP:
				node = factory.createNode();
				break;
			case NODE_TRANSFORM:
			{
				I3dExportableTransform transform = factory.createTransform();
				if (IOUtility.readByte(in) != 0)
				{
					transform.setTransformArray(IOUtility.readFloats(in, 16));
				}
				node = transform;
				break;
			}
			case NODE_SHAPE:
				node = readShape(in);
				break;
			case NODE_REFERENCE:
			{
				I3dExportableReference reference = factory.createReference();
				int shapeNumber = IOUtility.readInt(in);
				if (shapeNumber < 0 || shapeNumber >= shapes.size())
				{
					throw new IOException("Bad I3D data: reference to shape " + shapeNumber + " of " + shapes.size());
				}
				reference.setReference(shapes.get(shapeNumber));
				if (IOUtility.readByte(in) != 0)
				{
					reference.setTransformArray(IOUtility.readFloats(in, 16));
				}
				node = reference;
				break;
			}
			case NODE_SHAPE_REFERENCE:
				node = readShapeReference(in);
				break;
			case NODE_CAMERA:
			{
				I3dExportableCamera camera = factory.createCamera();
				float[] position = IOUtility.readFloats(in, 3);
				float[] target = IOUtility.readFloats(in, 3);
				float[] up = IOUtility.readFloats(in, 3);
				camera.setupCamera(position, target, up, IOUtility.readFloat(in));
				node = camera;
				break;
			}
			default:
				throw new IOException("Bad I3D data: unknown node kind " + kind);
		}
		if (name != null && header.getOption(I3dOptionsHeader.Option.namedShapes))
		{
			node.setName(name);
		}
		int children = readCount(in);
		for (int i = 0; i < children; i++)
		{
			node.addChild(readNode(in));
		}
		return node;
	}

	private I3dExportableShape readShape(InputStream in) throws IOException
	{
		I3dExportableShape shape = factory.createShape(header.getOption(I3dOptionsHeader.Option.compressed));
		long geomId = IOUtility.readLong(in);
		shape.importSetGeometryId(geomId);
		I3dExportableMaterial material = material(IOUtility.readInt(in));
		if (material != null)
		{
			shape.setMaterial(material);
		}

		float[] vertices = IOUtility.readFloats(in, readCount(in));
		shape.setVertices(vertices);
		geometryVertices.put(geomId, vertices);
		for (int m = 0; m + 2 < vertices.length; m += 3)
		{
			factory.addMin(vertices[m], vertices[m + 1], vertices[m + 2]);
			factory.addMax(vertices[m], vertices[m + 1], vertices[m + 2]);
		}

		int indexCount = readCount(in);
		if (indexCount > 0)
		{
			int bytes = IOUtility.getRequiredBytes(indexCount);
			int[] indices = new int[indexCount];
			for (int i = 0; i < indexCount; i++)
			{
				indices[i] = IOUtility.readIntOfBytes(in, bytes);
			}
			shape.setIndices(indices);
		}

		int uvSets = readCount(in);
		int[] units = new int[uvSets];
		float[][] uvs = new float[uvSets][];
		for (int i = 0; i < uvSets; i++)
		{
			units[i] = IOUtility.readByte(in);
			uvs[i] = IOUtility.readFloats(in, readCount(in));
		}
		int geometryTextures = readCount(in);
		I3dExportableTexture[] geomTextures = new I3dExportableTexture[geometryTextures];
		for (int i = 0; i < geometryTextures; i++)
		{
			geomTextures[i] = texture(IOUtility.readInt(in));
		}
		for (int i = 0; i < uvSets; i++)
		{
			shape.setUVCoordinates(uvs[i], units[i], geometryTextures);
		}
		for (int i = 0; i < geometryTextures; i++)
		{
			if (geomTextures[i] != null)
			{
				shape.setGeometryTexture(i, geomTextures[i]);
			}
		}

		int shades = readCount(in);
		if (shades > 0)
		{
			byte[] bytes = IOUtility.readBytes(in, shades);
			int[] values = new int[shades];
			for (int i = 0; i < shades; i++)
			{
				values[i] = bytes[i] & 0xFF;
			}
			shape.setVertexShades(values);
		}
		shapes.add(shape);
		return shape;
	}

	private I3dExportableShapeReference readShapeReference(InputStream in) throws IOException
	{
		I3dExportableShapeReference reference = factory.createShapeReference();
		long geomId = IOUtility.readLong(in);
		reference.importSetGeometryId(geomId);
		float[] transform = null;
		if (IOUtility.readByte(in) != 0)
		{
			transform = IOUtility.readFloats(in, 12);
		}
		else
		{
			transform = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 };
		}
		reference.importSetGeometryTransform(transform);
		int culling = IOUtility.readByte(in);
		I3dExportableShapeReference.CullingType[] cullings = I3dExportableShapeReference.CullingType.values();
		if (culling >= cullings.length)
		{
			throw new IOException("Bad I3D data: unknown culling " + culling);
		}
		reference.importSetCullingType(cullings[culling]);
		I3dExportableMaterial material = material(IOUtility.readInt(in));
		if (material != null)
		{
			reference.importSetMaterial(material);
		}
		int count = readCount(in);
		for (int i = 0; i < count; i++)
		{
			I3dExportableTexture texture = texture(IOUtility.readInt(in));
			float[] textureTransform = null;
			if (IOUtility.readByte(in) != 0)
			{
				textureTransform = IOUtility.readFloats(in, 12);
			}
			if (texture != null)
			{
				reference.importAddTexture(texture, textureTransform);
			}
		}

		float[] vertices = geometryVertices.get(geomId);
		if (vertices != null)
		{
			for (int m = 0; m + 2 < vertices.length; m += 3)
			{
				float x = vertices[m], y = vertices[m + 1], z = vertices[m + 2];
				float tx = transform[0] * x + transform[1] * y + transform[2] * z + transform[3];
				float ty = transform[4] * x + transform[5] * y + transform[6] * z + transform[7];
				float tz = transform[8] * x + transform[9] * y + transform[10] * z + transform[11];
				factory.addMin(tx, ty, tz);
				factory.addMax(tx, ty, tz);
			}
		}
		return reference;
	}

	private void readBookmarks(InputStream in, I3dExportableBookmarksNode node) throws IOException
	{
		int animations = readCount(in);
		node.addAnimations(animations);
		for (int a = 0; a < animations; a++)
		{
			node.setAnimationName(a, IOUtility.readString(in));
			node.setAnimationPathType(a, IOUtility.readString(in));
			node.setAnimationFlyToTime(a, IOUtility.readFloat(in));
			node.setAnimationWaitTime(a, IOUtility.readFloat(in));
			int bookmarks = readCount(in);
			node.addBookmarks(a, bookmarks);
			for (int b = 0; b < bookmarks; b++)
			{
				node.setBookmarkName(a, b, IOUtility.readString(in));
				node.setBookmarkAnnotation(a, b, IOUtility.readString(in));
				node.setBookmarkPosition(a, b, IOUtility.readFloats(in, 3));
				node.setBookmarkTarget(a, b, IOUtility.readFloats(in, 3));
				node.setBookmarkUpv(a, b, IOUtility.readFloats(in, 3));
				node.setBookmarkFieldOfViewHorz(a, b, IOUtility.readFloat(in));
				node.setBookmarkFlyToTime(a, b, IOUtility.readFloat(in));
				node.setBookmarkWaitTime(a, b, IOUtility.readFloat(in));
				node.setBookmarkUseFlyToTime(a, b, IOUtility.readByte(in) != 0);
				node.setBookmarkUseWaitTime(a, b, IOUtility.readByte(in) != 0);
			}
		}
	}

	private static int readCount(InputStream in) throws IOException
	{
		int count = IOUtility.readInt(in);
		if (count < 0)
		{
			throw new IOException("Bad I3D data: negative count " + count);
		}
		return count;
	}

	private I3dExportableTexture texture(int index) throws IOException
	{
		if (index < 0)
		{
			return null;
		}
		if (index >= textures.size())
		{
			throw new IOException("Bad I3D data: texture " + index + " of " + textures.size());
		}
		return textures.get(index);
	}

	private I3dExportableMaterial material(int index) throws IOException
	{
		if (index < 0)
		{
			return null;
		}
		if (index >= materials.size())
		{
			throw new IOException("Bad I3D data: material " + index + " of " + materials.size());
		}
		return materials.get(index);
	}
}
