package net.dalmedex.icebox.audit.catalog;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;
import net.dalmedex.icebox.dataimport.sif.Attribute;
import net.dalmedex.icebox.dataimport.sif.MissingCatalogBroker;
import net.dalmedex.icebox.dataimport.sif.Part;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * checkFinished gives the share of the part's uv3 names that reach a finish through its options.
 */
public class FinishAuditorTest {

	@BeforeClass
	public static void resources() {
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	@Test
	public void aPartWithUv3NamesButNoOptionsHasNoneFinished() throws Exception {
		// The part's ASE file lies where locateAsset looks: <root>/<mfg>/<product>/ASE.
		File root = Files.createTempDirectory("finish-auditor").toFile();
		File folder = new File(root, "M" + File.separator + "P" + File.separator + "ASE");
		folder.mkdirs();
		Files.write(new File(folder, "desk.ASE").toPath(), "*MATERIAL_NAME \"UV3_Oak\"\n".getBytes("US-ASCII"));
		IceBoxApp.ICE_ROOT = root.getAbsolutePath();

		// The catalog keeps its name and codes, and the part its ASE file, in attributes of these keys.
		HashMap<String, AttributeProxy> proxies = new HashMap<String, AttributeProxy>();
		for (String key : new String[] { "Catalog_Name", "Catalog_Prefix", "Catalog_Database_Name", "Catalog_Manufacturer_Code", "Catalog_Product_Code", "ASE_File" }) {
			proxies.put(key, new StringAttributeProxy(key, key));
		}
		Solution.setWorldAttributeProxy(proxies);
		final Part part = new Part("DESK");
		part.addAttribute(new Attribute("ASE_File", "desk.ASE"));
		Catalog catalog = new Catalog("Desks", "M_P", "desks", null);
		catalog.setManufacturerCode("M");
		catalog.setProduceCode("P");
		// The broker hands out the part instead of opening the catalog database.
		Field broker = Catalog.class.getDeclaredField("broker");
		broker.setAccessible(true);
		broker.set(catalog, new MissingCatalogBroker(catalog) {
			public Part getPart(String code) {
				return part;
			}
		});

		assertEquals(0, new FinishAuditor(catalog).checkFinished("DESK"), 0);
	}
}
