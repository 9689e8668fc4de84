/*
 * Abstract base for keyed attribute values that belong to an entity. The key is resolved to an
 * AttributeProxy, which supplies both the key text and the answers to most behaviour flags. A few
 * of those flags are copied from it at construction, while inheritance, confirmation, null, final
 * and edit state live on each instance. Subclasses store the value and convert it to and from
 * text, and equals, hashCode and compareTo all work on the key plus that text. Static factories
 * pick the subclass through the proxy and call its (String, String) constructor reflectively,
 * returning null when that fails.
 */
package net.lanmerex.icelib.main.attributes;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.utilities.HashUtilities;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

@SuppressWarnings("unchecked")
public abstract class Attribute implements Comparable, Cloneable 
{
	private static Logger logger										= Logger.getLogger(Attribute.class);

    /**
     * Suffix that getActualAttributeKey strips, so "width_Combined" maps to "width".
     */
    public static String END_OF_COMBINED                                = "_Combined";
    /**
     * Appended by getSystemAttributeKey to the key once any _Combined suffix is removed.
     */
    public static String END_OF_SYSTEM                                  = "_System";
    
    /**
     * Starts at -1 until setDatabaseIndex assigns it; it is public, so it can also be written
     * directly.
     */
    public int databaseIndex = -1;
    /**
     * Any IceEntity can be stored here, but getOwner only returns it when it is an EntityObject.
     */
    protected IceEntity owner;
    /**
     * The key is not stored on the attribute; getKey reads it back from this proxy.
     */
    private AttributeProxy proxy;
    private boolean likeToInherit                                       = true;
    private boolean isAlreadyConfirmed                                  = false;
    private boolean editedByUser                                        = false;
    private boolean isNULL                                              = false;
    private boolean wantToReflect                                       = true;
    private boolean isFinal                                             = false;

    /**
     * Incremented by both factories, including calls whose construction then fails.
     */
    public static int attributeCreateCount                              = 0;

    /**
     * When true, equals parses both value strings as floats and compares them within a tolerance
     * instead of comparing the text.
     */
    protected boolean compareFloatWithTolerance = false;
    /**
     * Column names for the two-element rows built by getTableData2.
     */
    public static Object[] ColumnHeaders2 = new Object[] {"Key", "Value"};

	private boolean inheritanceModifiedOnLoad;
	
	/**
	 * These three flags and noClone are copied from the proxy once, in the constructor, so later
	 * changes to the proxy's flags are not seen here.
	 */
	private boolean	isWarningIndicator							= false; 
	private boolean	isEditableDropDown							= false;
    private boolean noClone;

    /*******************************************
     * Sets the key and copies the comparison,
     * indicator and clone flags from the proxy
     ******************************************/
    protected Attribute(String startingKey) {
        // Must run first, because getAttributeProxy below reads the proxy that this lookup sets.
        // Without a proxy, the four copied flags keep their false defaults.
        setKey(startingKey);
    	
    	AttributeProxy myProxy = getAttributeProxy();
    	if (myProxy != null) {
    		compareFloatWithTolerance = myProxy.useFloatToleranceCompare();
    		isWarningIndicator = myProxy.isWarningIndicator();
    		isEditableDropDown = myProxy.isEditableDropDown();
    		noClone = myProxy.isNoClone();
    	}
    }

    protected Attribute(String startingKey, EntityObject owner) {
    	this(startingKey);
    	this.owner = owner;
    }
    
    public String getUserValueAsString() 
    {
    	// The base form returns the stored string; BetterPercentAttribute overrides it with
    	// percent text for display.
    	return getValueAsString();
    }
    
    /**
     * removes suffix to be used for lookups within the entity objects
     * @return
     */
    public String getActualAttributeKey() {
    	// Only a trailing _Combined is removed: "width_Combined" gives "width", and any other key
    	// comes back unchanged.
    	String key = getKey();
    	if (key.endsWith(END_OF_COMBINED)) {
    		return key.substring(0, key.lastIndexOf(END_OF_COMBINED));
    	}
    	else {
    		return key;
    	}
    }
    
    public String getKey() {
    	// Needs the proxy found by setKey, since the key text lives only there.
    	return proxy.getKey();
    }
    
    public void setKey(String key) {
    	// Swapping the proxy changes every proxy-backed flag to the new key's settings, but the
    	// flags copied in the constructor are not refreshed.
    	proxy = Solution.attributeProxyByName(key);
    }
    
