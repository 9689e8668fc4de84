package net.dalmedex.industry.walls.warnings;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Constructor;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.warnings.WarningReason;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The peg door stop warnings raised on a pivot door's segment.
 */
public class DoorStopWarningsTest {

	@BeforeClass
	public static void findTheIcons() throws Exception {
		// The warning levels load their icons from the resources folder the build puts on the class path.
		IceBoxApp.ICE_RESOURCES = new File(DoorStopWarningsTest.class.getResource("/resources").toURI()).getParent();
	}

	@Test
	public void theLowProfileBaseWarningIsNotBucketedWithTheSeismicBaseTrackWarning() throws Exception {
		WarningReason seismic = raise(WarningReason0168.class);
		WarningReason lowProfile = raise(WarningReason0206.class);

		assertFalse("both report notification " + lowProfile.getWarningNumber(), seismic.equalsForBucketing(lowProfile));
	}

	/** Builds the warning as its addRequiredWarning does, with the text it shows. */
	private static WarningReason raise(Class<? extends WarningReason> type) throws Exception {
		Constructor<? extends WarningReason> constructor = type.getDeclaredConstructor(String.class, String.class);
		constructor.setAccessible(true);
		return constructor.newInstance("door stop", "door stop");
	}
}
