/*
 * Wraps a typed library entity built from a TypeObject and an OptionObject, and answers its ID,
 * descriptions and icon from the loaded entity's attributes or, before loading, from the option's
 * attributes. The names of those attributes are themselves read from the option through key
 * attributes. getItem loads lazily via loadContent, and every setter forces that load before
 * writing into the entity and firing a modified event. XML serialization writes a header (ID,
 * descriptions, type and option IDs) and a content element holding the entity. readContentFromXML
 * relies on the type, option and ID that readHeaderFromXML sets.
 */
package com.dalmedex.icebox.icecore.libraries.usage.simpletyped;

import com.google.api.client.repackaged.com.google.common.base.Objects;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSerializerProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.contexts.SerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.notification.IceLibraryChangeType;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

import org.apache.log4j.Logger;

public class SimpleTypedLibraryItemShell extends BasicIceLibraryItemShell
{

	private static final Logger logger = Logger.getLogger(SimpleTypedLibraryItemShell.class);

	private static final String LIBRARY_ITEM_ID_ELEMENT_NAME = "ItemId";

	private static final String LIBRARY_ITEM_SHORT_DESCRIPTION_ELEMENT_NAME = "ItemShortDescription";

	private static final String LIBRARY_ITEM_LONG_DESCRIPTION_ELEMENT_NAME = "ItemLongDescription";

	private static final String LIBRARY_ITEM_TYPE_ID_ELEMENT_NAME = "ItemTypeID";

	private static final String LIBRARY_ITEM_OPTION_ID_ELEMENT_NAME = "ItemOptionID";

	/**
	 * The constructors reject null here, but readHeaderFromXML replaces type and option with
	 * lookups by ID.
	 */
	private TypeObject type;

	private OptionObject option;

	/**
	 * Stays null until loadContent, readContentFromXML or cloneTo sets it; isItemLoaded tests only
	 * this field.
	 */
	private IceEntity loadedItem;

	/**
	 * These three caches answer the getters only while no entity is loaded; the option fills them
	 * lazily, and readHeaderFromXML or the setters may set them directly.
	 */
	private String id;

	private String description;

	private String longDescription;

	/**
	 * Cached image, reread only when the computed path differs from iconPath.
	 */
	private Image icon;

	private String iconPath;

	//----------------------------------------------
	// Constructors
	//----------------------------------------------
	public SimpleTypedLibraryItemShell(TypeObject type, OptionObject option)
	{
		if (type == null)
		{
			throw new IllegalArgumentException("Type must not be null");
		}
		if (option == null)
		{
			throw new IllegalArgumentException("Option must not be null");
		}
		this.type = type;
		this.option = option;
	}

	public SimpleTypedLibraryItemShell(TypeObject type, OptionObject option, IceEntity loadedItem)
			throws InvalidIceLibraryItemTypeException
	{
		// loadedItem is assigned before the check, so a null entity makes isItemValid fail with
		// NullPointerException.
		this(type, option);
		this.loadedItem = loadedItem;
		if (isItemValid(loadedItem) == false)
		{
			throw new InvalidIceLibraryItemTypeException(type.getId());
		}
	}

	private boolean isItemValid(IceEntity entity)
	{
		boolean result = false;
		IceTypedProvisoryAspect typedAspect = entity.findAspect(IceTypedProvisoryAspect.class);
		if (typedAspect != null)
		{
			TypeObject itemType = typedAspect.getType();
			// Objects.equal treats two null IDs as equal; a missing typed aspect or a null item
			// type gives false.
			result = itemType != null && Objects.equal(itemType.getId(), type.getId());
		}
		return result;
	}

	//----------------------------------------------
	// IceLibrary item implementation
	//----------------------------------------------
	@Override
	public String getItemID()
	{
		String result = null;
		// The attribute name comes from the option, so the ID is read from the attribute the
		// option names, e.g. "Code" if the option's IceLibraryItem_Id_Key holds "Code".
		String attributeKey = getIdKey();
		if (isItemLoaded())
		{
			// Once loaded, the entity is read on every call and the cached id is ignored.
			result = this.loadedItem.getAspect(IceAttributesProvisoryAspect.class).stringValue(attributeKey);
		}
		else
		{
			if (this.id == null)
			{
				// A null value from the option is not cached, so the option is asked again on the
				// next call.
				this.id = this.option.getAttributeValueAsString(attributeKey);
			}
			result = this.id;
		}
		return result;
	}
	