    /**
     * For dealing with keys that may have a prefix in front of the "common" key.
     * Ex: Combination-2-popStyle -> popStyle
     * @return
     */
    public String getCommonKey() {
    	String key = getKey();
    	// With no '-', lastIndexOf returns -1, the start index becomes 0 and the whole key is
    	// returned; "a-b-c" gives "c".
    	return key.substring(key.lastIndexOf('-') + 1, key.length());
    }
    
    public IceEntity getEntity() {
    	return owner;
    }
    
    public void setEntity(IceEntity owner) {
    	this.owner = owner;
    }
    
    protected String getEntityDebugInfo() {
    	// Empty when there is no owner; otherwise the owner's hash plus its id or class name, used
    	// in debug labels.
    	if (owner != null) {
    		if (owner instanceof EntityObject) {
    			return owner.hashCode() + ", " + ((EntityObject)owner).getId();
    		}
    		else {
    			return owner.hashCode() + ", " + owner.getClass().getName();
    		}
    	}
    	return "";
    }
    
    @Deprecated
    public EntityObject getOwner() {
    	// Returns null only when there is no owner. An owner of another IceEntity type raises
    	// IllegalStateException, so code handling such owners must call getEntity.
    	if (owner == null) {
    		return null;
    	}
    	if (owner instanceof EntityObject) {
    		return (EntityObject) owner;
    	}
    	else {
    		throw new IllegalStateException("Attribute::getOwner this attribute is not owned by an EntityObject, but rather, another IceEntity. Please attempt to switch to using Attribute::getEntity.");
    	}
    }
    
    public void setOwner(EntityObject owner) {
    	this.owner = owner;
    }
    
    public CommonListItem.Inheritance getCheckBoxStatus(EntityObject object)
    {
    	// Each later test overrides the earlier ones, so their order sets priority: auto-inherited
    	// wins over everything, then ownership by another object, then a parentless owner, then
    	// static indicators. Example: a static indicator owned by the passed object, whose owner
    	// has a parent and which is not auto-inherited, yields INDICATOR.
    	CommonListItem.Inheritance status = CommonListItem.Inheritance.NOT_INHERITED;
    	if(isStatic() && isIndicator())
    		status = CommonListItem.Inheritance.INDICATOR;
    	if(getOwner().getParent() == null)
    		status = CommonListItem.Inheritance.INDICATOR;
    	// Ownership is judged by equal hashCode values, not by reference identity.
    	if(getOwner().hashCode() != object.hashCode())
    		status = CommonListItem.Inheritance.INHERITED;
    	if(isAutoInherited())
    		status = CommonListItem.Inheritance.NOT_INHERITED;
    	
    	return status;
    }
        
    public boolean isCompareFloatWithTolerance()
    {
    	return compareFloatWithTolerance;
    }
    
