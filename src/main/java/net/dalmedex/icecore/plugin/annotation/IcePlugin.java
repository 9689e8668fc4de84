package net.dalmedex.icecore.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is what lets the annotation be read through reflection while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.TYPE )
public @interface IcePlugin
{
	//name of the plugin
	public String name();
	
	//name of provider
	public String provider();
	
	//versioning information for the plugin
	@Deprecated public String version() default "1.0.0.0";
	
	//versioning information for the api used by the plugin
	@Deprecated public String apiVersion() default "1.0.0.0";
	
	//provides the top level class name of what to depend on
	public String depends() default "";

	//use a custom display property to aid in use of extensions
	public String displayProperty() default NO_DISPLAY_PROPERTY;
	/**
	 * This "N/A" sentinel is the default for displayProperty. Test against this constant to tell
	 * whether a plugin set its own display property.
	 */
	public static final String NO_DISPLAY_PROPERTY = "N/A";

    /**
     * Plugins that omit this are not treated as core layer.
     */
    public boolean isCoreLayer() default false;

}
