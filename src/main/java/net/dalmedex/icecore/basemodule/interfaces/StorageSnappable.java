package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Marker interface without methods.
 */
public interface StorageSnappable  {
}
