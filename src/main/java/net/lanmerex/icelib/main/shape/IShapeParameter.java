package net.lanmerex.icelib.main.shape;

/**
 * Base class for shape parameters.
 */
public class IShapeParameter
{
}
