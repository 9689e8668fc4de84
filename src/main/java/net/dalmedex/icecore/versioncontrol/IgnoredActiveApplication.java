package net.dalmedex.icecore.versioncontrol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Marker for application types that are ignored as active applications.
 */
@Retention(RetentionPolicy.RUNTIME) 
@Target(ElementType.TYPE)  
public @interface IgnoredActiveApplication
{


}
