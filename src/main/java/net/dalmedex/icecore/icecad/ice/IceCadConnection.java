package net.dalmedex.icecore.icecad.ice;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.commands.invoker.IceCadCommandContainer;
import net.dalmedex.icecore.icecad.ice.commands.invoker.InitializeCommand;
import net.dalmedex.icecore.icecad.ice.exception.IceCadConnectException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadLoadAbortedException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadLoadException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadPluginNotInstalledException;
import net.dalmedex.icecore.icecad.ice.util.AutoCADMajorMinorVersion;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.exception.TransportUnavailableException;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.apache.log4j.Logger;

/**
 * Manages the startup and shutdown of the {@link ClientMessageService} for
 * ICEcad communication.
 */
public class IceCadConnection implements MessageServiceEventListener {

	private final IceCadIceApp iceCadIceApp;
	private final IceCadLoader loader;
	private ClientMessageService messageService;
	private IceCadTweakerClient tweakerClient;
	
	/**
	 * AutoCAD versions that talk to ICEcad over XML. Any other detected version, including one not
	 * in this set, falls back to Google protobuf.
	 */
	private static final Set<AutoCADMajorMinorVersion> XML_VERSIONS = new HashSet<AutoCADMajorMinorVersion>();
	
	public static final String SERIALIZATION_PROPERTY_KEY = "debug.icecad.messaging.serialization";
	
	static {
		XML_VERSIONS.add(AutoCADMajorMinorVersion.R18_0);
		XML_VERSIONS.add(AutoCADMajorMinorVersion.R18_1);
		XML_VERSIONS.add(AutoCADMajorMinorVersion.R18_2);
		XML_VERSIONS.add(AutoCADMajorMinorVersion.R19_0);
		XML_VERSIONS.add(AutoCADMajorMinorVersion.R19_1);
	}
	
	/**
	 * Class logger.
	 */
	private static final Logger LOG = Logger.getLogger(IceCadConnection.class);

	/**
	 * Constructs a new ICEcad connection for the provided ICEapp.
	 * 
	 * @param iceCadIceApp The ICEapp to create a connection for.
	 */
	public IceCadConnection(IceCadIceApp iceCadIceApp) {
		this.iceCadIceApp = iceCadIceApp;
		this.loader = new IceCadLoader(iceCadIceApp);
	}

	/**
	 * Connects to the ICEcad application. Does nothing if a message service is
	 * already running.
	 * 
	 * @throws IceCadPluginNotInstalledException The ICEcad plugin is not installed.
	 * @throws IceCadLoadException An unexpected exception was thrown loading the ICEcad application.
	 * @throws IceCadConnectException An unexpected exception was thrown by the messaging layer.
	 * @throws IceCadLoadAbortedException The loading of ICEcad was aborted.
	 */
	public void connect() throws IceCadPluginNotInstalledException,
			IceCadLoadException, IceCadConnectException, IceCadLoadAbortedException {

		// Only the presence of a message service is checked. Failed starts set it back to null
		// through close(true), so a later call tries again.
		if (messageService != null) {
			LOG.info("ICEcad already running");
			return;
		}

		LOG.info("ICEcad starting");
		
		// Either leaves messageService set and started or throws, so the command setup below
		// always has a service to bind to.
		startNewConnection();
		
		IceCadCommandContainer commandContainer = iceCadIceApp.getCommandContainer();

		try {
			// Commands are bound to the service just created, so this must follow
			// startNewConnection.
			commandContainer.createCommands(messageService);
		} catch (MessageException e) {
			close(true);
			throw new IceCadConnectException("Error initializing ICEcad commands", e);
		}
		
		try {
			// The result of mkdirs is not checked. The folder is created before initialize so the
			// ICEcad file path has an existing parent.
			new File(IceCadFileUtilities.getIceCadFolder()).mkdirs();
			
			InitializeCommand initializeCommand = commandContainer.getCommand(InitializeCommand.class);
			initializeCommand.initialize(IceCadFileUtilities.getIceCadFile().getAbsolutePath(), IceApp.USE_LEGACY_ICECAD_SAVE);
			
		} catch (CommandInvokeException e) {
			close(true);
			throw new IceCadConnectException("Error initializing .Net environment", e);
		}
	}
	
	/**
	 * Loads ICEcad and establishes a new message service connection.
	 * 
	 * @throws IceCadConnectException
	 * @throws IceCadLoadException
	 * @throws IceCadLoadAbortedException
	 */
	private void startNewConnection() throws IceCadConnectException, IceCadLoadException, IceCadLoadAbortedException {

		boolean loadSucceeded;
		try {
			// A false result means the load finished but did not initialize. Both that case and an
			// IOException close any service and end in IceCadLoadException.
			loadSucceeded = loader.load();
		} catch (IOException e) {
			close(true);
			throw new IceCadLoadException("ICEcad failed to load properly", e);
		}
		
		if (loadSucceeded) {
			// The boolean result is not needed. createNewMessageService either returns true or
			// throws.
			createNewMessageService();
			return;
		}
		close(true);
		throw new IceCadLoadException("ICEcad loaded, but failed to initialize properly");
	}	

