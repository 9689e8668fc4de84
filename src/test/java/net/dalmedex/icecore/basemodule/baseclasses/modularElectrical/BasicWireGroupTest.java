/*
 * Builds a wire group from a type offering one option and checks that cloning it yields an object
 * of exactly that class.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class BasicWireGroupTest
{
	/** The icons that the entity classes load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	@Test
	public void cloneIsAWireGroup()
	{
		OptionObject option = new OptionObject("Wire_Group_Option");
		option.setDescription("Wire_Group");
		TypeObject type = new TypeObject("Wire_Group_Type");
		// The option given to the group below is the only one its type offers, paired with the
		// value 1.
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		BasicWireGroup group = new BasicWireGroup("Wires", type, option);

		Object clone = group.clone();

		// Comparing classes with assertSame rejects a clone of any other class, whether a
		// superclass or a subclass.
		assertSame(BasicWireGroup.class, clone.getClass());
	}
}
