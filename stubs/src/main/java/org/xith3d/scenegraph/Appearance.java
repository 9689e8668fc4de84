// Stand-in for Xith3D (org.xith3d.scenegraph): the appearance of a shape (attributes and texture units).
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

public class Appearance extends NodeComponent
{
	private static boolean defaultStatic = false;

	private ColoringAttributes coloringAttributes = null;
	private LineAttributes lineAttributes = null;
	private PointAttributes pointAttributes = null;
	private PolygonAttributes polygonAttributes = null;
	private RenderingAttributes renderingAttributes = null;
	private TransparencyAttributes transparencyAttributes = null;
	private Material material = null;
	private GLSLContext shaderProgramContext = null;
	private String fxFinish = null;
	private final List<TextureUnit> textureUnits = new ArrayList<TextureUnit>();
	private boolean isStatic = defaultStatic;

	public Appearance()
	{
	}

	/** an appearance with the texture in unit 0 */
	public Appearance( Texture texture )
	{
		setTexture( texture );
	}

	/** whether new appearances are marked static (unchanging) */
	public static void setDefaultStatic( boolean isStatic )
	{
		defaultStatic = isStatic;
	}

	/**
	 * Marks the appearance and its attributes as changed so that a renderer would send them
	 * again; nothing is kept for drawing, so there is nothing to mark.
	 */
	public void setChangedRecursive( boolean changed )
	{
	}

	public ColoringAttributes getColoringAttributes()
	{
		return coloringAttributes;
	}

	/** the colouring attributes; with create set, new ones are made when there are none */
	public ColoringAttributes getColoringAttributes( boolean create )
	{
		if ( coloringAttributes == null && create )
			coloringAttributes = new ColoringAttributes();
		return coloringAttributes;
	}

	public void setColoringAttributes( ColoringAttributes coloringAttributes )
	{
		this.coloringAttributes = coloringAttributes;
	}

	/** sets the colour of the colouring attributes, making them when needed */
	public void setColor( float r, float g, float b )
	{
		getColoringAttributes( true ).getColor().set( r, g, b );
	}

	public LineAttributes getLineAttributes()
	{
		return lineAttributes;
	}

	public void setLineAttributes( LineAttributes lineAttributes )
	{
		this.lineAttributes = lineAttributes;
	}

	public PointAttributes getPointAttributes()
	{
		return pointAttributes;
	}

	public PolygonAttributes getPolygonAttributes()
	{
		return polygonAttributes;
	}

	public void setPolygonAttributes( PolygonAttributes polygonAttributes )
	{
		this.polygonAttributes = polygonAttributes;
	}

	public RenderingAttributes getRenderingAttributes()
	{
		return renderingAttributes;
	}

	public void setRenderingAttributes( RenderingAttributes renderingAttributes )
	{
		this.renderingAttributes = renderingAttributes;
	}

	public TransparencyAttributes getTransparencyAttributes()
	{
		return transparencyAttributes;
	}

	public void setTransparencyAttributes( TransparencyAttributes transparencyAttributes )
	{
		this.transparencyAttributes = transparencyAttributes;
	}

	public Material getMaterial()
	{
		return material;
	}

	public void setMaterial( Material material )
	{
		this.material = material;
	}

	public GLSLContext getShaderProgramContext()
	{
		return shaderProgramContext;
	}

	public void setShaderProgramContext( GLSLContext context )
	{
		this.shaderProgramContext = context;
	}

	/** the name of the effect finish assigned to this appearance */
	public String getFxFinish()
	{
		return fxFinish;
	}

	public void setFxFinish( String fxFinish )
	{
		this.fxFinish = fxFinish;
	}

	public int getTextureUnitsCount()
	{
		return textureUnits.size();
	}

	/** the texture unit at the index, or null */
	public TextureUnit getTextureUnit( int index )
	{
		return ( index >= 0 && index < textureUnits.size() ? textureUnits.get( index ) : null );
	}

