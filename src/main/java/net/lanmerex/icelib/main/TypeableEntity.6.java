package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.LibraryItemFilter;
import com.dalmedex.icebox.icecore.libraries.system.error.MissingIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinkUpdateEvent;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils.IceLibraryUtils;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.generic.GenericSupportEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.LibraryLinkValueAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.LibraryLinkAttributeProxy;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.LWTypeUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.OverheadDoor;
import net.dalmedex.icecore.basemodule.baseclasses.TaskLight;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.TypeWithNoOptionsException;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInternalExtrusion;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;

import org.apache.log4j.Logger;

public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable, DrawingNumberCalculatable, OptionIndicatorable {

    private static Logger logger = Logger.getLogger(TypeableEntity.class);

    protected TypeObject currentType;

    protected LightWeightTypeObject lwTypeCreatedFrom = null;

    protected OptionObject currentOption;

    protected boolean optionChangedCadFlag = false;

    protected String itemSKU = "";

    protected String descriptionDetails = "";

    private HashMap namedPointHashMap = null;

    private HashMap namedRotationHashMap = null;

    private HashMap namedScaleHashMap = null;

    /**
     * Chooses the option that best fits the entity's current attribute values. Example: possible
     * options [A,B,C] with default B are reversed to [C,B,A], then B is moved to the front to give
     * [B,C,A]. The first priority attribute matches B and A, giving [B,A]. The second matches only
     * A, so A is returned.
     */
    public OptionObject changeOptionObject() {
        getAttributeHashMap().loadAll();

        Map attributeHashMap = getAttributeHashMap();
        Priority priorities[] = getCurrentType().getPriorityList();
        if (priorities == null) {
            priorities = getCurrentType().createAttPriorityList();
        }

        Vector<OptionObject> possibleOptions;
        // These entity kinds, and trigger users that ask for it, go through the overridable
        // getPossibleOptions. All others read the type's option vector directly.
        if ((this instanceof GenericSupportEntity) || (this instanceof BasicInternalExtrusion) || (this instanceof TaskLight) || (this instanceof OverheadDoor) || (this instanceof TriggerUser && ((TriggerUser) this).filterLocalPossibleOptions())) {
            possibleOptions = getPossibleOptions();
        } else {
            possibleOptions = currentType.getPossibleOptionVector();
        }

        // if validateOptionsOnSolve local set is true, filter possible options
        possibleOptions = doValidateOptionsOnSolve(possibleOptions);

        // candidates in reverse order
        Vector<OptionObject> possibleOptions2 = new Vector<>();
        for (int i = possibleOptions.size() - 1; i >= 0; i--) {
            possibleOptions2.add(possibleOptions.get(i));
        }

        // A single candidate is returned before the default reordering and the empty check, so it
        // wins even if it is not the type's default.
        if (possibleOptions2.size() == 1)
            return possibleOptions2.get(0);
        else if (possibleOptions2.remove(getCurrentType().getDefaultOption())) {
            possibleOptions2.add(0, getCurrentType().getDefaultOption());
        }
        // This check is only reached when there is not exactly one candidate, so zero candidates
        // always ends here with an exception.
        if (possibleOptions2.size() == 0) {
            throw new TypeWithNoOptionsException("Type ID:'" + currentType.getId() + "', Description:'" + currentType.getDescription() + "' has no possible options.");
        }

        Attribute att = null;

        boolean allowTensionThisItem = false;

        // narrow the candidates by the priority ordered attributes
        for (int i = 0; i < priorities.length; i++) {

            // Check against ordered Current Value
            att = (Attribute) attributeHashMap.get(priorities[i].getAttributeID());

            if (att != null) {
                // The flag depends only on the first priority attribute, and only when the entity
                // actually holds that attribute.
                if (i == 0 && !att.getAttributeProxy().isAllowTension()) {
                    allowTensionThisItem = true;
                }

                // The filter keeps the candidates in their ranked order.
                Vector<OptionObject> newPossibleOptions = filterPossibleOptionsByAttributeValues(possibleOptions2, att);

                // A unique match ends the search, so lower-priority attributes are never consulted
                // for this choice.
                if (newPossibleOptions.size() == 1) {
                    return newPossibleOptions.get(0);
                }

                // an attribute that matches nothing leaves the candidates unchanged
                if (newPossibleOptions.size() > 1) {
                    // The candidates shrink only when at least two match, so an attribute matching
                    // nothing or one option never empties the list.
                    possibleOptions2 = new Vector<>(newPossibleOptions);
                }
            }
        }

        // When the flag is set, the existing option is kept if it is still possible, in preference
        // to the best-ranked candidate.
        if (allowTensionThisItem && currentOption != null && isPossibleOption(currentOption)) {
            return currentOption;
        } else {
            return possibleOptions2.get(0);
        }

    }

    protected Vector<OptionObject> doValidateOptionsOnSolve(Vector<OptionObject> possibleOptions) {
        if (validateOptionsOnSolve()) {
            possibleOptions = IndicatorUtilities.validatePossibleOptions(possibleOptions, this);
        }
        return possibleOptions;
    }

    /**
     * Returns a new vector; the input is left unchanged.
     */
    protected Vector<OptionObject> filterPossibleOptionsByAttributeValues(Vector<OptionObject> allPossibleOptions, Attribute attViewAs) {
        Vector<OptionObject> possibleOptions = new Vector<>();
        Iterator<OptionObject> it = allPossibleOptions.iterator();
        while (it.hasNext()) {
            OptionObject option = it.next();
            //Here we filter all remaining possible options to see if that attribute matches.
            if (isValidOption(attViewAs, option)) {
                possibleOptions.add(option);
            }
        }

        return possibleOptions;
    }

    protected boolean isValidOption(Attribute attViewAs, OptionObject option) {
        boolean returnValue = false;
        // An option that lacks the attribute never matches.
        Attribute attributeObject = (Attribute) option.getAttributeObject(attViewAs.getKey());
        if (attributeObject != null) {
            if (attributesMatch(attViewAs, attributeObject)) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    protected boolean attributesMatch(Attribute att1, Attribute att2) {
        return att1.equals(att2);
    }

    /**
     * Settles the option and then propagates the change. The library-link and catalog steps run
     * only when a different, non-null option was chosen.
     */
    public void modifyCurrentOption() {
        getAttributeHashMap().loadAll();
        OptionObject originalOption = currentOption;
        OptionObject option = getSettledOption();

        if (option != originalOption && option != null) {
            // The flag is only ever set here, never cleared.
            optionChangedCadFlag = true;
        }
        handleAttributeInheritance();
        // Catalog parts are relinked here only for eager solutions.
        if (isEagerSolution()) {
            handleCatalogPart();
        }
        if (option != originalOption && option != null && option.getCatalogPart() != null) {
            setCatalogOptionsModified(true);
        }

        if (option != originalOption && option != null) {
            validateLibraryLinkAttributes();
            IceLibraryLinkUpdateEvent event = new IceLibraryLinkUpdateEvent();
            event.addData("originalOption", originalOption);
            event.addData("currentOption", option);
            validateLibraryLinks(event);
        }
    }

    protected void validateLibraryLinks(IceLibraryLinkUpdateEvent event) {
        IceLibraryLinksHostAspect linksHostAspect = findAspect(IceLibraryLinksHostAspect.class);
        if (linksHostAspect != null) {
            linksHostAspect.validateLinks(event);
        }
    }

    /**
     * For each library-link attribute, an existing link that the host no longer accepts is cleared
     * and an empty assignment is applied. A missing link is filled from the host's filter default,
     * or from the library default when there is no filter.
     */
    private void validateLibraryLinkAttributes() {
        IceAttributesProvisoryAspect attributesAspect = getAspect(IceAttributesProvisoryAspect.class);
        IceLibraryLinksHostAspect linksHostAspect = (IceLibraryLinksHostAspect) findAspect(IceLibraryLinksHostAspect.class);
        if (linksHostAspect != null && attributesAspect.getAttributeMap() != null) {
            for (Map.Entry entry : attributesAspect.getAttributeMap().entrySet()) {
                Attribute value = (Attribute) entry.getValue();
                if (value instanceof LibraryLinkValueAttribute) {
                    LibraryLinkValueAttribute linkAttribute = (LibraryLinkValueAttribute) value;
                    IceLibraryItemShell itemShell = linkAttribute.getLibraryLink();
                    String libraryID = ((LibraryLinkAttributeProxy) value.getAttributeProxy()).getLibraryID();

                    try {
                        IceLibrary library = IceLibraries.getInstance().getLibrary(libraryID);
                        if (itemShell != null) {
                            //Implicitly check the shell
                            if (!linksHostAspect.validateLink(library, itemShell)) {
                                linkAttribute.setLibraryLink(null);
                                linkAttribute.setCurrentValueAsString("");
                                //Removal of library item
                                IceLibraryUtils.applyAssignmentToEntity(this, Collections.emptyList(), library);
                            }

                        } else {
                            LibraryItemFilter filter = linksHostAspect.getFilter(library);
                            IceLibraryItemShell shell = null;
                            if (filter == null) {
                                //No filter, default from library
                                shell = library.getDefaultItem();
                            } else {
                                //Use the filter to pick the default
                                shell = filter.getDefaultItem(library.getItems());
                            }
                            if (shell != null) {
                                linkAttribute.setLibraryLink(shell);
                                linkAttribute.setCurrentValueAsString(shell.getShortDescription());
                                //Assignment from default item
                                IceLibraryUtils.applyAssignmentToEntity(this, Arrays.asList(shell), library);
                            }
                        }
                    } catch (MissingIceLibraryException ex) {
                        // Missing library: leave the attribute as it is
                    }
                }
            }
        }
    }

    /**
     * Re-runs option selection until reflective defaults and indicators stop changing, capped at
     * 50 passes. Tension is released once after the loop, not on every pass.
     */
    protected final OptionObject getSettledOption() {
        handleReflectiveDefaults();

        int cnt = 0;
        OptionObject newOption = null;
        boolean changed;
        do {
            cnt++;
            newOption = changeOptionObject();
            setCurrentOption(newOption);
            changed = handleReflectiveDefaults();
            boolean changeIndicators = modifyIndicators();
            // Either source of change forces another pass, because a new default or indicator can
            // change which option matches.
            if (changeIndicators || changed) {
                changed = true;
            }
        } while (changed && (cnt < 50));
        releaseAttributeTension();
        // This also warns when the 50th pass happened to settle, since cnt alone reaches the cap.
        if (changed || cnt >= 50) {
            logger.warn("Could not finish reflective defaults properly. looped " + cnt + " times before giving up.  Attributes may not be set to correct defaults.");
        }
        return newOption;
    }

    /**
     * For priority attributes whose proxy disallows tension, overwrites the entity's value with
     * the current option's value wherever they differ. currentOption must be set if any such
     * attribute is present.
     */
    protected final void releaseAttributeTension() {
        getAttributeHashMap().loadAll();
        HashMap attrWeighStackMapVals = getAttributeHashMap();

        Priority [] priorit = getCurrentType().getPriorityList();
        if(priorit!=null) {
            for(Priority p : priorit) {
                Attribute att = (Attribute)attrWeighStackMapVals.get(p.getAttributeID());
                if(att!=null) {

                    if (!att.getAttributeProxy().isAllowTension()) {
                        Attribute optionAtt = (Attribute)currentOption.getAttributeObject(att.getKey());

                        if(optionAtt !=null) {

                            if(!optionAtt.equals(att)) {
                                att.setCurrentValueAsString(((Attribute)optionAtt).getValueAsString());
                            }


                        }
                    }
                }
            }
        }
    }

    protected boolean modifyIndicators() {
        return false;
    }

    @Override
    public final boolean handleCatalogPart() {
        boolean changed;
        //do the necessary handling of bom items if this type has options for it.

        changed = getCurrentOption().linkToCatalogPart(true);

        return changed;
    }

    protected void setCatalogOptionsModified(boolean configChanged) {
        // Every BasicCatalogOption descendant is marked modified.
        Vector optionVec = this.getChildrenByClass(BasicCatalogOption.class, true, true);
        Iterator it = optionVec.iterator();
        while (it.hasNext()) {
            BasicCatalogOption option = (BasicCatalogOption) it.next();
            option.setModified(true);
        }
    }


    /**
     * Returns null for a null id or an unknown lightweight type. The error message reads the
     * current option, so one must be set.
     */
    public TypeObject getTypeFromLWTypeId(String typeID) {
        TypeObject ret = null;
        if (typeID != null) {
            LightWeightTypeObject lwType = (LightWeightTypeObject) Solution.getWorldLightWeightTypes().get(typeID);

            if (lwType == null) {
                System.out.println("ERROR [TypeableEntity:getTypeFromLWTypeId] Could not find LWType for " + typeID + ". Current option: " + getCurrentOption().getId());

            } else {
                ret = lwType.getType();
            }
        }
        return ret;
    }

    @Override
    @Deprecated
    public LightWeightTypeObject getLwTypeCreatedFrom() {
        return lwTypeCreatedFrom;
    }

    @Deprecated
    public void setLwTypeCreatedFrom(LightWeightTypeObject lwTypeCreatedFrom) {
        // The re-sort is requested only for an actual reference change on an entity that has a
        // parent.
        if (this.lwTypeCreatedFrom != lwTypeCreatedFrom && getParentEntity() != null)
            getChildSolver().notifyNeedsSort();
        // Saved before the field is overwritten so the undo records the previous value.
        saveLWTypeForUndo(this.lwTypeCreatedFrom, lwTypeCreatedFrom);
        this.lwTypeCreatedFrom = lwTypeCreatedFrom;
    }

    protected void saveLWTypeForUndo(LightWeightTypeObject oldLWType, LightWeightTypeObject newLWType) {
        if (UndoManager.isUndoEnabled()) {
            if (lwTypeUndo == null) {
                lwTypeUndo = new LWTypeUndo(this);
            }
            lwTypeUndo.saveForUndo(oldLWType, newLWType);
        } else
            lwTypeUndo = null;//clear existing
    }

    private LWTypeUndo lwTypeUndo;

    @Override
    public Object[][] getRowValuesForDebugGui() {
        Object[][] superRows = super.getRowValuesForDebugGui();
        // Three extra rows are appended after the rows from the superclass.
        Object[][] rows = new Object[superRows.length + 3][2];
        // copy the super rows to the output
        for (int i = 0; i < superRows.length; i++) {
            rows[i][0] = superRows[i][0];
            rows[i][1] = superRows[i][1];
        }
        rows[superRows.length + 0] = new Object[]{"materialsList", getMaterialsList()};
        rows[superRows.length + 1] = new Object[]{"descriptionDetails", descriptionDetails};
        rows[superRows.length + 2] = new Object[]{"itemSKU", itemSKU};
        return rows;
    }

    /**
     * The entity class must expose a public (String, TypeObject, OptionObject) constructor,
     * because getConstructor finds only public ones. On any of the caught failures the error is
     * logged and null is returned.
     */
    protected static TypeableEntity getTypeableEntityInstance(String id, TypeObject type, OptionObject option) {

        TypeableEntity typeableEntity = null;
        try {

            Class[] args = new Class[3];
            //Declaring the type of each argument
            args[0] = String.class;
            args[1] = TypeObject.class;
            args[2] = OptionObject.class;

            Constructor constructor = type.getEntityClass().getConstructor(args);
            typeableEntity = (TypeableEntity) (constructor.newInstance(id, type, option));
        } catch (NoSuchMethodException nsme) {
            logger.error("NoSuchMethodException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            logger.error("InvocationTargetException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            ite.printStackTrace();
        } catch (IllegalArgumentException iare) {
            logger.error("IllegalArgumentException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            iare.printStackTrace();
        } catch (InstantiationException ie) {
            logger.error("InstantiationException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            logger.error("IllegalAccessException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            iae.printStackTrace();
        } catch (NullPointerException npe) {
            logger.error("NullPointerException: [TypeableEntity.getTypeableEntityInstance()]" + id + ", " + type.getId());
            npe.printStackTrace();
        }

        return typeableEntity;
    }

    @Override
    protected void validateAllChildrenTypeToCreateFrameStructureFromDB() {
        // This entity's child types are validated before the superclass pass runs.
        validateChildTypes();

        super.validateAllChildrenTypeToCreateFrameStructureFromDB();
    }


    public Vector<OptionObject> getPossibleOptions() {
        return getCurrentType().getPossibleOptionVector();
    }

    /**
     * Until a local point is added, the option's map itself is returned.
     */
    public HashMap getNamedPointsHashMap() {
        if (namedPointHashMap != null)
            return namedPointHashMap;
        else
            return currentOption.getNamedPoints();

    }

    public HashMap getNamedRotationHashMap() {
        return namedRotationHashMap;
    }

    public HashMap getNamedScaleHashMap() {
        return namedScaleHashMap;
    }

    public Iterator getNamedPointsIterator() {
        return getNamedPointsHashMap().values().iterator();
    }

    public Iterator getNamedPointsKeyIterator() {
        return getNamedPointsHashMap().keySet().iterator();
    }

    public void addNamedPoint(String pointName) {
        // The point defaults to the origin.
        addNamedPoint(pointName, new Point3f(0, 0, 0));

    }

    public void addNamedPoint(String pointName, Point3f ptIn) {

        // On the first local point, all of the option's points are cloned into a local map. Later
        // edits then never alter the option's own points.
        if (namedPointHashMap == null) {
            // start from a copy of the option's named points
            namedPointHashMap = new HashMap();
            for (String key : getCurrentOption().getNamedPoints().keySet()) {
                namedPointHashMap.put(key, currentOption.getNamedPoint(key).clone());
            }
        }
        namedPointHashMap.put(pointName, ptIn);
    }

    public void addNamedRotation(String rotName, Vector3f rotIn) {
        if (namedRotationHashMap == null) {
            namedRotationHashMap = new HashMap();
        }

        namedRotationHashMap.put(rotName, rotIn);
    }

    public void addNamedScale(String scaleName, Vector3f scaleIn) {
        if (namedScaleHashMap == null) {
            namedScaleHashMap = new HashMap();
        }
        namedScaleHashMap.put(scaleName, scaleIn);
    }

    @Override
    public Point3f getNamedPointLocal(String pointName) {
        Point3f point = null;

        // Once a local map exists, names are looked up only there. Points the option gains later
        // are not seen.
        if (namedPointHashMap != null) {
            point = (Point3f) namedPointHashMap.get(pointName);
        } else {
            point = getCurrentOption().getNamedPoint(pointName);
        }

        return point;
    }

    @Override
    public Vector3f getNamedRotationLocal(String rotationName) {

        // Null when no local map exists or the name is absent. Unlike points, there is no fallback
        // to the option.
        if (namedRotationHashMap != null) {
            Vector3f rotation = (Vector3f) namedRotationHashMap.get(rotationName);
            if (rotation != null) {
                return rotation;
            }
        }
        return null;
    }

    @Override
    public Vector3f getNamedScaleLocal(String rotationName) {
        if (namedScaleHashMap != null) {
            Vector3f vector = (Vector3f) namedScaleHashMap.get(rotationName);
            if (vector != null) {
                return vector;
            }
        }

        return null;
    }

    public void removeNamedScaleLocal(String rotationName) {

        if (namedScaleHashMap != null) {
            namedScaleHashMap.remove(rotationName);
        }

    }

    public Point3f getNamedPointWorld(String pointName) {
        return getWorldPointFromLocal(getNamedPointLocal(pointName));
    }

    public Point3f getWorldPointFromLocal(Point3f ptLocalIn) {
        // A missing local point yields null rather than a transformed origin.
        if (ptLocalIn == null)
            return null;
        Point3f ptIn = new Point3f();

        transformPointLocalToWorld(ptLocalIn, ptIn);

        return ptIn;
    }

    public void transformPointLocalToWorld(Point3f ptLocalIn, Point3f ptOut) {
        getEntWorldSpaceMatrix().transform(ptLocalIn, ptOut);
    }


    /**
     * Falls back to the origin when the option defines no center point.
     */
    public final Point3f getGeometricCenterPointLocal() {
        Point3f point = getNamedPointLocal("geometricCenterPoint");
        if (point != null) {
            return point;
        } else {
            //assume modeling space default is that all pts start out relative to 0,0,0.
            return new Point3f();
        }
    }

    /**
     * Falls back to the world base point rather than a transformed origin.
     */
    public final Point3f getGeometricCenterPointWorld() {

        Point3f point = getNamedPointWorld("geometricCenterPoint");
        if (point != null) {
            return point;
        } else {
            //we should get the world base point as our failover.

            return getBasePointWorldSpace();
        }

    }


    protected void setGeometricCenterPointLocal(Point3f pointIn) {
        // Copied so later changes to the caller's point do not move the stored center.
        addNamedPoint("geometricCenterPoint", new Point3f(pointIn.x, pointIn.y, pointIn.z));
    }


    /**
     * Walks up the parents until one has a non-empty TagName. Returns "" when the chain reaches a
     * parent that is not a TypeableEntity. The attribute is assumed to be a StringAttribute.
     */
    public String getTagNameAttribute() {

        Attribute att = this.getAttributeObject("TagName");
        StringAttribute stringatt = null;
        String itemNameStr = null;

        if ((att != null) && (att.getValueAsString() != null) && !att.getValueAsString().equalsIgnoreCase("")) {
            stringatt = (StringAttribute) att;
            itemNameStr = stringatt.getCurrentValue();

        } else {
            EntityObject tableNum = this.getParentEntity();
            if (tableNum instanceof TypeableEntity)
                itemNameStr = ((TypeableEntity) tableNum).getTagNameAttribute();
            else
                itemNameStr = "";

        }


        return itemNameStr;
    }

    /**
     * Joins this entity's tag and all ancestor tags, nearest first, separated by commas. Example:
     * own tag "B" under a parent tagged "A" gives "B,A". Empty tags are skipped, and "" is
     * returned when none is set.
     */
    public String getConcatenateTagNameAttribute() {
        Attribute att = this.getAttributeObject("TagName");
        StringAttribute stringatt = null;
        String itemNameStr = null;

        EntityObject parent = this.getParentEntity();
        if (parent instanceof TypeableEntity)
            itemNameStr = ((TypeableEntity) parent).getConcatenateTagNameAttribute();


        if ((att != null) && (att.getValueAsString() != null) && !att.getValueAsString().equalsIgnoreCase("")) {
            stringatt = (StringAttribute) att;
            if (itemNameStr != null && !itemNameStr.equalsIgnoreCase(""))
                itemNameStr = stringatt.getCurrentValue() + "," + itemNameStr;
            else
                itemNameStr = stringatt.getCurrentValue();
        }

        if (itemNameStr == null)
            itemNameStr = "";

        return itemNameStr;
    }

}
