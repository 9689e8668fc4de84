package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.AttributeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.ReflectiveDefaultUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SerializerAspectUtilities;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.icelib.main.lwgeometricentities.LWGeometricEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.warnings.WarningReason0050;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;

public class EntityObject extends MutableTreeNodeEntity
implements EntityInterface, Cloneable, Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable
{
	private static Logger logger = Logger.getLogger(net.lanmerex.icelib.main.EntityObject.class);
	/**
	 * Database of warnings for a specific Entity Object.
	 */
	protected WarningObject warning = new WarningObject();

	/**
	 *
	 * Returns the Attribute with the given key, or else an Attribute on this EntityObject
	 * found through the key's alternate name. If none is found, null is returned.
	 *
	 * @param key ID of object
	 * @return Attribute requested
	 */
	public Attribute getAttributeObjectIncludingAlternates(String key)
	{
		Attribute attr = getAttributeObject(key);
		if(attr!=null && !ignoreThisAttributeWhenHandleReflectDefault(key))
		{
			return attr;
		}
		// Lookup order is the key itself unless ignored, then the world alternate parent name,
		// then every attribute id sharing that alternate name. The first attribute present wins,
		// otherwise null.
		String alternateParentName = (String)(Solution.getWorldAlternateAttributeNames().get(key));
		if(alternateParentName!=null)
		{
			Attribute alternateParent = getAttributeObject(alternateParentName);
			if(alternateParent!=null)
			{
				return alternateParent;
			}
			else
			{
				String[] possAltAttrIds = AttributeExplorerUtilities.getAllAttributeIDsForAlternateName(alternateParentName);
				for (String possAltAttrId : possAltAttrIds)
				{
					attr = getAttributeObject(possAltAttrId);
					if (attr != null && !ignoreThisAttributeWhenHandleReflectDefault(key))
					{
						return attr;
					}
				}
			}
		}
		return null;
	}

	private void setChildAttributeValues(Attribute parentAttribute)
	{
		getAspect(IceAttributesProvisoryAspect.class).propagateLinkedAttributesToChildren(this, parentAttribute);
	}

	/**
	 * An attribute host handles inheritance for each of its Attributes;
	 * any other EO passes the call on to its children.
	 */
	public void handleAttributeInheritance()
	{
		Object obj = null;
		Attribute attr = null;
		// A non-host forwards the call to its children, and the cast requires every child from
		// getChildren to be an EntityObject. A host handles its own attributes and does not visit
		// children here.
		if (!isAttributeHost())
		{
			Iterator it = getChildren();
			while (it.hasNext())
			{
				EntityObject eo = (EntityObject) it.next();
				eo.handleAttributeInheritance();
			}
		} else
		{
			validateAttributesBetweenOptionAndEntity();
			String[] attrKeys = getAttributeKeys();
			for (int i = 0; i < attrKeys.length; i++)
			{
				obj = attrKeys[i];
				attr = getAttributeObject((String) obj);
				this.handleAttributeInheritance(attr);
			}
		}
	}

	public void resetReflectiveDefaults()
	{
		String[] attrKeys = getAttributeKeys();
		for (int i = 0; i < attrKeys.length; i++)
		{
			Attribute attr = getAttributeObject(attrKeys[i]);
			// Only reflective attributes are switched back on, and children are reset after this
			// entity.
			if (attr != null && isReflectiveAttribute(attr) && !attr.isWantToReflect())
			{
				attr.setWantToReflect(true);
			}
		}
		resetChildReflectiveDefaults();
	}

	public final void resetChildReflectiveDefaults()
	{
		resetChildReflectiveDefaults(this);
	}

	/**
	 * Non-EntityObject nodes are walked through so that EntityObject descendants below them are
	 * still reached. Each EntityObject then handles its own subtree.
	 */
	private void resetChildReflectiveDefaults(IceEntity parentEntity)
	{
		for (IceEntity child : parentEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject) child).resetReflectiveDefaults();
			} else
			{
				resetChildReflectiveDefaults(child);
			}
		}
	}

	public void confirmReflectiveDefaults(boolean includeGrandChildren)
	{
		confirmReflectDefaultsInternal(includeGrandChildren);
	}

	private void confirmReflectDefaultsInternal(boolean includeGrandChildren)
	{
		// The flag is passed unchanged to every level, so the whole subtree is confirmed whichever
		// value is given.
		for(Attribute attribute: getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributes())
		{
			attribute.setWantToReflect(false);
		}
		confirmChildReflectiveDefaults(includeGrandChildren);
	}

	public void confirmReflectiveDefaults()
	{
		confirmReflectiveDefaults(true);
	}

	public void confirmChildReflectiveDefaults(boolean includeGrandChildren)
	{
		confirmChildReflectiveDefaults(this, includeGrandChildren);
	}

	private void confirmChildReflectiveDefaults(IceEntity parentEntity, boolean includeGrandChildren)
	{
		for (IceEntity child : parentEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject) child).confirmReflectiveDefaults(includeGrandChildren);
			} else
			{
				confirmChildReflectiveDefaults(child, includeGrandChildren);
			}
		}
	}

	/**
	 * This entity prepares nothing itself; only EntityObject descendants are visited, and they do
	 * the same unless a subclass overrides.
	 */
	public void prepareToHandleDefaults()
	{
		prepareChildrentToHandleDefaults();
	}

	public void prepareChildrentToHandleDefaults()
	{
		prepareChildrenToHandleDefaults(this);
	}

	private void prepareChildrenToHandleDefaults(IceEntity parentEntity)
	{
		for (IceEntity child : parentEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			if (child instanceof EntityObject)
			{
				((EntityObject) child).prepareToHandleDefaults();
			} else
			{
				prepareChildrenToHandleDefaults(child);
			}
		}
	}

	/**
	 * Only direct children are handled, through the internal method, so the solution check in
	 * handleReflectiveDefaults is skipped and each result is discarded.
	 */
	public void handleChildReflectiveDefaults()
	{
		EntityObject eo;
		Iterator it = getChildren();
		while (it.hasNext())
		{
			eo = (EntityObject) it.next();
			eo.handleReflectiveDefaultsInternal();
		}
	}

	public boolean handleReflectiveDefaults()
	{
		return handleReflectiveDefaults(true);
	}

	public boolean handleReflectiveDefaults(boolean reflectiveDefaultsOnlyOnMain)
	{
		// Ancestor access is held only for the solution lookup and is released before any
		// attribute is changed.
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		Solution solution = getSolution();
		SolveAspectUtilities.releaseAncestorAccess();
		// Without a solution nothing is reflected and false is returned. With the default
		// argument, only the main solution reflects.
		if(solution != null)
		{
			if(!reflectiveDefaultsOnlyOnMain)
			{
				return handleReflectiveDefaultsInternal();
			}
			else if(solution.isMainSolution())
			{
				return handleReflectiveDefaultsInternal();
			}
		}
		return false;
	}

	protected boolean handleReflectiveDefaultsInternal()
	{
		Object obj = null;
		Attribute attr = null;
		boolean changed = false;
		// Unlike handleAttributeInheritance, a non-host returns false without visiting its
		// children.
		if (isAttributeHost())
		{
			validateAttributesBetweenOptionAndEntity();
			String[] attrKeys = getAttributeKeys();
			for (int i = 0; i < attrKeys.length; i++)
			{
				obj = attrKeys[i];
				attr = getAttributeObject((String) obj);
				if(handleReflectiveDefaultsInternal(attr))
				{
					changed = true;
				}
			}
		}
		return changed;
	}

	public boolean isReflectiveAttribute(Attribute attribute)
	{
		return attribute.isReflectiveDefaults();
	}

	protected boolean handleReflectiveDefaultsInternal(Attribute attr)
	{
		boolean changed = false;
		String oldVal = null;
		if (attr != null && isReflectiveAttribute(attr) && attr.isWantToReflect())
		{
			Collection<EntityObject> avoid = new Vector<EntityObject>();
			avoid.add(this);
			Attribute newVal = ReflectiveDefaultUtilities.findDefaultValueLookingUp(this, attr, avoid, this);
			if(newVal!= null)
			{
				String newValStr = newVal.getValueAsString();
				if(newValStr != null)
				{
					oldVal = attr.getValueAsString();
					// The reflected value is applied with its reflect status removed, so it does
					// not reflect again until reset, and without marking the tree as edited. The
					// attribute is still flagged as edited by user and confirmed.
					applyChangesForAttribute(attr.getKey(), newValStr, true, false);
					// A change is reported only when the string value differs. A null reflected
					// value is applied but never reported as a change.
					if(!newValStr.equals(oldVal))
					{
						changed = true;
					}
				}
				else
				{
					applyChangesForAttribute(attr.getKey(), newValStr, true, false);
				}
			}
		}
		return changed;
	}

	public boolean isValueAcceptable(Attribute attr, String value)
	{
		// A value is acceptable only on an exact string match with a possible value. An empty list
		// accepts nothing, and a null value matches nothing.
		Collection<PossibleValue> possVals = getAttributePossibleValues(attr.getKey(), false, null);
		for(PossibleValue possVal: possVals)
		{
			if(possVal.getValue().equals(value))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void applyChangesForAttribute(String attributeKey, String newValue)
	{
		// The two-argument form is the user edit: it removes reflect status and marks the tree
		// edited, while clearing the editor flag.
		applyChangesForAttribute(attributeKey, newValue, true, true);
	}

	public void applyChangesForAttribute(String attributeKey, String newValue, boolean removeReflectiveStatus, boolean markThisEOAsEdited)
	{
		applyChangesForAttribute(attributeKey,newValue,removeReflectiveStatus,markThisEOAsEdited,false);
	}

	public void applyChangesForAttribute(String attributeKey, String newValue, boolean removeReflectiveStatus, boolean markThisEOAsEdited, boolean markThisEOAsModifiedByUser)
	{
		createNewAttribute(attributeKey, newValue);
		Attribute attribute = getAttributeObject(attributeKey);
		if (attribute != null)
		{
			// The applied attribute is marked as not inheriting, edited and confirmed on every
			// path. Only the reflect flag depends on the arguments.
			attribute.setLikeToInherit(false);
			if (removeReflectiveStatus)
			{
				attribute.setWantToReflect(false);
			}
			attribute.setEditedByUser(true);
			attribute.setAlreadyConfirmed(true);
			// The flag is passed as is, so the default false clears an earlier editor mark.
			setEditedByEditor(markThisEOAsModifiedByUser);
		}
		if (markThisEOAsEdited)
		{
			SolveAspectUtilities.requestConcurrentRootAncestorAccess();
			traverseSetEditedByUser(true);
			SolveAspectUtilities.releaseAncestorAccess();
		}
	}

	/**
	 * Hook for subclasses to handle individual cases; does nothing by default.
	 */
	public void validateAttributesBetweenOptionAndEntity()
	{
	}

	/**
	 * Clones the attributes between this EntityObject and the given one.
	 */
	protected void cloneAttributeHashMap(EntityObject clonedFromObject)
	{
		AttributeAspectUtilities.cloneAttributeHashMap(this, clonedFromObject);
	}

	/**
	 * Replaces each declared Attribute that allows cloning with a clone owned by
	 * this EntityObject, keeping its reflect, inherit, edited and confirmed flags.
	 */
	public void cloneAttributeHashMap()
	{
		IceAttributesProvisoryAspect attributesAspect = getAspect(IceAttributesProvisoryAspect.class);
		for(String key: attributesAspect.getDeclaredAttributeIDs())
		{
			Attribute attribute = getAttributeObject(key);
			if(attribute != null && attribute.allowsClone())
			{
				// The four state flags are copied from the replaced attribute onto the clone, and
				// the clone is given this entity as owner before it replaces the original under
				// the same key.
				Attribute newAttribute = (Attribute) attribute.clone();
				newAttribute.setOwner(this);
				newAttribute.setWantToReflect(attribute.isWantToReflect());
				newAttribute.setLikeToInherit(attribute.isLikeToInherit());
				newAttribute.setEditedByUser(attribute.isEditedByUser());
				newAttribute.setAlreadyConfirmed(attribute.isAlreadyConfirmed());
				attributesAspect.putAttribute(key, newAttribute);
				cascadeInheritedAttribute(attribute);
			}
		}
	}

	public int saveToXMLFile(String fileName, boolean saveCompressedFile, boolean saveChildren)
	{
		return saveToXMLFile(new File(fileName), saveCompressedFile, saveChildren);
	}

	public int saveToXMLFile(File file, boolean saveCompressedFile, boolean saveChildren)
	{
		return saveToXMLFile(file, saveCompressedFile, saveChildren, null);
	}

	/**
	 * This writes this EntityObject as an XML file.
	 *
	 * @param file XMLFile to save to
	 * @return A status code from IceFileUtilities that indicates whether the save was successful; 2 if the file is null
	 */
	public int saveToXMLFile(File file, boolean saveCompressedFile, boolean saveChildren, InternalIceFileResourceManager bundleIfNotNull)
	{
		// A null file returns 2 without calling IceFileUtilities.
		int statusCode = 2;
		if(file != null)
		{
			if (saveCompressedFile)
			{
				statusCode = IceFileUtilities.saveCompressedFile(file, this, false, saveChildren, bundleIfNotNull);
			} else
			{
				statusCode = IceFileUtilities.saveNonCompressedFile(file, this, false, saveChildren);
			}
		}
		return statusCode;
	}


	/**
	 * This writes this EntityObject and its children as an XML file.
	 *
	 * @param file XMLFile to save to
	 * @return A status code from IceFileUtilities that indicates whether the save was successful
	 */
	public int saveToXMLFile(File file)
	{
		// By default children are saved, compressed according to IceBoxApp.SAVE_COMPRESSED.
		return saveToXMLFile(file, true);
	}

	public int saveToXMLFile(String strFileName)
	{
		return saveToXMLFile(strFileName, true);
	}

	public int saveToXMLFile(String fileName, boolean includeChildren)
	{
		return saveToXMLFile(fileName, IceBoxApp.SAVE_COMPRESSED, includeChildren);
	}

	public int saveToXMLFile(File file, boolean includeChildren)
	{
		return saveToXMLFile(file, IceBoxApp.SAVE_COMPRESSED, includeChildren);
	}

	@Override
	public void writeSelfToXMLFile(XMLWriter writer, boolean withChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		if(shouldSave())
		{
			// The save counter advances once for each entity that passes shouldSave, the same
			// entities getNumberOfEntitiesToSave counts.
			SaveCommand.saveStatusCount++;

			writer.writeElement("fields");
			writeXMLFields(writer, withChildren, fileWriter);
			writer.closeElement("fields");

			writer.writeElement("files");
			writeFilesToXML(writer, withChildren, fileWriter);
			writer.closeElement("files");

			writer.writeElement("attributes");
			writeXMLAttributes(writer, withChildren);
			writer.closeElement("attributes");

			SerializerAspectUtilities.writeAspectsToXML(getAspectsMapIterable(), new SerializerProvisoryWriteContext(writer, fileWriter));

			if(withChildren)
			{
				writer.writeElement("children");
				writeXMLChildren(writer, fileWriter);
				writer.closeElement("children");
			}
		}
	}

	public void writeFilesToXML(XMLWriter writer, boolean writeChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
	}

	public final void writeToXMLFile(XMLWriter writer, boolean writeChildren, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		// The element name is the runtime class name, so renaming or moving a subclass changes the
		// element it is saved under. When shouldSave is false, this pair still writes an empty
		// element.
		writer.writeElement(getClass().getName());
		writeSelfToXMLFile(writer, writeChildren, fileWriter);
		writer.closeElement(getClass().getName());
	}

	public final void writeToXMLFile(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		writeToXMLFile(writer, true, fileWriter);
	}

	public int getNumberOfEntitiesToSave()
	{
		return getNumberOfEntitiesToSave(this);
	}

	/**
	 * The EntityObject branch is only reached with this entity, since EntityObject children are
	 * counted through their own public method, so shouldSave on this decides. Other nodes always
	 * count as one plus their descendants.
	 */
	private int getNumberOfEntitiesToSave(IceEntity entity)
	{
		int total = 0;

		if(entity instanceof EntityObject)
		{
			// When shouldSave is false the whole subtree counts zero, matching writeSelfToXMLFile,
			// which then writes neither this entity's content nor its children.
			if(shouldSave())
			{
				total = 1 + getChildrenNumberOfEntitiesToSave(entity);
			}
		}
		else
		{
			total = 1 + getChildrenNumberOfEntitiesToSave(entity);
		}

		return total;
	}

	private int getChildrenNumberOfEntitiesToSave(IceEntity entity)
	{
		int total = 0;

		for(IceEntity child: entity.getAspect(IceNodeAspect.class).getChildren())
		{
			if(child instanceof EntityObject)
			{
				total += ((EntityObject)child).getNumberOfEntitiesToSave();
			}
			else
			{
				total += getNumberOfEntitiesToSave(child);
			}
		}

		return total;
	}

	public boolean shouldSave()
	{
		return true;
	}

	private static Class<?>[] loadSelfFromXMLParameters;

	protected Class<?> getExpectedClassForLoadSelfFromXML()
	{
		return EntityObject.class;
	}

	public void loadSelfFromXMLGeneral(Node entityNode, IceEntity parent, PersistentFileManager.FileReader fileReader)
	{
		// Legacy subclasses override loadSelfFromXML, whose base version opens a host call and
		// comes back here. When a host call is awaiting acknowledgement, this entry came through
		// that path and must load normally, because dispatching to the override again would loop.
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement())
		{
			HostEntityCallOnThread.acknowledgeHostCall();
		}
		else if(getOverrideStatus(getExpectedClassForLoadSelfFromXML(), "loadSelfFromXML", loadSelfFromXMLParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
		{
			// A legacy override takes an EntityObject parent, so a null parent can be passed on
			// but any other IceEntity parent cannot.
			if(parent == null || parent instanceof EntityObject)
			{
				loadSelfFromXML(entityNode, (EntityObject)parent, fileReader);
				return;
			}
			else
			{
				throw new IllegalArgumentException("EntityObject::loadSelfFromXMLGeneral has to call a legacy override, but the parent is not an EntityObject like the legacy object needs.");
			}
		}

		// The open counter advances once for each entity that reaches the general load.
		OpenCommand.openStatusCount++;
		IceProgressManager.updateProgressStatus(OpenCommand.openStatusCount, IceProgressManager.ICEProgressStatusOwnerID.OPEN_ID);

		setFieldInfoFromXMLGeneral(findChildNodeByName("fields", entityNode), parent, fileReader);

		Node filesNode = findChildNodeByName("files", entityNode);
		if(filesNode != null)
		{
			try
			{
				loadFilesFromXML(filesNode, fileReader);
			}
			catch(IOException e)
			{
				// An IOException from the files section goes to the crash handler instead of
				// reaching the caller.
				IceExceptionHandler.handleCrash(e.getMessage(), e);
			}
		}

		// Attributes are read after fields and files, and the subclass validation hook runs only
		// once all three are in place.
		setAttributeHashMapFromXML(entityNode);
		validateAttributesBetweenOptionAndEntity();
	}

	public void loadSelfFromXML(Node entityNode, EntityObject parent, PersistentFileManager.FileReader fileReader)
	{
		// Each begin is paired with an end on both the normal and the exception path, so a failed
		// load does not leave the thread awaiting acknowledgement for the next entity.
		HostEntityCallOnThread.beginHostCall();

		try
		{
			loadSelfFromXMLGeneral(entityNode, parent, fileReader);
			HostEntityCallOnThread.endHostCall();
		}
		catch(RuntimeException exception)
		{
			HostEntityCallOnThread.endHostCallDespiteError();
			throw exception;
		}
	}

	public void loadFilesFromXML(Node parentNode, PersistentFileManager.FileReader fileReader) throws IOException
	{
	}

	/**
	 * If this Entity is a SnapSetEntity, it is returned; otherwise the
	 * SnapSet of the parent hierarchy is returned, or null.
	 *
	 * @return The SnapSet of this Entity, or null
	 * @see #getGeneralSnapSet
	 */
	public SnapSetEntity getSnapSet()
	{
		if(this instanceof SnapSetEntity)
		{
			return(SnapSetEntity)this;
		}

		if(getParentEntity() == null)
		{
			return null;
		}
		else
		{
			return getParentEntity().getSnapSet();
		}
	}

	@Override
	public GeneralSnapSet getGeneralSnapSet()
	{
		if(this instanceof GeneralSnapSet)
		{
			return(GeneralSnapSet)this;
		}

		EntityObject parent = getParentEntity();
		if(parent == null)
		{
			return null;
		}

		return parent.getGeneralSnapSet();
	}

	/**
	 * Walks up the parent chain, and the nearest match, this entity included, wins.
	 */
	public FloorSnapSet getFloorSnapSet()
	{
		if(this instanceof FloorSnapSet)
		{
			return(FloorSnapSet)this;
		}

		if(getParentEntity() == null)
		{
			return null;
		}
		else
		{
			return getParentEntity().getFloorSnapSet();
		}
	}

	public LWGeometricEntity getLWGeometricEntity()
	{
		if(this instanceof LWGeometricEntity)
		{
			return(LWGeometricEntity)this;
		}

		if(getParentEntity() == null)
		{
			return null;
		}
		else
		{
			return getParentEntity().getLWGeometricEntity();
		}
	}

	@Override
	public GeneralSnapSet getWallSnapSet()
	{
		// Only the nearest SnapSetEntity is checked. If it is not a GeneralSnapSet, null is
		// returned even when one exists higher up.
		SnapSetEntity snapSetEntity = getSnapSet();
		if(snapSetEntity instanceof GeneralSnapSet)
		{
			return(GeneralSnapSet)snapSetEntity;
		}

		return null;
	}

	/**
	 * If this Entity is Hostable, return this Entity casted to the Hostable type.
	 * If this Entity is not Hostable, search up the parent hierachy until a Hostable
	 * Entity is found and return that Entity casted to the Hostable type.  If no hosts
	 * are found in the parent hierarchy, return null
	 *
	 * @return the Hostable Entity closest to this Entity
	 *
	 * @see net.lanmerex.icelib.main.snapping.Hostable
	 */
	public Hostable getHost()
	{
		if(this instanceof Hostable)
		{
			return(Hostable)this;
		}

		EntityObject parent = getParentEntity();
		if(parent != null)
		{
			return parent.getHost();
		}

		return null;
	}

	public Iterator getSelectionChildren()
	{
		// Always empty here; subclasses supply their own selection children.
		Vector behaviorChildren = new Vector(0, 0);
		return behaviorChildren.iterator();
	}

	protected Iterator createSelectionIterator()
	{
		Vector entitiesFound = new Vector();
		EntityObject eo;

		Iterator it = getChildren();
		while(it.hasNext())
		{
			eo = (EntityObject)it.next();
			// Only direct TypeableEntity children are collected, not deeper descendants, and every
			// child must be an EntityObject for the cast.
			if(eo instanceof TypeableEntity)
			{
				entitiesFound.add(eo);
			}
		}

		return entitiesFound.iterator();
	}

	/**
	 * @return Does this object have a manufacturing warning?
	 */
	public boolean hasManufacturingWarning()
	{
		return warning.hasManufacturingWarning();
	}

	/**
	 * Registers and runs the warning review of this object and adds the resulting
	 * notifications as warnings. To add warnings, override <code>registerWarnings</code>.
	 */
	public final void review()
	{
		// All warnings are registered before the review runs, and authored notifications are
		// reviewed before the aspect's notifications are added as warnings.
		IceReviewAspect reviewAspect = getAspect(IceReviewAspect.class);
		registerWarnings(reviewAspect);
		registerExternalWarnings(reviewAspect);
		// doReview logs any exception, so notifications gathered before a failure are still added
		// and progress is still updated.
		doReview(reviewAspect);
		if(reviewAspect.supportsAuthoredNotifications())
		{
			reviewAspect.reviewAuthoredNotifications(getAuthoredNotifications());
		}

		for(WarningNotification warningNotification: reviewAspect.getNotifications())
		{
			addWarning(warningNotification);
		}
		Solution.updateNotificationProgress();
	}

	private final Collection<IceAuthoredNotification> getAuthoredNotifications()
	{
		Collection<IceAuthoredNotification> authoredNotifications = new ArrayList<IceAuthoredNotification>();

		WarningDefinitionLibrary warningDefinitionLibrary = WarningDefinitionLibrary.instance();

		authoredNotifications.addAll(warningDefinitionLibrary.getAuthoredClassNotifications(getClass().getName()));
		IceTypedProvisoryAspect typedProvisoryAspect = findAspect(IceTypedProvisoryAspect.class);
		if(typedProvisoryAspect != null)
		{
			TypeObject type = typedProvisoryAspect.getType();
			OptionObject option = typedProvisoryAspect.getOption();
			// Type and option notifications are added only when both are set. Class notifications
			// are always added.
			if(type != null && option != null)
			{
				authoredNotifications.addAll(warningDefinitionLibrary.getAuthoredTypeNotifications(type.getId()));
				authoredNotifications.addAll(warningDefinitionLibrary.getAuthoredOptionNotifications(option.getId()));
			}
		}

		return authoredNotifications;
	}

	private final void registerExternalWarnings(IceReviewAspect reviewAspect)
	{
		WarningDefinitionLibrary.instance().registerWarningsFromExternalReferences(getClass(), reviewAspect);
	}

	protected void registerWarnings(IceReviewAspect reviewAspect)
	{
		// A subclass that overrides this keeps WarningReason0050 only by calling super.
		reviewAspect.register(WarningReason0050.class);
	}

	private final void doReview(IceReviewAspect reviewAspect)
	{
		try
		{
			reviewAspect.review();
		}
		catch(InstantiationException e)
		{
			logger.error(e);
		}
		catch(IllegalAccessException e)
		{
			logger.error(e);
		}
		catch(Exception e)
		{
			logger.error("Warning Review Exception: " + e);
			e.printStackTrace();
		}
	}


	/**
	 * Reviews the warnings of this object and of all its children.
	 */
	public void handleWarnings()
	{
		// This object is reviewed before its children.
		review();
		handleWarningsForChildren();
	}

	public final void handleWarningsForChildren()
	{
		handleWarningsForChildren(this);
	}
}
