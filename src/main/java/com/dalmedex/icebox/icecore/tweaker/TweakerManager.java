/*
 * Keeps one instance of each registered command class and one proxy per connected client, each
 * under a long id made by hashing the class or proxy with random values until the id is unused.
 * Registering a client reports it to every command. Data model and selection events from the
 * Solution are passed to every command as postSolve and onSelectionChange. The manager is added as
 * a listener once a solution is set and at least one command exists, whichever happens last. The
 * command map's monitor guards all command iteration, and the client map's monitor guards client
 * lookups.
 */
package com.dalmedex.icebox.icecore.tweaker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.HashUtilities;

public class TweakerManager implements DataModelListener, SelectionListener {
	/**
	 * Commands by generated id. Every read and write of it happens while holding this map's own
	 * monitor, which is also the lock for iterating commands.
	 */
	private Map<Long, TweakerCommand<?>> tweakerCommandIds = new HashMap<Long, TweakerCommand<?>>();
	private Random rand = new Random();
	private static TweakerManager instance;
	private Solution solution;
	/**
	 * One instance per command class. It is written only inside the tweakerCommandIds lock, and
	 * getTweakerCommand reads it.
	 */
	private Map<Class<?>, TweakerCommand<?>> tweakerCommandClasses = new HashMap<Class<?>, TweakerCommand<?>>();
	/**
	 * Client proxies by id. It is guarded by its own monitor, separate from the command lock.
	 */
	private Map<Long, TweakerClientProxy> tweakerClients = new HashMap<Long, TweakerClientProxy>();
	private int listenerId;
	/**
	 * Each construction overwrites the static instance, so getInstance returns whichever manager
	 * was built last.
	 */
	public TweakerManager(){
		instance = this;
	}
	public static TweakerManager getInstance(){
		if(instance == null){
			instance = new TweakerManager();
		}
		return instance;
	}
	public Solution getSolution() {
		return solution;
	}
	/**
	 * Listeners are attached here only if commands already exist. Otherwise the first
	 * registerTweakerCommand call attaches them.
	 */
	public void setSolution(Solution solution){
		this.solution = solution;
		if (tweakerCommandIds.size() > 0) {
			solution.addDataModelListener(this);
			solution.addSelectionListener(this);
		}
	}
	public void registerTweakerCommand(Class<? extends TweakerCommand<?>> tweakerCommandShell){
		// The id starts as a hash of the class mixed with a random long, so the same class gets a
		// different id each run.
		long id = HashUtilities.hash(HashUtilities.startHash(), (Object)tweakerCommandShell);
		id = HashUtilities.hash(id, rand.nextLong());
		
		synchronized(tweakerCommandIds){
			if (solution != null) {
				// An empty map means this is the first command, which matches the other half of
				// the condition in setSolution.
				if (tweakerCommandIds.size() == 0) {
					solution.addDataModelListener(this);
					solution.addSelectionListener(this);
				}
			}
			// Registering a class that is already present does nothing, and the precomputed id is
			// dropped.
			if(!tweakerCommandClasses.containsKey(tweakerCommandShell)){
				while(tweakerCommandIds.containsKey(id)) id = HashUtilities.hash(id, rand.nextLong());
				try {
					// getConstructor(Long.class) needs a public constructor taking a boxed Long.
					// Any failure, including an exception thrown inside that constructor, is
					// reported as the same IllegalArgumentException.
					TweakerCommand<?> tweakerCommand = tweakerCommandShell.getConstructor(Long.class).newInstance(id);
					tweakerCommandIds.put(id, tweakerCommand);
					tweakerCommandClasses.put(tweakerCommandShell, tweakerCommand);
				}catch(Exception e){
					throw new IllegalArgumentException("Attempting to instantiate a TweakerCommand class that does not have a Long as the first and only parameter.  "
							+ "Add a Long parameter that sets the id.");
				}
			}
		}
	}
	/**
	 * Returns the id that callers pass to invoke and disconnectTweakerClient.
	 */
	public long registerTweakerClient(TweakerClientProxy tweakerClientProxy){
		long id = HashUtilities.hash(HashUtilities.startHash(), tweakerClientProxy);
		id = HashUtilities.hash(id, rand.nextLong());
		
		synchronized(tweakerClients){
			while(tweakerClients.containsKey(id)) id = HashUtilities.hash(id, rand.nextLong());
			tweakerClients.put(id, tweakerClientProxy);
		}
		
		// We now need to tell the client about this list of tweak commands.
		enumerateClient(tweakerClientProxy, id);
		return id;
	}
	/**
	 * Holds the command lock so the command set cannot change while each command learns the new
	 * client's id and type.
	 */
	private void enumerateClient(TweakerClientProxy tweakerClientProxy, long tweakerClientId){
		synchronized(tweakerCommandIds){
			for(TweakerCommand<?> tc : tweakerCommandIds.values()){
				tc.enumerateTweakerClient(tweakerClientId, tweakerClientProxy.getType());
			}
		}
	}
	
	/**
	 * The proxy's invoke runs while the client lock is held. An unknown id throws
	 * IllegalStateException.
	 */
	public void invoke(long tweakerClientId, TweakerCommandInvocation<?> invocation, long tweakerTransactionId){
		synchronized(tweakerClients){
			if(tweakerClients.containsKey(tweakerClientId)){
				tweakerClients.get(tweakerClientId).invoke(invocation, tweakerTransactionId);
			}else{
				throw new IllegalStateException("Attempting to send message to client that does not exist: "+tweakerClientId+".  Did your TweakerCommand remove the client from its list?");
			}
		}
	}
	
	/**
	 * Unchecked cast. Returns null for a class that was never registered.
	 */
	public <T extends TweakerCommand<?>> T getTweakerCommand(Class<T> tweakerCommandShell){
		return (T) tweakerCommandClasses.get(tweakerCommandShell);
	}
	/**
	 * The client lock is released before the command lock is taken. Commands are told only when a
	 * client was actually removed, so an unknown id is ignored.
	 */
	public void disconnectTweakerClient(long id) {
		TweakerClientProxy client = null;
		synchronized(tweakerClients){
			client = tweakerClients.get(id);
			tweakerClients.remove(id);
		}
		if(client!=null){
			synchronized(tweakerCommandIds){
				for(TweakerCommand<?> tc : tweakerCommandIds.values()){
					tc.clientDisconnected(id);
				}
			}
		}
	}
	@Override
	public void dataModelChanged(DataModelChangedEvent event) {
		synchronized(tweakerCommandIds){
			for(TweakerCommand<?> tc : tweakerCommandIds.values()){
				tc.postSolve(solution);
			}
		}
	}
	@Override
	public void setListenerId(int id) {
		this.listenerId=id;
	}
	@Override
	public int getListenerId() {
		return listenerId;
	}
	@Override
	public int getStage() {
		return 1;
	}
	@Override
	public void selectionChanged(SelectionEvent event) {
		synchronized(tweakerCommandIds){
			for(TweakerCommand<?> tc : tweakerCommandIds.values()){
				tc.onSelectionChange(solution);
			}
		}
	}
}
