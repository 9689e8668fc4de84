/*
 * Adds a transform, membership in a symbol table record, a drawing space, selection and
 * editability, and copy and clipboard handling to the mirrored object. A modified flag drives
 * drawing: drawCad sends a create or an update only when the entity changed and is not a copy,
 * then counts it as processed. setModified is the only path that raises the flag again and counts
 * the entity as to-process. Incoming messages are sorted by the boolean key they carry: selection,
 * copy, added-to-clipboard, or else plain entity data handed to subclasses.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Matrix4d;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADDrawingSpace;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADModelDrawingSpace;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public abstract class AbstractIceCadEntity extends AbstractIceCadDbObject implements IceCadEntity {
	private static final String SELECTED="SEL";
	private static final String ADDED_TO_CLIPBOARD="ADDED2CLIPB";
	private static final String COPY="COP";
	private static final String EDITABLE="ED";
	private static final String COLOR = "Color";
	
	private static final String TRANSFORM_KEY = "TRANSFORM";
	
	private final Matrix4d transform;
	private IceCadSymbolTableRecord symbolTableRecord;
	private AutoCADDrawingSpace drawingSpace;
	private CadSelectionListener selectListener=null;
	private CopyListener copyListener=null;
	/**
	 * Starts true so the first drawCad sends a create; this pairs with the to-process increment
	 * from the base constructor.
	 */
	private boolean modified=true;
	private boolean selected=false;
	private boolean editable=false;
	private boolean destroyedWhileInClipboard=false;
	private final boolean copy;
	/**
	 * -1 means no color is sent.
	 */
	private int cadColor=-1;

	
	public AbstractIceCadEntity(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, boolean copy) {
		this(nodeContainer,symbolTableRecord,copy,AutoCADModelDrawingSpace.getInstance());
	}
	public AbstractIceCadEntity(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, boolean copy, AutoCADDrawingSpace drawingSpace) {
		super(nodeContainer);
		transform=new Matrix4d();
		transform.setIdentity();
		this.copy=copy;
		
		// Copies are not registered with the record, so drawing the record does not reach them
		// unless a record is set later.
		if(!copy) {
			if(symbolTableRecord!=null) {
				setSymbolTableRecord(symbolTableRecord);
			}
		}
		this.drawingSpace=drawingSpace;
			
	}
	@Override
	public void drawCad(MessageService<?> service) {
		// Copies are never sent, and an unchanged entity sends nothing and is not counted as
		// processed again.
		if(copy||!modified) {
			return;
		}
		if(getProxy()==null) {
			createProxy(service);
		}
		else {
			try {
				getProxy().sendUpdate(getData());
			} 
			catch (MessageException e) {
				IceExceptionHandler.handleCrash("ICEcad entity send update error",e);
			}
		}
		// Counting example: a new entity adds 1 to-process and its first draw adds 1 processed;
		// setTransform then adds 1 to-process and the next draw adds 1 processed, so the two
		// totals stay equal.
		getNodeContainer().incrementProcessed();
		modified=false;
	}

	@Override
	public void erase() {
		if(copy) {
			return;
		}
		super.erase();
	}

	@Override
	public void erase(boolean sendDelete) {
		super.erase(sendDelete);
		// The entity leaves the record even when the base erase returned early, so its record
		// stops drawing it.
		if(symbolTableRecord!=null) {
			symbolTableRecord.removeEntity(this);
		}

	}

	@Override
	public void processReceivedData(MessageData messageData) {
		// Selection takes precedence: a message carrying the SEL key only updates the flag, even
		// if it also holds other keys.
		if(isSelectionData(messageData)) {
			setSelected(messageData.getBoolean(SELECTED));
		}
		else if(isCopyData(messageData)||isAddedToClipboardData(messageData)) {
			 //Copy and clipboard notifications are handled in informListeners
		}
		else {
			processReceivedEntityData(messageData);
		}
	}

	@Override
	protected void informListeners(Operation operation,MessageData data) {
		if(isSelectionData(data)) {
			if(selectListener!=null) {
				selectListener.inform();
			}
		}
		else if(isCopyData(data)) {
			if(copyListener!=null) {
				// The copy object is built from the message only when a copy listener is set.
				copyListener.copyCreated(createCopy(data));
			}
		}
		else if(isAddedToClipboardData(data)) {
			if(copyListener!=null) {
				copyListener.addedToClipboard();
			}
		}
		else {
			// Messages without selection, copy or clipboard keys, deletes included, reach the cad
			// listener.
			super.informListeners(operation, data);
		}
	}
	
	@Override
	protected void destroyProxy(boolean needsData) {
		boolean takeout=true;
		// While the clipboard still holds the entity, CAD is told to delete it but the proxy is
		// kept and flagged. removedFromClipboard later releases the proxy with needsData true,
		// whatever value was passed here.
		if(copyListener!=null&&copyListener.isInClipboard()) {
			takeout=false;
			destroyedWhileInClipboard=true;
			try {
				getProxy().sendDelete();
			}
			catch(MessageException e) {
				IceExceptionHandler.handleCrash("ICEcad entity send delete error",e);
			}
		}
		if(takeout) {
			super.destroyProxy(needsData);
		}
	}
	@Override
	public void removedFromClipboard() {
		if(destroyedWhileInClipboard) {
			destroyProxy(true);
		}
	}

	protected abstract IceCadEntity createCopy(MessageData messageData);
	protected abstract void processReceivedEntityData(MessageData messageData);
	
	private boolean isSelectionData(MessageData data) {
		return data.containsBoolean(SELECTED);
	}
	private boolean isCopyData(MessageData data) {
		return data.containsBoolean(COPY);
	}
	private boolean isAddedToClipboardData(MessageData data) {
		return data.containsBoolean(ADDED_TO_CLIPBOARD);
	}

	@Override
	protected void addToData(MessageData messageData) {
		// The message gets the record name, EDITABLE, the optional Color, the drawing-space data,
		// and finally the transform flattened to a double array.
		symbolTableRecord.addSymbolTableRecordData(messageData);
		messageData.putBoolean(EDITABLE, editable);
		if(cadColor!=-1) {
			messageData.putInt(COLOR, cadColor);
		}
		drawingSpace.addToData(messageData);
		messageData.putDoubleArray(TRANSFORM_KEY, MathUtilities.convertMatrix4dToDoubleArray(transform));
	}

	protected boolean isModified() {
		return modified;
	}
	protected void setModified() {
		// Only the change from false to true bumps the to-process count, so repeated calls before
		// a draw count once.
		if(!modified) {
			getNodeContainer().incrementToProcess();
			modified=true;
			// An entity modified after being erased rejoins its record and clears both erased
			// flags, so the record draws it again.
			if(isErased()||isCadErased()) {
				symbolTableRecord.addEntity(this);
				setErased(false);
				setCadErased(false);
			}
		}
	}
	@Override
	public void setSelected(boolean selected) {
		this.selected=selected;
	}
	@Override
	public boolean isSelected() {
		return selected;
	}
	@Override
	public boolean isEditable() {
		return editable;
	}
	@Override
	public void setEditable(boolean editable) {
		this.editable=editable;
	}
	public void setSelectListener(CadSelectionListener selectListener) {
		this.selectListener=selectListener;
	}
	public void setCopyListener(CopyListener copyListener) {
		this.copyListener=copyListener;
	}
	@Override
	public void setSymbolTableRecord(IceCadSymbolTableRecord symbolTableRecord) {
		symbolTableRecord.addEntity(this);
		this.symbolTableRecord=symbolTableRecord;
	}
	protected IceCadSymbolTableRecord getSymbolTableRecord() {
		return symbolTableRecord;
	}
	@Override
	public boolean isCopy() {
		return copy;
	}
	public void setCadColor(int color) {
		cadColor=color;
	}
	@Override
	public void setDrawingSpace(AutoCADDrawingSpace drawingSpace) {
		this.drawingSpace=drawingSpace;
	}
	@Override
	public Matrix4d getTransform() {
		// Returns a copy, so callers cannot change the transform without going through
		// setTransform.
		Matrix4d copy = new Matrix4d();
		copy.set(transform);
		return copy;
	}
	@Override
	public void setTransform(Matrix4d transform) {
		// The values are copied into the held matrix, so later changes to the argument have no
		// effect.
		this.transform.set(transform);
		setModified();
	}
}
