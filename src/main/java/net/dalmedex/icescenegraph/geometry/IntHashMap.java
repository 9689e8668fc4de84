package net.dalmedex.icescenegraph.geometry;

public class IntHashMap
{
}
