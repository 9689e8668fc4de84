package net.ice.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.ice.profiling.items.BooleanProfileItem;
import net.ice.profiling.items.CountProfileItem;
import net.ice.profiling.items.DateProfileItem;
import net.ice.profiling.items.IntegerProfileItem;
import net.ice.profiling.items.MapProfileItem;
import net.ice.profiling.items.ProfileItem;
import net.ice.profiling.items.StringProfileItem;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The usage profile as the program runs it: IceBoxApp registers its items, parts of the program
 * add values, a save writes the profile into the plan and opening the plan reads it back.
 */
public class ProfileBrokerTest {

	private final ProfileBroker broker = ProfileBroker.getProfileBroker();

	@Before
	public void registerTheProgramsItems() {
		// Items as IceBoxApp.initProfileItems makes them (IceBoxApp itself cannot be loaded without
		// the program's environment); fresh items replace those of an earlier test.
		broker.initializeItems(new ProfileItem[] {
				new BooleanProfileItem("isIceCADStarted"),
				new CountProfileItem("numberRowCatalogItems"),
				new CountProfileItem("numberUniqueElevations"),
				new StringProfileItem("dealerName").setSummarizable(true),
				new BooleanProfileItem("isDWGSaved"),
				new MapProfileItem("dwgImports"),
				new BooleanProfileItem("isGSA"),
				new DateProfileItem("iceLaunchTime").setResetable(false),
				new IntegerProfileItem("numberScenes"),
				new StringProfileItem("usedCatalogs") });
		broker.setAutosaveFlag(false);
	}

	@Test(timeout = 10000)
	public void profileSavedIntoAPlanIsReadBackWhenThePlanOpens() throws Exception {
		broker.add("iceLaunchTime", new Date(1500000000000L));
		broker.add("numberRowCatalogItems", 1);
		broker.add("numberRowCatalogItems", 1);
		broker.add("numberRowCatalogItems", -1);
		broker.add("dwgImports", Collections.singletonMap("walls.dwg", "12"));
		broker.add("usedCatalogs", "Base & Tops, \"Glass\" <2>");
		broker.add("isDWGSaved", true);
		broker.add("numberScenes", "not a number"); // wrong kind: ignored, not thrown

		// Solution's save writes the profile into the plan while it has something to report.
		assertTrue(broker.needsToReport());
		StringWriter plan = new StringWriter();
		XMLWriter writer = new XMLWriter(plan);
		writer.writeElement("solution");
		writer.getWriter().write(broker.convertPersistentToXML());
		writer.closeElement("solution");
		writer.getWriter().flush();
		String saved = plan.toString();

		broker.reset("iceLaunchTime");
		broker.reset();
		assertFalse(broker.needsToReport());

		// Opening the plan: the plan loader's tree, the profiler node found by its tag, as text.
		Document document = FileUtilities.loadSolutionFromXMLStream(
				new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
		assertNotNull("the plan written by the save does not load: " + saved, document);
		Node profiler = XmlFileUtilities.findChildNodeByName(broker.getXMLtag(), document.getDocumentElement());
		assertNotNull(profiler);
		broker.restorePersistentFromXML(profiler.asString());

		String csv = broker.convertProfileToCSV();
		String[] lines = csv.split("\n");
		assertEquals(2, lines.length);
		assertEquals("1", value(lines, "numberRowCatalogItems"));
		assertEquals("walls.dwg=12", value(lines, "dwgImports"));
		assertEquals("true", value(lines, "isDWGSaved"));
		assertEquals("", value(lines, "numberScenes"));
		assertTrue(csv.contains("\"Base & Tops, \"\"Glass\"\" <2>\""));
		assertFalse(value(lines, "iceLaunchTime").isEmpty());
		assertTrue(broker.needsToReport());
	}

	@Test(timeout = 10000)
	public void resetKeepsItemsMarkedNotResetableAndAnAutosaveReportsNothing() {
		broker.add("iceLaunchTime", new Date());
		assertFalse("only the launch time is set, and it is not resetable", broker.needsToReport());
		broker.add("isGSA", true);
		broker.add("numberUniqueElevations", 2);
		assertTrue(broker.needsToReport());

		broker.setAutosaveFlag(true);
		assertFalse(broker.needsToReport());
		broker.setAutosaveFlag(false);

		broker.reset();
		String[] lines = broker.convertProfileToCSV().split("\n");
		assertFalse(value(lines, "iceLaunchTime").isEmpty());
		assertEquals("", value(lines, "isGSA"));
		assertEquals("", value(lines, "numberUniqueElevations"));
		assertFalse(broker.needsToReport());
	}

	/** The CSV value in the column of the named item (no quoted commas in the names used). */
	private static String value(String[] lines, String name) {
		String[] names = lines[0].split(",", -1);
		String[] values = lines[1].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return values[i];
			}
		}
		throw new AssertionError("no profile item " + name + " in " + lines[0]);
	}
}
