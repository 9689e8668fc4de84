package net.lanmerex.icelib.main.snapping;

/**
 * This interface marks entities that cannot be snapping objects.
 */
public interface NoSnapInterface
{
}
