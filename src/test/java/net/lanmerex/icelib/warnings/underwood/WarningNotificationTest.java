/*
 * Serializes a WarningNotification built on an anonymous definition (SOFTWARN, number 96, name
 * "Tile too wide") and reads it back. It checks that the copy reports the UNDEFINED level, number
 * 0 and the display name "0-null". The resource folder is set once before any test of the class
 * runs.
 */
package net.lanmerex.icelib.warnings.underwood;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.warnings.WarningLevel;

public class WarningNotificationTest
{
	@BeforeClass
	public static void resources()
	{
		// The warning levels load their icons from the resources.
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
	}

	/** A notification read back from its serialized form has no definition (it is transient). */
	@Test
	public void aDeserializedNotificationGivesItsNumberAndNameLikeItsLevel() throws Exception
	{
		// The definition answers with fixed values, so any level, number or name the copy reports
		// can only come from the definition when it is still attached.
		WarningDefinition definition = new WarningDefinition()
		{
			@Override
			public WarningLevel getWarningLevel()
			{
				return SOFTWARN;
			}

			@Override
			public int getWarningNumber()
			{
				return 96;
			}

			@Override
			protected String getWarningName()
			{
				return "Tile too wide";
			}

			@Override
			protected WarningNotification checkCriteria(IceEntity host)
			{
				return null;
			}
		};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(new WarningNotification(definition, "Tile too wide", "Tile too wide"));
		}
		WarningNotification copy;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			copy = (WarningNotification) in.readObject();
		}
		assertEquals(WarningNotification.UNDEFINED, copy.getWarningLevel());
		assertEquals(0, copy.getWarningNumber());
		// With no definition, the number reads 0 and the name reads null, and the display name
		// joins them with a hyphen.
		assertEquals("0-null", copy.getWarningDisplayNameForQuote());
	}
}
