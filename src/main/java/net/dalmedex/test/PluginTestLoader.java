package net.dalmedex.test;

public final class PluginTestLoader
{
}
