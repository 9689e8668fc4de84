package net.dalmedex.render;

/**
 * A view that renders its scene in a loop (the 3D viewer).
 */
public interface RenderingLoop
{
}