    public boolean equals(Object test)
    { 
        // Equal only when the keys match and the value strings match. Two null values count as
        // equal and a single null does not. The tolerance flag of this attribute, not of the other
        // one, chooses the comparison.
        if (test instanceof Attribute) {
        	Attribute attribute = (Attribute)test;
        	if (attribute.getKey().equals(getKey())) {
    			String thisKey = getValueAsString();
    			String attribKey = attribute.getValueAsString();
    			if (attribKey != null && thisKey != null) {
    				if(compareFloatWithTolerance == true) 
    				{
    					return doFloatToleranceCompare(attribKey, thisKey);
    				}
    				else
    				{
    					return attribKey.equals(thisKey);
    				}
    			} 
    			else {
    				if (attribKey == null && thisKey == null) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
    public int hashCode()
    {
    	// Hashes the key and the value string, the same two parts that equals compares.
    	return HashUtilities.hashToInt(HashUtilities.hash(HashUtilities.hash(HashUtilities.startHash(), getKey()), getValueAsString()));
    }
    
    public static boolean doFloatToleranceCompare(String float1, String float2)
    {
    	// Both null counts as equal and exactly one null as unequal. Otherwise both strings are
    	// parsed, so non-numeric text makes Float.parseFloat throw NumberFormatException up to the
    	// caller.
    	if (float1 == null && float2 == null) {
			return true;
		}
		else
		{
			if(float1 != null && float2 != null)
			{
				// 0.1 is the tolerance handed to MathUtilities.isSameFloat.
				return MathUtilities.isSameFloat(Float.parseFloat(float1), Float.parseFloat(float2), 0.1f);
			}
		}
		return false;
    }
    
    public int compareTo(Object o) 
    {
        if (o instanceof Attribute) {
            Attribute ao = (Attribute)o;
            int r;

            // Orders by key first and only then by value string, so sorting groups attributes with
            // the same key together.
            r = this.getKey().compareTo(ao.getKey());
            if (r==0) {
                r = this.getValueAsString().compareTo(ao.getValueAsString());
            }
            return r;
        }
        else {
            // Anything that is not an Attribute is rejected with an exception rather than ordered.
            throw new InvalidOperationException("Attributes can only be compared to other attributes");
        }
        
    }

    public boolean isEditable() {
        // With no proxy the attribute reports itself as not editable, and isInheritedIndicator,
        // isQuoteComparable and isReflectiveDefaults below report false the same way.
        AttributeProxy myProxy = getAttributeProxy();
        if (myProxy != null) {
            return myProxy.isEditable();
        }
        else {
        	return false;
        }
    }

    public AttributeProxy getAttributeProxy() {
    	return proxy;
    }

    /***************************************************************************
     * This function creates different derived children of Attributes depending
     * on the class identified in the AttributeProxy file.
     * @param theClass The class of the object to create
     * @param key The key name of the attribute
     * @param currentSetting The initial setting for the attribute
     * @return A new attribute object having the specified characteristics
     ***************************************************************************/
    public static Attribute createAttributeObject(Class theClass, String key, String currentSetting) {
        // Counted before construction is attempted.
        attributeCreateCount++;

        // The class needs a public (String key, String currentSetting) constructor, like the ones
        // AreaUnitAttribute, BetterPercentAttribute and BooleanAttribute declare.
        Class[] parameterTypes = { String.class, String.class };
        Object[] parameterObjects = { key, currentSetting };        
        Attribute newAttribute = null;

        try {
            Constructor c = theClass.getConstructor(parameterTypes);
            newAttribute = (Attribute)c.newInstance(parameterObjects);
        }
        catch (Exception e) {
    		// Any failure, including an exception thrown by the constructor itself, is logged and
    		// null is returned.
    		System.out.println("Automatically Generated Exception Log(Attribute.java,274)[" + e.getClass() + "]: " + e.getMessage());
    		logger.error("ERROR [EntityObject.createAttributeObject()], ");
    		logger.error("            Class: " + theClass.getName());
    		logger.error("              Key: " + key);
    		logger.error("   currentSetting: " + currentSetting);    		
    		logger.error("ERROR [EntityObject.createAttributeObject()]", e);
        }
        
        return newAttribute;
    }
    
	private static void checkExceptionCount()
    {
    }
    
    /***************************************************************************
     * This function creates a new Attribute object of the specified key with
     * the specified setting and sets its owner to the specified EntityObject
     * @param key The key name of the attribute
     * @param currentSetting The initial setting for the attribute
     * @param owner The owning object of the new attribute
     ***************************************************************************/
    public static Attribute createAttributeObject(String key, String currentSetting, EntityObject owner) {
        // Delegates to the two-argument factory, which does the counting, and then sets the owner.
        Attribute newAttribute = createAttributeObject(key,currentSetting);
        newAttribute.setOwner(owner);

        return newAttribute;
    }

    /***************************************************************************
     * This function constructs an attribute object of the specified key with the
     * specified setting
     * @param key The key name of the attribute
     * @param currentSetting The initial setting for the attribute
     ***************************************************************************/
    public static Attribute createAttributeObject(String key, String currentSetting) {
        attributeCreateCount++;

    	Class<?> attributeClass = null;
    	
    	try
    	{
    		// The proxy for the key decides which subclass gets built. If this lookup fails,
    		// attributeClass stays null, the reflective step below fails as well, and null is
    		// returned.
    		AttributeProxy attProxy   = AttributeProxy.getAttributeProxyByKey(key);
    		attributeClass = attProxy.getAttributeClass();
    	}
    	catch (Exception e)
    	{
    		System.out.println("Automatically Generated Exception Log(Attribute.java,312)[" + e.getClass() + "]: " + e.getMessage());
    		logger.error("ERROR [Attribute:createAttributeObject] Exception caught building Attributes for: " + key + ":" + currentSetting);
    		e.printStackTrace();
    		checkExceptionCount();
    	}
    	
        Class[] parameterTypes = { String.class, String.class };
        Object[] parameterObjects = { key, currentSetting };        
        Attribute newAttribute = null;
        try
        {
        	Constructor c = attributeClass.getConstructor(parameterTypes);
        	newAttribute = (Attribute)c.newInstance(parameterObjects);
        }
        catch (Exception e) {

    		System.out.println("Automatically Generated Exception Log(Attribute.java,331)[" + e.getClass() + "]: " + e.getMessage());
    		logger.error("ERROR [Attribute:createAttributeObject] Exception caught building Attributes for: '" + key + "':'" + currentSetting + "' Attribute Class is: " 
    				+ attributeClass);
    		e.printStackTrace();
            
        }
        
        return newAttribute;
        
    }

    /**
     * Subclasses parse the text into their own value type; the float subclasses shown report bad
     * text and keep their old value.
     */
    public abstract void setCurrentValueAsString(String value);

    public boolean containsValue(Object value) {
        // Looks the proxy up again by key instead of using the one already held.
        return Solution.attributeProxyByName(getKey()).containsValue(value);
    }

    public Object[] getTableData() 
    {
        // Builds a seven-column debug row: key with hash, value, owner id and hash, then the null,
        // edited, inherit and confirmed flags as text. getOwner throws here if the owner is not an
        // EntityObject.
        String ownerInfo = "null owner";
        EntityObject ownerObject = getOwner();
        if (ownerObject != null) {
            ownerInfo = ownerObject.getId() + "@:" + ownerObject.hashCode();
        }

        String valueAsString = getValueAsString();
        return new Object[] { getKey() + " @" + hashCode(),valueAsString,ownerInfo,isNULL() + "",editedByUser + "",likeToInherit + "",isAlreadyConfirmed + ""};
    }

    public Object[] getTableData2() 
    {
        String valueAsString = getValueAsString();
        // Lookup attributes show getLookupAttributesInfo instead of their raw value, and the base
        // version of that returns "NA".
        if (isLookup())
        {
        	valueAsString = getLookupAttributesInfo();
        }
        
        return new Object[] { getKey(), valueAsString};
    }
    
    public boolean isInheritedIndicator()
    {
        AttributeProxy myProxy = getAttributeProxy();
        if (myProxy != null) {
            return myProxy.isInheritedIndicator();
        }
        else {
        	return false;
        }
    }
    
    /**
     * The shown subclasses rebuild a new instance from getKey and getCurrentValue, so the owner
     * and per-instance flags are not carried over.
     */
    public abstract Object clone();
    
    public boolean isLikeToInherit() {
        return likeToInherit;    
    }
    
    public String getSystemAttributeKey() {
    	// "width_Combined" and "width" both give "width_System".
    	return getActualAttributeKey() + Attribute.END_OF_SYSTEM;
    }
       
    public void setLikeToInherit(boolean like) {
        likeToInherit=like;
    }
    
    public boolean isLookup() {
        return getAttributeProxy().isLookup();
    }
    
    public String getLookupAttributesInfo() {
    	return "NA";
    }

    public abstract String getValueAsString();

    public boolean isQuoteComparable() {
        AttributeProxy myProxy = getAttributeProxy();
        if (myProxy != null) {
            return myProxy.isQuoteComparable();
        }
        else {
        	return false;
        }
    }

    public String toString() {
        // Returns the bracketed form "[key=value]"; BooleanAttribute overrides it with an
        // unbracketed one.
        return "[" + getKey() + "=" + getValueAsString() + "]";
    }

    public boolean isAllowsInheritance() {
        return getAttributeProxy().isAllowsInheritance();
    }
    
    public boolean isReflectiveDefaults() {
        AttributeProxy myProxy = getAttributeProxy();
        if (myProxy != null) {
            return myProxy.isReflectiveDefaults();
        }
        else {
        	return false;
        }
    }
    
    /*************************************************************************************
     * Return whether the "ForceAllCombinations" flag is set for this attribute
     **************************************************************************************/
    public boolean isForceAllCombinations() {
    	return getAttributeProxy().isForceAllCombinations();
    }
    
    public boolean isForceInheritance() {
        return getAttributeProxy().isForceInheritance();
    }

    public boolean isIndicator() {
        return getAttributeProxy().isIndicator();
    }

    public void setAllowsInheritance(boolean allows) {
        // Writes to the proxy rather than to this attribute, so the change applies to every
        // attribute holding that same proxy object.
        getAttributeProxy().setAllowsInheritance(allows);
    }

    public boolean isInherited() {
        return getAttributeProxy().isInherited();
    }

    public boolean isReadOnly() 
    {
        return !getAttributeProxy().isEditable();	 
    }

    public boolean isStatic() {
        return getAttributeProxy().isStatic();
    }
    
    public boolean isVisible() {
        // A hidden attribute still shows when the developer switch is on and its proxy category is
        // developer.
        return getAttributeProxy().isVisible() || ( IceBoxApp.SHOW_DEVELOPER_ATTRIBUTES && isDeveloperAttribute());
    }
    
    public boolean isEditedByUser() {
    	return editedByUser;
    }
    
    public void setEditedByUser(boolean userEdited) {
    	this.editedByUser = userEdited;
    }
    
    /***************************************************************************************
     * Convenience method to return whether the specified attribute would trigger the immediate
     * rebuild of the entity object tree. 
     * @return true if the immediate rebuild will occur, false otherwise
     ***************************************************************************************/
    public boolean isCausesImmediatelyResolve() {
        return getAttributeProxy().isCausesImmediatelyResolve();    
    }

    /***********************************************************************************************
     * Convenience function to wrap calls to the attribute proxy to determine if this 
     * attribute is a style-controllable attribute
     * @return true if this attribute is a style-controllable attribute
     **********************************************************************************************/
    public boolean isStyleControllable() {
        return getAttributeProxy().isStyleControllable();
	}
    
    /***********************************************************************************************
     * Convenience function to wrap calls to the attribute proxy to determine if this 
     * attribute is marked as a material attribute or not.
     * @return true if this attribute is a material attribute or false if it is not
     **********************************************************************************************/
    public boolean isMaterial(){
    	return getAttributeProxy().isMaterial();
    }
    
    /**
     * An attribute is "Persistent" if when looking in the multimap for it,
     * any and all matching options are filtered through rather than just the nickNamed one.
     * @return
     */
    public boolean isPersistent(){
    	return getAttributeProxy().isPersistent();
    }

    public boolean isConfirmDefault() {
        return getAttributeProxy().isConfirmDefault();
    }
    
    public boolean isSearchable() {
        return getAttributeProxy().isSearchable();
    }

    public boolean isUndoable() {
        return getAttributeProxy().isUndoable();
    }

    public void setConfirmDefault(boolean defaultConfirm) {
        // Like the other setters that delegate here, this changes the proxy, not this instance.
        getAttributeProxy().setConfirmDefault(defaultConfirm);
    }

    public boolean isPerformInheritanceParasiteCleanup() {
        return getAttributeProxy().isPerformInheritanceParasiteCleanup();
    }

    public void setSearchable(boolean defaultSearchable) {
        getAttributeProxy().setSearchable(defaultSearchable);
    }

    public void setUndoable(boolean defaultUndoable) {
        getAttributeProxy().setUndoable(defaultUndoable);
    }    

    public boolean isAlreadyConfirmed() {
        return isAlreadyConfirmed;
    }

    public void setAlreadyConfirmed(boolean isAlreadyConfirmed) {
        this.isAlreadyConfirmed = isAlreadyConfirmed;
    }

    public boolean isAutoInherited() {
        return getAttributeProxy().isAutoInherited();
    }
    
    public boolean isNULL() {
        return isNULL;
    }

    public void setNULL(boolean isNULL) {
        this.isNULL = isNULL;
    }
    
    public void setFinal(boolean isFinal) {
    	this.isFinal = isFinal;
    }
    
    public boolean isFinal() {
    	return isFinal;
    }

    public int getDatabaseIndex()
    {
    	return databaseIndex;
    }
    
    public void setDatabaseIndex(int databaseIndex)
    {
    	this.databaseIndex = databaseIndex;
    }
    
    public Object getAttributeValue()
    {
        // Reflects on a public no-argument getCurrentValue, so subclass values come back boxed,
        // for example a Boolean for BooleanAttribute. If the method is missing or throws, the
        // error is logged and null is returned.
        Object value = null;
        try {
        	Method getter = this.getClass().getMethod("getCurrentValue");
            value = getter.invoke(this);
        } catch (SecurityException e) {
            logger.error("Method getCurrentValue() for type " + this.getClass().getName() + " is not public");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            logger.error("Method getCurrentValue() for type " + this.getClass().getName() + " does not exist");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            logger.error("Method getCurrentValue() for type " + this.getClass().getName() + " does not exist");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            logger.error("Method getCurrentValue() for type " + this.getClass().getName() + " is not public");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            logger.error("Error running Method getCurrentValue() for type " + this.getClass().getName());
            e.printStackTrace();
        }
        
		return value;
    }
    
    public boolean isDynamic() {
    	return getAttributeProxy().isDynamic();
    }
    
    public String getAlternateName()
    {
    	// Falls back to the key when the world table has no alternate name for it.
    	String alternateString = Solution.getWorldAlternateAttributeNames().get(getKey());
    	
    	if(alternateString == null)
    	{
    		return getKey();
    	}
    	else
    	{
    		return alternateString;
    	}
    }
    
    public boolean isWantToReflect() {
		return wantToReflect;
	}

	public void setWantToReflect(boolean wantToReflect) {
		this.wantToReflect = wantToReflect;
	}

	public abstract String getAttributeType();

    public boolean isHybridInheritance() {
        return getAttributeProxy().isHybridInheritance();
    }

	public String getValueAsStringForEditor() 
    {
        // Editor text defaults to the stored string; BetterPercentAttribute overrides it with
        // percent text.
        return getValueAsString();
    }

	public String convertValueBasedOnMeasurementUnit(String currentTextValue) 
	{
		// Returns the text unchanged by default; BetterPercentAttribute overrides it to convert
		// percent input.
		return currentTextValue;
	}
	
    public boolean wasInheritanceModifiedOnLoad()
	{
		return inheritanceModifiedOnLoad;
	}

	public void setInheritanceModifiedOnLoad(boolean inheritanceModifiedOnLoad)
	{
		this.inheritanceModifiedOnLoad = inheritanceModifiedOnLoad;
	}
	
	public boolean isWarningIndicator()
	{
		return isWarningIndicator;
	}
	
	public boolean isEditableDropDown()
	{
		return isEditableDropDown;
	}
	
	public String getParameterString() {
		// Text form used in parameter strings; BooleanAttribute emits bool(...) instead.
		return "str(" + getValueAsString() + ")";
	}

	/**
	 * To provide a prompt for the parametric data.
	 * Depreciated New Function is AttributeUtilities.getPrompt(Attribute att)
	 * @return
	 */
	@Deprecated
	public String getPrompt()
	{
		return AttributeUtilities.getPrompt(this);
	}
	
	/***************************************************************
	 * Tells whether or not we should ask the user whether to migrate
	 * this type of attribute to an option.
	 * @return
	 ***************************************************************/
	public boolean migrateToCatalogOption(){
		AttributeProxy proxy = getAttributeProxy();
		if (proxy != null){
			// Without a proxy, no migration prompt is offered.
			return proxy.isFlagSet("Migrate_To_Catalog_Option");
		}
		return false;
	}
	
	/***********************************************************************************************
	 * When a clone is made any attribute that returns false will not be cloned.
	 * @return
	 **********************************************************************************************/
	public boolean allowsClone()
	{
		// noClone was copied from the proxy in the constructor.
		return !noClone;
	}
	
	/************************************************************************************************
	 * This method will return true if the attribute category of the current Attribute is "Developer"
	 * @return true if Attribute category is Developer, false otherwise
	 * **********************************************************************************************/
	public boolean isDeveloperAttribute(){
		boolean isDevAttr = false;
		// The category match ignores case, so "Developer" and "DEVELOPER" both count; a null or
		// empty category means not developer.
		String category = getAttributeProxy().getProxyCategory();
		if( category != null && !category.isEmpty() ) {
			if( category.equalsIgnoreCase("developer")){
				isDevAttr = true;
			}
		}
		return isDevAttr;
	}
	
	public void handleDiscountEditing(TypeableEntity sObject, boolean isChecked, String attributeNameForPrimaryAndSecondaryDiscount)
	{
		if ( sObject != null  && proxy != null) {
			// Sets editability on proxies, not on instances. When checked, this one becomes
			// editable (1) and the numbered ones read-only (0); when unchecked, the roles are
			// reversed.
			this.proxy.setEditable( isChecked ? 1:0 );

			Attribute tempAttribute = null;
			AttributeProxy myProxy = null;
			// Covers suffixes 1 to 3, so a prefix "Disc" touches "Disc1", "Disc2" and "Disc3";
			// attributes or proxies that are missing are skipped.
			for(int i = 1; i< 4; i++)
			{
				tempAttribute = sObject.getAttributeObject(attributeNameForPrimaryAndSecondaryDiscount + i);
				if(tempAttribute != null)
				{
					myProxy = tempAttribute.getAttributeProxy();
					if(myProxy != null)
						myProxy.setEditable(isChecked ? 0:1);
				}
			}
		}
	}

	public String getValueForXML(){
		// Value written to XML; the base version uses the plain string form.
		return getValueAsString();
	}
	
	public void postLoadFromXML() {
		//Override if necessary
	}
}
