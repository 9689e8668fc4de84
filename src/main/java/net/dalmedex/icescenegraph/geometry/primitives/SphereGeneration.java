package net.dalmedex.icescenegraph.geometry.primitives;

public class SphereGeneration
{
}
