package net.lanmerex.icelib.warnings.underwood;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryMergeManager;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.error.MissingIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryMergeContext;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationUtilities;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotificationDataWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Library for all the Warning Definitions that ICE knows about
 */
public class WarningDefinitionLibrary extends BasicIceLibrary
{
	/** The globally accessible ID of this library */
	public final static String LIBRARY_ID = "ICE_Notifications";
	private static Logger logger = Logger.getLogger(WarningDefinitionLibrary.class);
	/** Definitions in this library */
	private final Map<Class<? extends WarningDefinition>, WarningDefinition> library = new HashMap<Class<? extends WarningDefinition>, WarningDefinition>();

	/** External references from this class to the given Entity */
	private final Map<Class<? extends IceEntity>, Set<Class<? extends WarningDefinition>>> entityReferences =

	new HashMap<Class<? extends IceEntity>, Set<Class<? extends WarningDefinition>>>();

	/** Authored Notification Class references */
	private final Map<String, Set<IceAuthoredNotification>> authoredClassReferences = new HashMap<String, Set<IceAuthoredNotification>>();
	/** Authored Notification Type references */
	private final Map<String, Set<IceAuthoredNotification>> authoredTypeReferences = new HashMap<String, Set<IceAuthoredNotification>>();
	/** Authored Notification Option references */
	private final Map<String, Set<IceAuthoredNotification>> authoredOptionReferences = new HashMap<String, Set<IceAuthoredNotification>>();

	/**
	 * @return The instance of this library
	 */
	public static WarningDefinitionLibrary instance()
	{
		// Looked up through IceLibraries on each call. It must be registered under LIBRARY_ID as
		// this class for the cast to hold.
		IceLibrary library;
		try
		{
			library = IceLibraries.getInstance().getLibrary(LIBRARY_ID);
		}
		catch (MissingIceLibraryException e)
		{
			library = null;
		}

		// A missing library, whether reported by exception or by null, ends in
		// IllegalStateException instead of returning null.
		if (library == null)
			throw new IllegalStateException("Something is very wrong if the notification library is missing");
		return (WarningDefinitionLibrary) library;
	}

	/**
	 * Gets a Warning Definition from this library
	 * 
	 * @param warning The warning definition class
	 * @return The definition, or null if the class is abstract or unknown
	 */
	public WarningDefinition get(Class<? extends WarningDefinition> warning)
	{
		// An abstract class is never returned, even if it is present in the map. An unknown class
		// gives null.
		if (!Modifier.isAbstract(warning.getModifiers()))
			return library.get(warning);
		else
			return null;
	}

	/**
	 * Adds all the given Warning Definitions
	 * 
	 * @param library
	 */
	public void putAll(Map<Class<? extends WarningDefinition>, WarningDefinition> library)
	{
		// A definition for a class already present overwrites the earlier one.
		this.library.putAll(library);
	}

	/**
	 * Adds an external Warning Definition reference
	 * 
	 * @param warning The warning needing the reference
	 * @param entity The entity being used by the warning
	 */
	public void addExternalReference(Class<? extends WarningDefinition> warning,
			Class<? extends IceEntity> entity)
	{
		// One set per entity class, created on first use. The set keeps one copy of a warning
		// class added twice.
		Set<Class<? extends WarningDefinition>> postions = entityReferences.get(entity);
		if (postions == null)
		{
			postions = new HashSet<Class<? extends WarningDefinition>>();
			entityReferences.put(entity, postions);
		}
		postions.add(warning);
	}

	/**
	 * @param iceNotification
	 * @param className
	 */
	public void addAuthoredClassReference(IceAuthoredNotification iceNotification, String className)
	{
		// The same notification may sit under several class names. Each name gets its own set.
		Set<IceAuthoredNotification> notifications = authoredClassReferences.get(className);
		if (notifications == null)
		{
			notifications = new HashSet<IceAuthoredNotification>();
			authoredClassReferences.put(className, notifications);
		}
		notifications.add(iceNotification);
	}

	/**
	 * @param iceNotification
	 * @param typeName
	 */
	public void addAuthoredTypeReference(IceAuthoredNotification iceNotification, String typeName)
	{
		Set<IceAuthoredNotification> notifications = authoredTypeReferences.get(typeName);
		if (notifications == null)
		{
			notifications = new HashSet<IceAuthoredNotification>();
			authoredTypeReferences.put(typeName, notifications);
		}
		notifications.add(iceNotification);
	}

