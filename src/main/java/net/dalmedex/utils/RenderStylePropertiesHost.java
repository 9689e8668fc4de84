package net.dalmedex.utils;

public interface RenderStylePropertiesHost
{
}
