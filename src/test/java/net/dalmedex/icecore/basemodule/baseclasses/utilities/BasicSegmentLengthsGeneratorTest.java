package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicSegmentLengthsGeneratorTest
{
	/** The icons that the classes of the sub-iline's methods load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	/** A sub-iline with remainder bias BOTH, desired length 30 and standard sizes 20 and 30. */
	private static SubILineBaseInterface subILineWithBothBias()
	{
		return (SubILineBaseInterface) Proxy.newProxyInstance(SubILineBaseInterface.class.getClassLoader(),
				new Class<?>[] { SubILineBaseInterface.class }, (proxy, method, args) -> {
					switch(method.getName())
					{
						case "getRemainderBias": return RemainderBias.BOTH;
						case "getDesiredSegmentLength": return 30f;
						case "getSortedStandardSegmentSizeArray": return new float[] { 20f, 30f };
						default: return null;
					}
				});
	}

	@Test
	public void bothBiasSplitsTheRemainderAtBothEnds()
	{
		BasicSegmentLengthsGenerator generator = new BasicSegmentLengthsGenerator(subILineWithBothBias());

		assertEquals(generator.getDesiredSegmentLengths(100f), generator.getSegmentLengths(100f));
	}
}
