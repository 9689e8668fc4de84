/*
 * An IShapeParameter subtype that adds no fields or behaviour.
 */
package net.lanmerex.icelib.main.shape;

public class IShapeLineParameter extends IShapeParameter
{
}
