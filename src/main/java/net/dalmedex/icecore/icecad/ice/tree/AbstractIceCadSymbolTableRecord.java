/*
 * A named record that owns an insertion-ordered set of entities and is mirrored to CAD. It must be
 * defined once through define, which creates its proxy, before drawCad, which draws each entity in
 * turn. It registers itself in its container on construction and again on each addEntity, through
 * the subclass's addToContainer. A DELETE from CAD clears the created state and removes the record
 * from the container, after which define may be called again. Erasing the record destroys its
 * entities first.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public abstract class AbstractIceCadSymbolTableRecord extends AbstractIceCadDbObject implements IceCadSymbolTableRecord {
	private final String name;
	private boolean created=false;
	
	/**
	 * Not final, because destroyEntities swaps in a fresh set.
	 */
	private Set<IceCadEntity> entities=new LinkedHashSet<IceCadEntity>();
	
	public AbstractIceCadSymbolTableRecord(IceCadNodeContainer lanmerexDocument,String name) {
		super(lanmerexDocument);
		this.name=name;
		addToContainer();
	}

	@Override
	public void addEntity(IceCadEntity entity) {
		entities.add(entity);
		addToContainer();
	}
	@Override
	public void removeEntity(IceCadEntity entity) {
		entities.remove(entity);
	}
	
	@Override
	public void define(MessageService<?> service) {
		if(!created) {
			createProxy(service);
			created=true;
			// Defining the record counts as the processing step for the to-process increment made
			// by the base constructor.
			getNodeContainer().incrementProcessed();
		}
		else {
			throw new IllegalStateException("Cannot define a block that is already created and not deleted in cad");
		}

	}
	
	@Override
	public void receiveData(Operation operation,MessageData data) {
		if(operation.equals(Operation.DELETE)) {
			created=false;
			setCadErased(true);
			removeFromContainer();
		}
		else {
			processReceivedData(data);
		}
		informListeners(operation,data);
	}
	protected abstract void addToContainer();
	protected abstract void removeFromContainer();
	
	@Override
	public boolean isDefined() {
		return created&&!isCadErased();
	}

	@Override
	public void drawCad(MessageService<?> service) {
		checkDrawState();
		// Drawing clears any earlier local erase before the entities are drawn.
		setErased(false);
		drawEntitiesCad(service);
	}
	protected void checkDrawState() {
		if(!created) {
			throw new IllegalStateException("Symbol Table Record must be created before drawing");
		}
		
	}
	protected void drawEntitiesCad(MessageService<?> service) {
		for(IceCadEntity entity:entities) {
			entity.drawCad(service);
		}
	}
	
	@Override
	public void erase(boolean needsData) {
		destroyEntities(needsData);
		super.erase(needsData);
	}
	protected void destroyEntities(boolean needsData) {
		// The set is copied and replaced first because, for AbstractIceCadEntity entities, destroy
		// goes through erase, which calls removeEntity on this record and would otherwise change
		// the set during iteration.
		Set<IceCadEntity> oldEntities=new LinkedHashSet<IceCadEntity>(entities);
		entities=new HashSet<IceCadEntity>();
		for(IceCadEntity entity:oldEntities) {
			entity.destroy(needsData);
		}
	}

	@Override
	public void addSymbolTableRecordData(MessageData messageData) {
		putName(messageData);
	}
	@Override
	protected void addToData(MessageData messageData) {
		putName(messageData);
	}
	private void putName(MessageData messageData) {
		messageData.putString(getNameKey(),name);
	}
	@Override
	public String getName() {
		return name;
	}
	protected abstract String getNameKey();


	/**
	 * Non-delete messages change no state here; they only reach listeners.
	 */
	@Override
	protected void processReceivedData(MessageData messageData) {
	}
	@Override
	public Set<IceCadEntity> getDetachedEntities() {
		Set<IceCadEntity> detachedEntities = new LinkedHashSet<IceCadEntity>();
		for(IceCadEntity entity:entities) {
			if(entity.isDetached()) {
				detachedEntities.add(entity);
			}
		}
		return detachedEntities;
	}
}
