/*
 * Writes a host with sub components of two types to XML, then reads that XML into a fresh host and
 * checks that each type's sub components come back with their option and shape name. For the
 * duration of the test, the global world type and option tables are replaced with maps that hold
 * only the test's types. The finally block puts the previous tables back.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import net.dalmedex.icebox.utilities.FileUtilities;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.xmlFiles.XMLWriter;

public class LightWeightSubComponentHostTest
{
	/** The icons that the entity classes load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	/**
	 * A minimal concrete host that starts on its type's default option and reports no child faces.
	 */
	private static class Host extends LightWeightSubComponentHost
	{
		Host(TypeObject type)
		{
			super("Host", type, type.getDefaultOption());
		}

		protected boolean hasChildrenFaces()
		{
			return false;
		}
	}

	/**
	 * Builds a type with a single option, weighted 1, whose id and description are both optionId
	 * and whose entities are LightWeightSubComponent instances.
	 */
	private static TypeObject type(String id, String optionId)
	{
		OptionObject option = new OptionObject(optionId);
		option.setDescription(optionId);
		TypeObject type = new TypeObject(id);
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		type.setEntityClass(LightWeightSubComponent.class);
		return type;
	}

	/** The option and shape name of each of the host's sub components of the type. */
	private static String children(LightWeightSubComponentHost host, TypeObject type)
	{
		StringBuilder retval = new StringBuilder();
		// A type with no sub-component list gives "[]" instead of failing on a null list.
		if (host.getSubComponents().get(type) != null)
		{
			for (LightWeightSubComponent child : host.getSubComponents().get(type))
			{
				// Each child is written as its option id and shape name joined by "/", and
				// children are separated by ", ". A child with no shape name shows "null", as in
				// "[Lw_Post/null]".
				retval.append(retval.length() == 0 ? "" : ", ").append(child.getCurrentOption().getId() + "/" + child.getShapeName());
			}
		}
		return "[" + retval + "]";
	}

	@Test
	public void subComponentsOfTwoTypesSurviveASaveAndReload() throws Exception
	{
		TypeObject hostType = type("Lw_Host_Type", "Lw_Host");
		TypeObject tiles = type("Lw_Tile_Type", "Lw_Tile");
		TypeObject posts = type("Lw_Post_Type", "Lw_Post");
		// Keeps the current global tables so the finally block can restore them for other tests.
		HashMap<String, TypeObject> worldTypes = Solution.worldTypes;
		HashMap<String, OptionObject> worldOptions = Solution.worldOptions;
		Solution.worldTypes = new HashMap<String, TypeObject>();
		Solution.worldOptions = new HashMap<String, OptionObject>();
		Solution.getWorldTypes().put(hostType.getId(), hostType);
		// Only the host's option is registered as a world option; the tile and post types are
		// registered through the world types alone.
		Solution.worldOptions.put(hostType.getDefaultOption().getId(), hostType.getDefaultOption());
		Solution.getWorldTypes().put(tiles.getId(), tiles);
		Solution.getWorldTypes().put(posts.getId(), posts);
		try
		{
			Host host = new Host(hostType);
			// Only the tile gets a shape name, so the expected text can tell a name that was set
			// from one that was not.
			host.addSubComponent(new LightWeightSubComponent(tiles.getDefaultOption(), host), tiles).setShapeName("Tile_Shape");
			host.addSubComponent(new LightWeightSubComponent(posts.getDefaultOption(), host), posts);
			StringWriter out = new StringWriter();
			XMLWriter writer = new XMLWriter(out);
			// Wraps the fields in one root element so the written text parses as a document whose
			// root is handed to setFieldInfoFromXML.
			writer.writeElement("fields");
			host.writeXMLFields(writer, true, null);
			writer.closeElement("fields");

			// A new host of the same type, so any sub component it ends up with can only have come
			// from the XML.
			Host loaded = new Host(hostType);
			loaded.setFieldInfoFromXML(FileUtilities.loadSolutionFromXMLStream(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement(), null, null);

			assertEquals("[Lw_Tile/Tile_Shape] [Lw_Post/null]", children(loaded, tiles) + " " + children(loaded, posts));
		}
		finally
		{
			Solution.worldTypes = worldTypes;
			Solution.worldOptions = worldOptions;
		}
	}
}
