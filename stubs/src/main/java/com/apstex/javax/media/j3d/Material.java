// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// A material's colours (Java 3D's defaults: ambient 0.2 grey, diffuse and specular white, emissive
// black); each getter copies one into the given colour.
package com.apstex.javax.media.j3d;

import com.apstex.javax.vecmath.Color3f;

public class Material
{
	private final javax.vecmath.Color3f ambientColor = new javax.vecmath.Color3f(0.2f, 0.2f, 0.2f);
	private final javax.vecmath.Color3f diffuseColor = new javax.vecmath.Color3f(1f, 1f, 1f);
	private final javax.vecmath.Color3f specularColor = new javax.vecmath.Color3f(1f, 1f, 1f);
	private final javax.vecmath.Color3f emissiveColor = new javax.vecmath.Color3f(0f, 0f, 0f);

	public void getAmbientColor(Color3f colorOut)
	{
		colorOut.set(ambientColor);
	}

	public void getDiffuseColor(Color3f colorOut)
	{
		colorOut.set(diffuseColor);
	}

	public void getSpecularColor(Color3f colorOut)
	{
		colorOut.set(specularColor);
	}

	public void getEmissiveColor(Color3f colorOut)
	{
		colorOut.set(emissiveColor);
	}
}