	/**
	 * @param iceNotification
	 * @param optionName
	 */
	public void addAuthoredOptionReference(IceAuthoredNotification iceNotification, String optionName)
	{
		Set<IceAuthoredNotification> notifications = authoredOptionReferences.get(optionName);
		if (notifications == null)
		{
			notifications = new HashSet<IceAuthoredNotification>();
			authoredOptionReferences.put(optionName, notifications);
		}
		notifications.add(iceNotification);
	}

	/**
	 * Checks to see if this warning has any external references to this entity. If so, then register those warnings to
	 * the given aspects
	 * 
	 * @param entityClass Used to represent external reference on this class
	 * @param aspect The aspect to register the warnings to.
	 * 
	 */
	public void registerWarningsFromExternalReferences(Class<? extends IceEntity> entityClass,
			IceReviewAspect aspect)
	{
		// Matches when the referenced entity class is entityClass or one of its supertypes, so a
		// reference made on a base class applies to all its subclasses. A warning reached through
		// several matching keys is passed to the aspect once per key.
		for (Map.Entry<Class<? extends IceEntity>, Set<Class<? extends WarningDefinition>>> entry : entityReferences
				.entrySet())
		{
			if (entry.getKey().isAssignableFrom(entityClass))
			{
				for (@SuppressWarnings("rawtypes")
				Class toReg : entry.getValue())
				{
					aspect.register(toReg);
				}
			}
		}
	}

	/**
	 * @param className
	 * @return The Collection of authored notifications with that class name reference
	 */
	public Collection<IceAuthoredNotification> getAuthoredClassNotifications(String className)
	{
		// When the key exists, this is the live set from the map. Otherwise it is a new empty list
		// that is not stored.
		Collection<IceAuthoredNotification> notifications = authoredClassReferences.get(className);
		if (notifications == null)
		{
			notifications = new ArrayList<IceAuthoredNotification>();
		}
		return notifications;
	}

	/**
	 * @param typeClass
	 * @return The Collection of authored notifications with that Type class name reference
	 */
	public Collection<IceAuthoredNotification> getAuthoredTypeNotifications(String typeClass)
	{
		Collection<IceAuthoredNotification> notifications = authoredTypeReferences.get(typeClass);
		if (notifications == null)
		{
			notifications = new ArrayList<IceAuthoredNotification>();
		}
		return notifications;
	}

	/**
	 * @param optionName
	 * @return The Collection of authored notifications with that option name reference
	 */
	public Collection<IceAuthoredNotification> getAuthoredOptionNotifications(String optionName)
	{
		Collection<IceAuthoredNotification> notifications = authoredOptionReferences.get(optionName);
		if (notifications == null)
		{
			notifications = new ArrayList<IceAuthoredNotification>();
		}
		return notifications;
	}

	/**
	 * @return The map of all class references
	 */
	public Map<String, Set<IceAuthoredNotification>> getAuthoredClassReferences()
	{
		// These getters return the live maps, so changes made through them change the library.
		return this.authoredClassReferences;
	}

	/**
	 * @return The map of all type references
	 */
	public Map<String, Set<IceAuthoredNotification>> getAuthoredTypeReferences()
	{
		return this.authoredTypeReferences;
	}

	/**
	 * @return The map of all option name references
	 */
	public Map<String, Set<IceAuthoredNotification>> getAuthoredOptionReferences()
	{
		return this.authoredOptionReferences;
	}

	/**
	 * @param warningNumber The warning number to find the authored notification by
	 * @return The IceAuthoredNotification with the given warning number. Null is returned if not found.
	 */
	public IceAuthoredNotification getAuthoredNotification(int warningNumber)
	{
		// Null when no authored notification has this number.
		return getAuthoredNotificationAndReferences(warningNumber).getNotification();
	}

	/**
	 * @param warningNumber The warning number to find the notification and its references by
	 * @return Wrapper holding the notification and its class, type and option references
	 */
	public IceAuthoredNotificationDataWrapper getAuthoredNotificationAndReferences(int warningNumber)
	{
		IceAuthoredNotificationDataWrapper iceAuthoredNotificationAndReferences =
				new IceAuthoredNotificationDataWrapper(null);

		IceAuthoredNotification notification = null;
		// Each search also appends every key whose set holds a notification with this number. When
		// several maps match, the last found wins, so option beats type and type beats class.
		IceAuthoredNotification temp = getNotificationAndReferences(warningNumber, iceAuthoredNotificationAndReferences.getClassReferences(), authoredClassReferences);

		if (temp != null)
		{
			notification = temp;
		}
		temp = getNotificationAndReferences(warningNumber, iceAuthoredNotificationAndReferences.getTypeReferences(), authoredTypeReferences);

		if (temp != null)
		{
			notification = temp;
		}
		temp = getNotificationAndReferences(warningNumber, iceAuthoredNotificationAndReferences.getOptionReferences(), authoredOptionReferences);

		if (temp != null)
		{
			notification = temp;
		}

		iceAuthoredNotificationAndReferences.setIceAuthoredNotification(notification);
		return iceAuthoredNotificationAndReferences;
	}

