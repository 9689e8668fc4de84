package net.dalmedex.render;

public interface RenderingLoop
{
}
