package net.dalmedex.icecore.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method with this annotation is a PostLoadData method This is called after
 * internal solves and calculations have been completed on the original data
 * model loaded from the Solution file with the full decompression of instance
 * solutions. So, if a user can execute some functions while interacting on the
 * ICE Box screen or the Quotation Window, this is the place to have your
 * function executed. This is called before rendering occurs.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface IcePluginPostLoadData
{
}
