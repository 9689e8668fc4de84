/*
 * Empty marker interface with no methods for implementers to provide.
 */
package net.dalmedex.catalogs.cableSystem;

public interface WallBoxInterface {
}
