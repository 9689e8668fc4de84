/*
 * Replaces entities with new entities of a parent's required child types. For each entity,
 * compareClassesIncludedSuper measures how many superclass steps separate each container's entity
 * class from the entity's class. The containers at the smallest positive distance are kept, and
 * when more than one remains, getBestLWTypeMatch picks one light-weight type. Entities whose class
 * exactly equals a container class are left alone. All matches are collected first; then each
 * original is replaced by a new entity that takes over its fields, attributes and children, is
 * added to the parent's tree, and the original is destroyed. findClosestValue separately snaps a
 * numeric string to the nearest option value of an option attribute.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicOverheadSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

/**
 * Converts entities into the closest matching required child types of a parent entity.
 */
public class ConvertProductUtility{
    
    /**
     * Walking up from a container class stops with -1 as soon as it reaches any of these classes,
     * matched by identity, so sharing only one of these generic ancestors never counts as a match.
     */
    public static Class[] IGNORED_CLASSES={Object.class, EntityObject.class, TypeableEntity.class, TransformableEntity.class, TransformableTriggerUser.class};
    
    /**
     * Counts steps up the superclass chain of containerClass until it reaches a supertype of
     * obectClass, or a class that sits with obectClass under the same sub-line base class.
     * Example: container C extends B, entity class D extends B, and B is not ignored: C gives
     * distance 1 with no match, then B gives 2 and is a supertype of D, so 2 is returned.
     * Identical classes return 0 and reaching an ignored class returns -1. An exception is printed
     * and the count so far is returned.
     */
    public static int compareClassesIncludedSuper(Class containerClass, Class obectClass){
        int distance=0;
        try{
            Class handleClass=containerClass;
            
            if (handleClass.equals(obectClass)) return distance;
          
            while (handleClass != null) {
                if (ignoredClass(handleClass)) return -1;
                distance++;
                boolean foundUseful=false;
                Class baseSubILineClass=BasicSubILine.class;
                
                // The sub-line test runs before the supertype test, so two classes under
                // BasicSubILine, or under the worksurface or overhead variant, match at the
                // current step even when neither extends the other. A container class that is
                // already under one of these bases therefore yields 1.
                if(baseSubILineClass.isAssignableFrom(handleClass) && baseSubILineClass.isAssignableFrom(obectClass)){
                    foundUseful=true;
                }else{
                    baseSubILineClass=BasicWorksurfaceSubILine.class;
                    if(baseSubILineClass.isAssignableFrom(handleClass) && baseSubILineClass.isAssignableFrom(obectClass)){
                        foundUseful=true;
                    }else{
                        baseSubILineClass=BasicOverheadSubILine.class;
                        if(baseSubILineClass.isAssignableFrom(handleClass) && baseSubILineClass.isAssignableFrom(obectClass)){
                            foundUseful=true;
                        }
                    }
                }
                if(foundUseful || handleClass.isAssignableFrom(obectClass) ) break;
                // For a class, the chain reaches Object, which is ignored, so the walk returns -1
                // before getSuperclass yields null.
                handleClass = handleClass.getSuperclass();
            }
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ConvertProductUtility.java,88)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
        }
        return distance;
    }
    
    /**
     * Linear identity scan over IGNORED_CLASSES; subclasses of the listed classes are not treated
     * as ignored.
     */
    private static boolean ignoredClass(Class ignoreClass){
        boolean isIgnored=false;
        for(int i = 0; i < IGNORED_CLASSES.length; i++){
            if(ignoreClass==IGNORED_CLASSES[i]){
                isIgnored=true;
            }
        }
        return isIgnored;
    }
    
    /**
     * Does nothing when either vector is null. possibleParent receives every created entity
     * through addToTree, so it must be non-null whenever at least one entity is converted.
     */
    public static void convertProduct(Vector<RequiredChildTypeContainer> requiredContainers, Vector<EntityObject> entities, TypeableEntity possibleParent){
        Vector convertableEntities=new Vector();
        
        if(requiredContainers==null || entities == null) return;
        
        RequiredChildTypeContainer currentContainer=null;
        RequiredChildTypeContainer matchContainer=null;
        int highestDepth=-1;
        
        Iterator edi=entities.iterator();
        while(edi.hasNext()) {
            // A fresh collection per entity holds the containers keyed by distance; setting it to
            // null below marks an exact match.
            SortedCollection sorted=new SortedCollection();
            EntityObject currentEntiy=(EntityObject)edi.next();
            //sort the containers by class distance; an exact class match means this entity is not converted
            
            Iterator rci=requiredContainers.iterator();
            while(rci.hasNext()) {
                currentContainer=(RequiredChildTypeContainer)rci.next();
                int distance=compareClassesIncludedSuper(currentContainer.getEntityClass(), currentEntiy.getClass());
                // Distance 0 is an exact class match and skips the entity entirely; -1 results are
                // left out of the collection.
                if(distance==0){
                    sorted=null;
                    break;
                }else if(distance>0){
                    sorted.add(distance, currentContainer);
                }
            }
            
            Vector matchedContainers=null;
            if(sorted!=null){
                // The code treats the first element as the vector of containers that share the
                // smallest distance.
                matchedContainers=sorted.getFirstElement();
            }
            highestDepth=-1;
            
            //we have all the containers with the same lowest distance now time to switch
            if(matchedContainers!=null){
                // With a single candidate, its lw type is used directly, without the similarity
                // check.
                if(matchedContainers.size()==1){
                    convertableEntities.add(new ConvertableEntity(currentEntiy, ((RequiredChildTypeContainer)matchedContainers.firstElement()).getLwType()));
                }else{
                    Vector possibleLWTypes=new Vector();
                    Iterator matchedContainerIter=matchedContainers.iterator();
                    while(matchedContainerIter.hasNext()) {
                        RequiredChildTypeContainer tempContainer=(RequiredChildTypeContainer)matchedContainerIter.next();
                        if(tempContainer!=null){
                            possibleLWTypes.add(tempContainer.getLwType());
                        }
                    }
                    //now that we have all possible LWTypes we can check all for similarity
                    LightWeightTypeObject bestLWTypeMatch=getBestLWTypeMatch(possibleLWTypes, currentEntiy);
                    // When no candidate can be ranked, the entity stays unconverted.
                    if(bestLWTypeMatch!=null){
                        convertableEntities.add(new ConvertableEntity(currentEntiy, bestLWTypeMatch));
                    }
                }
            }
        }
        
        currentContainer=null;
        matchContainer=null;
        EntityObject originalEntity=null;
        EntityObject createdEntity=null;
        //now that we have a list of all the convert able entities with their appropriate matching lwTypes lets switch them all!
        for(int j=0; j < convertableEntities.size(); j++){
            ConvertableEntity currentConvertable=(ConvertableEntity)convertableEntities.get(j);
            if(currentConvertable!=null){
                originalEntity=currentConvertable.originalEntity;
                LightWeightTypeObject nLWType=currentConvertable.targetLWType;
                // Collected entries whose original is not a TypeableEntity, or that have no target
                // type, are skipped here.
                if(originalEntity instanceof TypeableEntity && nLWType!=null){
                    TypeObject nType=nLWType.getType();
                    //create the replacement entity with the default option of the target type
                    createdEntity=EntityObject.createNewEntity("", nType, nType.getDefaultOption());
                    // The new entity records its lw type only when the original had one, so
                    // entities without a recorded lw type stay that way.
                    if(((TypeableEntity)originalEntity).getLwTypeCreatedFrom()!=null && createdEntity instanceof TypeableEntity){
                        ((TypeableEntity)createdEntity).setLwTypeCreatedFrom(nLWType);
                    }
                    // All three transfers run on the new entity before it joins the parent, and
                    // the original is destroyed last, after everything has been taken from it.
                    createdEntity.transferFieldsAfterConvertProduct(originalEntity, possibleParent);
                    createdEntity.transferAttributesAfterConvertProduct(originalEntity);
                    createdEntity.transferChildrenAfterConvertProduct(originalEntity);
                    possibleParent.addToTree(createdEntity);
                    //finally destroy the old entity
                    originalEntity.destroy();
                }
            }
        }
    }
    
    /**
     * Returns null for entities that are not TypeableEntity and for an empty candidate list. When
     * the entity has a recorded lw type, the candidate with the smallest compareToAnotherLWType
     * value wins, and ties keep the earliest. Otherwise, ids are compared by their tail starting
     * at the first underscore at or after index 5.
     */
    private static LightWeightTypeObject getBestLWTypeMatch(Vector<LightWeightTypeObject> possibleLWTypes, EntityObject entiyTryingToConvert){
        LightWeightTypeObject bestMatchLWType=null;

        if(entiyTryingToConvert instanceof TypeableEntity){
            LightWeightTypeObject lwCreatedFrom=((TypeableEntity)entiyTryingToConvert).getLwTypeCreatedFrom();
            int bestDistance=Integer.MAX_VALUE;
            int tempDistance=Integer.MAX_VALUE;
            //check distance form the lwTypeCreatedFrom
            if(lwCreatedFrom!=null){
                Iterator possiblesIter=possibleLWTypes.iterator();
                while(possiblesIter.hasNext()) {
                    LightWeightTypeObject currentLWType=(LightWeightTypeObject)possiblesIter.next();
                    tempDistance=lwCreatedFrom.compareToAnotherLWType(currentLWType);
                    // The comparison is strict less-than, so a candidate scoring Integer.MAX_VALUE
                    // is never chosen because bestDistance starts there.
                    if(tempDistance< bestDistance){
                        bestDistance=tempDistance;
                        bestMatchLWType=currentLWType;
                    }
                }
            }else{
                //we want to set the bestMatchLWType to the one with the least distance from our current type.
                //so we compare the part of our current type id starting at the first "_" after index 5
                //with the same part of each LWTypes id
                Iterator possiblesIter=possibleLWTypes.iterator();
                while(possiblesIter.hasNext()) {
                    LightWeightTypeObject nextObject=(LightWeightTypeObject)possiblesIter.next();
                    String currentTypeString=((TypeableEntity)entiyTryingToConvert).getCurrentType().getId();
                    // Starting the search at index 5 ignores underscores in the first five
                    // characters; the result is -1 when there is none.
                    int currentLWTypeEnd=currentTypeString.indexOf("_", 5);
                    
                    int possibleLWTypeEnd=nextObject.getId().indexOf("_", 5);
                    int differenceValue=Integer.MAX_VALUE;
                    // Example: current id abcdef_1 and candidate ghijkl_3 both have their
                    // underscore at index 6, so the tails are _1 and _3; compareTo gives -2, so
                    // the difference is 2. An id without such an underscore keeps
                    // Integer.MAX_VALUE and can never be chosen.
                    if(currentLWTypeEnd!=-1 && possibleLWTypeEnd!=-1){
                        differenceValue=Math.abs(currentTypeString.substring(currentLWTypeEnd).compareTo(nextObject.getId().substring(possibleLWTypeEnd)));
                    }
                    
                    if(differenceValue<bestDistance){
                        bestDistance=differenceValue;
                        bestMatchLWType=nextObject;
                    }
                }
            }
        }
        return bestMatchLWType;
    }
    
    /*
     * This method will find the closest possible value in lw option attribute if one is availble.
     */
    public static String findClosestValue(String attKey, String current) {

        // Only option attributes are snapped; any other proxy, or a null proxy, returns current
        // unchanged.
        AttributeProxy proxy = AttributeProxy.getAttributeProxyByKey(attKey);
        if (proxy instanceof OptionAttributeProxy) {
            try {
                // current and each option value must parse as floats; the first parse failure is
                // printed and current is returned unchanged.
                float cval = Float.parseFloat(current);
                float cur = Float.MAX_VALUE;
                String returnString = current;
                
                Iterator vi = ((OptionAttributeProxy)proxy).getPossibleValues().iterator();
                
                while(vi.hasNext()){
                    OptionProxyValue theProxy = (OptionProxyValue)vi.next();
                    String value = theProxy.getValue();
                    float w = Float.parseFloat(value);
                    // Keeps the nearest value, and the first one on ties. Example: current 32 with
                    // values 30 and 36 gives differences 2 and 4, so 30 is returned. With no
                    // values, current comes back as is.
                    if(Math.abs(cval - w) < cur) {
                        cur = Math.abs(cval - w);
                        returnString = value;
                    }
                }
                return returnString;
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ConvertProductUtility.java,339)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
                return current;
            }
        }
        return current;
    }
    /**
     * Pairs an entity with the lw type it will be converted to; convertProduct reads both fields
     * directly.
     */
    private static class ConvertableEntity{
        EntityObject originalEntity=null;
        LightWeightTypeObject targetLWType=null;
        
        public ConvertableEntity(EntityObject originalEntity, LightWeightTypeObject targetLWType){
            this.originalEntity=originalEntity;
            this.targetLWType=targetLWType;
        }
    }
}