	/**
	 * Create a new message service in anticipation of a new connection.
	 * 
	 * @return <code>true</code> if message service was establish, <code>false</code> otherwise
	 * @throws IceCadConnectException
	 */
	private boolean createNewMessageService() throws IceCadConnectException {

		LOG.info("Creating new message service");

		// Only ever returned as true. Every failure path throws instead.
		boolean messageServiceCreated = false;

		// Close any previous message service
		close(true);

		try {

			// Determine the message protocol
			String serializationOverriden = IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE, SERIALIZATION_PROPERTY_KEY, null);
			MessageProtocol protocol;
			
			if (serializationOverriden != null) {
				protocol = MessageProtocol.valueOf(serializationOverriden);
				LOG.info("Overriding default messaging serialization and using " + protocol);
			} else {
				AutoCADMajorMinorVersion versionDetected = iceCadIceApp.getVersion();
				protocol = 
					XML_VERSIONS.contains(versionDetected)
						? MessageProtocol.XML
						: MessageProtocol.GOOGLE_PROTOBUF;
				LOG.info("Using default messaging serialization " + protocol);
			}
			
			ClientMessageServiceContext context = new ClientMessageServiceContext();
			context.setTransportUri(IceCadIceApp.ICE_CAD_TRANSPORT_URL);
			context.setMessageServiceName("ICEcad");

			Set<String> commandPackages = new HashSet<String>();
			commandPackages.add("com.dalmedex.icebox.icecore.tweaker");
			context.setForgedCommandPackages(commandPackages);
			
			// The field is assigned before start() so that messageServiceStarted, called back on
			// this listener, builds the tweaker client with a non-null service.
			messageService = new ClientMessageService(this,
					new IceCadMessageableCreator(iceCadIceApp), context, protocol);
			
			messageService.start();

			messageServiceCreated = true;

			LOG.info("Message service created successfully");
			
		} catch (TransportUnavailableException e) {
			close(true);
			throw new IceCadConnectException(
					"ICEcad failed to start, transport not available", e);
		} catch (MessageException e) {
			close(true);
			throw new IceCadConnectException("ICEcad failed to start", e);
		}

		return messageServiceCreated;
	}

	/**
	 * Signals that the current message service connection should not clean up stale proxies.
	 */
	public void disableProxyCleaning() {
		// Does nothing when not connected.
		if (messageService != null) {
			messageService.disableProxyCleaning();
		}
	}
	
	/**
	 * Closes the outside pipe connection and clears any state.
	 * 
	 * @param closeRemoteService <code>true</code> to send a close command to the
	 *        remote process, <code>false</code> to close just the local message
	 *        service.
	 */
	public void close(boolean closeRemoteService) {

		// With closeRemoteService false, nothing is called on the service and only the reference
		// is dropped.
		if (messageService != null) {

			if (closeRemoteService) {
				messageService.close();
			}

			// Should be dead now, allow GC
			messageService = null;
			
		}
	}

	/**
	 * Closes the ICEcad tweaker client and the ICEapp when the message service
	 * is about to close.
	 * 
	 * @see net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener#messageServiceWillClose()
	 */
	public void messageServiceWillClose() {

		// Null if the service never reported a start.
		if (tweakerClient != null) {
			tweakerClient.close();
		}

		this.iceCadIceApp.close(false);
	}

	/**
	 * Reports a crash because the message service has crashed.
	 * 
	 * @see net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener#messageServiceCrashed()
	 */
	public void messageServiceCrashed() {
		IceExceptionHandler.handleCrash("ICEcad disconnected",
				new IllegalStateException("ICEcad disconnected"));
	}
	
	/**
	 * Retrieve the message service connected to ICEcad.
	 * 
	 * @return IceCad message service.
	 */
	public MessageService<?> getMessageService() {
		// Null while not connected or after close.
		return messageService;
	}

	/**
	 * 
	 * @see net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener#messageServiceClosed()
	 */
	public void messageServiceClosed() {
		// do nothing
	}

	/**
	 * @see net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener#setMessageService(net.dalmedex.icecore.namedpipe.messaging.MessageService)
	 * 
	 *      This method implementation is a non-operation, since that's already handled
	 *      internally to this class.
	 */
	public void setMessageService(MessageService<?> messageService) {
	}

	/**
	 * @see net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener#messageServiceStarting()
	 */
	public void messageServiceStarting() {
	}

	/**
	 * When the message service starts, immediately initialize a Tweaker client.
	 * 
	 * @see net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener#messageServiceStarted()
	 */
	public void messageServiceStarted() {
		// Each start replaces the previous tweaker client without closing it here.
		this.tweakerClient = new IceCadTweakerClient(messageService);
	}

}
