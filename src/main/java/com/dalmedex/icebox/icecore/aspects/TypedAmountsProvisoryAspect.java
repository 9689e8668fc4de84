/*
 * Amount-provisory aspect that adds nothing beyond CleanAmountsProvisoryAspect's inherited
 * behavior.
 */
package com.dalmedex.icebox.icecore.aspects;

public class TypedAmountsProvisoryAspect extends CleanAmountsProvisoryAspect {
}
