package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.Dll;

import jcw.AutoCAD.AcadApplication;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * Utility class for connecting to AutoCAD
 */
public class AcadConnector
{
	private static Logger logger = Logger.getLogger(AcadConnector.class);

	private static AcadConnector instance;

	private AcadConnector()
	{
	}

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static final AcadConnector getInstance()
	{
		if (instance == null)
		{
			instance = new AcadConnector();
		}
		return instance;
	}

	/**
	 * Public routine to connect to AutoCAD. The routine first tries to connect to the current session. If this fails,
	 * it launches a new session of AutoCAD.
	 * 
	 * @return AcadConnection
	 * @throws ComJniException
	 */
	public AcadConnection connect() throws ComJniException
	{
		// The connection is returned even when a platform check fails; getAcadApp() is then null
		// and startedNew() is false.
		AcadConnection conn = new AcadConnection();

		if (System.getProperty("os.name").indexOf("Windows") == -1)
		{
			logger.error("ICEcad cannot be run on a non Windows platform");
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
					"ICEcad cannot be run on a non Windows platform",
					"ICEcad", 2);
		}
		else if (!System.getProperty("os.arch").contains("86"))
		{
			// Only an os.arch value containing "86" passes this check. Any other architecture
			// reaches this message and no connection is made.
			logger.error("ICEcad cannot be run on a 64-bit version of Windows");
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
					"ICEcad cannot be run on a 64-bit version of Windows",
					"ICEcad", 2);
		}
		else
		{
			// The COM bridge is started once per process; later connects reuse it.
			if (!Dll.isLoaded())
			{
				Dll.runRoyaltyFree(643829846L);
			}
			try
			{
				logger.info("Trying to connect with a current session of AutoCAD");
				// Attaching to a running AutoCAD is tried first. Any ComJniException here falls
				// through to launching a new session.
				AcadApplication app = AcadApplication
						.getAcadApplicationFromUnknown(ComLib.getActiveObject(AcadApplication.ClassID));
				conn.setAcadApp(app);
				conn.setStartedNew(false);
			}
			catch (ComJniException e)
			{
				logger.info("Connecting to current session of AutoCAD failed. Launching new session of AutoCAD");
				// A failure while launching is not caught here and propagates to the caller of
				// connect().
				AcadApplication app = new AcadApplication();
				app.setVisible(true);
				conn.setAcadApp(app);
				// Lets the caller tell a session it launched from one it only attached to.
				conn.setStartedNew(true);
			}
		}
		return conn;

	}

	/**
	 * A class to pass around AutoCAD connection information
	 */
	public class AcadConnection
	{
		private AcadApplication acadApp = null;
		private boolean startedNew = false;

		/**
		 * @return AcadApplication object
		 */
		public AcadApplication getAcadApp()
		{
			return acadApp;
		}

		/**
		 * @param app
		 */
		public void setAcadApp(AcadApplication app)
		{
			acadApp = app;
		}

		/**
		 * @return boolean true if the app was launched, else false
		 */
		public boolean startedNew()
		{
			return startedNew;
		}

		/**
		 * @param started
		 */
		public void setStartedNew(boolean started)
		{
			startedNew = started;
		}

	};
}
