package net.dalmedex.i3d.model;

/**
 * A material given by its colour alone.
 */
public interface I3dExportableColor extends I3dExportableMaterial
{
}
