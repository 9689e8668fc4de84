/*
 * Enumerates three catalog source values: MISSING, FILE and LOAD.
 */
package net.lanmerex.icelib.main;

public enum CatalogSource {
    MISSING,
    FILE,
    LOAD
}
