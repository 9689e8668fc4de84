/*
 * Serializes a model tree, plus optional extra textures and bookmarks, into the I3D byte stream
 * that I3dReader reads. It makes two passes over the tree. collect gathers the texture and
 * material tables and counts the shapes. writeNode then writes each node in pre-order, and each
 * node's child count comes before its children. The shape numbers are rebuilt during the second
 * pass, so a reference can only point at a shape written before it. The tables, the shape map and
 * the counter live in fields, and write does not reset them.
 */
package net.dalmedex.i3d;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import net.dalmedex.i3d.io.IOUtility;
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
 * Writes a model tree as an I3D stream in the layout that I3dReader describes and reads. The
 * texture table holds the given textures followed by any others the tree uses; the material table
 * holds every material the tree uses, each once.
 */
public class I3dWriter
{
	/**
	 * Decides whether the body is deflated, whether node names are written and whether the
	 * bookmark section follows; its two masks go out first, as raw ints.
	 */
	private final I3dOptionsHeader header;

	/**
	 * List order is file order, so a texture's position here is the index that materials, shapes
	 * and shape references write for it.
	 */
	private final ArrayList<I3dExportableTexture> textures = new ArrayList<I3dExportableTexture>();
	/**
	 * Keyed by identity, so two equal but distinct texture objects get separate entries and
	 * separate indices.
	 */
	private final IdentityHashMap<Object, Integer> textureIndex = new IdentityHashMap<Object, Integer>();
	private final ArrayList<I3dExportableMaterial> materials = new ArrayList<I3dExportableMaterial>();
	private final IdentityHashMap<Object, Integer> materialIndex = new IdentityHashMap<Object, Integer>();
	/**
	 * Filled by collect only to count the distinct shapes for progress, then cleared and refilled
	 * by writeShape with numbers in write order.
	 */
	private final IdentityHashMap<Object, Integer> shapeNumber = new IdentityHashMap<Object, Integer>();
	/**
	 * Counts every writeShape call and feeds updateProgress; it is never reset.
	 */
	private int shapesWritten;
	private I3dProgressBarInterface progress;

	public I3dWriter(I3dOptionsHeader header)
	{
		this.header = header;
	}

	/**
	 * @param textures textures to list first (may be null)
	 * @param bookmarks written when the bookmarks option is true (may be null)
	 * @param progress told the shape count and each shape written (may be null)
	 */
	public void write(OutputStream stream, I3dExportable root, List<? extends I3dExportableTexture> textures, I3dExportableBookmarksNode bookmarks, I3dProgressBarInterface progress) throws IOException
	{
		this.progress = progress;
		// Caller textures go in before collect runs, so they take the lowest indices, in the order
		// given, with duplicates and nulls skipped.
		if (textures != null)
		{
			for (I3dExportableTexture texture : textures)
			{
				addTexture(texture);
			}
		}
		collect(root);

		// The magic and both masks stay outside the deflater, so they are always stored
		// uncompressed.
		stream.write(I3dReader.MAGIC);
		IOUtility.writeInt(stream, header.getPresentMask());
		IOUtility.writeInt(stream, header.getValueMask());

		boolean compressed = header.getOption(I3dOptionsHeader.Option.compressed);
		DeflaterOutputStream deflater = null;
		OutputStream out = stream;
		if (compressed)
		{
			deflater = new DeflaterOutputStream(stream, new Deflater(Deflater.BEST_COMPRESSION));
			out = deflater;
		}

		if (progress != null)
		{
			// The total is the number of distinct shape objects found by collect, taken before
			// shapeNumber is cleared.
			progress.startProgress("Writing 3D objects", shapeNumber.size());
		}
		IOUtility.writeInt(out, this.textures.size());
		for (I3dExportableTexture texture : this.textures)
		{
			// A texture without a file is written as the null string (length -1).
			IOUtility.writeString(out, texture.getFile() != null ? texture.getFile().getName() : null);
		}
		IOUtility.writeInt(out, materials.size());
		for (I3dExportableMaterial material : materials)
		{
			// One type byte per material: I3dExportableColor gets MATERIAL_COLOR, and any other
			// material gets MATERIAL_MATERIAL.
			out.write(material instanceof I3dExportableColor ? I3dReader.MATERIAL_COLOR : I3dReader.MATERIAL_MATERIAL);
			float[] color = material.getColor();
			// Only the first three colour entries are written, so a non-null colour needs at least
			// three; a null colour is written as white (1, 1, 1).
			IOUtility.writeFloats(out, color != null ? new float[] { color[0], color[1], color[2] } : new float[] { 1, 1, 1 });
			IOUtility.writeFloat(out, material.getTransparency());
			IOUtility.writeString(out, material.exportGetFxFinish());
			// Gives -1 when the material has no diffuse texture.
			IOUtility.writeInt(out, index(textureIndex, material.getDiffuseTexture()));
		}
		// Clearing here makes writeShape number shapes from 0 as they are written, so a reference
		// whose shape comes later in the tree finds no entry and fails.
		shapeNumber.clear();
		writeNode(out, root);
		if (header.getOption(I3dOptionsHeader.Option.bookmarks))
		{
			writeBookmarks(out, bookmarks);
		}
		if (deflater != null)
		{
			// finish flushes the remaining compressed bytes and the deflate trailer without
			// closing the caller's stream; the caller keeps ownership of that stream.
			deflater.finish();
		}
		out.flush();
		if (progress != null)
		{
			progress.endStatusDisplay();
		}
	}

