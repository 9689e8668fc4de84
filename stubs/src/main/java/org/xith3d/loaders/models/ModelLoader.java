// Stand-in for Xith3D (org.xith3d.loaders.models): the model loader.
package org.xith3d.loaders.models;

public class ModelLoader
{
}
