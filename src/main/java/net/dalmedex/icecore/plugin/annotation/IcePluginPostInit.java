package net.dalmedex.icecore.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method with this annotation is a PostInitialization method The PostInit
 * methods are run immediately before the main program ICE itself enters
 * "RunAndWaitMode" Use this annotation to insert initialization code to run
 * AFTER the main program and all plugins have been initialized. If you really
 * need to override a specific core function call, this is how to do it.
 * Obtain a reference to a core object using
 * EntityAccess.LanmerexObjectRefLookup.getLanmerexObject( "fully.qualified.path",
 * "uniqueKey" ) then call the method(s) on the obtained object. To delay this
 * until just before the main aplication is entered into "RunAndWaitMode", a
 * PostInit method can be utilized. To stop the main program after PostInit,
 * return true, otherwise return false after PostInit to continue application
 * and enter "Run And Wait ( dispatch ) Mode"
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface IcePluginPostInit
{
}