	@Override
	public String getShortDescription()
	{
		String result = null;
		String attributeKey = getDescriptionKey();
		if (isItemLoaded())
		{
			result = this.loadedItem.getAspect(IceAttributesProvisoryAspect.class).stringValue(attributeKey);
		}
		else
		{
			if (this.description == null)
			{
				this.description = this.option.getAttributeValueAsString(attributeKey);
			}
			result = this.description;
		}
		return result;
	}

	@Override
	public String getLongDescription()
	{
		String result = null;
		String attributeKey = getLongDescriptionKey();
		if (isItemLoaded())
		{
			result = this.loadedItem.getAspect(IceAttributesProvisoryAspect.class).stringValue(attributeKey);
		}
		else
		{
			if (this.longDescription == null)
			{
				this.longDescription = this.option.getAttributeValueAsString(attributeKey);
			}
			result = this.longDescription;
		}
		return result;
	}

	@Override
	public Image getIcon()
	{
		String path = null;
		String iconPathKey = getIconPathKey();
		String iconFileKey = getIconFileKey();
		// The path is recomputed from two attributes on each call, so changing either attribute
		// leads to a reload on the next call.
		if (isItemLoaded())
		{
			IceAttributesProvisoryAspect attributesAspect = this.loadedItem.getAspect(IceAttributesProvisoryAspect.class);
			path = Paths.get(attributesAspect.stringValue(iconPathKey), attributesAspect.stringValue(iconFileKey)).toString();
		}
		else
		{
			path = Paths.get(this.option.getAttributeValueAsString(iconPathKey), this.option.getAttributeValueAsString(iconFileKey)).toString();
		}
		// iconPath is updated before reading, so a failed read is not retried until the path
		// changes, and the previous icon is still returned.
		if (Objects.equal(this.iconPath, path) == false)
		{
			this.iconPath = path;
			try
			{
				// ImageIO.read yields null when no reader recognizes the file.
				this.icon = ImageIO.read(new File(this.iconPath));
			}
			catch (IOException e)
			{
				logger.error("Error loading image: " +this.iconPath, e);
			}
		}
		return this.icon;
	}

	@Override
	public boolean isItemLoaded()
	{
		return this.loadedItem != null;
	}

	@Override
	public IceEntity getItem()
	{
		if (this.loadedItem == null)
		{
			// Creating the entity here makes isItemLoaded true from then on, so the getters switch
			// to the entity's attributes.
			loadContent();
		}
		return this.loadedItem;
	}

	@Override
	public void setId(String id)
	{
		// getItem loads first so the value lands in the entity; the cache is updated too and
		// listeners are notified last.
		getItem().getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(getIdKey(), id, true, false, false);
		this.id = id;
		fireItemChanged(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED);
	}

	public void setShortDescription(String description)
	{
		getItem().getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(getDescriptionKey(), description, true, false, false);
		this.description = description;
		fireItemChanged(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED);
	}

	public void setLongDescription(String longDescription)
	{
		getItem().getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(getLongDescriptionKey(), longDescription, true, false, false);
		this.longDescription = longDescription;
		fireItemChanged(IceLibraryChangeType.LIBRARY_ITEM_MODIFIED);
	}

	@Override
	protected void loadContent()
	{
		super.loadContent();
		if (this.loadedItem == null)
		{
			// getItemID is still answered from the option or header cache here, because loadedItem
			// is null.
			this.loadedItem = EntityObject.createNewEntity(getItemID(), this.type, null, this.option);
		}
	}

	//----------------------------------------------
	// Clone
	//----------------------------------------------
	@Override
	protected SimpleTypedLibraryItemShell buildClone()
	{
		// Only type and option are set; cloneTo copies the rest.
		return new SimpleTypedLibraryItemShell(this.type, this.option);
	}

