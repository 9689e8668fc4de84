package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSerializerProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.MethodOverrideDetectorObtainer;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.SelectionAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceKeyAlikeAdapter;
import net.dalmedex.industry.walls.AbstractWallSegment;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, 
Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, 
Moveable, Paintable, CADPaintable, XMLSaveable {

	private static Logger logger = Logger.getLogger(EntityObject.class);
	public String[] getAttributeKeys() {
		return getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributeIDsAsArray();
	};
	public void setFieldsFromAttributeHashMap() {};

	@Override
	@Deprecated
	public boolean isModified() {
		return getAspect(IceModificationProvisoryAspect.class).isModified();
	}

	@Override
	@Deprecated
	public void setModified(boolean modified) {
		// The modification aspect is set inside a host call. The finally block closes the host
		// call even on an exception.
		HostEntityCallOnThread.beginHostCall();
		try {
			getAspect(IceModificationProvisoryAspect.class).setModified(modified);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	private boolean nonVisible = false; 
	private int nonVisibleQuantity = 0;
	
	protected boolean isCloned = false;
	protected boolean editedByUser = false;
	protected int     serialNumber = 0;
	protected int     nextChildSerialNumber = 1;
	protected boolean stopAssignSN   = false;
	
	private Long uniqueId;
	
	public final AttributeProxy getAttributeProxy(Attribute key) {
		AttributeProxy retObj = null;
		if (key != null)
			retObj = getAttributeProxy(key.getKey());
		return retObj;
	}
	
	public final AttributeProxy getAttributeProxy(String key) {
		AttributeProxy retObj = null;
		// A null key returns null without a lookup. Proxies come from the shared world table.
		if (key != null)
			retObj = (AttributeProxy)Solution.getWorldAttributeProxy().get(key);
		return retObj;
	}
	
	
	public void transformToWorld(Point3f base, float rotAngle, float xOffset, float yOffset, float scale) {
		for (Iterator iter = getChildren(); iter.hasNext(); ) {
			((EntityObject)iter.next()).transformToWorld(base, rotAngle, xOffset, yOffset, scale);
		}
	}
	public void setLocalVariables() {
		for (Iterator iter = getChildren(); iter.hasNext(); ) {
			((EntityObject)iter.next()).setLocalVariables();
		}		
	}

	public void removeFromTree(EntityObject child) {
		// Only a direct child is removed. Anything else, or null, is ignored.
		if (child != null && child.getParent() == this)
			remove(child);
	}
	public void addToTree(EntityObject child, int index) {
		if (child != null) {
			// The child solver is flagged for re-sorting before the child list changes.
			getChildSolver().notifyNeedsSort();
			// An index of -1 appends the child; any other index inserts at that position.
			if (index == -1)
				add(child);
			else
				insert(child, index);
			SolutionOccupantAspect aspect = getAspect(SolutionOccupantAspect.class);
			// The child joins the solution this entity belongs to, with this entity as its parent.
			// This happens before selection, inheritance and serial-number handling.
			child.getAspect(SolutionOccupantAspect.class).joinSolution(aspect.getSolution(), this);

			// Check whether or not existing and new entity is still selected
			SelectionAspectUtilities.checkAddedEntitySelection(child);

			child.handleAttributeInheritance();
			// A child gets serial numbers unless stopAssignSN is set and the child already has a
			// nonzero number.
			if (!stopAssignSN || child.getSerialNumber() == 0) {
				assignChildrenSerialNumber(child);
			}

			child.addedToTree();
		}
	}
	@Override
	public void addToTree(EntityObject child) {
		addToTree(child, -1);
	}
	public void addedToTree() {
		
	}
	/**
	 * Always returns 0, whatever the parent.
	 */
	public int getIndexForParent(EntityObject parent) {
		int pos = 0;
		return pos;
	}
	public int getChildPosition(EntityObject child) {
		return getIndex(child);
	}

	public final void checkAddedEntitySelection() {
		SelectionAspectUtilities.checkAddedEntitySelection(this);
	}

	public void printAttributeHashmap() {
		Object[] attrs = getAttributeHashMap().keySet().toArray();
		Attribute attr = null;
		int i = 0;
		for (; i < attrs.length; i++) {
			attr = getAttributeHashMap().get(attrs[i]);
			if (attr != null) {
				logger.trace("" + (i + 1) + ".\t(" + attr.hashCode() + ") " + attr.getKey() + "=" + attr.getValueAsString() + "; LikeToInherit: " + attr.isLikeToInherit() + "; editByUser: " + attr.isEditedByUser() + "; alreadyConfirmed: " + attr.isAlreadyConfirmed() + "; Owned by ");
				if (attr.getOwner() != null)
					logger.trace(attr.getOwner().hashCode() + " (" + attr.getOwner().getId() + ":" + attr.getOwner().getClass() + ")");
				else
					logger.trace("Not Set");
			} else
				logger.trace("" + (i + 1) + ".\t ERROR:Attribute is null");
		}
		logger.trace("---------------------------------");
		logger.trace("Printed " + i + " items of this: " + this.hashCode());
	}
	/**
	 * The full flag is ignored; every field is written.
	 */
	protected void writeXMLFields(XMLWriter writer, boolean full, PersistentFileManager.FileWriter fileWriter) throws IOException  {
		writeXMLFields(writer, fileWriter);
	}

	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		writer.writeTextElement("id",      getId());
		writer.writeTextElement("description", getDescription());
		writer.writeTextElement("basePoint", getBasePoint3f() + "");
		writer.writeTextElement("isCloned", isCloned + "");
		writer.writeTextElement("editedByUser", editedByUser + "");
		writer.writeTextElement("stopAssignSN", stopAssignSN + "");
		writer.writeTextElement("serialNumber", serialNumber + "");
		writer.writeTextElement("nextChildSerialNumber", nextChildSerialNumber + "");
		// uniqueId must be set before writing, because toString is called on it.
		writer.writeTextElement("uniqueId",uniqueId.toString() + "");
		writer.writeTextElement("editedByEditor", getAspect(IceModificationProvisoryAspect.class).isEditedByEditor() + "");
		// These two tags are written only for non-visible entities. The reader defaults them to
		// false and 0.
		if (isNonVisible()) {
			writer.writeTextElement("isNonVisible", nonVisible + "");
			writer.writeTextElement("nonVisibleQuantity", nonVisibleQuantity + "");
		}
		writer.writeTextElement("hashCodeAndTimeStampForProxyEntity", getHashCodeAndTimeStampForProxyEntities());
		// The count comes first, followed by ElevID0 to ElevID(n-1). A count of 2 writes ElevID0
		// and ElevID1, and the reader loops over the same count.
		writer.writeTextElement("clusterElevationIDs", getElevationList().size() + "");
		for (int i = 0; i < getElevationList().size(); i++) {
			Long elevID = getElevationList().get(i);
			writer.writeTextElement("ElevID" + i, elevID + "");
		}
	}


	/**
	 * Defaults to a full write.
	 */
	protected void writeXMLAttributes(XMLWriter writer) throws IOException {
		writeXMLAttributes(writer, true);	
	}
	protected void writeXMLAttributes(XMLWriter writer, boolean full) throws IOException {
		String key = null;
		Attribute attr = null;
		String attrTag = "Attribute";
		// Attribute tags are numbered from 1: Attribute1, Attribute2, and so on.
		int attributecount = 1 ;
		for (Iterator iter = getAttributeHashMap().values().iterator(); iter.hasNext();) {
			attr = (Attribute)iter.next();
			key =  attr.getKey();
			writer.writeElement(attrTag + attributecount);
			writer.writeTextElement("key", key);
			writer.writeTextElement("currentSetting", attr.getValueForXML() + "");
			// The last argument is true when another entity owns the attribute, meaning this
			// entity holds it by inheritance.
			int flags = net.dalmedex.icebox.utilities.AttributeUtilities.gatherAttributeInstanceFlagsToWrite(writer, attr, attr.getOwner() != this);
			
			// The flags written depend on whether the attribute is written on its own instance
			// or on an inherited one.
			writer.writeTextElement("flags", flags + "");
			writer.closeElement(attrTag + attributecount++);
		}
	}
	/* Subclasses that do not write children may override this method as a no-op.
	 */
	protected void writeXMLChildren(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		SerializerProvisoryWriteContext context = new SerializerProvisoryWriteContext(writer, fileWriter);
		// A child with a serializer aspect writes itself through that aspect. A child without one
		// is written only if it is an EntityObject; otherwise it is skipped.
		for (IceEntity entity : getAspect(IceNodeAspect.class).getChildren()) {
			IceSerializerProvisoryAspect serializerAspect = entity.findAspect(IceSerializerProvisoryAspect.class);
			if (serializerAspect != null) {
				serializerAspect.writeToXML(context);
				continue;
			}
			if (entity instanceof EntityObject)
				((EntityObject)entity).writeToXMLFile(writer, fileWriter);	
		}
	}
	public void readChildrenFromXML(Node node, PersistentFileManager.FileReader fileReader) {
		// A cancelled load clears the solution and stops, but only if there is a solution. Without
		// one, loading continues.
		if(shouldCancelLoad()) {
			Solution sol = getSolution();
			if(sol != null) {
				sol.scheduleClear();
				return;
			}
		}
		Node tempNode = findChildNodeByName("children", node);
		if(tempNode == null) {
			return; // no children => nothing to read
		}
		
		NodeList children = tempNode.getChildNodes();
		IceSerializerProvisoryAspect serializerAspect = findAspect(IceSerializerProvisoryAspect.class);
		if(serializerAspect != null) {
			for(int i = 0; i < children.getLength(); ++i) {
				Node child = children.item(i);
				SerializerProvisoryReadContext context = new SerializerProvisoryReadContext(child, fileReader);
				try {
					// An IOException on one child is logged, and the loop moves on to the next
					// child.
					serializerAspect.readChildFromXML(context);
				} catch(IOException e) {
					logger.error(String.format("Could not read a child entity: %s", e.getMessage()));
				}
			}
		} else {
			for(int i = 0; i < children.getLength(); ++i) {
				addEntityToTreeGeneral(children.item(i), this, fileReader);
			}
		}
		// The "children" node is removed once read, so a later call finds no children and returns
		// early.
		node.removeChild(tempNode);
	}

	private boolean reportRequiresImages = true;
	public void setReportRequiresImages(boolean requiresImages){
		reportRequiresImages=requiresImages;
	}

	public boolean reportRequiresImages() {
		return reportRequiresImages;
	}

	public Element getXMLRoot(Report report) {
		// The report's image requirement applies only while the quote XML is built. The previous
		// value is put back before the element is returned.
		boolean tempReportRequiresImages = reportRequiresImages();
		setReportRequiresImages(report.requiresImages());

		DocumentBuilderFactory dbf = IceApp.getDocumentBuilderFactory();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringBuffer xml = new StringBuffer("<?xml version='1.0' encoding='Windows-1252' ?>"
					+ "<Quote>");
			((TypeableEntity) this).getQuoteXML(xml,
					report.getQuoteXMLType(), -1);
			xml.append("</Quote>");

			String xmlString = xml.toString();
			Document dom = db.parse(new ByteArrayInputStream(xmlString
					.getBytes()));
			Element element = dom.getDocumentElement();
			setReportRequiresImages(tempReportRequiresImages);
			return element;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * A null element returns the default, "" here.
	 */
	public String getValueFromXML(String tagName, Element element) {
		return getValueFromXML(tagName, element, "");
	}
	public String getValueFromXML(String fieldID, net.dalmedex.icebox.utilities.Element element) {
		return getValueFromXML(fieldID, element, "");
	}
	public String getValueFromXML(String tagName, Element element, String defaultValue) { 
		if (element == null) {
			return defaultValue;
		}
		return getStringValueFromXML(tagName, element, defaultValue);
	}

	public String getValueFromXML(String fieldID, net.dalmedex.icebox.utilities.Element element, String defaultValue) {
		if (element == null) {
			return defaultValue;
		}
		return getStringValueFromXML(fieldID, element, defaultValue);
	}

	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedClass, String methodName, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(this, expectedClass, methodName, parameters);
	}

	protected Class<?> getExpectedClassForSetFieldInfoFromXML() {
		return EntityObject.class;
	}

	private static Class<?>[] setFieldInfoFromXMLParameters;
	/**
	 * Dispatches between a legacy setFieldInfoFromXML override and the built-in reader. The base
	 * setFieldInfoFromXML wraps its call back into this method in beginHostCall/endHostCall. When
	 * a host call is waiting for acknowledgement, this method acknowledges it and runs the
	 * built-in reader, so it does not call the override again.
	 */
	protected final void setFieldInfoFromXMLGeneral(Node node, IceEntity parent, PersistentFileManager.FileReader fileReader) {
		// Calls a legacy override directly if there is one; otherwise runs this class's own implementation.
		if(HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			// We're probably executing on the host thread now. Acknowledge the host call.
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if(getOverrideStatus(getExpectedClassForSetFieldInfoFromXML(), "setFieldInfoFromXML",
		                            setFieldInfoFromXMLParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			// Not on the host thread and the override needs to be called.
			if(parent != null && !(parent instanceof EntityObject)) {
				// The cast below needs an EntityObject parent. A null parent is allowed through.
				throw new IllegalArgumentException(
						"EntityObject::setFieldInfoFromXMLGeneral has to call a legacy override, but the parent is not an EntityObject like the legacy object needs.");
			}

			setFieldInfoFromXML(node, (EntityObject) parent, fileReader);
			return;
		}
		setFieldInfoFromXMLGeneralInternal(node, parent, fileReader);
	}
	// Sets this instance's fields from the given XML node.
	protected void setFieldInfoFromXMLGeneralInternal(Node xmlelement, IceEntity parent, PersistentFileManager.FileReader fileReader) {
		Point3f basePoint3f = new Point3f();
		setId(getStringValueFromXML("id", xmlelement, ""));
		setDescription(getStringValueFromXML("description", xmlelement, ""));
		try {
			// An invalid base point falls back to the origin.
			basePoint3f = getPoint3fValueFromXML("basePoint", xmlelement, new Point3f(0f,0f,0f));
		}catch (IllegalArgumentException e) {
			logger.error("EntityObject.setFieldInfoFromXML(), upgrading invalid base point- [NaN]", e);
		}
		setBasePoint(basePoint3f);
		setCloned(getBooleanValueFromXML("isCloned", xmlelement, false));

		boolean nonVisible = getBooleanValueFromXML("isNonVisible", xmlelement, false);
		int nonVisibleQuantity = getIntValueFromXML("nonVisibleQuantity", xmlelement, 0);
		// Non-visible loading applies only to TypeableEntity, because handleNonVisibleItemLoad
		// casts to it.
		if (nonVisible && this instanceof TypeableEntity) {
			handleNonVisibleItemLoad(nonVisibleQuantity);
		}

		Solution curSolution = getSolution();
		// Solutions older than 1202 always count as user-edited. Otherwise a missing tag also
		// means true.
		if (curSolution != null && curSolution.isVersionBefore1202) {
			setEditedByUser(true);
		} else {
			setEditedByUser(getBooleanValueFromXML("editedByUser", xmlelement, true));
		}

		stopAssignSN     = getBooleanValueFromXML("stopAssignSN",     xmlelement, false);
		setSerialNumber(getIntValueFromXML("serialNumber", xmlelement, 0));
		nextChildSerialNumber = getIntValueFromXML("nextChildSerialNumber", xmlelement, 1);

		// -1 means no id was stored, so a fresh id is taken from the pool. A stored id is reserved
		// in the pool instead. A non-numeric value makes parseLong throw.
		uniqueId = Long.parseLong(getStringValueFromXML("uniqueId", xmlelement, "-1"));
		if (uniqueId == -1) {
			uniqueId = IDPool.getIDPool().getUniqueId();
		}
		else {
			IDPool.getIDPool().reserveUniqueId(uniqueId);
		}
		
		String hashCodeAndTimeStamp = getStringValueFromXML("hashCodeAndTimeStampForProxyEntity", xmlelement, null);
		setHashCodeAndTimeStampForProxyEntities(hashCodeAndTimeStamp);
		
		// A missing or empty editedByEditor tag reads as false.
		String tempValue = getChildElementValue("editedByEditor", xmlelement);
		if (tempValue != null && tempValue.length() > 0) {
			setEditedByEditor(Boolean.valueOf(tempValue).booleanValue());
		} else {
			setEditedByEditor(false);
		}
		
		// A missing count reads as -1, so the loop below does not run.
		int clusterElevationIDs = getIntValueFromXML("clusterElevationIDs", xmlelement, -1);
		
		// Ids are appended to the existing elevation list; the list is not cleared first.
		for (int i = 0; i < clusterElevationIDs; i++) {
			Long elevationID = Long.parseLong(getStringValueFromXML("ElevID" + i, xmlelement, "-1"));
			getElevationList().add(elevationID);
		}
	}

	public void handleNonVisibleItemLoad(int nonVisibleQuantity) {
		TypeableEntity thiz = (TypeableEntity) this;
		NonVisibleItemController controller = NonVisibleItemController.createInstance(getSolution());
		controller.addWaitingItem(thiz, nonVisibleQuantity);
	}

	protected void setFieldInfoFromXML(Node xmlelement, DefaultMutableTreeNode parent, PersistentFileManager.FileReader fileReader) {
		if (getParent() != null && !(parent instanceof IceEntity)) {
			throw new IllegalArgumentException("EntityObject::setFieldInfoFromXML was given a node that is not any kind of entity.");
		}
		// The finally block makes sure endHostCall runs even if reading throws, so begin and end
		// calls stay paired.
		HostEntityCallOnThread.beginHostCall();
		try {
			setFieldInfoFromXMLGeneral(xmlelement, (IceEntity) parent, fileReader);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}
	public void setAttributeHashMapFromXML(Node xmlElement) {
		NodeList attributes = null;
		Node attrNode       = null;
		Attribute attr = null;
		AttributeProxy attrProxy = null;
		Attribute parentAttr     = null;
		String key          = null;
		Integer attributeInstanceFlags = null;
		boolean proceed     = false;
		boolean childNodeFound = false;
		// Inherited entries are resolved against the parent and the world attribute proxies.
		// Non-inherited entries are created directly and bound to this entity.
		Node childNode = EntityObject.findChildNodeByName("attributes", xmlElement);
		if (childNode != null) {
			childNodeFound = true;
		}
		if (childNodeFound) {
			IceAttributesProvisoryAspect attributesAspect = getAspect(IceAttributesProvisoryAspect.class);
			attributes = childNode.getChildNodes();
			for (int i = 0; i < attributes.getLength(); i++) {
				attrNode = attributes.item(i);
				attributeInstanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.getAttributeInstanceFlagsIfPresent(attrNode);
				if (net.dalmedex.icebox.utilities.AttributeUtilities.isAttributeInherited(attrNode, attributeInstanceFlags)) {
					key = getChildElementValue("key", attrNode);
					try {
						parentAttr = findAttributeFromParent(key);
					} catch (Exception e) {
						System.out.println("Automatically Generated Exception Log (EntityObject.setAttributeHashMapFromXML) [" + e.getClass() + "]: " + e.getMessage());
						e.printStackTrace();
						parentAttr = null;
					}
					attrProxy = getAttributeProxy(key);
					if (attrProxy != null) {
						proceed = true;
						// For proxies marked for cleanup, only keys local to this entity go on.
						if (shouldCleanup(attrProxy)) {
							proceed = isLocalAttribute(attrProxy.getKey());
						}
						if (proceed) {
							// With allow_inheritance set, this entity stores the parent's own
							// attribute object rather than a copy.
							proceed = !attrProxy.isFlagSet("allow_inheritance");
							if (proceed) {
								String currentSetting = getChildElementValue("currentSetting", attrNode);
								// getChildElementValue gives null both when the element is absent
								// and when it is empty. The tag count tells the two cases apart.
								if (currentSetting == null) {
									// An empty currentSetting element is read as an empty value.
									if (((net.dalmedex.icebox.utilities.Element)attrNode).getElementsByTagName("currentSetting").getLength() > 0) {
										currentSetting = "";
									}
								}
								if (currentSetting != null) {
									attr = createAttribute(attrNode, attributeInstanceFlags);
									if (attr != null) {
										attr.setOwner(this);
										attr.setInheritanceModifiedOnLoad(true);
									}
								} else {
									// Without a stored setting, the entity takes a clone of the
									// parent's attribute, and that clone does not reflect.
									if (parentAttr != null) {
										attr = (Attribute)parentAttr.clone();
									}
									if (attr != null) {
										attr.setOwner(this);
										attr.setInheritanceModifiedOnLoad(true);
										attr.setWantToReflect(false);
									}
								}
							} else {
								attr = parentAttr;
							}
						}
					}
				} else {
					attr = createAttribute(attrNode, attributeInstanceFlags);
					if (attr != null) {
						attr.setEntity(this);
						attr.postLoadFromXML();
						// Any user-edited attribute marks the whole entity as edited by editor.
						if (attr.isEditedByUser() && !isEditedByEditor()) {
							setEditedByEditor(true);
						}
					}
				}

				// Static attributes are only stored when they are indicators.
				try {
					// Non-static attributes are always stored.
					if (attr != null && (!attr.getAttributeProxy().isStatic() || (attr.getAttributeProxy().isStatic() && attr.getAttributeProxy().isIndicator()))) {
						attributesAspect.putAttribute(attr.getKey(), attr);
					}
				} catch (Exception e) {
					System.out.println("Automatically Generated Exception Log (EntityObject.setAttributeHashMapFromXML # 2) [" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}				
			}
		}
		
		// Plugin adapters run after every attribute has been read, and before the blank user tag
		// is handled.
		for (IceKeyAlikeAdapter adapter : PluginManager.getKeyAlikeCustomizer().getIceKeyAlikeAdapters()) {
			adapter.setAttributeHashMapFromXML(this);
		}
		handleBlankUserTag1();
	}

	protected final boolean shouldCleanup(AttributeProxy attrProxy) {
		boolean retObj = false;
		// Wall segments never clean up. Other entities clean up only when the proxy flag equals 1.
		if (this instanceof AbstractWallSegment) {
			retObj = false;
		} else {
			retObj = attrProxy.getFlag("perform_inheritance_parasite_cleanup").intValue() == 1 ? true : false;
		}
		return retObj;
	}

}
