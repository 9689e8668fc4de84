/*
 * Builds IceEntity instances reflectively from a TypeObject, and reads the type and option ids
 * back from an entity's IceTypedProvisoryAspect. newEntityInstance and the two getters are
 * independent static helpers that share only the logger. The getters walk from the entity to the
 * aspect to the object and return null at the first missing link.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.lang.reflect.InvocationTargetException;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

import org.apache.log4j.Logger;

/**
 * 
 * Static utilities for TypeAspect.
 *
 */
public class TypedAspectUtilities {
	
	/**
	 * Used by newEntityInstance to report each reflective failure together with the entity class
	 * involved.
	 */
	private static Logger logger=Logger.getLogger(TypedAspectUtilities.class);
	
    /**
     * Looks up the public constructor taking (String, TypeObject, OptionObject) on
     * t.getEntityClass() and calls it with name, t and o in that order. Each caught reflective or
     * null-pointer failure is logged with a stack trace and leaves the result null, so callers
     * must check it. A ClassCastException from a class that is not an IceEntity is not caught and
     * propagates.
     */
    public static IceEntity newEntityInstance(String name, TypeObject t, OptionObject o) {
        final Class<?>[] parmTypes = new Class<?>[] { String.class, TypeObject.class, OptionObject.class };        
        IceEntity r = null;
        try {            
            r = (IceEntity) t.getEntityClass().getConstructor(parmTypes).newInstance(name, t, o);
            
        } catch (NoSuchMethodException e) {
        	logger.error("NoSuchMethodException: [ChildValidationAspectUtilities.newEntityInstance()]"+t.getEntityClass());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
        	logger.error("InvocationTargetException: [ChildValidationAspectUtilities.newEntityInstance()]"+t.getEntityClass());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	logger.error("IllegalArgumentException: [ChildValidationAspectUtilities.newEntityInstance()]"+t.getEntityClass());
            e.printStackTrace();
        } catch (InstantiationException e) {
        	logger.error("InstantiationException: [ChildValidationAspectUtilities.newEntityInstance()]"+t.getEntityClass());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
        	logger.error("IllegalAccessException: [ChildValidationAspectUtilities.newEntityInstance()]"+t.getEntityClass());
            e.printStackTrace();
        } catch (NullPointerException e) {
        	logger.error("NullPointerException: [ChildValidationAspectUtilities.newEntityInstance()]"+name+", "+t.getId());
            e.printStackTrace();
        }
        return r;
    }
	
	/**
	 * 
	 * @param e
	 * @return null in case the provisory aspect is not present
	 */
	public static String getOptionId(IceEntity e)
	{
		// Also returns null when e is null or when the aspect holds no OptionObject.
		if (e != null) {
			IceTypedProvisoryAspect typedAspect=e.findAspect(IceTypedProvisoryAspect.class);
			if (typedAspect != null) {
				OptionObject optionObject=typedAspect.getOption();
				if (optionObject != null) {
					return optionObject.getId();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param e
	 * @return null in case the provisory aspect is not present
	 */
	public static String getTypeId(IceEntity e)
	{
		// Same walk as getOptionId, but through the aspect's TypeObject instead of its option.
		if (e != null) {
			IceTypedProvisoryAspect typedAspect=e.findAspect(IceTypedProvisoryAspect.class);
			if (typedAspect != null) {
				TypeObject optionObject=typedAspect.getType();
				if (optionObject != null) {
					return optionObject.getId();
				}
			}
		}
		
		return null;
	}
    
}