	@Override
	protected void cloneTo(IceLibraryItemShell other)
	{
		super.cloneTo(other);
		SimpleTypedLibraryItemShell theOtherOne = (SimpleTypedLibraryItemShell) other;
		theOtherOne.type = this.type;
		theOtherOne.option = this.option;
		if (this.loadedItem != null)
		{
			// The clone is created with this shell's ID and then filled by the entity's own
			// buildClone.
			EntityObject entityClone = EntityObject.createNewEntity(getItemID(), this.type, null, this.option);
			((EntityObject) this.loadedItem).buildClone(entityClone);
			theOtherOne.loadedItem = entityClone;
		}
		
		// If this shell had no entity, the setter calls getItem on the clone, which creates one;
		// each of the three setters fires its own modified event.
		theOtherOne.setId(getItemID());
		theOtherOne.setShortDescription(this.getShortDescription());
		theOtherOne.setLongDescription(this.getLongDescription());
		// The icon is copied after the setters, which do not touch icon or iconPath.
		theOtherOne.icon = this.icon;
		theOtherOne.iconPath = this.iconPath;
	}
	
	//----------------------------------------------
	// Naming
	//----------------------------------------------
	@Override
	public String toString()
	{
		// Reads the getters only, so it does not load the entity.
		return "Item Shell, ID: " + getItemID() + ", Short Description: " + getShortDescription() + ", Long Description: " + getLongDescription();
	}

	//----------------------------------------------
	// Definition 
	//----------------------------------------------

	/**
	 * The key for ID related attributes | {@code "IceLibraryItem_Id_Key"}
	 */
	protected String getIdKey()
	{
		// Key names always come from the option, never from the loaded entity.
		return this.option.getAttributeValueAsString("IceLibraryItem_Id_Key");
	}

	/**
	 * The key for short description related attributes | {@code "IceLibraryItem_Description_Key"}
	 */
	protected String getDescriptionKey()
	{
		return this.option.getAttributeValueAsString("IceLibraryItem_Description_Key");
	}

	/**
	 * The key for long description related attributes | {@code "IceLibraryItem_LongDescription_Key"}
	 */
	protected String getLongDescriptionKey()
	{
		return this.option.getAttributeValueAsString("IceLibraryItem_LongDescription_Key");
	}

	/**
	 * The key for icon path related attributes | {@code "IceLibraryItem_IconPath_Key"}
	 */
	protected String getIconPathKey()
	{
		return this.option.getAttributeValueAsString("IceLibraryItem_IconPath_Key");
	}

	/**
	 * The key for icon file related attributes | {@code "IceLibraryItem_IconFile_Key"}
	 */
	protected String getIconFileKey()
	{
		return this.option.getAttributeValueAsString("IceLibraryItem_IconFile_Key");
	}

	//----------------------------------------------
	// Serialization
	//----------------------------------------------
	@Override
	public void writeHeaderToXML(IceSerializerProvisoryWriteContext context) throws IOException
	{
		super.writeHeaderToXML(context);
		XMLWriter writer = context.getWriter();
		// Element order: ID, short description, long description, type ID, option ID.
		writer.writeTextElement(LIBRARY_ITEM_ID_ELEMENT_NAME, getItemID());
		writer.writeTextElement(LIBRARY_ITEM_SHORT_DESCRIPTION_ELEMENT_NAME, getShortDescription());
		writer.writeTextElement(LIBRARY_ITEM_LONG_DESCRIPTION_ELEMENT_NAME, getLongDescription());
		writer.writeTextElement(LIBRARY_ITEM_TYPE_ID_ELEMENT_NAME, this.type.getId());
		writer.writeTextElement(LIBRARY_ITEM_OPTION_ID_ELEMENT_NAME, this.option.getId());
	}

	@Override
	public void writeContentToXML(IceSerializerProvisoryWriteContext context) throws IOException
	{
		super.writeContentToXML(context);
		XMLWriter writer = context.getWriter();
		
		// getItem loads or creates the entity, and the ItemObject element is written even when the
		// entity has no serializer aspect, leaving it empty.
		writer.writeElement("ItemObject");
		
		IceSerializerProvisoryAspect itemAspect = getItem().findAspect(IceSerializerProvisoryAspect.class);
		if (itemAspect != null)
		{
			itemAspect.writeToXML(context);
		}
		writer.closeElement("ItemObject");
	}

