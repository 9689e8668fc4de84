// Stand-in for Xith3D (org.xith3d.scenegraph): texture attributes (mode, blend colour, transform, combiners).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.PerspectiveCorrectionMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureCombineFunction;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureCombineSource;
import org.jagatoo.opengl.enums.TextureCompareMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;

public class TextureAttributes extends NodeComponent
{
	public static final TextureMode MODULATE = TextureMode.MODULATE;

	private TextureMode textureMode = TextureMode.MODULATE;
	private final Colorf textureBlendColor = new Colorf( 0f, 0f, 0f, 0f );
	private final Transform3D textureTransform = new Transform3D();
	private TextureCombineMode combineRGBMode = TextureCombineMode.MODULATE;
	private TextureCombineMode combineAlphaMode = TextureCombineMode.MODULATE;
	private final TextureCombineSource[] combineRGBSource = { TextureCombineSource.TEXTURE_COLOR, TextureCombineSource.PREVIOUS_TEXTURE_UNIT, TextureCombineSource.CONSTANT_COLOR };
	private final TextureCombineSource[] combineAlphaSource = { TextureCombineSource.TEXTURE_COLOR, TextureCombineSource.PREVIOUS_TEXTURE_UNIT, TextureCombineSource.CONSTANT_COLOR };
	private final TextureCombineFunction[] combineRGBFunction = { TextureCombineFunction.SRC_COLOR, TextureCombineFunction.SRC_COLOR, TextureCombineFunction.SRC_COLOR };
	private final TextureCombineFunction[] combineAlphaFunction = { TextureCombineFunction.SRC_ALPHA, TextureCombineFunction.SRC_ALPHA, TextureCombineFunction.SRC_ALPHA };

	private int combineRGBScale = 1;
	private int combineAlphaScale = 1;
	private TextureCompareMode compareMode = TextureCompareMode.NONE;
	private TestFunction compareFunction = TestFunction.LESS_OR_EQUAL;
	private PerspectiveCorrectionMode perspectiveCorrectionMode = PerspectiveCorrectionMode.NICEST;

	public TextureAttributes()
	{
	}

	/** the factor the combined colour is scaled by (1, 2 or 4) */
	public int getCombineRGBScale()
	{
		return combineRGBScale;
	}

	/** the factor the combined alpha is scaled by (1, 2 or 4) */
	public int getCombineAlphaScale()
	{
		return combineAlphaScale;
	}

	public TextureCompareMode getCompareMode()
	{
		return compareMode;
	}

	public TestFunction getCompareFunction()
	{
		return compareFunction;
	}

	public PerspectiveCorrectionMode getPerspectiveCorrectionMode()
	{
		return perspectiveCorrectionMode;
	}

	public TextureMode getTextureMode()
	{
		return textureMode;
	}

	public void setTextureMode( TextureMode textureMode )
	{
		this.textureMode = textureMode;
	}

	/** the blend colour (the live object) */
	public Colorf getTextureBlendColor()
	{
		return textureBlendColor;
	}

	/** @param color the blend colour, or null for none (black, fully transparent) */
	public void setTextureBlendColor( Colorf color )
	{
		if ( color == null )
			textureBlendColor.set( 0f, 0f, 0f, 0f );
		else
			textureBlendColor.set( color );
	}

	/** the texture transform (the live object) */
	public Transform3D getTextureTransform()
	{
		return textureTransform;
	}

	public void setTextureTransform( Transform3D transform )
	{
		if ( transform == null )
			textureTransform.setIdentity();
		else
			textureTransform.set( transform );
	}

	public TextureCombineMode getCombineRGBMode()
	{
		return combineRGBMode;
	}

	public void setCombineRGBMode( TextureCombineMode mode )
	{
		this.combineRGBMode = mode;
	}

	public TextureCombineMode getCombineAlphaMode()
	{
		return combineAlphaMode;
	}

	public void setCombineAlphaMode( TextureCombineMode mode )
	{
		this.combineAlphaMode = mode;
	}

	public TextureCombineSource getCombineRGBSource( int index )
	{
		return combineRGBSource[ index ];
	}

	public void setCombineRGBSource( int index, TextureCombineSource source )
	{
		combineRGBSource[ index ] = source;
	}

	public TextureCombineSource getCombineAlphaSource( int index )
	{
		return combineAlphaSource[ index ];
	}

	public void setCombineAlphaSource( int index, TextureCombineSource source )
	{
		combineAlphaSource[ index ] = source;
	}

	public TextureCombineFunction getCombineRGBFunction( int index )
	{
		return combineRGBFunction[ index ];
	}

	public void setCombineRGBFunction( int index, TextureCombineFunction function )
	{
		combineRGBFunction[ index ] = function;
	}

	public TextureCombineFunction getCombineAlphaFunction( int index )
	{
		return combineAlphaFunction[ index ];
	}

	public void setCombineAlphaFunction( int index, TextureCombineFunction function )
	{
		combineAlphaFunction[ index ] = function;
	}

	public TextureAttributes cloneNodeComponent( boolean forceDuplicate )
	{
		final TextureAttributes t = new TextureAttributes();
		copyUserDataTo( t );
		t.textureMode = textureMode;
		t.textureBlendColor.set( textureBlendColor );
		t.textureTransform.set( textureTransform );
		t.combineRGBMode = combineRGBMode;
		t.combineAlphaMode = combineAlphaMode;
		t.combineRGBScale = combineRGBScale;
		t.combineAlphaScale = combineAlphaScale;
		t.compareMode = compareMode;
		t.compareFunction = compareFunction;
		t.perspectiveCorrectionMode = perspectiveCorrectionMode;
		for ( int i = 0; i < 3; i++ )
		{
			t.combineRGBSource[ i ] = combineRGBSource[ i ];
			t.combineAlphaSource[ i ] = combineAlphaSource[ i ];
			t.combineRGBFunction[ i ] = combineRGBFunction[ i ];
			t.combineAlphaFunction[ i ] = combineAlphaFunction[ i ];
		}
		return t;
	}
}
