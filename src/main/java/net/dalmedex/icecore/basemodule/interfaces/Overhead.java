/*
 * Marks overhead items; it adds nothing beyond the transformable contract.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface Overhead extends TransformableInterface{}
