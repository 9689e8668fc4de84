package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.ReflectiveDefaultUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.TypeWithNoOptionsException;

import org.apache.log4j.Logger;

/**
 * <p>
 * Typed aspect that keeps the type and option of its host entity, keeps the
 * host's attributes in line with that option and handles reflective defaults.
 * </p>
 */
public class CleanTypedProvisoryAspect implements IceTypedProvisoryAspect,
        IceReflectiveDefaultsProvisoryAspect, IceAspectInitialization,
        IceAspectSerialization {
    /** Our IceEntity we are this aspect for. */
    private IceEntity hostEntity;

    /** The TypeObject we keep reference to. */
    private TypeObject type;

    /** The OptionObject we keep reference to. */
    private OptionObject option;

    /** The LightWeightTypeObject we keep reference to. */
    private LightWeightTypeObject lightWeightType;

    /** The Logger for logging. */
    private static Logger logger = Logger.getLogger(CleanTypedProvisoryAspect.class);

    /**
     * Assigns our host entity.
     * 
     * @param hostEntity IceEntity
     */
    @Override
    public void assignHost(IceEntity hostEntity) {
        // Every other method dereferences hostEntity, so the host must be assigned before anything
        // else is called on this aspect.
        this.hostEntity = hostEntity;
    }

    /**
     * Creates the hash map of attributes we need to use when this item is
     * connected to an OptionObject.
     */
    public void buildAttributeHashMap() {
        // dont build a map if we dont have an option object reference
        if (getOption() != null) {
            // create the hash map we need for this option
            HashMap attributeList = getOption().getAttributeList();

            // rebuild the attributes HashMap from zero
            hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap().clear();

            // create some temporaries we will need later in this method
            Attribute att = null;
            Attribute clonedAtt = null;

            // iterate the members of the static attribute list for this option creating a local copy of the attribute
            Map.Entry obj;
            // Each kept attribute is cloned and bound to the host. The entity then owns its own
            // copies, and edits to them never reach the option's shared attributes.
            for (Iterator it = attributeList.entrySet().iterator(); it.hasNext(); ) {
                // get a single reference from the map
                obj = (Map.Entry) it.next();
                // cast it as a attribute reference
                att = (Attribute) obj.getValue();

                // dont add the attributes to the hash map if it is not unique
                if (shouldThisAttributeBeAddedToEntitysHashMapOrNot(att)) {
                    // add a user string attribute in all cases
                    // add all non static attributes in all cases.
                    // add a static indicator attribute 
                    if (att instanceof UserStringAttribute
                            || (!att.getAttributeProxy().isStatic())
                                    || (att.getAttributeProxy().isStatic() && att.getAttributeProxy().isIndicator())) {
                        // create a clone of the attribute to use later
                        // NOTE: at least one method in this class uses the attributes of the
                        // option itself so be wary of this if this ever gets refactored to
                        // share the prototypes instead of the local.
                        clonedAtt = (Attribute) att.clone();
                        // set the reference to the host object
                        clonedAtt.setEntity(hostEntity);
                        // add the new copy to this instances local hash map
                        putAttributeInLocalHashmap(clonedAtt.getKey(), clonedAtt);
                    }

                }
            }
        }
    }

    /**
     * <p>This method returns the correct option object taking into account
     * the order of priorities as specified in the type object and whether or not
     * they are set in the attributes hash map.  It does not set the option.
     * </p>
     * 
     * @return OptionObject The option we are now currently using based on
     *         the available attributes and possible options.
     */
    public OptionObject changeOptionObject() {
        // make sure all attributes are loaded
        loadAllAttributes();

        // shortcut to our attribute store 
        Map optionObjectAttributeHashMap = hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap();

        // get the priority list from our type object
        Priority[] priorities = this.getType().getPriorityList();

        // if we have no priorities then let the type create them
        if (priorities == null) {
            // A type with no stored priority list is asked to build one, so the filtering loop
            // below always has a list to walk.
            priorities = this.getType().createAttPriorityList();
        }

        // our list of possible options from our type object
        Vector localOptionObjectList = getPossibleOptions();
        // the possible options in reverse order
        Vector activeOptionObjectList = new Vector<OptionObject>();
        // iterate in reverse order from the original list
        for (int k = localOptionObjectList.size() - 1; k >= 0; --k) {
            // add this element to the new list
            activeOptionObjectList.add(localOptionObjectList.elementAt(k));
        }
        // if this object is in our list and we were able to remove it
        // then this object shall become the first object in the list. this
        // will make sure that if we have nothing else to go on, that we will
        // use the type's default object and not whatever got turned around
        if (activeOptionObjectList.remove(this.getType().getDefaultOption())) {
            // insert the default at the front of the list
            activeOptionObjectList.insertElementAt(this.getType().getDefaultOption(), 0);
        }

        // if there are no options for us to choose 
        // from then we cannot continue
        if (activeOptionObjectList.size() == 0) {
            // By this point the list holds the type's options in reverse, with the default moved
            // to the front. For example, options A, B, C with default B become B, C, A. An empty
            // list is rejected here so that no later get(0) can run on an empty list.
            throw new TypeWithNoOptionsException("Type ID:'" + this.getType().getId()
                    + "', Description:'" + this.getType().getDescription()
                    + "' has no possible options.");
        }

        // The remaining objects after the qualifier function is run against them
        Vector qualifiedOptionObjectList = new Vector(activeOptionObjectList);
        // attribute we are using to qualify our possible list of option objects
        Attribute currentAtt = null;
        // attribute of the option object we are qualifying
        Attribute optionObjectAttribute = null;
        // the option object we are using
        OptionObject currentOptionObject = null;
        // temp attribute value
        String tempAttValue = "";
        // set when the first priority attribute does not allow tension
        boolean allowTension = false;

        // loop through priorities - executing the qualifier function on the
        // remaining objects in the list until we get a result or we end up with 
        // more than one result.
        for (int x = 0; x < priorities.length; ++x) {
            // get attribute out of hash map
            currentAtt = (Attribute) optionObjectAttributeHashMap.get(priorities[x].getAttributeID());
            // if we have an attribute
            if (currentAtt != null) {

                // 
                // This code snippet keeps track of tension being specified on
                // the first entry since we use that information later outside
                // of this entire loop if we have more than one entry at the end
                // 

                // find out for tension break 
                if (x == 0 && !currentAtt.getAttributeProxy().isAllowTension()) {
                    // the first attribute in our priority array
                    // is not allowing any tension
                    allowTension = true;
                }

                //
                // This code snippet performs the qualification of the options
                // in the list by iterating over them and leaving the ones that
                // agree with us on the attribute we are currently processing.
                // 

                // create a new result object array
                qualifiedOptionObjectList = new Vector();

                // iterate through the possible options that we have and keep
                // the ones that match our attribute.
                for (int i = 0; i < activeOptionObjectList.size(); ++i) {
                    // get the option object reference we are processing
                    currentOptionObject = (OptionObject) activeOptionObjectList.get(i);

                    // get this attribute from the current option 
                    optionObjectAttribute = currentOptionObject.getAttributeObject(currentAtt.getKey());

                    // if the current attribute exists
                    if (optionObjectAttribute != null) {
                        // see if the attribute values match
                        if (currentAtt.equals(optionObjectAttribute)) {
                            // add to the new result
                            qualifiedOptionObjectList.add(activeOptionObjectList.get(i));
                        }
                    }
                }

                // handle the result
                switch (qualifiedOptionObjectList.size()) {
                // If a priority matches none of the remaining options, that priority is skipped
                // instead of emptying the list. Later priorities then keep narrowing the same
                // survivors.
                case 0: {
                    // if we started with more than 1 entries than we will re-assign
                    // the list with the one we had from the previous iteration
                    if (activeOptionObjectList.size() > 1) {
                        // load the old list with the entries so we can try again
                        qualifiedOptionObjectList = new Vector(activeOptionObjectList);
                    }
                    // else we have exactly one entry and no entries in the list
                    // can satisfy this last argument - just return that option
                    else {
                        // The active list is only replaced by lists holding more than one entry,
                        // and it starts non-empty. So reaching here means it holds exactly one
                        // option.
                        return (OptionObject) activeOptionObjectList.get(0);
                    }
                    // The qualified list is now a copy of the active list, so the next priority
                    // filters the same candidates again.
                    break;
                }
                // we have exactly one entry in the list and this means we are done
                case 1: {
                    // set the one entry that was returned
                    return (OptionObject) qualifiedOptionObjectList.get(0);
                }
                // we have more than one entry in the list and we are done with this
                // iteration. We must prepare to execute the test again with the next
                // attribute in our collection of priorities.
                default: {
                    // copy vector reference
                    activeOptionObjectList = new Vector(qualifiedOptionObjectList);
                    // The qualified list keeps the same entries as the new active list. If no
                    // later priority attribute is present, the method returns its head.
                    break;
                }
                }
            }
        }

        // keep our current option if the first priority does not allow
        // tension, our current qualified list has more than one item,
        // and our current option is a possible option
        if (allowTension) {
            // A tie on the first priority, where that attribute forbids tension, keeps the option
            // already set instead of falling back to the head of the list. For example, B, C, A
            // left tied while the current option is C returns C.
            if (qualifiedOptionObjectList != null && qualifiedOptionObjectList.size() > 1) {
                if (getOption() != null && isPossibleOption(getOption())) {
                    // The current option is only kept while the type still lists it as possible.
                    // Otherwise the normal ordering decides.
                    return getOption();
                }
            }
        }

        // return first entry of our resulting qualified option obj list without any
        // side effects regarding setting anything.
        return (OptionObject) qualifiedOptionObjectList.get(0);
    }

    /**
     * Override to clear any cached data in descendants
     */
    protected void clearCache() {
        // Nodes may want to clear some cached data after an object's option is set.
    }

    /**
     * Allow classes that extend the typed aspect to edit an attribute on Validate
     * call called from validateAttributesBetweenOptionAndEntity
     * @param att The attribute to edit on validate.
     */
    protected void editAttributeOnValidate(Attribute att) {
        // do nothing
    }

    /**
     * Return the Default Value based on searching down any Bill of Materials
     * @param att Attribute The Attribute to find children Default Values for
     * @param hostEntity Collection<IceEntity> Where to start searching
     * @param requestor IceEntity The IceEntity which requested the recursion.
     * @return Attribute The default we found down the hierarchy
     */
    @Override
    public Attribute findDefaultValueLookingDown(Attribute att,
            Collection<IceEntity> hostEntity, IceEntity requestor) {
        // The parameter named hostEntity shadows the field. this.hostEntity is the aspect's own
        // host, and the parameter is the collection of entities already visited.
        return ReflectiveDefaultUtilities.defaultFindDefaultValueLookingDown(
                this.hostEntity, att, hostEntity, requestor);
    }

    /**
     * Return the Default Value based on searching up the hierarchy
     * @param att Attribute The Attribute to search the hierarchy for.
     * @param hostEntity Collection<IceEntity> parameter for recursion, this is the
     *            collection of all the entitys that have been recursed through already.
     * @param requestor IceEntity The IceEntity which requested the recursion.
     * @return Attribute The Attribute of the parent we found along the way.
     */
    @Override
    public Attribute findDefaultValueLookingUp(Attribute att,
            Collection<IceEntity> hostEntity, IceEntity requestor) {
        // Same split as above: this.hostEntity is this aspect's host, and the hostEntity parameter
        // carries the recursion's visited entities.
        return ReflectiveDefaultUtilities.defaultFindDefaultValueLookingUp(this.hostEntity,
                att, hostEntity, requestor);
    }

    /** 
     * Flag that an option change occurs for Cad  
     */
    private void flagOptionChangeForCad() {
        // do nothing in the base class
    }

    /**
     * Fetch an Attribute Object by it's key. This shall also return
     * the alternate attribute attached to the key passed in too.
     * 
     * @param key The Attributes Key
     * @return Attribute The attribute requested via the key parameter.
     */
    @Override
    public Attribute getAttributeObjectIncludingAlternates(String key) {
        // The lookup order is: the key itself unless ignored, then the alternate name, then every
        // attribute ID that shares that alternate name.
        IceAttributesProvisoryAspect attrHost = hostEntity.getAspect(IceAttributesProvisoryAspect.class);
        // attempt get the requested attribute from the hash map
        Attribute baseReturn = attrHost.getAttributeObject(key);
        // if we found it and it is not to be ignored
        if (baseReturn != null && !ignoreThisAttributeWhenHandleReflectDefault(key)) {
            // just return what we found
            return baseReturn;
        }
        // look into the alternate names to see if we have an alternate name on this 
        // key that we are currently searching for.
        String alternateName = Solution.getWorldAlternateAttributeNames().get(key);
        // if we have an alternate name
        if (alternateName != null) {
            // The alternate name itself is returned without the ignore check that the key and the
            // shared IDs go through.
            Attribute attributeCheck = attrHost.getAttributeObject(alternateName);
            if (attributeCheck != null) {
                return attributeCheck;
            }
            // The first ID sharing the alternate name that is present in the host's map wins, in
            // the order the utility returns them.
            for (String key2 : AttributeExplorerUtilities.getAllAttributeIDsForAlternateName(alternateName)) {
                // get the attribute via the alternate name (if still in the hash map)
                attributeCheck = attrHost.getAttributeObject(key2);
                if (attributeCheck != null && !ignoreThisAttributeWhenHandleReflectDefault(key)) {
                    return attributeCheck;
                }
            }
        }
        // The result is null when neither the key nor any alternate is present in the host's map.
        return null;
    }

    /**
     * Get all IceEntitys recursively via their class
     */
    @Deprecated
    private <E extends IceEntity> Collection<E> getChildrenByClassRecursive(
            Class<E> childClass) {
        ArrayList<E> found = new ArrayList<E>();
        getChildrenByClassRecursive(hostEntity, found, childClass);
        return found;
    }

    /**
     * Get all IceEntitys recursively via their class
     */
    @Deprecated
    private <E extends IceEntity> void getChildrenByClassRecursive(IceEntity parent,
            Collection<E> collection, Class<E> childClass) {
        // Every entity visited must have a node aspect. The walk is depth-first, visits a parent
        // before its children, and leaves out the starting entity.
        IceNodeAspect nodeAspect = parent.getAspect(IceNodeAspect.class);
        for (IceEntity child : nodeAspect.getChildren()) {
            // The isAssignableFrom check means subclasses of the requested class are collected as
            // well.
            if (childClass.isAssignableFrom(child.getClass())) {
                collection.add(childClass.cast(child));
            }
            getChildrenByClassRecursive(child, collection, childClass);
        }
    }

    /**
     * Get the Expected Class for the setOption method
     * @return Class
     */
    protected Class<?> getExpectedClassForSetOption() {
        return TypeableEntity.class;
    }

    /**
     * Get our Lightweight Type
     * 
     * @return LightWeightTypeObject Reference to the Lightweight Type
     */
    @Override
    public LightWeightTypeObject getLightweightType() {
        return lightWeightType;
    }

    /**
     * Get our Option
     * 
     * @return OptionObject Reference to the Option.
     */
    @Override
    public OptionObject getOption() {
        return option;
    }

    /**
     * Get the Parent for the Reflective Default
     * 
     * @param att Attribute
     * @return IceEntity
     */
    @Override
    public IceEntity getParentForReflectiveDefault(Attribute att) {
        // The parent is the same for every attribute, and it is null for an entity at the top of
        // the tree.
        return hostEntity.getAspect(IceNodeAspect.class).getParent();
    }

    /**
     * This returns the entire possible option objects from the type member variable. This is sort of like asking
     * the type instead of asking the option. 
     *
     * @return Vector containing all possible option objects for this item
     */
    public Vector<OptionObject> getPossibleOptions() {
        if (getType() == null) {
            // The option list comes from the type, so asking for it before a type is set fails
            // fast instead of with a NullPointerException.
            throw new IllegalStateException(getClass().getName()
                    + "::getPossibleOptions is invalid without a type.");
        }
        return this.getType().getPossibleOptionVector();
    }

    /**
     * Get the Possible Values for Reflective Searching
     * @param att AccessiblePossibleValues
     * @return Vector<OptionProxyValue>
     */
    @Override
    public Vector<OptionProxyValue> getPossibleValues(AccessiblePossibleValues att) {
        return ReflectiveDefaultUtilities.defaultGetPossibleValues(hostEntity, att);
    }

    /** 
     * Repeatedly chooses and sets the option until the reflective defaults and indicators settle
     * @return OptionObject The final option object that we have 
     */
    protected final OptionObject getSettledOption() {
        // handle our reflective defaults
        handleReflectiveDefaults();
        // our flag to keep track of whether or not we are complete
        boolean notCompleted = false;
        // maximum number of loops allowed
        int maxLoopCount = 50;
        // An OptionObject we had at the previous iteration
        OptionObject previousIterationOption = null;
        // our counter to know how many times we have reentered
        int x = 0;
        // our current settled option
        OptionObject currentOption = null;
        // The loop body runs at least once, so an option is always chosen and set, even when
        // nothing needs to settle. It repeats while reflective defaults or indicators still report
        // a change, up to 50 passes.
        do {
            // get the choosen option 
            currentOption = changeOptionObject();
            // assign the option
            setOption(currentOption);
            // Set our local variable to see if we have more to set
            boolean reflectiveChanged = handleReflectiveDefaults();
            // Both hooks run on every pass. The reflective result is captured in a local first,
            // and modifyIndicators sits on the left of the ||, so short-circuiting never skips
            // either one.
            notCompleted = modifyIndicators() || reflectiveChanged;
            // increment our continual caller counter
            x++;
            // if we can still not complete, and we have not made an absurd
            // number of loops, continue
        } while (notCompleted && x < maxLoopCount);

        // release tension after we are released of the have to have exactly
        // this value bonds
        releaseAttributeTension();

        // we did not complete or we
        // looped too many times
        if (notCompleted || x >= maxLoopCount) {
            // The warning is also logged when the 50th pass reports no change, because x then
            // equals the cap.
            logger.warn("Could not finish reflective defaults properly. looped "
                    + x + " times before giving up.  "
                    + "Attributes may not be set to correct defaults.");
        }

        // return the option we found
        return currentOption;
    }

    /**
     * Get our TypeObject
     * 
     * @return TypeObject Reference to our Type.
     */
    @Override
    public TypeObject getType() {
        return type;
    }

    /** 
     * Handle children & parent attributes according to inheritance  
     */
    @Override
    public void handleAttributeInheritance() {
        // ensure we are holding enough attributes for this option 
        validateAttributesBetweenOptionAndEntity();
        // iterate through all our attributes - we are looking
        // for ones that allow inheritance down the BOM chain
        for (Attribute attribute : hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributes()) {
            // see if we need to 
            handleAttributeInheritance(attribute);
        }
    }

    /**
     * Handle the Attribute Inheritance on the passed in Attribute
     * @param att Attribute to handle.
     */
    protected void handleAttributeInheritance(Attribute att) {
        ReflectiveDefaultUtilities.defaultHandleAttributeInheritance(hostEntity, att);
    }

    /**
     * This method is used to link our option to its catalog part.
     * 
     * @return boolean the result of linking the option to its catalog part.
     */
    public final boolean handleCatalogPart() {
        // This needs an option to be set. modifyOption only reaches it after the option has been
        // settled.
        return getOption().linkToCatalogPart(true);
    }

    /**
     * Handle the left over Attributes from the previous attribute map
     * (This was extracted from the migrateAttributeHashMap method
     * just to keep it readable).
     * @param previousValues HashMapWithUndo
     */
    protected final void handleLeftOverAttributes(HashMapWithUndo<String, Attribute> previousValues) {
        // create a temporary attribute object
        Attribute tempAtt = null;

        // We are going to preserve what we had last time because there might be value
        // we still have worth keeping.
        Map.Entry obj;
        // Every previous entry passes through the hook here, including keys the matching loop
        // already handled. The default hook refuses keys already present unless the attribute was
        // edited by the user or is dynamic.
        for (Iterator it = previousValues.entrySet().iterator(); it.hasNext();) {
            obj = (Map.Entry) it.next();

            // convenience - cast the attribute value
            tempAtt = (Attribute) obj.getValue();

            // let the calling entity decide wether or not to add it
            if (shouldLocallyAddLeftOverAttributeFromMigration(tempAtt)) {
                // Putting the attribute may rewrite a multi-value or range value on the old object
                // itself, reducing it to its first value.
                putAttributeInLocalHashmap(tempAtt.getKey(), tempAtt);
            }
        }
    }

    /**
     * Handle the reflective defaults, only on the main solution
     */
    public boolean handleReflectiveDefaults() {
        // Without an argument, reflective defaults only run when the host belongs to the main
        // solution.
        return handleReflectiveDefaults(true);
    }

    /**
     * Handle the reflective defaults
     * @param onlyOnMainSolution boolean True if this should only run its reflective defaults on the main.
     */
    public boolean handleReflectiveDefaults(boolean onlyOnMainSolution) {
        // find our solution
        Solution solution = NodeAspectUtilities.getSolution(hostEntity);
        // if we have a solution?!
        if (solution != null) {
            // If we want to run this on any solution
            if (!onlyOnMainSolution) {
                // this is not a main solution but one we want to run
                // our reflective defaults on.
                return handleReflectiveDefaultsInternal();
            }
            else {
                // are we on a main solution?
                if (solution.isMainSolution()) {
                    // handle this main solution
                    return handleReflectiveDefaultsInternal();
                }
            }
        }
        // else we return that we never wanted to change
        // anything in the first place
        return false;
    }

    /**
     * Handle Reflective Default on Attributes that request that default.
     * 
     * @return boolean whether any attribute changed value as a result of running this code.
     */
    protected boolean handleReflectiveDefaultsInternal() {
        // toggle that keeps track of whether something changed.
        boolean attributeChanged = false;
        // Get our IceAttribute aspect for convenience.
        IceAttributesProvisoryAspect attributeAspect = hostEntity.getAspect(IceAttributesProvisoryAspect.class);
        // ensure we are holding enough attributes for this option 
        validateAttributesBetweenOptionAndEntity();
        // The IDs are copied into an array before the loop, so value changes applied during the
        // loop do not disturb the iteration. Any ID whose attribute is gone yields null, and the
        // per-attribute method ignores null.
        String[] tempStringArray = attributeAspect.getAttributeIDsAsArray();
        // Iterate through all the attributes and find if we need to do something.
        for (int x = 0; x < tempStringArray.length; x++) {
            // There is no early exit: every attribute is processed even after one has already
            // reported a change.
            if (handleReflectiveDefaultsInternal(attributeAspect.getAttributeObject(tempStringArray[x]))) {
                attributeChanged = true;
            }
        }
        return attributeChanged;
    }

    /** 
     * Handle the reflective default for an attribute
     * @return boolean whether the attribute changed value.
     */
    protected boolean handleReflectiveDefaultsInternal(Attribute tempAtt) {
        // toggle to see something changed
        boolean attributeChanged = false;
        // see if we have a valid attribute and it is a reflective attribute
        if (tempAtt != null && isReflectiveAttribute(tempAtt) && tempAtt.isWantToReflect()) {
            // Create our starting point
            Collection<IceEntity> startingPoint = new Vector<IceEntity>();
            // add ourselves to the starting point
            startingPoint.add(hostEntity);
            // get our default value. Recursively.
            Attribute parentAttribute = findDefaultValueLookingUp(tempAtt, startingPoint, hostEntity);
            // if we have an attribute value on that recursive check (the current value)
            if (parentAttribute != null) {
                // This is the parents alpha value.
                String pAlphaValue = parentAttribute.getValueAsString();
                // get our attribute aspect
                IceAttributesProvisoryAspect iap = hostEntity.getAspect(IceAttributesProvisoryAspect.class);
                // if the parent has a default
                if (pAlphaValue != null) {
                    // The value is read before the change is applied, because the comparison below
                    // has to see the old value.
                    String tempAttAlphaValue = tempAtt.getValueAsString();
                    // force values
                    iap.applyChangesForAttribute(tempAtt.getKey(), pAlphaValue, true, false, false);
                    // if the previous value is different from the current value then something changed
                    if (!pAlphaValue.equals(tempAttAlphaValue)) {
                        // A change is only reported when a non-null parent value differs from the
                        // old value, compared case-sensitively. Applying a null value is never
                        // counted as a change, so it does not keep the settle loop going.
                        attributeChanged = true;
                    }
                }
                else {
                    // apply the null value
                    iap.applyChangesForAttribute(tempAtt.getKey(), pAlphaValue, true, false, false);
                }
            }
        }
        return attributeChanged;
    }

    /**
     * Should the reflective defaults ignore this Attribute
     * @param strAttName String
     * @return true if it should be ignored, false otherwise
     */
    @Override
    public boolean ignoreThisAttributeWhenHandleReflectDefault(String strAttName) {
        // Nothing is ignored by default, so the alternate names are only consulted when the key
        // itself is missing.
        return false;
    }

    /**
     * Initialization of the Aspect.
     */
    @Override
    public void initialize() {
        // DO NOT REMOVE. This is here on purpose even if it appears useless.
    }

    /** 
     * Check to see if our solution is an eager solution 
     * @return boolean True if we are on a non sample and non typical solution.
     */
    public boolean isEagerSolution() {
        // get our solution
        Solution ownsmysol = NodeAspectUtilities.getSolution(hostEntity);
        // this is valid
        if (ownsmysol != null && !ownsmysol.isSampleSolution && !ownsmysol.isTypicalSolution()) {
            // The solution must exist and be neither a sample nor a typical solution. An entity
            // with no solution is never eager.
            return true;
        }

        // this is not valid
        return false;
    }

    /**
     * Determine if the param option is a possible option or not.
     * 
     * @param thisOption to be checked against possible options within this type
     * @return true if the option is one of this type's possible options; otherwise returns false
     */
    public final boolean isPossibleOption(OptionObject thisOption) {
        // A null option is never possible, and membership is decided by equals against the type's
        // options.
        if (thisOption != null) {
            Vector<OptionObject> temp = this.getPossibleOptions();
            for (OptionObject option : temp) {
                if (option.equals(thisOption)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 
     * Test if an Attribute is reflective or not.
     */
    public boolean isReflectiveAttribute(Attribute tempAtt) {
        // Subclasses can override this to narrow which attributes take part in reflective
        // defaults.
        return tempAtt.isReflectiveDefaults();
    }

    /**
     * Is the value acceptable for an attribute, viz-a-vis looking for reflective values?
     * @param att Attribute The Attribute to Find the Ancestor value for.
     * @param value String The possible Ancestor value to compare against.
     * @return boolean true if this value is acceptable, false otherwise.
     */
    @Override
    public boolean isValueAcceptable(Attribute att, String value) {
        return ReflectiveDefaultUtilities.defaultIsValueAcceptable(hostEntity, att, value);
    }

    /**
     * Forces the this Entity's AttributeHashMapWithUndo Map to be loaded
     */
    protected void loadAllAttributes() {
        // get the attributes object in a collection
        Collection attributes = hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributes();
        // if our map is an attribute map object
        if (attributes instanceof AttributeHashMapWithUndo) {
            // load the map
            ((AttributeHashMapWithUndo) attributes).loadAll();
        }
    }

    /**
     * <p> Rebuilds the attribute map for the current option and carries over the
     * previous attributes where they should be kept. </p>
     */
    protected void migrateAttributeHashMap() {
        // save the old attributes
        HashMapWithUndo<String, Attribute> tempAtttributeHashMap = new HashMapWithUndo<String, Attribute>();

        // convenience variable - our attributes hash map
        IceAttributesProvisoryAspect attrHost = hostEntity.getAspect(IceAttributesProvisoryAspect.class);

        // convenience temp value for the alpha value (modifiable)
        String tempAlphaValue = "";

        // The old entries must be copied before buildAttributeHashMap runs, because that method
        // clears the live map. The copy holds the same attribute objects; they are not clones.
        for (Iterator iterator = hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            tempAtttributeHashMap.put((String) entry.getKey(), (Attribute) entry.getValue());
        }
        // rebuild the attribute map here so default values can be loaded and check is performed against them
        buildAttributeHashMap();

        // temporaries
        String tempString = null;
        String[] tempStringArray = null;

        /*
        ** Match Old System's Attributes With Current System's Attributes
        */
        // our list of previous attribute keys
        Set keySet = tempAtttributeHashMap.keySet();
        // convert the set to a local array
        String[] previousOrderedKeyArray = (String[]) keySet.toArray(new String[keySet.size()]);

        // our current list of attribute keys
        String[] currentOrderedKeyArray = attrHost.getAttributeIDsAsArray();

        // Temp attribute for use in matching
        Attribute oldAttribute = null;

        // iterate through our static arrays - previous order and current order
        Attribute newAttribute = null;
        // Each current key is compared with every previous key, so the cost grows with the product
        // of the two sizes.
        for (int x = 0; x < currentOrderedKeyArray.length; x++) {
            // match each current key against the previous keys, ignoring case
            for (int y = 0; y < previousOrderedKeyArray.length; y++) {
                // if the previous key is not the same as our current key then skip it
                if (!previousOrderedKeyArray[y].equalsIgnoreCase(currentOrderedKeyArray[x])) {
                    // Keys are matched ignoring case, so "Width" and "width" pair up.
                    continue;
                }

                // else the two are equal and we can assume a match and proceed with setting it
                oldAttribute = tempAtttributeHashMap.get(previousOrderedKeyArray[y]);

                // if we have one
                if (oldAttribute != null) {
                    // build attributes around the type's previous settings:
                    // if the new system allows for the old value then transfer
                    // the value otherwise ignore it and when resolve attributes
                    // occurs later, it will be filled in with a parent attributes value 
                    tempString = oldAttribute.getValueAsString();
                    // new reference
                    newAttribute = attrHost.getAttributeObject(currentOrderedKeyArray[x]);
                    tempAlphaValue = newAttribute.getValueAsString();
                    // indicator attribute
                    if (newAttribute.getAttributeProxy().isIndicator() && newAttribute.getAttributeProxy().isStatic()) {
                        // we assume the one from our tables are correct and do nothing 
                        // break this iteration as the current option has fixed this
                        // attribute to some value
                        break;
                    }
                    // should we add to local hash map
                    else if (!shouldThisAttributeBeAddedToEntitysHashMapOrNot(newAttribute)) {
                        // break because this attribute should not be kept
                        break;
                    }
                    // our current option is not fixing it to a value
                    // indicator attribute
                    else if (oldAttribute.getAttributeProxy().isIndicator() && !oldAttribute.getAttributeProxy().isStatic()) {

                        // This is a non-static indicator that does not like to inherit. If the
                        // value is unchanged, the old object is kept with its flags. Otherwise the
                        // new attribute is used, but it takes over the old one's user-edited and
                        // reflect settings.
                        if (!oldAttribute.isLikeToInherit()) {
                            if (oldAttribute.getValueAsString().equals(newAttribute.getValueAsString())) {
                                // set the old one, so we can still play with it 
                                putAttributeInLocalHashmap(oldAttribute.getKey(), oldAttribute);
                            }
                            else {
                                putAttributeInLocalHashmap(oldAttribute.getKey(), newAttribute);
                                if (!oldAttribute.isWantToReflect()) {
                                    newAttribute.setWantToReflect(false);
                                }
                                // The new value was not inherited, so inheritance is switched off
                                // on it.
                                newAttribute.setLikeToInherit(false);
                                newAttribute.setEditedByUser(oldAttribute.isEditedByUser());
                                // don't want to take user edits when the default changes for certain attributes
                                if (oldAttribute.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
                                    // The flag is cleared on the old object because
                                    // handleLeftOverAttributes sees that object again. With the
                                    // flag still set, its edited-by-user test would put the old
                                    // attribute back over the new one.
                                    oldAttribute.setEditedByUser(false);
                                }
                            }
                        }
                        else {
                            // attributes that override the migration are purposefully not
                            // loaded from the previous attributes
                            if (!oldAttribute.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
                                // An inheriting non-static indicator keeps its old attribute,
                                // unless its proxy marks it as overriding migration. In that case
                                // the fresh attribute from the option stays.
                                putAttributeInLocalHashmap(oldAttribute.getKey(), oldAttribute);
                            }
                        }
                    }
                    // value is not an indicator and is allowed to be inherited.
                    else if (!oldAttribute.getAttributeProxy().isIndicator() && oldAttribute.isAllowsInheritance()) {
                        // Inheritable attributes that are not indicators keep their old object
                        // whatever the new value is.
                        putAttributeInLocalHashmap(oldAttribute.getKey(), oldAttribute);
                    }
                    else {
                        // are inheritable, or are static, or indicators, or non readonly that are on this entity
                        // and whose value differs from the new value
                        if ((oldAttribute.isAllowsInheritance() || oldAttribute.getAttributeProxy().isStatic() || oldAttribute.getAttributeProxy().isIndicator() || (!oldAttribute.isReadOnly() && oldAttribute.getEntity() == hostEntity))
                                && !tempString.equalsIgnoreCase(tempAlphaValue)
                        ) {
                            //////////////////////////////////////////////////////////////////////////////
                            // DOT NOT REMOVE THIS CODE                                                 /
                            /////////////////////////////////////////////////////////////////////////////
                            // keep the local value change
                            putAttributeInLocalHashmap(oldAttribute.getKey(), oldAttribute);
                        }
                    }
                }
            }

        }
        // handle left overs in our hash process
        handleLeftOverAttributes(tempAtttributeHashMap);
    }

    /**
     * <p>
     * This method as a hook to modify the indicators while settling the option.
     * If no action is required by the implementor, it should just return false
     * </p>
     *
     * @return boolean TRUE if a change has happened, otherwise FALSE
     */
    protected boolean modifyIndicators() {
        // Returning true here makes getSettledOption run another pass, up to its cap of 50.
        return false;
    }

    /**
     * This is the hook called to get the type/option to re resolve its attribute options.
     */
    @Override
    public void modifyOption() {
        // make sure the attributes are loaded
        loadAllAttributes();
        // Get the option so we can tell if we have changed it.
        OptionObject previousOption = this.option;
        // settle our option
        OptionObject currentOption = getSettledOption();
        // handle the attribute inheritance
        handleAttributeInheritance();
        // here we attempt to link the object to its catalog part
        // this should only happen for eager solutions.
        if (isEagerSolution()) {
            // Linking to the catalog part only happens for eager solutions, and always after the
            // option has settled.
            handleCatalogPart();
        }
        // flag our catalog options as modified when our option changed
        if (currentOption != previousOption && currentOption != null && currentOption.getCatalogPart() != null) {
            // Options are compared by reference. Descendant catalog options are only flagged when
            // the settled option differs from the previous one and has a catalog part.
            setCatalogOptionsModified(true);
        }
    }

    /** 
     * Put the Attribute into the local hashmap
     */
    protected void putAttributeInLocalHashmap(String key, Attribute att) {
        // get the current value
        String currentValueForAttribute = att.getValueAsString();
        // now check to see if we have a multi value
        boolean isInstanceKey = OptionAttributeProxy.isMultiValueAttribute(currentValueForAttribute);

        // The attribute passed in is changed in place before it is stored, so callers that still
        // hold it see the reduced value.
        if (isInstanceKey) {
            // we have to peel the first value out from the current value string 
            att.setCurrentValueAsString(OptionAttributeProxy.getFirstValueFromMultiValueAttribute(att.getValueAsString()));
        }
        // now we must check our attributes to see if they are ranges or not
        boolean isRange = OptionAttributeProxy.isValueARange(att.getValueAsString());

        // The range check runs on the value left after the multi-value step, so a multi value
        // whose first entry is a range is reduced twice.
        if (isRange) {
            // we have to peel the first value out from the current value string
            att.setCurrentValueAsString(OptionAttributeProxy.getFirstValueFromRangeValueAttribute(att.getValueAsString()));
        }

        // we want to put this attribute back into our attribute key hash map
        hostEntity.getAspect(IceAttributesProvisoryAspect.class).putAttribute(key, att);
    }

    /**
     * Sets the attributes that do not allow tension back to the values of our option.
     */
    protected final void releaseAttributeTension() {
        // Load all our attributes
        loadAllAttributes();
        // Here the local named option is an attribute of the current option, not the option field.
        Attribute currentAtt, option;
        // shortcut to our attribute store 
        Map optionObjectAttributeHashMap = hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap();
        // get the priority list from our type object
        Priority[] priorities = this.getType().getPriorityList();
        // if we have a set of priorities
        if (priorities != null) {
            // get each one (in the order of the priorities) and work 
            // through them until you are done                  
            for (Priority propertiesPriority : priorities) {
                // The walk follows the type's priority order. Attributes missing from the host's
                // map are skipped.
                currentAtt = (Attribute) optionObjectAttributeHashMap.get(propertiesPriority.getAttributeID());
                // if we have an attribute that does not allow tension
                if (currentAtt != null && !currentAtt.getAttributeProxy().isAllowTension()) {
                    // get this attribute from the current option 
                    option = getOption().getAttributeObject(currentAtt.getKey());
                    // An option must already be set here; getSettledOption sets one before calling
                    // this.
                    if (option != null && !option.equals(currentAtt)) {
                        // Only the value is reset to the option's value. Flags such as user-edited
                        // are left as they are.
                        currentAtt.setCurrentValueAsString(option.getValueAsString());
                    }
                }
            }
        }

    }

    /**
     * Flags all catalog options below us as modified.
     *
     * @param toSet - not used, the children are always flagged modified
     */
    protected void setCatalogOptionsModified(boolean toSet) {
        // get our children
        Collection<BasicCatalogOption> children = getChildrenByClassRecursive(BasicCatalogOption.class);
        // iterate children setting the modification flag in each one
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            // our child we have a reference to
            BasicCatalogOption child = (BasicCatalogOption) iterator.next();
            // get the modification aspect on this object
            IceModificationProvisoryAspect modHost = child.findAspect(IceModificationProvisoryAspect.class);
            // The child may not have a modification aspect
            if (modHost != null) {
                // set the modified item on the node
                modHost.setModified(true);
            }
        }
    }

    /**
     * Set the Lightweight Type
     * 
     * @param type LightWeightTypeObject to use as our Lightweight Type
     */
    @Override
    public void setLightweightType(LightWeightTypeObject type) {
        this.lightWeightType = type;
    }

    /** 
     * This method is the set method for options on a typeable object.
     * 
     * @param nOption the OptionObject reference to set as the current option
     */
    @Override
    public void setOption(OptionObject nOption) {
        // Attributes are loaded before the option is compared, so the migration below works on the
        // complete map.
        loadAllAttributes();
        // If we want to set a different option
        if (nOption != option) {
            // A type must be set before an option can be set, because the possible options come
            // from it.
            TypeObject tempType = type;
            // if the new option is in the list of possible 
            // options for this type, use it
            if (tempType.getPossibleOptionVector().contains(nOption)) {
                // Options are compared by reference, so setting the same option again triggers no
                // migration, no modified flag and no cache clear. A new option is only accepted
                // when the type lists it as possible.
                option = nOption;
            }
            else if (tempType.getPossibleOptionVector().contains(option)) {
                // if our current option is in our list of possible 
                // options continue to use it until we do something 
                // to make it change (don't update)
            }
            else {
                // otherwise fall back to the default option
                OptionObject defaultOption = tempType.getDefaultOption();
                // The CAD hook only fires when the requested option is replaced by a different
                // default. In this class that hook does nothing.
                if (nOption != defaultOption) {
                    flagOptionChangeForCad();
                }
                // Even when the current option is kept unchanged through the middle branch, the
                // attributes are still migrated and the host is still flagged as modified.
                option = defaultOption;
            }
            // bring our attributes in line with the option
            this.migrateAttributeHashMap();
            // let the aspect know it is modified
            hostEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);

            // The cache is cleared after the migration, so subclasses rebuild anything cached from
            // the new attribute map.
            clearCache();
        }
    }

    /**
     * Set the Option to this Object
     * 
     * @param option OptionObject
     */
    @Override
    public void setOptionOnly(OptionObject option) {
        // This bypasses the possible-option check, the attribute migration and the modified flag.
        this.option = option;
    }

    /** 
     * Set the type object to be used for this entity  
     */
    @Override
    @Deprecated
    public void setType(TypeObject type) {
        if (type == null) {
            // A null type is ignored, and the current type stays.
            return;
        }
        if (type == this.type) {
            // A type is treated as the same by reference. In that case modifyOption is not run
            // again.
            return;// this is already the type object reference
        }
        loadAllAttributes();
        // get our parent
        IceEntity parent = hostEntity.getAspect(IceNodeAspect.class).getParent();
        if (parent != null) {
            // If the parent has no typed aspect, or its option lists no types, the type stays as
            // it was, yet modifyOption below still runs.
            IceTypedProvisoryAspect ta = parent.findAspect(IceTypedProvisoryAspect.class);
            // only when parent has a type can we be proceed
            if (ta != null) {
                OptionObject parentOption = ta.getOption();
                if (parentOption.sizeOfTypeList() != 0) {
                    // if the parent option references this type
                    if (parentOption.containsReferenceToHeavyWeightType(type)) {
                        // then set it
                        this.type = type;
                    }
                    else {
                        // assume parent first type
                        TypeObject parentConcreteLightweightType = parentOption.getType(0);
                        // If the parent's option does not reference the requested type, the
                        // parent's first type is used in its place.
                        this.type = parentConcreteLightweightType;
                    }
                }
            }
        }
        else {
            // We permit to set the type at the top before we're connected yet.
            this.type = type;
        }
        // re-determine the current option to work with
        modifyOption();
    }

    /**
     * Set the Type object directly 
     * 
     * @param type TypeObject
     */
    @Override
    public void setTypeOnly(TypeObject type) {
        // This bypasses the parent check and modifyOption, so neither the option nor the
        // attributes are re-resolved.
        this.type = type;
    }

    /** 
     * Check to see if we should cleanup an the attribute inheritance parasite  
     * @param attributeProxy 
     * @return boolean True if we should cleanup the inheritance.
     */
    protected final boolean shouldCleanup(AttributeProxy attributeProxy) {
        // if the proxy is flagged for inheritance parasite cleanup
        if (attributeProxy.getFlag("perform_inheritance_parasite_cleanup") == 1) {
            // Only a flag value of exactly 1 requests cleanup; any other value means no cleanup.
            return true;
        }
        return false;
    }

    /**
     * Called from migrate Attribute Hash Map - should we put this left over attribute in our local hash map
     */
    protected boolean shouldLocallyAddLeftOverAttributeFromMigration(Attribute tempAtt) {
        // add it if we do not have this attribute yet, it should not be cleaned up,
        // inheritance is not forced and it is inheritable or not static;
        // or if it was edited by the user or is dynamic
        return !hostEntity.getAspect(IceAttributesProvisoryAspect.class).containsAttribute(tempAtt.getKey())
                && !shouldCleanup(tempAtt.getAttributeProxy())
                && !tempAtt.isForceInheritance()
                && (tempAtt.isAllowsInheritance() || !tempAtt.getAttributeProxy().isStatic())
                || tempAtt.isEditedByUser() || tempAtt.getAttributeProxy().isDynamic();
    }

    /**
     * <p>
     * This method is called from buildAttributeHashMap and others.
     * Default Returns True
     * </p>
     * @param att Attribute
     * @return boolean
     */
    protected boolean shouldThisAttributeBeAddedToEntitysHashMapOrNot(Attribute att) {
        // default returns true
        return true;
    }

    /** 
     * Validate that we have our attributes in line with our option we are set to.
     * It should not be extended.
     * Override the method 'putAttributeInLocalHashmap' for everything you need.
     */
    public void validateAttributesBetweenOptionAndEntity() {
        // Validation copies attributes from the option, so it cannot run before an option is set.
        if (getOption() == null) {
            throw new IllegalStateException(getClass().getName()
                    + "::validateAttributesBetweenOptionAndEntity cannot find an option" + " - was it not assigned in the constructor?");
        }
        Attribute _option = null;
        for (String key : getOption().getOwnAttributeListKeys()) {
            _option = getOption().getAttributeObject(key);
            String e;
            // User string attributes are always re-cloned from the option and put, which replaces
            // any existing entry with that key.
            if (_option instanceof UserStringAttribute) {
                _option = (Attribute) _option.clone();
                _option.setEntity(hostEntity);
                e = key;
                this.putAttributeInLocalHashmap(e, _option);
            }
            else {
                e = key;
                // The proxy is looked up by the option's key, independent of the attribute's own
                // proxy.
                AttributeProxy proxy = AttributeProxy.getAttributeProxyByKey(e);
                Map map = hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap();
                // only non static attributes or ones populated from the possible options
                // that we do not have yet are added
                if (!_option.getAttributeProxy().isStatic() || proxy.isPopulateListFromPossibleOptions()) {
                    // Existing entries are never replaced here, so values already on the entity
                    // survive validation. Only missing keys that the hook accepts are added.
                    if (!map.containsKey(e) && shouldThisAttributeBeAddedToEntitysHashMapOrNot(_option)) {
                        // make a new local attribute
                        _option = (Attribute) _option.clone();
                        // set it's reference
                        _option.setEntity(hostEntity);
                        // give our hosts a chance to edit their attribute when validate attributes is called
                        editAttributeOnValidate(_option);
                        // editAttributeOnValidate runs on the fresh clone before it is stored, so
                        // a subclass's edits go through the multi-value and range reduction as
                        // well.
                        this.putAttributeInLocalHashmap(e, _option);
                    }
                }
            }
        }
    }

    /**
     * Aspect reading method; does nothing for this aspect.
     * 
     * @param ctx IceSerializerProvisoryReadContext to read from
     * @param clazz Specific Class instance of the type of aspect that needs
     *              to be read.
     * @throws IOException on read failure
     */
    @Override
    public void readAspectFromXML(IceSerializerProvisoryReadContext ctx,
            Class<? extends IceAspect> clazz) throws IOException {
    }

    /** 
     * Get the Class dependencies of an aspect, that is, the
     * classes implementing <code>IceAspect</code> that must be read
     * before this aspect can be read.
     * @return <code>null</code>, this aspect has no declared dependencies.
     */
    @Override
    public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
        // Callers receive null, not an empty collection, and must handle that.
        return null;
    }

    /**
     * <p> Aspect writing method; does nothing for this aspect. </p>
     * @param ctx IceSerializerProvisoryWriteContext to write to
     * @param clazz Specific Class instance of the type of aspect that needs
     *          to be written.
     * @throws IOException on write failure
     */
    @Override
    public void writeAspectToXML(IceSerializerProvisoryWriteContext ctx,
            Class<? extends IceAspect> clazz) throws IOException {
    }
}
