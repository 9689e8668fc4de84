/*
 * Round-trips I3D model data. The first test exports a textured group through Utility3D to an i3Dx
 * archive, loads it back, then unzips the archive and reads the inner .i3d with I3dReader to check
 * the stored texture name. The other tests write a one-shape group straight through I3dWriter with
 * the write helper, then read it back with I3dReader to check header options, body compression,
 * wide indices and the refusal of bad input. The triangles helpers turn coordinates and indices
 * into flat per-corner arrays, so indexed and unindexed geometry compare equal when they describe
 * the same triangles.
 */
package net.dalmedex.i3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

import net.dalmedex.common.io.zip.Archiver;
import net.dalmedex.i3d.I3dOptionsHeader.Option;
import net.dalmedex.i3d.model.I3dExportable;
import net.lanmerex.icebox.ice3dviewer.i3d.ICEI3dExporterHost;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dExportable;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dFactory;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dReference;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShape;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShapeReference;
import net.lanmerex.utilities.Utility3D;

import org.jagatoo.opengl.enums.TextureFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedGeometryArray;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

/**
 * The I3D model file: the i3Dx export of Utility3D read back by its loader, and the rules of the
 * I3dWriter / I3dReader format (options header, compressed body, index width, bad data).
 */
public class I3dExportImportTest
{
	/**
	 * Holds the archive and the unzipped folder; JUnit makes a fresh folder before each test and
	 * deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Progress callbacks that do nothing, passed wherever export or writing asks for a progress
	 * sink.
	 */
	private static final I3dProgressBarInterface NO_PROGRESS = new I3dProgressBarInterface()
	{
		public void startProgress(String label, int totalCount)
		{
		}

		public void updateProgress(int progress)
		{
		}

		public void endStatusDisplay()
		{
		}
	};

	/** Two triangles of a quad bent along its diagonal. */
	private static final float[] COORDS = { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1 };
	/**
	 * Indices 0,1,2 and 0,2,3 give the triangles (0,0,0)(1,0,0)(1,1,0) and (0,0,0)(1,1,0)(0,1,1);
	 * the fourth vertex's z of 1 is what bends the quad.
	 */
	private static final int[] INDICES = { 0, 1, 2, 0, 2, 3 };

	@Test
	public void exportedModelLoadsBackWithSameTrianglesNameAndTextureName() throws Exception
	{
		Appearance appearance = new Appearance();
		// A 4 by 4 RGB texture made in memory.
		Texture2D texture = Texture2D.createDrawTexture(TextureFormat.RGB, 4, 4, false);
		appearance.setTexture(0, texture);
		IndexedTriangleArray geometry = geometry(COORDS, INDICES);
		// Eight floats give one two-component pair for each of the four vertices in COORDS.
		geometry.setTextureCoordinates(0, 0, 2, new float[] { 0, 0, 1, 0, 1, 1, 0, 1 });
		Shape3D shape = new Shape3D(geometry, appearance);
		shape.setName("Desk top");
		Group group = new Group();
		group.addChild(shape);
		List<Group> models = new ArrayList<Group>();
		models.add(group);

		// The archive is written as desk.i3Dx under the temporary root, and the File returned is
		// the one read back below.
		File written = Utility3D.export3dToI3dx(models, "desk", new File(tmp.getRoot(), "desk.i3Dx"), null, NO_PROGRESS, new Point3d(), false);
		assertNotNull("export failed", written);

		// loadI3D takes the folder, with a trailing separator, and the file name as separate
		// arguments.
		Group loaded = Utility3D.loadI3D(written.getParent() + File.separator, written.getName(), null);
		List<Shape3D> shapes = new ArrayList<Shape3D>();
		// Shapes may sit anywhere under the loaded group, so they are gathered recursively, and
		// exactly one must come back.
		collectShapes(loaded, shapes);
		assertEquals(1, shapes.size());
		assertEquals("Desk top", shapes.get(0).getName());
		// The tolerance is zero, so every corner position must survive exactly;
		// triangles(Geometry) handles the loaded geometry whether or not it is indexed.
		assertArrayEquals(triangles(COORDS, INDICES), triangles(shapes.get(0).getGeometry()), 0f);

		// The texture is stored by its file name; the pool knows no file for this one, so the
		// exporter names it after its hash code.
		File unzipped = tmp.newFolder("unzipped");
		// The archive's entries are named after the base name "desk" passed to the export:
		// desk.i3d and the desk.textures folder.
		assertTrue(Archiver.unzipFileToFolder(written, unzipped, false));
		I3dReader reader;
		try (InputStream in = new FileInputStream(new File(unzipped, "desk.i3d")))
		{
			// The reader is still used after the stream closes, so the test relies on the
			// constructor having read the whole file.
			reader = new I3dReader(in, new IceI3dFactory(new File(unzipped, "desk.textures")));
		}
		assertTrue(reader.getHeader().getOption(Option.compressed));
		IceI3dShapeReference reference = null;
		// Only the root's direct children are searched, and the last shape reference found is the
		// one kept.
		for (Iterator<?> it = reader.getRoot().getChildrenIterator(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof IceI3dShapeReference)
			{
				reference = (IceI3dShapeReference) child;
			}
		}
		assertNotNull(reference);
		assertEquals(1, reference.exportGetNumTextures());
		assertEquals(texture.hashCode() + ".jpg", reference.exportGetTexture(0).getFile().getName());
	}