	@Override
	public void readHeaderFromXML(IceSerializerProvisoryReadContext context) throws IOException
	{
		super.readHeaderFromXML(context);
		Node itemNode = context.getNode();
		// A missing element yields null, and the caches are set without firing change events.
		this.id = XmlFileUtilities.getStringValueFromXML(LIBRARY_ITEM_ID_ELEMENT_NAME, itemNode, null);
		this.description = XmlFileUtilities.getStringValueFromXML(LIBRARY_ITEM_SHORT_DESCRIPTION_ELEMENT_NAME, itemNode, null);
		this.longDescription = XmlFileUtilities.getStringValueFromXML(LIBRARY_ITEM_LONG_DESCRIPTION_ELEMENT_NAME, itemNode, null);
		String typeId = XmlFileUtilities.getStringValueFromXML(LIBRARY_ITEM_TYPE_ID_ELEMENT_NAME, itemNode, null);
		String optionId = XmlFileUtilities.getStringValueFromXML(LIBRARY_ITEM_OPTION_ID_ELEMENT_NAME, itemNode, null);
		// Type and option are resolved by ID from the Solution's global tables.
		this.type = Solution.worldTypes.get(typeId);
		this.option = Solution.worldOptions.get(optionId);
	}

	@Override
	public void readContentFromXML(IceSerializerProvisoryReadContext context) throws IOException
	{
		super.readContentFromXML(context);
		Node itemNode = context.getNode();
		// Takes the first child named ItemObject, then its first child as the entity node; if
		// either is absent, loadedItem is left as it was.
		Optional<Node> itemObjectOptional = StreamSupport.stream(itemNode.spliterator(), false)
				.filter(propsNode -> Objects.equal(propsNode.getNodeName(), "ItemObject"))
				.findFirst().flatMap(propsNode -> StreamSupport.stream(propsNode.spliterator(), false).findFirst());
		if (itemObjectOptional.isPresent())
		{
			// loadedItem is still unchanged here, so getItemID answers from the header cache or
			// the entity already loaded.
			EntityObject itemObject = EntityObject.createNewEntity(getItemID(), this.type, null, this.option);
			Node node = itemObjectOptional.get();
			// Order: the entity's own fields, then its serializer aspect, then its children.
			itemObject.loadSelfFromXML(node, null, context.getReader());
			IceSerializerProvisoryAspect itemEntityAspect = itemObject.getAspect(IceSerializerProvisoryAspect.class);
			itemEntityAspect.readSelfFromXML(new SerializerProvisoryReadContext(node, context.getReader()), itemObject);
			itemObject.readChildrenFromXML(node, context.getReader());
			this.loadedItem = itemObject;
		}
	}
	
	//----------------------------------------------
	// Accessors
	//----------------------------------------------
	public TypeObject getType()
	{
		return type;
	}
	
	public OptionObject getOption()
	{
		return option;
	}

	@Override
	public boolean isEditable()
	{
		boolean result = true;
		// Forces loading, so calling this creates the entity if needed.
		IceEntity item = getItem();
		if (item != null)
		{
			IceAttributesProvisoryAspect attributesAspect = item.getAspect(IceAttributesProvisoryAspect.class);
			// Editable unless the IceLibraryItem_ReadOnly attribute is true; when it is missing it
			// counts as false.
			result = attributesAspect.booleanValue("IceLibraryItem_ReadOnly", false) == false;
		}
		return result;
	}

	protected final Optional<Attribute> getAttribute(String attributeId)
	{
		// Loads the entity; an unknown attribute ID gives an empty Optional.
		return Optional.ofNullable(getItem().getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(attributeId));
	}

	protected final <T extends Attribute> Optional<T> getAttribute(String attributeId, Class<T> attributeType)
	{
		// An attribute of another class also gives an empty Optional instead of a cast failure.
		return getAttribute(attributeId)
				.filter(attribute -> attributeType.isInstance(attribute))
				.map(attribute -> attributeType.cast(attribute));
	}
}
