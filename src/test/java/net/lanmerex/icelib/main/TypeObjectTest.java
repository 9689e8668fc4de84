package net.lanmerex.icelib.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.lanmerex.icebox.IceBoxApp;

import org.junit.BeforeClass;
import org.junit.Test;

/** The entity class of a type, as the catalog loader sets it. */
public class TypeObjectTest
{
	/** The icons that the entity classes load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	@Test
	public void anotherClassNameLeavesTheTypesOfTheOldClassAsTheyWere()
	{
		TypeObject desk = new TypeObject("DESK", "Desk", new OptionObject[0], new Vector<Float>(), BasicCatalogPart.class.getName());
		TypeObject finish = new TypeObject("FINISH", "Finish", new OptionObject[0], new Vector<Float>(), BasicCatalogPart.class.getName());

		finish.setClassName(BasicCatalogOption.class.getName());

		assertEquals(BasicCatalogOption.class, finish.getEntityClass());
		assertEquals(BasicCatalogPart.class, desk.getEntityClass());
	}
}
