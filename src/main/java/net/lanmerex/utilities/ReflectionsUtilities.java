package net.lanmerex.utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

public class ReflectionsUtilities {

	/**
     * Returns a name without a package, i.e. the portion of the name after the last '.'.
	 * @return java.lang.String
	 */
	public String getSimpleClassName(java.lang.Class c) {
		String className = c.getName();
		// lastIndexOf gives -1 when there is no '.', so the whole name is returned.
		// "java.util.Vector" gives "Vector", and a nested class keeps its '$' part, e.g.
		// "Outer$Inner".
		return className.substring(className.lastIndexOf('.') + 1, className.length()) ;
	}
	/**
	 * try, catch statement encapsulated, works for static fields, such as ICEConstants.EARTH_GRAVITY
	 * @param e_aField
	 * @return the field's value, or null if it could not be read
	 */
	public static Object get(Field e_aField, Object e_aObject) {
		try {
			// For a static field the object argument is ignored, so null may be passed. A null
			// result cannot be told apart from a field whose value is null.
			return e_aField.get(e_aObject);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		return null;
	}//end get
	/**
	 * Retrieves the fields in a class using reflection
	 * ReflectionsUtilities.retrieveFieldsInClass(getClass()) would return the fields for the calling classes type
	 * 
	 * @param e_aClass The class to be checked.
	 * @return Field[] An array of the the field.
	 */
	public static Field[] retrieveFieldsInClass(java.lang.Class e_aClass) {
		Field[] fields = null;
		try {
			// getDeclaredFields includes private fields but not inherited ones. Returns null on
			// failure, so callers must check.
			fields= Class.forName(e_aClass.getName()).getDeclaredFields();
		} catch (ClassNotFoundException e) {
			System.err.println("Exception is ClassNotFoundException in The using Reflections.retrieveFieldsInAClass()");
			return null;
		}			
		
		return fields;
	}//end retrieveFieldsInClass
	/**
	 * Retrieves the methods in an object using reflection
	 * @param e_aObject The objects methods to be checked.
	 * @return Method[] An array of the the methods.
	 */
	public static Method[] retrieveMethodsInClass(Object e_aObject) {
		Method[] methods = null;
		
		try {
			methods= Class.forName(e_aObject.getClass().getName()).getDeclaredMethods();
		} catch (ClassNotFoundException e) {
			System.err.println("Exception is ClassNotFoundException in The using Reflections.retrieveFieldsInAClass()");
			return null;
		}			
		
		return methods;
	}//end retrieveMethodsInClass
	/**
	 * Calls a method within a Java object.
	 * 
	 * @param eA_Object e_methodToCall is in the A_Object
	 * @param e_methodToCall A refrence to a method to be called.
	 * @param e_parameters Parameters of a method
	 */
	public static Object callAMethod(Object eA_Object, Method e_methodToCall, Object [] e_parameters){
		Object testObject = null;
		try {
			// Exceptions from the target method come wrapped in InvocationTargetException and are
			// printed, not rethrown. Null is returned for them and for void methods alike.
			testObject = e_methodToCall.invoke(eA_Object, e_parameters);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return testObject;
	}//end callAMethod

	/**
	 * Returns an instance of a method.
	 * @param A_Object
	 * @param e_methodsName
	 * @param e_parameterClasses
	 * @return the method, or null if it could not be found
	 */
	public static Method retrieveAMethod(Object A_Object, String e_methodsName, Class[] e_parameterClasses){
		Method method = null;
		try {

			Class class1=Class.forName(A_Object.getClass().getName());
			// Parameter types must match exactly; int.class is not Integer.class. A missing method
			// (NoSuchMethodException) lands in the general catch, and null is returned.
			method=class1.getDeclaredMethod(e_methodsName,e_parameterClasses);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e){
			System.out.println("Automatically Generated Exception Log(ReflectionsUtilities.java,121)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return method;
	}//end retrieveAMethod
	/**
	 * Returns the value of a Field using reflection
	 * @param e_aField
	 * @param e_anObject
	 * @return The returned value or NULL if not assignable.
	 */
	public static Object retrieveFieldValue(Object e_anObject, Field e_aField){
			Object value = null;
			try{
				// If no matching getter exists, retrieveAMethod returns null and invoking it
				// throws the NullPointerException caught below. A missing getter and a getter
				// returning null therefore both yield null. Only the "get" prefix is tried, e.g.
				// field "width" gives "getWidth".
				value = callAMethod(e_anObject, retrieveAMethod(e_anObject, createMethodName(e_aField,"get"), new Class [] {}), new Object[] {});
				return value;
			}catch (NullPointerException e){
				System.err.println("Variable is e : Exception is NullPointerException");
				return null;
			}
		}//end retrieveFieldValue
	/**
	 * Returns the a string in the form of a method made up the field
	 * @param e_aField
	 * @param e_prefix
	 * @return A method name in string form.
	 */
	public static String createMethodName(Field e_aField, String e_prefix) {
		String fieldName = e_aField.getName();
		String firstLetterOftoString = ""+fieldName.toUpperCase().charAt(0);
		fieldName = fieldName.substring(1);
		return e_prefix + firstLetterOftoString + fieldName;
	}//end createMethodName
	/**
	 * Returns the a string in the form of a method made up the given name
	 * @param e_name
	 * @param e_prefix
	 * @return A method name in string form.
	 */
	public static String createMethodName(String e_name, String e_prefix) {
		String name = e_name;
		// e_name must have at least one character, or charAt(0) throws. "width" with "set" gives
		// "setWidth".
		String firstLetterOftoString = ""+name.toUpperCase().charAt(0);
		name = name.substring(1);
		return e_prefix + firstLetterOftoString + name;
	}//end createMethodName
	/**
	 * Only returns fields that don't have a name in the vector.
	 * @param e_fieldNames
	 * @param e_fields
	 * @return the remaining fields
	 */
	public static Vector stripFieldsByName(Vector e_fieldNames, Field[] e_fields) {
		Vector fieldsNotInVector = new Vector();
		for (int i=  0; i < e_fields.length; i++) {
			if(!e_fieldNames.contains(e_fields[i].getName())) {
				fieldsNotInVector.add(e_fields[i]);
			}
		}
		return fieldsNotInVector;
	}//end stripFieldsByName
	/**
	 * Only returns fields that don't have a name in the vector.
	 * @param e_fieldNames
	 * @param e_fields
	 * @return the remaining fields
	 */
	public static Vector stripFieldsbyName(Vector e_fieldNames, Vector e_fields) {
		Vector fieldsNotInVector = new Vector();
		for (int i=  0; i < e_fields.size(); i++) {
			if(!e_fieldNames.contains(((Field) e_fields.get(i)).getName())) {
				fieldsNotInVector.add(e_fields.get(i));
			}
		}
		return fieldsNotInVector;
	}//end stripFieldsbyName
	
	/**
	 * This is a specialized method that removes constant fields that begin with a capital letter
	 * @param e_fields
	 * @return the remaining fields
	 */
	public static Vector stripFieldsWithConstants(Vector e_fields) {
		Vector fieldsNotInVector = new Vector();
		for (int i=  0; i < e_fields.size(); i++) {
			String aName = ((Field) e_fields.get(i)).getName();
			// Decides by name alone: a capitalized instance field is dropped and a lowercase
			// static field is kept.
			if(!Character.isUpperCase(aName.charAt(0))) {
				fieldsNotInVector.add(e_fields.get(i));
			}
		}
		return fieldsNotInVector;
	}//end stripFieldsWithConstants
	
	/**
	 * Drops fields whose declared type equals one in e_fieldClasses. Subclasses of a listed type
	 * are kept, since contains uses equals.
	 */
	public static Vector stripFieldsByClass(Vector e_fieldClasses, Field[] e_fields) {
		Vector fieldsNotInVector = new Vector();
		for (int i=  0; i < e_fields.length; i++) {
			if(!e_fieldClasses.contains(e_fields[i].getType())) {
				fieldsNotInVector.add(e_fields[i]);
			}
		}
		return fieldsNotInVector;
	}//end stripFieldsByClass
	/**
	 * Generates any old object by using a generic constructor. 
	 * Must be a constructor with no parameters, a string, or a type, or two strings, or a string and a type.
	 * @param class1
	 * @return the new instance, or a plain Object if none could be made
	 */
	public static Object getAnObjectInstance(Class class1) {
		try {
			// Whichever value the world-types map yields first serves as a sample TypeObject. An
			// empty map throws ArrayIndexOutOfBoundsException, which no catch below handles, so it
			// reaches the caller.
			TypeObject typeObject = (TypeObject) Solution.getWorldTypes().values().toArray()[0];
			Class typeObjectClass = typeObject.getClass();
			Class stringClass = (new String()).getClass();
			Constructor [] constructors = class1.getDeclaredConstructors();
			//try for empty constructor
			for (int i = 0; i < constructors.length; i++) {
				Class[] parameterTypes = constructors[i].getParameterTypes();
				if (parameterTypes.length == 0) {
					return class1.newInstance();
				}
			}
			// Passes run by arity: no-arg first, then one argument, then two. Within a pass the
			// order is that of getDeclaredConstructors, which is unspecified. Any caught exception
			// ends all passes at once.
			for (int i = 0; i < constructors.length; i++) {
				Class[] parameterTypes = constructors[i].getParameterTypes();
				if (parameterTypes.length == 1) {
					if (parameterTypes[0].equals(stringClass)) {
						return constructors[i].newInstance(new Object [] {"tempString"});
					}
					// Matching uses equals against the sample's runtime class, so a constructor
					// declared with a supertype of it never matches.
					if (parameterTypes[0].equals(typeObjectClass)) {
						return constructors[i].newInstance(new Object [] {typeObject});
					}
				}
				
			}
			for (int i = 0; i < constructors.length; i++) {
				Class[] parameterTypes = constructors[i].getParameterTypes();
				if (parameterTypes.length == 2) {
					if (parameterTypes[0].equals(stringClass) && parameterTypes[1].equals(stringClass)) {
						return constructors[i].newInstance(new Object [] {"tempString","tempString"});
					}
					if (parameterTypes[0].equals(stringClass) && parameterTypes[1].equals(typeObjectClass)) {
						return constructors[i].newInstance(new Object [] {"tempString",typeObject});
					}
				}
				
			}
 
			
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		// Reached when no constructor fits or one failed, so callers get a plain Object, never
		// null.
		return new Object();

	}
	/**
	 * Gives Temporary value to a primitive, string, HashMap or Point3f
	 * @param e_aField
	 * @return the temporary value, or null for unsupported types
	 */
	public static Object giveANewValueToAField(Field e_aField) {
		//Case for the double primitive type.
		if(e_aField.getType().toString().equals("double")) {
			// A primitive class prints as the bare keyword, e.g. "double", while reference types
			// print as "class ...". That is why toString() is used here and getName() for the
			// object types below. Wrapper-typed fields get null.
			return new Double(Double.MAX_VALUE);
		//Case for the int primitive type.
		}else if (e_aField.getType().toString().equals("int")) {
			return new Integer(2147249121);
		//Case for the float primitive type.
		}else if (e_aField.getType().toString().equals("float")) {
			return new Float(Float.MAX_VALUE);
		//Case for the long primitive type.
		}else if (e_aField.getType().toString().equals("long")) {
			return new Long(9223372036620249083L);
		//Case for the byte primitive type.
		}else if (e_aField.getType().toString().equals("byte")) {
			return new Byte((byte)103);
		//Case for the char primitive type.
		}else if (e_aField.getType().toString().equals("char")) {
			return new Character('~');
		//Case for the short primitive type.
		}else if (e_aField.getType().toString().equals("short")) {
			return new Short(Short.MAX_VALUE);
		//Case for the boolean primitive type.
		}else if (e_aField.getType().toString().equals("boolean")) {
			return Boolean.TRUE;
		//Case for the string type.
		}else if (e_aField.getType().getName().equals("java.lang.String")) {
			return "This is supposed to be different from the original string.";
		//Case for the HashMap	
		}else if (e_aField.getType().getName().equals("java.util.HashMap")) {
			HashMap m = new HashMap();
			// The map holds itself as a value, so calling hashCode() on it recurses until a
			// StackOverflowError.
			m.put("just another value",m);
			return m;
		//Case For Point3f
		}else if(e_aField.getType().getName().equals("javax.vecmath.Point3f")) {
			return new Point3f(12349807F, 11234098F, 123948F);
		}
		return null;
	}//end giveANewValueToAField
	/**
	 * Reformats an object utilizing another objects value and a fields type.
	 */
	public static Object morphObject(Field primitiveField, Object valueForField) throws NumberFormatException{
		// Parses the text form of valueForField into the wrapper for a primitive field type. Any
		// other type, short included, returns the value unchanged. A null value throws
		// NullPointerException in the primitive cases, and "1.5" for an int field throws
		// NumberFormatException.
		if(primitiveField.getType().toString().equals("double")) {
			return Double.valueOf(valueForField.toString());
		//Case for the int primitive type.
		}else if (primitiveField.getType().toString().equals("int")) {
			return Integer.valueOf(valueForField.toString());
		//Case for the float primitive type.
		}else if (primitiveField.getType().toString().equals("float")) {
			return Float.valueOf(valueForField.toString());
		//Case for the long primitive type.
		}else if (primitiveField.getType().toString().equals("long")) {
			return Long.valueOf(valueForField.toString());
		//Case for the byte primitive type.
		}else if (primitiveField.getType().toString().equals("byte")) {
			return Byte.valueOf(valueForField.toString());
		//Case for the boolean primitive type.
		}else if (primitiveField.getType().toString().equals("boolean")) {
			// Never throws: any text other than "true", ignoring case, gives false.
			return Boolean.valueOf(valueForField.toString());
		//Case for the char primitive type.
		}else if (primitiveField.getType().toString().equals("char")) {
			// Only the first character is kept, and an empty string throws
			// StringIndexOutOfBoundsException.
			return Character.valueOf(valueForField.toString().charAt(0));
		//Just a string.
		}else {
			return valueForField;
		}
	}//end morphObject

	/**
	 * Sets each field of the other object through its setter and checks that equals then fails.
	 * @param e_aObject
	 * @param e_anotherObject
	 * @param e_fieldNames names of the fields to ignore
	 * @return should always be true when done, if false, will print out why.
	 */
	public static boolean checkThatFieldsAreInEqualMethod(Object e_aObject, Object e_anotherObject, Vector e_fieldNames) {
		// Fields come only from the runtime class of e_aObject, not from its superclasses.
		// e_anotherObject should equal e_aObject on entry, because each setter changes it and the
		// change is not undone.
		Field [] fields = retrieveFieldsInClass(e_aObject.getClass());
		
		fields = (Field [] ) ReflectionsUtilities.stripFieldsByName(e_fieldNames,fields).toArray(new Field [] {});		
		for(Field aField : fields) {
			//Here we try to set each field in the other TransformableEntity object
			//to a field and then test to see if the equals methods fail
			String methodName = ReflectionsUtilities.createMethodName(aField,"set");
			// The setter must be declared on the runtime class and take exactly the field's type.
			// If it is absent, m is null and callAMethod throws a NullPointerException, which is
			// the usual way into the catch below. Exceptions raised inside the setter arrive
			// wrapped and are only printed.
			Method m = retrieveAMethod(e_anotherObject, methodName, new Class []{aField.getType()});
			try {
				//Here we call the method on the other object.
				callAMethod(e_anotherObject, m , new Object[] {giveANewValueToAField(aField)});
			} catch (RuntimeException r) {
				//This block is here for failing methods
				System.err.println("Test Failure was probably caused by adding a new field the a class.");
				System.err.println("Two ways to get rid of this failure, either ensure that the new field was added to the equals and clone methods");
				System.err.println("Or add the field name to the fieldsToBeIgnored Vector in EntityObjectTest.subTestForEquals() if you do not want to add the field into the equals method. ");
				System.err.println("If you have any problems talk to Morgan. ");
				System.err.println("\nOh ya, the field that seems to be failing is --> " + aField + " <-- ");
				return false;
			}			
			//If equal fails, we print the name of the Field so we can see where the method failed.
			if(e_aObject.equals(e_anotherObject)) {
				System.out.println("Test failed at field: " + aField.getName());
				return false;
			}			
		}
		return true;
	}//end checkThatFieldsAreInEqualMethod
	
	
	/**
	 * Returns the method name at the top of the throwable's stack trace
	 * @param t
	 * @return the method name
	 */
	public static String findCallingMethodName(Throwable t) {
		StackTraceElement [] stackTraceElements = t.getStackTrace();
		// Index 0 is the frame where t was created. A JVM may omit frames, and an empty trace
		// throws ArrayIndexOutOfBoundsException.
		String methodName = stackTraceElements[0].getMethodName();
		return methodName;
	}

}