	/**
	 * Walks the tree depth first, parent before children, recording shapes and registering every
	 * material and texture a shape or shape reference uses. A node that is both kinds gets both
	 * treatments.
	 */
	private void collect(I3dExportable node)
	{
		if (node instanceof I3dExportableShape)
		{
			I3dExportableShape shape = (I3dExportableShape) node;
			// Putting an object that is already in the map keeps the size unchanged, so a shape
			// appearing twice is counted once.
			shapeNumber.put(shape, shapeNumber.size());
			addMaterial(shape.getMaterial());
			for (int i = 0; i < shape.getNumGeometryTextures(); i++)
			{
				addTexture(shape.getGeometryTexture(i));
			}
		}
		if (node instanceof I3dExportableShapeReference)
		{
			I3dExportableShapeReference reference = (I3dExportableShapeReference) node;
			addMaterial(reference.exportGetMaterial());
			for (int i = 0; i < reference.exportGetNumTextures(); i++)
			{
				addTexture(reference.exportGetTexture(i));
			}
		}
		Iterator<?> children = node.getChildrenIterator();
		while (children != null && children.hasNext())
		{
			collect((I3dExportable) children.next());
		}
	}

	private void addTexture(I3dExportableTexture texture)
	{
		if (texture != null && !textureIndex.containsKey(texture))
		{
			textureIndex.put(texture, textures.size());
			textures.add(texture);
		}
	}

	private void addMaterial(Object material)
	{
		// getMaterial returns Object, so non-material values and null are skipped here and later
		// write index -1.
		if (material instanceof I3dExportableMaterial && !materialIndex.containsKey(material))
		{
			materialIndex.put(material, materials.size());
			materials.add((I3dExportableMaterial) material);
			// A material's diffuse texture joins the texture table right after any textures
			// already listed.
			addTexture(((I3dExportableMaterial) material).getDiffuseTexture());
		}
	}

	/**
	 * Returns -1 for a null key or for a key that is not in the map; for example, a shape whose
	 * material is a plain Object writes -1.
	 */
	private static int index(IdentityHashMap<Object, Integer> map, Object key)
	{
		Integer index = key != null ? map.get(key) : null;
		return index != null ? index : -1;
	}

