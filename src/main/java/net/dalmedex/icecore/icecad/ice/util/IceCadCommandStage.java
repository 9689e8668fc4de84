/*
 * Two execution stages; ONE sorts before TWO by declaration order.
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum IceCadCommandStage
{
    ONE,
    TWO
}