	/**
	 * @param warningNumber The warning number to find the references by
	 * @param references The list of reference keys to fill by this method
	 * @param typeAuthoredReferences The references to look through to populate references
	 * @return The authored notification. Null if not found
	 */
	private IceAuthoredNotification getNotificationAndReferences(int warningNumber,
			List<String> references,
			Map<String, Set<IceAuthoredNotification>> typeAuthoredReferences)
	{
		IceAuthoredNotification nofification = null;

		Set<String> keys = typeAuthoredReferences.keySet();
		for (String key : keys)
		{
			Collection<IceAuthoredNotification> notifications = typeAuthoredReferences.get(key);
			for (IceAuthoredNotification notif : notifications)
			{
				// There is no break here, so every matching key is recorded and the last match in
				// iteration order is returned.
				if (Integer.compare(notif.getWarningNumber(), warningNumber) == 0)
				{
					nofification = notif;
					if (references != null)
					{
						references.add(key);
					}
				}
			}
		}

		return nofification;

	}

	/**
	 * @param iceNotifications The notification to update to
	 * @param classReferences The class references of the notification
	 * @param typeReferences The type references of the notification
	 * @param optionReferences The option references of the notification
	 */
	public void updateAuthoredNotification(IceAuthoredNotification iceNotifications,
			List<String> classReferences,
			List<String> typeReferences,
			List<String> optionReferences)
	{
		// remove from references
		IceAuthoredNotification notif = null;

		// The first equal notification found is carried into the later calls, so that same object
		// is removed from the sets of all three maps.
		notif = retreiveAndRemoveNotification(authoredClassReferences, iceNotifications, notif);

		notif = retreiveAndRemoveNotification(authoredTypeReferences, iceNotifications, notif);

		notif = retreiveAndRemoveNotification(authoredOptionReferences, iceNotifications, notif);

		// With no earlier equal notification, the given one is stored as is. Otherwise the
		// existing object is updated in place so anything holding it sees the new data, and the
		// given object is not stored.
		if (notif == null)
		{
			notif = iceNotifications;
		}
		else
		{
			notif.updateFromNotification(iceNotifications);
		}

		// The references are replaced, since the old ones were all removed above. Keys whose sets
		// became empty stay in the maps.
		for (String classRef : classReferences)
		{
			addAuthoredClassReference(notif, classRef);
		}
		for (String typeRef : typeReferences)
		{
			addAuthoredTypeReference(notif, typeRef);
		}
		for (String optionRef : optionReferences)
		{
			addAuthoredOptionReference(notif, optionRef);
		}
	}

	/**
	 * Handles removing the notification and retuning the notification found
	 * 
	 * @param authoredReferences
	 * @param iceNotifications
	 * @param notif
	 * @return removed notification (can be null)
	 */
	private IceAuthoredNotification retreiveAndRemoveNotification(Map<String, Set<IceAuthoredNotification>> authoredReferences,
			IceAuthoredNotification iceNotifications,
			IceAuthoredNotification notif)
	{

		Set<String> references = authoredReferences.keySet();
		for (String ref : references)
		{
			Collection<IceAuthoredNotification> notifications = authoredReferences.get(ref);
			// Once a match is found, the search stops, but removal goes on for every later key.
			if (notif == null)
			{
				for (IceAuthoredNotification notification : notifications)
				{
					// Equals based
					if (notification.equals(iceNotifications))
					{
						notif = notification;
						break;
					}
				}
			}
			if (notif != null)
			{
				// remove the matched one
				notifications.remove(notif);
			}
		}
		return notif;
	}

	/**
	 * Checks to see if the given warning id exists
	 * 
	 * @param warningNumber
	 * @return True if it does exists. False otherwise
	 */
	public boolean idExists(int warningNumber)
	{
		// Coded definitions are searched first. Authored ones are searched only when none matches,
		// across all three reference maps.
		boolean exists = false;
		for (WarningDefinition def : library.values())
		{
			if (def.getWarningNumber() == warningNumber)
			{
				exists = true;
				break;
			}
		}
		// check authored notifications
		if (!exists)
		{
			exists = getAuthoredNotification(warningNumber) != null;
		}
		return exists;
	}