	/**
	 * The header is stored as it was set (absent, false or true per option) and is written
	 * uncompressed; the body after it is deflated only when the compressed option is true, and
	 * reads back the same either way.
	 */
	@Test
	public void headerRoundTripsAndOnlyCompressedBodyIsDeflated() throws Exception
	{
		// Both settings of the compressed option go through the same write, read and checks.
		for (boolean compressed : new boolean[] { false, true })
		{
			// The exporter host's header supplies the defaults asserted below:
			// doubleSidedRendering is present and false, and namedShapes is true.
			I3dOptionsHeader header = new ICEI3dExporterHost(null, null).getDataHeadder();
			header.setOption(Option.compressed, compressed);
			byte[] bytes = write(header, "Desk top", COORDS, INDICES);

			// ISO-8859-1 maps each byte to one char, so the ASCII name shows up in the raw bytes
			// only when the body was not deflated.
			boolean plainName = new String(bytes, StandardCharsets.ISO_8859_1).contains("Desk top");
			assertEquals("name readable in the file, compressed=" + compressed, !compressed, plainName);

			IceI3dFactory factory = new IceI3dFactory(tmp.getRoot());
			I3dReader reader = new I3dReader(new ByteArrayInputStream(bytes), factory);
			I3dOptionsHeader read = reader.getHeader();
			assertEquals(compressed, read.getOption(Option.compressed));
			assertTrue(read.hasOption(Option.doubleSidedRendering));
			assertFalse(read.getOption(Option.doubleSidedRendering));
			assertTrue(read.getOption(Option.namedShapes));

			IceI3dShape shape = onlyShape(reader.getRoot());
			assertEquals("Desk top", shape.getName());
			assertArrayEquals(INDICES, shape.getIndices());
			// processXithGeometry runs before importGetGeometry, so that the shape has geometry to
			// compare.
			shape.processXithGeometry(factory);
			assertArrayEquals(triangles(COORDS, INDICES), triangles(shape.importGetGeometry()), 0f);
		}

		// A bare header with only cameras set: an option that was never set must read back as
		// absent, not as false.
		I3dOptionsHeader sparse = new I3dOptionsHeader();
		sparse.setOption(Option.cameras, true);
		I3dReader reader = new I3dReader(new ByteArrayInputStream(write(sparse, "Desk top", COORDS, INDICES)), new IceI3dFactory(tmp.getRoot()));
		assertTrue(reader.getHeader().getOption(Option.cameras));
		assertFalse(reader.getHeader().hasOption(Option.doubleSidedRendering));
		// Without namedShapes no name is stored.
		assertEquals(null, onlyShape(reader.getRoot()).getName());
	}

	/** Past 255 indices each index takes two bytes; writer and reader must agree. */
	@Test
	public void shapeWithMoreThan255IndicesKeepsItsIndices() throws Exception
	{
		// There are 300 vertices and 300 indices; the first index, 299, is already above 255.
		int vertices = 300;
		float[] coords = new float[vertices * 3];
		for (int i = 0; i < vertices; i++)
		{
			// The x coordinate equal to i keeps every vertex distinct, so a wrong index changes
			// the compared corners.
			coords[i * 3] = i;
			coords[i * 3 + 1] = i % 7;
			coords[i * 3 + 2] = i % 3;
		}
		int[] indices = new int[vertices];
		for (int i = 0; i < vertices; i++)
		{
			// The indices run backward from 299 to 0, so any misread index lands on a different
			// vertex.
			indices[i] = vertices - 1 - i;
		}
		I3dOptionsHeader header = new ICEI3dExporterHost(null, null).getDataHeadder();
		I3dReader reader = new I3dReader(new ByteArrayInputStream(write(header, "Big", coords, indices)), new IceI3dFactory(tmp.getRoot()));
		assertArrayEquals(indices, onlyShape(reader.getRoot()).getIndices());
	}