	private void writeNode(OutputStream out, I3dExportable node) throws IOException
	{
		// With namedShapes off, every node name is written as the null string.
		String name = header.getOption(I3dOptionsHeader.Option.namedShapes) ? node.getName() : null;
		// The checks run in a fixed order, so a node that matches several interfaces is written as
		// the first kind that matches. A node matching none becomes a group that carries only its
		// name and children.
		if (node instanceof I3dExportableShape)
		{
			out.write(I3dReader.NODE_SHAPE);
			IOUtility.writeString(out, name);
			writeShape(out, (I3dExportableShape) node);
		}
		else if (node instanceof I3dExportableShapeReference)
		{
			out.write(I3dReader.NODE_SHAPE_REFERENCE);
			IOUtility.writeString(out, name);
			writeShapeReference(out, (I3dExportableShapeReference) node);
		}
		else if (node instanceof I3dExportableReference)
		{
			I3dExportableReference reference = (I3dExportableReference) node;
			Integer number = shapeNumber.get(reference.getReference());
			// The number exists only if the target shape was already written in this pass, or if
			// it is not a shape of this tree at all.
			if (number == null)
			{
				throw new IOException("A reference must follow the shape it places");
			}
			out.write(I3dReader.NODE_REFERENCE);
			IOUtility.writeString(out, name);
			IOUtility.writeInt(out, number);
			writeMatrix(out, reference.getTransformArray(), 16);
		}
		else if (node instanceof I3dExportableTransform)
		{
			out.write(I3dReader.NODE_TRANSFORM);
			IOUtility.writeString(out, name);
			writeMatrix(out, ((I3dExportableTransform) node).getTransformArray(), 16);
		}
		else if (node instanceof I3dExportableCamera)
		{
			I3dExportableCamera camera = (I3dExportableCamera) node;
			out.write(I3dReader.NODE_CAMERA);
			IOUtility.writeString(out, name);
			IOUtility.writeFloats(out, three(camera.getPosition(), 0));
			IOUtility.writeFloats(out, three(camera.getTarget(), 0));
			IOUtility.writeFloats(out, three(camera.getUpVector(), 1));
			IOUtility.writeFloat(out, camera.getFieldOfViewHorz());
		}
		else
		{
			out.write(I3dReader.NODE_GROUP);
			IOUtility.writeString(out, name);
		}

		// The children are buffered first because their count must precede them in the stream.
		ArrayList<I3dExportable> children = new ArrayList<I3dExportable>();
		Iterator<?> it = node.getChildrenIterator();
		while (it != null && it.hasNext())
		{
			children.add((I3dExportable) it.next());
		}
		IOUtility.writeInt(out, children.size());
		for (I3dExportable child : children)
		{
			writeNode(out, child);
		}
	}

	private void writeShape(OutputStream out, I3dExportableShape shape) throws IOException
	{
		// Each shape gets the next number at the moment it is written; for example, the third
		// shape written gets 2, which later references use.
		shapeNumber.put(shape, shapeNumber.size());
		IOUtility.writeLong(out, shape.exportGetGeometryId());
		IOUtility.writeInt(out, index(materialIndex, shape.getMaterial()));

		IOUtility.writeInt(out, shape.getVertexValuesCount());
		out.write(shape.getVertexByteArray());

		IOUtility.writeInt(out, shape.getIndexValuesCount());
		// When the index count is 0, the index bytes are left out; otherwise the byte array width
		// follows IOUtility.getRequiredBytes, as the shape interface describes.
		if (shape.getIndexValuesCount() > 0)
		{
			out.write(shape.getIndicesByteArray());
		}

		int[] levels = shape.getUVLevels();
		if (levels == null)
		{
			levels = new int[0];
		}
		IOUtility.writeInt(out, levels.length);
		for (int level : levels)
		{
			// The level goes out as a single byte, since OutputStream.write keeps only the low 8
			// bits.
			out.write(level);
			byte[] uvs = shape.getUVCoordinatesByteArray(level);
			// Count of floats, not bytes; for example, 24 bytes of UV data give 6.
			IOUtility.writeInt(out, uvs.length / 4);
			out.write(uvs);
		}

		int geometryTextures = shape.getNumGeometryTextures();
		IOUtility.writeInt(out, geometryTextures);
		for (int i = 0; i < geometryTextures; i++)
		{
			IOUtility.writeInt(out, index(textureIndex, shape.getGeometryTexture(i)));
		}

		// A shape without vertex shading writes a count of 0 and no bytes.
		byte[] shades = shape.exportHasVertexShading() ? shape.getShadingByteArray() : new byte[0];
		IOUtility.writeInt(out, shades.length);
		out.write(shades);

		shapesWritten++;
		if (progress != null)
		{
			progress.updateProgress(shapesWritten);
		}
	}

