package com.dalmedex.icebox.icecore.aspects;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers whether a class overrides a method declared on an expected class. Each answer is cached
 * by resulting class, declaring class, method name and parameter types.
 */
public class CachingMethodOverrideDetector implements IceMethodOverrideDetector{
	//Stores a cache hierarchy of a map of the current class, to a map of the declaring class, to a map of method name, to an override status for a particular parameter definition
	private Map<Class<?>,Map<Class<?>,Map<String,ParameterOverrideStatuses>>> overrideCache = new HashMap<>();
	
	/**
	 * Returns null when any cache level is missing, which the caller treats as not yet looked up.
	 */
	private OverrideStatus getCachedOverrideStatus(Class<?> methodResultingClass,Class<?> declaringClass,String methodName,Class<?>[] parameters){
		//Get the methods cached by resulting class...
		Map<Class<?>,Map<String,ParameterOverrideStatuses>> methodsCache = this.overrideCache.get(methodResultingClass);
		if(methodsCache != null){
			//Get the overrides cached by declaring class...
			Map<String, ParameterOverrideStatuses> declarationCache = methodsCache.get(declaringClass);
			if(declarationCache != null){
				//Get the overrides cached by method name...
				ParameterOverrideStatuses cachedOverrideStatuses = declarationCache.get(methodName);
				if(cachedOverrideStatuses != null){
					//Get the override status for the requested method parameters...
					return cachedOverrideStatuses.findOverrideStatusForParameters(parameters);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public OverrideStatus getOverrideStatus(Class<?> methodResultingClass,Class<?> declaringClass,String methodName,Class<?>[] parameters){
		if(methodResultingClass == null){
			throw new IllegalArgumentException("MethodOverrideDetector::getOverrideStatus cannot find a method for a null current class.");
		}
		
		if(declaringClass == null){
			throw new IllegalArgumentException("MethodOverrideDetector::getOverrideStatus cannot find a method for a null expected declaration class.");
		}
		
		//Check for previous caching...
		OverrideStatus returnStatus = this.getCachedOverrideStatus(methodResultingClass,declaringClass,methodName,parameters);		
		// Only successful lookups are cached; a method that cannot be found is searched again, and
		// throws again, on every call.
		if(returnStatus != null){
			//There is a cached entry, return that value...
			return returnStatus;
		}		
		
		// getMethod sees only public methods, inherited ones included. Example: Base declares
		// foo() and Derived overrides it. The found method is declared by Derived, Derived is not
		// assignable from Base, so the result is OVERRIDDEN. Without the override, the found
		// method is declared by Base and the result is NOT_OVERRIDDEN.
		try {
			//Try to get the public method provided by the current class that has the same signature as the expected class...
			Method foundMethod = methodResultingClass.getMethod(methodName,parameters);
			
			//Now if the method's declaring class is a supertype of (or the same as) the declaring class, then it is actually the exact same declaration-NOT an override...
			//			OTHERWISE, IT IS AN OVERRIDE OF THE METHOD...
			if(foundMethod.getDeclaringClass().isAssignableFrom(declaringClass)){				
				returnStatus = OverrideStatus.NOT_OVERRIDDEN;
			}
			else{
				returnStatus = OverrideStatus.OVERRIDDEN;
			}
			
			//Add this to the cache...
			this.putOverrideStatus(methodResultingClass,declaringClass,methodName,parameters,returnStatus);
			
			//Return either an override OR a non override...
			return returnStatus;
		} catch (SecurityException e) {
			throw new IllegalStateException("MethodOverrideDetector::getOverrideStatus needs reflection security rights.",e);
		} catch (NoSuchMethodException e) {
			//Now just because we couldn't find the method in the public API, doesn't mean it doesn't exist in the class or super class...
			Method foundMethod = findNonPublicMethod(methodResultingClass,methodName,parameters);
			// Fallback for protected, package-private and private methods, which getMethod does
			// not return; the same declaring-class test applies.
			if(foundMethod != null){
				//We found the method within the class, now simply check the declaration class...
				if(foundMethod.getDeclaringClass().isAssignableFrom(declaringClass)){				
					returnStatus = OverrideStatus.NOT_OVERRIDDEN;
				}
				else{
					returnStatus = OverrideStatus.OVERRIDDEN;
				}
				
				//Add this to the cache...
				this.putOverrideStatus(methodResultingClass,declaringClass,methodName,parameters,returnStatus);
				
				//We're done, return the value...
				return returnStatus;
			}
			else{
				//Really couldn't find the method, then throw an error...
				throw new IllegalArgumentException(String.format("MethodOverrideDetector::getOverrideStatus could not find the requested method \"%s.%s\" with the required parameters.",declaringClass.getName(),methodName),e);
			}
		}
	}
	
	/**
	 * Walks from clazz up the superclass chain with getDeclaredMethod and returns the first match,
	 * or null once past the top of the chain. Interfaces are not searched.
	 */
	private Method findNonPublicMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes) {
        try {
            return clazz.getDeclaredMethod(methodName, paramTypes);
        } catch (SecurityException e) {
            throw new IllegalArgumentException("MethodOverrideDetector::findNonPublicMethod ran into a security exception.",e);
        } catch (NoSuchMethodException e) {
            Class<?> parent = clazz.getSuperclass();
            return (parent == null) ? null : findNonPublicMethod(parent, methodName, paramTypes);
        }
    }

	@Override
	public OverrideStatus getOverrideStatus(Object theObject,Class<?> declaringClass,String methodName, Class<?>[] parameters) {
		if(theObject == null){
			throw new IllegalArgumentException("MethodOverrideDetector::getOverrideStatus cannot take a null object.");
		}
		
		// Uses the runtime class, so a subclass instance is checked against its own declarations.
		return this.getOverrideStatus(theObject.getClass(),declaringClass,methodName,parameters);
	}
	
	/**
	 * Creates missing cache levels on demand. Callers reach this only after a cache miss, so no
	 * duplicate parameter entry is added.
	 */
	private void putOverrideStatus(Class<?> methodResultingClass,Class<?> declaringClass,String methodName,Class<?>[] parameters,OverrideStatus status){
		//Get the cache for the resulting class...
		Map<Class<?>,Map<String,ParameterOverrideStatuses>> methodsCache = this.overrideCache.get(methodResultingClass);
		if(methodsCache == null){
			methodsCache = new HashMap<>();
			this.overrideCache.put(methodResultingClass,methodsCache);
		}	
		
		//Get the cache for the declaring class...
		Map<String,ParameterOverrideStatuses> declarationCollection = methodsCache.get(declaringClass);
		if(declarationCollection == null){
			declarationCollection = new HashMap<>();
			methodsCache.put(declaringClass,declarationCollection);
		}
		
		//Get the cache for the method name...
		ParameterOverrideStatuses parameterStatuses = declarationCollection.get(methodName);
		if(parameterStatuses == null){
			parameterStatuses = new ParameterOverrideStatuses();
			declarationCollection.put(methodName,parameterStatuses);
		}
		
		//Add the status for the particular parameter list...
		parameterStatuses.add(parameters,status);
	}
	
	/**
	 * Parallel lists: the status at index i belongs to the parameter array at index i.
	 */
	private static class ParameterOverrideStatuses {
		private List<Class<?>[]> parametersCollection;
		private List<OverrideStatus> overrideStatusCollection;
		
		public ParameterOverrideStatuses(){
			this.parametersCollection = new ArrayList<>();
			this.overrideStatusCollection = new ArrayList<>();
		}
		
		public void add(Class<?>[] parameters,OverrideStatus overrideStatus){
			// The caller's array is stored as is, so it must not be changed afterwards, or later
			// lookups compare against the changed contents.
			this.parametersCollection.add(parameters);
			this.overrideStatusCollection.add(overrideStatus);
		}
		
		public OverrideStatus findOverrideStatusForParameters(Class<?>[] parameters){
			// Linear scan; Arrays.equals compares element by element, so parameter order and exact
			// types must both match.
			for(int i = 0 ; i < this.parametersCollection.size() ; i++){
				//Find the parameter similarity...
				if(Arrays.equals(this.parametersCollection.get(i),parameters)){
					//Found similarity...
					return this.overrideStatusCollection.get(i);
				}
			}
			
			//The desired parameter type was not found...
			return null;
		}
	}
}
