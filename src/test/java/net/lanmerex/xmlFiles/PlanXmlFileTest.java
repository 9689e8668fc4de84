package net.lanmerex.xmlFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.PersistentFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * Plan and catalog files as XML: saved by IceFileUtilities through XMLWriter (zipped or plain),
 * read back whole by IceFileUtilities.loadFile with XmlFileUtilities, and in part by
 * RegisteredEntityParser as the typical (.ite) readers do.
 */
public class PlanXmlFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String FIELDS = TestPlan.class.getName() + "/fields";

	@Test
	public void savedPlanReadsBackWithSpecialCharacters() throws Exception
	{
		String description = "Desk & <return> \"A\" 'b'\r\nsecond line\u0001";
		String expected = "Desk & <return> \"A\" 'b'\r\nsecond line";
		for (boolean compressed : new boolean[] { true, false })
		{
			TestPlan plan = new TestPlan("DESK-1", description);
			File file = tmp.newFile("desk" + compressed + ".ite");
			assertEquals(IceFileUtilities.SUCCESSFUL, IceFileUtilities.saveFile(file, plan, false, compressed, true));

			RegisteredEntityParser parser = new RegisteredEntityParser();
			parser.registerEntity(FIELDS + "/id");
			parser.registerEntity(FIELDS + "/description");
			parser.parseXML(file);
			assertEquals("DESK-1", parser.getEntityValue(FIELDS + "/id"));
			assertEquals("compressed=" + compressed, expected, parser.getEntityValue(FIELDS + "/description"));

			TestPlan loaded = new TestPlan(null, null);
			assertEquals(IceFileUtilities.SUCCESSFUL, IceFileUtilities.loadFile(file, loaded));
			assertEquals("DESK-1", loaded.id);
			assertEquals("compressed=" + compressed, expected, loaded.description);
		}
	}

	/**
	 * A value registered with a default takes it once its parent element ends without it (as the
	 * instawall mode of older typicals); one without a default stays null.
	 */
	@Test
	public void missingValueGivesRegisteredDefaultOrNull() throws Exception
	{
		File file = tmp.newFile("old.ite");
		IceFileUtilities.saveFile(file, new TestPlan("OLD", "Old typical"), false, true, true);

		RegisteredEntityParser parser = new RegisteredEntityParser();
		parser.registerEntity(FIELDS + "/id");
		parser.registerEntity(FIELDS + "/InstawallMode", true, "UNKNOWN", FIELDS);
		parser.registerEntity(FIELDS + "/typicalIconFileName");
		parser.parseXML(file);
		assertEquals("OLD", parser.getEntityValue(FIELDS + "/id"));
		assertEquals("UNKNOWN", parser.getEntityValue(FIELDS + "/InstawallMode"));
		assertNull(parser.getEntityValue(FIELDS + "/typicalIconFileName"));
	}

	/**
	 * An attached ASE model is saved as a zipped .asex under the plan's files, and on loading the
	 * reader hands back the unpacked .ase (what the plan loader does with a zipped plan).
	 */
	@Test
	public void attachedAseModelIsFoundAfterLoading() throws Exception
	{
		File ase = tmp.newFile("chair.ase");
		Files.write(ase.toPath(), "*3DSMAX_ASCIIEXPORT 200\r\n".getBytes("US-ASCII"));
		TestModelPlan plan = new TestModelPlan("CHAIR-1", "Chair");
		plan.model = new IceResource(PersistentFileManager.getInstance().persistFile(ase), ase.getName(), IceResource.Location.attached);
		File file = tmp.newFile("chair.ite");
		assertEquals(IceFileUtilities.SUCCESSFUL, IceFileUtilities.saveFile(file, plan, false, true, true));

		PersistentFileManager.FileReader reader = PersistentFileManager.getInstance().getReader();
		try (ZipFile zip = new ZipFile(file))
		{
			reader.loadFiles(zip, false, null);
		}
		Node root = FileUtilities.loadSolutionFromXMLStream(IceFileUtilities.openStreamToFile(file)).getDocumentElement();
		File loaded = reader.getFile("model", XmlFileUtilities.findChildNodeByName("files", root), true);
		assertTrue("missing " + loaded, loaded.isFile());
		assertEquals("*3DSMAX_ASCIIEXPORT 200\r\n", new String(Files.readAllBytes(loaded.toPath()), "US-ASCII"));
	}

	/** The typical readers tell a missing file from a broken one by these exceptions. */
	@Test
	public void missingFileAndBrokenXmlAreReportedApart() throws Exception
	{
		RegisteredEntityParser parser = new RegisteredEntityParser();
		parser.registerEntity(FIELDS + "/id");
		try
		{
			parser.parseXML(new File(tmp.getRoot(), "absent.ite"));
			fail("a missing file was read");
		}
		catch (FileNotFoundException expected)
		{
		}

		File broken = tmp.newFile("broken.ite");
		try (FileWriter writer = new FileWriter(broken))
		{
			writer.write("<" + TestPlan.class.getName() + "><fields><id>X</fields>");
		}
		try
		{
			parser.parseXML(broken);
			fail("broken XML was read");
		}
		catch (SAXException expected)
		{
		}
	}
}

/** A plan that saves and loads its fields as EntityObject does. */
class TestPlan implements XMLSaveable, XMLLoadable
{
	String id;
	String description;

	TestPlan(String id, String description)
	{
		this.id = id;
		this.description = description;
	}

	@Override
	public void writeSelfToXMLFile(XMLWriter writer, boolean withChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		writer.writeElement("fields");
		writer.writeTextElement("id", id);
		writer.writeTextElement("description", description);
		writer.closeElement("fields");
	}

	@Override
	public void setFieldInfoFromXML(Node root, PersistentFileManager.FileReader reader)
	{
		Node fields = XmlFileUtilities.findChildNodeByName("fields", root);
		id = XmlFileUtilities.getStringValueFromXML("id", fields, null);
		description = XmlFileUtilities.getStringValueFromXML("description", fields, null);
	}
}

/** A plan with an attached 3D model, written under "files" as CustomProperties does. */
class TestModelPlan extends TestPlan
{
	IceResource model;

	TestModelPlan(String id, String description)
	{
		super(id, description);
	}

	@Override
	public void writeSelfToXMLFile(XMLWriter writer, boolean withChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeSelfToXMLFile(writer, withChildren, fileWriter);
		writer.writeElement("files");
		fileWriter.addIceResource(writer, "model", model);
		writer.closeElement("files");
	}
}