	private void writeShapeReference(OutputStream out, I3dExportableShapeReference reference) throws IOException
	{
		IOUtility.writeLong(out, reference.exportGetGeometryId());
		writeMatrix(out, reference.exportGetGeometryTransform(), 12);
		I3dExportableShapeReference.CullingType culling = reference.exportGetCulling();
		// Culling is one byte holding the enum ordinal; null is written as CullingBack.
		out.write(culling != null ? culling.ordinal() : I3dExportableShapeReference.CullingType.CullingBack.ordinal());
		IOUtility.writeInt(out, index(materialIndex, reference.exportGetMaterial()));
		int count = reference.exportGetNumTextures();
		IOUtility.writeInt(out, count);
		for (int i = 0; i < count; i++)
		{
			IOUtility.writeInt(out, index(textureIndex, reference.exportGetTexture(i)));
			writeMatrix(out, reference.exportGetTextureTransform(i), 12);
		}
	}

	private static void writeMatrix(OutputStream out, float[] matrix, int size) throws IOException
	{
		// A matrix is a flag byte followed by size floats. A null array, or one shorter than size,
		// writes flag 0 and nothing more; extra entries beyond size are ignored, so a 16-entry
		// array written with size 12 keeps its first 12.
		if (matrix == null || matrix.length < size)
		{
			out.write(0);
			return;
		}
		out.write(1);
		for (int i = 0; i < size; i++)
		{
			IOUtility.writeFloat(out, matrix[i]);
		}
	}

	/**
	 * Always returns exactly three floats. A null or shorter array becomes (0, 0, z), which is why
	 * up vectors pass 1 and get (0, 0, 1). Longer arrays are cut to three.
	 */
	private static float[] three(float[] values, float z)
	{
		if (values == null || values.length < 3)
		{
			return new float[] { 0, 0, z };
		}
		return new float[] { values[0], values[1], values[2] };
	}

	private static void writeBookmarks(OutputStream out, I3dExportableBookmarksNode node) throws IOException
	{
		// A null node writes an animation count of 0, so the section is still present whenever the
		// bookmarks option is on.
		int animations = node != null ? node.getNumAnimations() : 0;
		IOUtility.writeInt(out, animations);
		for (int a = 0; a < animations; a++)
		{
			IOUtility.writeString(out, node.getAnimationName(a));
			IOUtility.writeString(out, node.getAnimationPathType(a));
			IOUtility.writeFloat(out, node.getAnimationFlyToTime(a));
			IOUtility.writeFloat(out, node.getAnimationWaitTime(a));
			int bookmarks = node.getNumBookmarks(a);
			IOUtility.writeInt(out, bookmarks);
			for (int b = 0; b < bookmarks; b++)
			{
				IOUtility.writeString(out, node.getBookmarkName(a, b));
				IOUtility.writeString(out, node.getBookmarkAnnotation(a, b));
				IOUtility.writeFloats(out, three(node.getBookmarkPosition(a, b), 0));
				IOUtility.writeFloats(out, three(node.getBookmarkTarget(a, b), 0));
				IOUtility.writeFloats(out, three(node.getBookmarkUpVector(a, b), 1));
				IOUtility.writeFloat(out, node.getBookmarkFieldOfViewHorz(a, b));
				IOUtility.writeFloat(out, node.getBookmarkFlyToTime(a, b));
				IOUtility.writeFloat(out, node.getBookmarkWaitTime(a, b));
				// Each boolean is written as one byte, 1 for true and 0 for false.
				out.write(node.getBookmarkUseFlyToTime(a, b) ? 1 : 0);
				out.write(node.getBookmarkUseWaitTime(a, b) ? 1 : 0);
			}
		}
	}
}