	/**
	 * @param authoredLibraryFolder Folder holding one sub folder of notification XML files per class
	 */
	public void loadAuthoredNotifications(File authoredLibraryFolder)
	{
		// load the authored notifications
		if (authoredLibraryFolder != null && authoredLibraryFolder.exists())
		{
			// Expected layout is root/<class folder>/<xml files>. Plain files in the root are
			// skipped, and so are unreadable xml files.
			File[] classFolders = authoredLibraryFolder.listFiles();
			if (classFolders != null)
			{
				for (File classFolder : classFolders)
				{
					if (classFolder.isDirectory())
					{
						// List the files in the directory
						File[] xmls = classFolder.listFiles();
						if (xmls != null)
						{
							for (File xml : xmls)
							{
								if (xml.canRead())
								{
									try
									{
										// get the root element
										Element root = FileUtilities.loadSolutionFromXMLStream(new FileInputStream(xml))
												.getDocumentElement();

										// Filled by the loader with the keys this notification is
										// referenced under.
										List<String> classReferences = new ArrayList<String>();
										List<String> typeReferences = new ArrayList<String>();
										List<String> optionReferences = new ArrayList<String>();
										IceAuthoredNotification notification = AuthoredNotificationUtilities.loadNotificationFromXML(root,
												classReferences,
												typeReferences,
												optionReferences);
										// Going through update means a file equal to an already
										// loaded notification refreshes it and its references
										// instead of adding a second copy.
										updateAuthoredNotification(notification,
												classReferences,
												typeReferences,
												optionReferences);
									}
									catch (FileNotFoundException e)
									{
										// Each failure is logged and loading goes on with the next
										// file. FileNotFoundException must come before
										// IOException, and Exception must come last.
										logger.error("Error loading notification from " + classFolder.getName() + " - " + xml.getName(), e);
									}
									catch (IOException e)
									{
										logger.error("Error loading notification from " + classFolder.getName() + " - " + xml.getName(), e);
									}
									catch (XMLStreamException e)
									{
										logger.error("Error loading notification xml from " + classFolder.getName() + " - " + xml.getName(), e);
									}
									catch (Exception e)
									{
										logger.error("Error parsing notification xml from " + classFolder.getName() + " - " + xml.getName(), e);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String getLibraryID()
	{
		return LIBRARY_ID;
	}

	@Override
	public String getLibraryTitle()
	{
		return "ICE Notifications";
	}

	@Override
	public String getDescription()
	{
		return "A library containing all the loaded notifications ICE is aware about from core and all loaded plugin catalogs.";
	}

	/**
	 * Definitions live in the maps above and not as library items, so this item API exposes none.
	 */
	@Override
	public List<IceLibraryItemShell> getItems()
	{
		return new ArrayList<IceLibraryItemShell>();
	}

	@Override
	protected void clear()
	{

	}

	@Override
	public IceLibraryItemShell getItem(String itemID)
	{
		return null;
	}

	@Override
	public void addItem(IceLibraryItemShell item) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException
	{

	}

	@Override
	public void removeItem(String itemLibraryID)
	{

	}

	@Override
	public IceLibraryItemShell createItem(Map<String, Object> data)
	{
		return null;
	}

	@Override
	public IceLibraryItemShell createAndAddItem(Map<String, Object> data) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException
	{
		return null;
	}

	@Override
	public boolean isItemValidType(IceLibraryItemShell item)
	{
		return false;
	}

	@Override
	public IceLibraryMergeManager getMergeManager(IceLibraryMergeContext context)
	{
		return null;
	}

	@Override
	protected void loadDefinition(IceLibraries libraries)
	{
		// Only authored notifications load here. Coded definitions come in through putAll.
		loadAuthoredNotifications(new File(Path.AUTHORED_NOTIFICATIONS));
	}

	@Override
	public IceLibraryStorageManager getInternalStorageManager()
	{
		return null;
	}

	@Override
	protected void loadLocalItems()
	{

	}

	@Override
	public boolean isLinkableBy(IceEntity entity)
	{
		return false;
	}

	@Override
	public void setItem(IceLibraryItemShell shell) throws InvalidIceLibraryItemTypeException
	{

	}

}
