/*
 * Works out the warning level of a WarningReason subclass, and calls a static check method on that
 * class only when the level is visible. getWarningLevel builds a throwaway instance by reflection,
 * because the level is read from an instance. check relies on that result to decide whether to
 * call anything at all.
 */
package net.lanmerex.icelib.warnings.underwood;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;

import org.apache.log4j.Logger;

public class WarningDelegate
{
    /**
     * Used for the reflection failures in both methods, though two branches of the constructor
     * search print stack traces instead.
     */
    private static Logger logger = Logger.getLogger(WarningDelegate.class);
    
    /**
     * Returns null when no usable constructor is found or instantiation fails, so callers must
     * handle null as "level unknown".
     */
    public static WarningLevel getWarningLevel(Class<? extends WarningReason> warningReason)
    {
        Constructor<? extends WarningReason> c = null;
        // Records which constructor was found: 2 for (String, String), 1 for (String), 0 for no
        // arguments. It picks the arguments passed in the switch below.
        int constructorId = 2;
        try
        {
            // The search prefers the two-String constructor and falls back to one String, then to
            // no arguments, only on NoSuchMethodException. A SecurityException here stops the
            // search and leaves c null.
            c = warningReason.getDeclaredConstructor(new Class[] { String.class, String.class });
        }
        catch (SecurityException se)
        {
            logger.error(se);
        }
        catch (NoSuchMethodException nsme)
        {
            try
            {
                c = warningReason.getDeclaredConstructor(new Class[] { String.class });
                constructorId = 1;
            }
            catch (SecurityException se)
            {
                se.printStackTrace();
            }
            catch (NoSuchMethodException nsme2)
            {
                try
                {
                    c = warningReason.getDeclaredConstructor(new Class[] {});
                    constructorId = 0;
                }
                catch (SecurityException se)
                {
                    se.printStackTrace();
                }
                catch (NoSuchMethodException nsme3)
                {
                    nsme3.printStackTrace();
                }
            }
        }
        
        if (c != null)
        {
            // Lets private or package-private constructors of the reason class be called.
            c.setAccessible(true);
            
            WarningReason instance = null;
            try
            {
                // The strings are placeholders that only satisfy the constructor; the instance is
                // discarded once its level is read.
                switch (constructorId)
                {
                    case 2:
                        instance = c.newInstance(new Object[] { "Warning Delegating", "Warning Delegating" });
                        break;
                    case 1:
                        instance = c.newInstance(new Object[] { "Warning Delegating" });
                        break;
                    case 0:
                        instance = c.newInstance(new Object[] {});
                }
                return instance.getWarningLevel();
            }
            catch (IllegalArgumentException iae)
            {
                logger.error(iae);
            }
            catch (InstantiationException ie)
            {
                logger.error(ie);
            }
            catch (IllegalAccessException iae)
            {
                logger.error(iae);
            }
            catch (InvocationTargetException ite)
            {
                logger.error(ite);
            }
        }
        
        return null;
    }
    
    /**
     * Returns without any call when the level is null or not visible. This also covers a class
     * whose instance could not be built.
     */
    public static void check(Class<? extends WarningReason> warningReason, String methodName, Object... arguments)
    {
        WarningLevel warning = WarningDelegate.getWarningLevel(warningReason);
        
        if (warning == null || !warning.isVisible())
        {
            return;
        }
        
        // Only the first method with a matching name in the array from getDeclaredMethods is
        // tried; the reflection API does not specify the order of that array.
        Method[] methods = warningReason.getDeclaredMethods();
        for (Method method : methods)
        {
            if (method.getName().equals(methodName))
            {
                try
                {
                    // The null receiver means the method must be static; an instance method fails
                    // here and lands in the catch. Argument mismatches also land there.
                    method.invoke(null, arguments);
                }
                catch (Exception exception)
                {
                    // Each failure is both logged and shown to the user in a modal dialog, and the
                    // search then ends.
                    logger.error(exception + "\n" + warningReason);
                    JOptionPane.showMessageDialog(null, exception + "\n" + warningReason);
                }
                return;
            }
        }
    }
}