	/** sets the unit at the index; units up to it are made empty when missing */
	public void setTextureUnit( int index, TextureUnit unit )
	{
		while ( textureUnits.size() <= index )
			textureUnits.add( new TextureUnit() );
		textureUnits.set( index, unit == null ? new TextureUnit() : unit );
	}

	/** a copy of the texture units, or null when there are none */
	public TextureUnit[] getTextureUnits()
	{
		return ( textureUnits.isEmpty() ? null : textureUnits.toArray( new TextureUnit[ textureUnits.size() ] ) );
	}

	/** replaces the texture units (null leaves none) */
	public void setTextureUnits( TextureUnit[] units )
	{
		textureUnits.clear();
		if ( units != null )
		{
			for ( int i = 0; i < units.length; i++ )
				setTextureUnit( i, units[ i ] );
		}
	}

	/** the texture of the unit at the index, or null */
	public Texture getTexture( int index )
	{
		final TextureUnit unit = getTextureUnit( index );
		return ( unit == null ? null : unit.getTexture() );
	}

	/** the texture of unit 0, or null */
	public Texture getTexture()
	{
		return getTexture( 0 );
	}

	public void setTexture( Texture texture )
	{
		setTexture( 0, texture );
	}

	public void setTexture( int index, Texture texture )
	{
		TextureUnit unit = getTextureUnit( index );
		if ( unit == null )
		{
			unit = new TextureUnit();
			setTextureUnit( index, unit );
		}
		unit.setTexture( texture );
	}

	public TextureAttributes getTextureAttributes()
	{
		return getTextureAttributes( 0 );
	}

	public TextureAttributes getTextureAttributes( int index )
	{
		final TextureUnit unit = getTextureUnit( index );
		return ( unit == null ? null : unit.getTextureAttributes() );
	}

	public void setTextureAttributes( TextureAttributes attributes )
	{
		setTextureAttributes( 0, attributes );
	}

	public void setTextureAttributes( int index, TextureAttributes attributes )
	{
		TextureUnit unit = getTextureUnit( index );
		if ( unit == null )
		{
			unit = new TextureUnit();
			setTextureUnit( index, unit );
		}
		unit.setTextureAttributes( attributes );
	}

	public void setTexCoordGeneration( TexCoordGeneration texCoordGeneration )
	{
		TextureUnit unit = getTextureUnit( 0 );
		if ( unit == null )
		{
			unit = new TextureUnit();
			setTextureUnit( 0, unit );
		}
		unit.setTexCoordGeneration( texCoordGeneration );
	}

	/**
	 * A copy of this appearance. With forceDuplicate the attributes and texture units are copied
	 * too (textures stay shared); without it they are shared.
	 */
	public Appearance cloneNodeComponent( boolean forceDuplicate )
	{
		final Appearance a = new Appearance();
		copyUserDataTo( a );
		final boolean d = forceDuplicate;
		a.coloringAttributes = ( d && coloringAttributes != null ) ? coloringAttributes.cloneNodeComponent( true ) : coloringAttributes;
		a.lineAttributes = ( d && lineAttributes != null ) ? lineAttributes.cloneNodeComponent( true ) : lineAttributes;
		a.pointAttributes = pointAttributes;
		a.polygonAttributes = ( d && polygonAttributes != null ) ? polygonAttributes.cloneNodeComponent( true ) : polygonAttributes;
		a.renderingAttributes = ( d && renderingAttributes != null ) ? renderingAttributes.cloneNodeComponent( true ) : renderingAttributes;
		a.transparencyAttributes = ( d && transparencyAttributes != null ) ? transparencyAttributes.cloneNodeComponent( true ) : transparencyAttributes;
		a.material = ( d && material != null ) ? material.cloneNodeComponent( true ) : material;
		a.shaderProgramContext = shaderProgramContext;
		a.fxFinish = fxFinish;
		a.isStatic = isStatic;
		for ( TextureUnit unit : textureUnits )
			a.textureUnits.add( d ? unit.cloneNodeComponent( true ) : unit );
		return a;
	}
}