	@Test
	public void badDataIsRefused() throws Exception
	{
		I3dOptionsHeader header = new ICEI3dExporterHost(null, null).getDataHeadder();
		header.setOption(Option.compressed, false);
		// The uncompressed good file is the source of the truncated case below.
		byte[] good = write(header, "Desk top", COORDS, INDICES);

		byte[] notI3d = "<?xml version=\"1.0\"?>".getBytes(StandardCharsets.US_ASCII);
		assertRefused(notI3d);
		// The good bytes less their last five, so reading runs out of data before the file ends.
		assertRefused(Arrays.copyOf(good, good.length - 5));

		// A reference must come after the shape it places.
		IceI3dExportable root = new IceI3dExportable();
		IceI3dReference early = new IceI3dReference();
		// The referenced shape is never added to root, so when the writer reaches the reference,
		// its shape has not been written before it.
		early.setReference(new IceI3dShape(1L, new Shape3D(geometry(COORDS, INDICES), new Appearance())));
		root.addChild(early);
		try
		{
			new I3dWriter(header).write(new ByteArrayOutputStream(), root, null, null, null);
			fail("a reference to a shape not yet written was written");
		}
		catch (IOException expected)
		{
		}
	}

	private static void assertRefused(byte[] bytes)
	{
		try
		{
			// Any IOException from the constructor counts as a refusal; any other exception ends
			// the test as an error.
			new I3dReader(new ByteArrayInputStream(bytes), new IceI3dFactory(null));
			fail("bad data was read");
		}
		catch (IOException expected)
		{
		}
	}

	/** Writes a group holding one shape, as the exporter builds it from a Shape3D. */
	private static byte[] write(I3dOptionsHeader header, String name, float[] coords, int[] indices) throws IOException
	{
		Shape3D s3d = new Shape3D(geometry(coords, indices), new Appearance());
		IceI3dShape shape = new IceI3dShape(42L, s3d);
		shape.setName(name);
		IceI3dExportable root = new IceI3dExportable();
		root.addChild(shape);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header passed in decides what the bytes hold, such as whether the body is deflated
		// and whether the name is stored.
		new I3dWriter(header).write(out, root, null, null, NO_PROGRESS);
		return out.toByteArray();
	}

	private static IndexedTriangleArray geometry(float[] coords, int[] indices)
	{
		// The vertex count is coords.length / 3 and the index count is indices.length; COORDS and
		// INDICES give 4 and 6.
		IndexedTriangleArray geometry = new IndexedTriangleArray(coords.length / 3, indices.length);
		geometry.setCoordinates(0, coords);
		geometry.setIndex(indices);
		return geometry;
	}

	private static IceI3dShape onlyShape(I3dExportable root)
	{
		Iterator<?> it = root.getChildrenIterator();
		// next() is called without a hasNext() check, so a root with no children throws here
		// instead of failing an assertion.
		Object child = it.next();
		assertFalse(it.hasNext());
		return (IceI3dShape) child;
	}

	/** The corners of each triangle in order, whether the geometry is indexed or not. */
	private static float[] triangles(Geometry geometry)
	{
		float[] coords = geometry.getCoordRefFloat();
		int[] indices = (geometry instanceof IndexedGeometryArray) ? ((IndexedGeometryArray) geometry).getIndex() : null;
		// Unindexed geometry is read as indices 0 to n-1, where n is coords.length / 3.
		if (indices == null)
		{
			indices = new int[coords.length / 3];
			for (int i = 0; i < indices.length; i++)
			{
				indices[i] = i;
			}
		}
		return triangles(coords, indices);
	}

	private static float[] triangles(float[] coords, int[] indices)
	{
		// Each index yields three floats: INDICES gives 18 floats, and index 2 copies
		// coords[6..8], which is (1,1,0).
		float[] corners = new float[indices.length * 3];
		for (int i = 0; i < indices.length; i++)
		{
			System.arraycopy(coords, indices[i] * 3, corners, i * 3, 3);
		}
		return corners;
	}

	private static void collectShapes(Node node, List<Shape3D> shapes)
	{
		if (node instanceof Shape3D)
		{
			shapes.add((Shape3D) node);
		}
		// Every child of a GroupNode is visited depth first, in child order.
		if (node instanceof GroupNode)
		{
			for (int i = 0; i < ((GroupNode) node).numChildren(); i++)
			{
				collectShapes(((GroupNode) node).getChild(i), shapes);
			}
		}
	}
}
