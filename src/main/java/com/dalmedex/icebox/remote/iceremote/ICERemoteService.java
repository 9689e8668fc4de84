/*
 * Runs one message server for a set of components and keeps it in step with the application's
 * solution model. The constructor binds each component to the service and indexes it by concrete
 * class. start registers a model listener, builds a socket transport context and launches the
 * server, and stop undoes these steps. While the server runs, the components supply its broadcast
 * invokers and the handlers for incoming message types. Each started connection schedules a model
 * refresh, and every model change reaches each component's update.
 */
package com.dalmedex.icebox.remote.iceremote;

import com.dalmedex.icebox.remote.iceremote.components.AbstractICERemoteComponent;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.BasicMessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreatableFactory;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServerEventListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageableCreationContext;
import net.dalmedex.icecore.namedpipe.messaging.ServerMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public final class ICERemoteService {
	
	public enum Name {
		PROPERTY_EDITOR,
		LAYER_EDITOR,
		REMOTE_CONTROL,
		POWERPOINT_DISPLAY,
		;
	}
	
	//Properties
	private String serviceName;

	private String bindToAddr;

	private int port;

	private BasicMessageServiceServer server;

	private ICERemoteServiceSolutionListener listener;

	/**
	 * Keyed by each component's runtime class, so a second component of the same class replaces
	 * the first; every iteration in the inner classes synchronizes on this map.
	 */
	private Map<Class<? extends AbstractICERemoteComponent>, AbstractICERemoteComponent> components;
	
	
	public ICERemoteService(Name name, String bindToAddr, int port, AbstractICERemoteComponent... components) {
		
		this.serviceName = name.name();
		this.bindToAddr = bindToAddr;
		this.port = port;
		
		this.components = new HashMap<>();
		
		for(AbstractICERemoteComponent component : components) {
			component.bindTo(this);
			this.components.put( component.getClass(), component );
		}
		
	}

	public ICERemoteService(Name name, AbstractICERemoteComponent... components) throws IOException {
		// Uses the local host's address and a port picked by getRandomPort when the object is
		// built.
		this(name, Inet4Address.getLocalHost().getHostAddress(), getRandomPort(), components);
	}
	
	private static int getRandomPort() throws IOException {
		// Port 0 asks the operating system for any free port; the socket is closed on return, so
		// only the number is kept.
		try( ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
	
	
	public void start() {
		// These properties select the JDK's built-in Xerces parsers before the server is created,
		// and they apply to the whole JVM.
		System.setProperty("org.xml.sax.driver","com.sun.org.apache.xerces.internal.parsers.SAXParser");
	    System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	    System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		
		
		listener = new ICERemoteServiceSolutionListener();
		// The listener is added before the server exists; its update returns early while server is
		// null, so model changes in that window are ignored.
		IceBoxApp.getCurrentSolution().addDataModelListener(listener);
		
		ServerMessageServiceContext context = new ServerMessageServiceContext();
		context.setMessageServiceName(getServiceName());
		context.setTransportUri(String.format("socket:%s:%d", getBindToAddr(), getPort()));
		context.setBroadcastCommandInvokersContext(new ICERemoteServiceBroadcastCommandInvokersContext());
		
		
		try
		{
			server = new BasicMessageServiceServer(new ICERemoteServiceServerEventListener(), context, new ICERemoteServiceCreateListener());
			server.start();
		} 
		catch(MessageException e) {
			// On failure the error is only printed, server keeps its earlier value (null on a
			// first start), and the model listener stays registered.
			e.printStackTrace();
		}
	}
	
	public void stop() {
		// Requires a prior start that created the server; setting server to null turns the model
		// listener's update into a no-op from here on.
		server.close();
		server = null;
		IceBoxApp.getCurrentSolution().removeDataModelListener(listener);
	}
	
	
	
	public final String getServiceName() {
		return serviceName;
	}

	public final String getBindToAddr() {
		return bindToAddr;
	}

	public final int getPort() {
		return port;
	}

	private void newClientConnected() {
		// The refresh goes through ICEEventQueue instead of running inside the connection
		// callback; the command marks the solution for redraw and fires its model events.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				new Command(IceBoxApp.getMainPanel().getSolution(), true) {
					@Override
					protected boolean doAction() throws CommandException {
						solution.setDirtyForSolutionRedraw();
						solution.fireModelEvents();
						return true;
					}
				}.scheduleExecute(CommandModule.getIceConsole());
				
			}
		});
	}
	
	public <T extends AbstractICERemoteComponent> T getComponent(Class<T> type) {
		// Lookup is by exact class, so asking for a superclass such as AbstractICERemoteComponent
		// returns null; Class.cast passes that null through.
		return type.cast(components.get(type));
	}
	
	@SuppressWarnings("unchecked")
	public <T extends CommandInvoker> T getCommand(Class<T> type) {
		// Delegates to the server, so it is only valid between start and stop.
		return server.getBroadcastCommand(type);
	}
	
	//Inner classes
	
	
	private class ICERemoteServiceCreateListener implements MessageCreatableFactory {
		@Override
		public MessageCreateable create(MessageableCreationContext context) {
			// Fallback for types that no component claims: an invokeable that reports the
			// requested type and does nothing when invoked.
			MessageCreateable retVal = new AbstractCommandInvokeable() {
				@Override
				public String getType() {
					return context.getType();
				}
				@Override
				public void invoke(MessageData request, MessageData response) throws Exception {
					
				};
				
			};
			
			synchronized (components) {
				// The first component that returns non-null wins; HashMap order is unspecified, so
				// if two components claim the same type, neither is sure to win.
				for(AbstractICERemoteComponent component : components.values()) {
					MessageCreateable creatable = component.createInvokeableFor(context.getType());
					if(creatable != null) {
						retVal = creatable;
						break;
					}
				}
			}
			return retVal;
		}
	}
	
	
	
	private class ICERemoteServiceBroadcastCommandInvokersContext implements CommandInvokersContext<BroadcastCommandInvoker> {

		@Override
		public Iterable<BroadcastCommandInvoker> createCommandInvokers() {
			// Concatenates the invokers of every component and skips components that return null.
			List<BroadcastCommandInvoker> retVal = new ArrayList<>();
			synchronized (components) {
				for(AbstractICERemoteComponent component : components.values()) {
					List<BroadcastCommandInvoker> commands = component.registerInvokers();
					if(commands == null) {
						continue;
					}
					retVal.addAll(commands);
				}
			}
			
			return retVal;
		}
		
	}
	
	
	
	
	private class ICERemoteServiceServerEventListener implements MessageServiceServerEventListener {

		@Override
		public void serverReadyForConnections() {
			
		}

		@Override
		public void newClientConnectionFailed(Throwable cause) {
			
		}

		@Override
		public void serverClosed() {
			
		}

		@Override
		public void serverConnectionFailed(Throwable cause) {
			
		}

		@Override
		public MessageServiceEventListener getEventListenerForNewConnection() {
			// Each connection gets its own listener; the other server callbacks here do nothing.
			return new ICERemoteServiceEventListener();
		}
	}
	
	
	
	private class ICERemoteServiceEventListener implements MessageServiceEventListener {

		@Override
		public void setMessageService(MessageService<?> service) {
			
		}

		@Override
		public void messageServiceStarting() {
			
		}

		@Override
		public void messageServiceStarted() {
			// Each started connection triggers the scheduled model refresh; the other connection
			// callbacks do nothing.
			newClientConnected();
		}

		@Override
		public void messageServiceWillClose() {
			
		}

		@Override
		public void messageServiceClosed() {
			
		}

		@Override
		public void messageServiceCrashed() {
			
		}
		
	}
	
	
	
	
	private class ICERemoteServiceSolutionListener implements DataModelListener {

		private int listenerId;
		
		private void update(Solution solution) {
			// Skips updates while no server object exists, that is, before start creates one and
			// after stop clears it.
			if(server == null) {
				return;
			}
			synchronized (components) {
				for(AbstractICERemoteComponent component : components.values()) {
					component.update(solution);
				}
			}
		}
		
		@Override
		public void dataModelChanged(DataModelChangedEvent event) {
			update(event.getRoot());
		}
		
		private static final int STAGE1 = 1;
		
		@Override
		public void setListenerId(int listenerId) {
			this.listenerId = listenerId;
		}

		@Override
		public int getListenerId() {
			return listenerId;
		}

		@Override
		public int getStage() {
			return STAGE1;
		}

	}
}
