// Stand-in for Xith3D (org.xith3d.scenegraph): a lighting material.
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

public class Material extends NodeComponent
{
	private final Colorf ambientColor = new Colorf( 0.2f, 0.2f, 0.2f );
	private final Colorf diffuseColor = new Colorf( 1f, 1f, 1f );
	private final Colorf emissiveColor = new Colorf( 0f, 0f, 0f );
	private final Colorf specularColor = new Colorf( 1f, 1f, 1f );
	private boolean lightingEnabled = true;

	public Material()
	{
	}

	public Material( boolean lightingEnabled )
	{
		this.lightingEnabled = lightingEnabled;
	}

	public Colorf getAmbientColor()
	{
		return ambientColor;
	}

	public Colorf getDiffuseColor()
	{
		return diffuseColor;
	}

	public Colorf getEmissiveColor()
	{
		return emissiveColor;
	}

	public Colorf getSpecularColor()
	{
		return specularColor;
	}

	public void setEmissiveColor( Colorf color )
	{
		emissiveColor.set( color );
	}

	public void setEmissiveColor( float r, float g, float b )
	{
		emissiveColor.set( r, g, b );
	}

	public void setLightingEnabled( boolean lightingEnabled )
	{
		this.lightingEnabled = lightingEnabled;
	}

	public Material cloneNodeComponent( boolean forceDuplicate )
	{
		final Material m = new Material( lightingEnabled );
		copyUserDataTo( m );
		m.ambientColor.set( ambientColor );
		m.diffuseColor.set( diffuseColor );
		m.emissiveColor.set( emissiveColor );
		m.specularColor.set( specularColor );
		return m;
	}
}
