package net.lanmerex.icebox.canvas2d;

/**
 * Interface that indicates that an entity will transform the drawing relative to another
 * entity. i.e 0, 0 coordinate will be translated to the location of the stuff on door.
 *
 */
public interface Ice2DLineNodeSpecialPainter {
}
