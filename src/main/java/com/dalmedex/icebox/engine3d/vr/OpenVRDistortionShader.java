/*
 * Provides GLSL 4.10 sources for the lens-distortion pass. The vertex shader passes clip-space
 * positions through and forwards three texture coordinates, one per colour channel. The fragment
 * shader samples red, green and blue at their own coordinates from the eye texture. Where the
 * green coordinate falls near the texture edges, it outputs black.
 */
package com.dalmedex.icebox.engine3d.vr;

import net.lanmerex.icebox.ice3dviewer.ShaderCode;

public class OpenVRDistortionShader implements ShaderCode
{
	private static String vertexShader;
	private static String fragmentShader;
	
	static
	{
		
		StringBuffer vertSB = new StringBuffer();
		vertSB.append("#version 410 core\n");
		vertSB.append("layout(location = 0) in vec4 position;\n");
		vertSB.append("layout(location = 1) in vec2 v2UVredIn;\n");
		vertSB.append("layout(location = 2) in vec2 v2UVGreenIn;\n");
		vertSB.append("layout(location = 3) in vec2 v2UVblueIn;\n");
		vertSB.append("\n");
		// noperspective makes the coordinates interpolate linearly across the screen, with no
		// perspective correction.
		vertSB.append("noperspective  out vec2 v2UVred;\n");
		vertSB.append("noperspective  out vec2 v2UVgreen;\n");
		vertSB.append("noperspective  out vec2 v2UVblue;\n");
		vertSB.append("\n");
        vertSB.append("void main()\n");
		vertSB.append("{\n");
		vertSB.append("\tv2UVred = v2UVredIn;\n");
		vertSB.append("\tv2UVgreen = v2UVGreenIn;\n");
		vertSB.append("\tv2UVblue = v2UVblueIn;\n");
		vertSB.append("\tgl_Position = position;\n");
		vertSB.append("}\n");
		vertexShader = vertSB.toString();
                
		
		StringBuffer fragSB = new StringBuffer();
		fragSB.append("#version 410 core\n");
		fragSB.append("uniform sampler2D mytexture;\n");
		fragSB.append("noperspective  in vec2 v2UVred;\n");
		fragSB.append("noperspective  in vec2 v2UVgreen;\n");
		fragSB.append("noperspective  in vec2 v2UVblue;\n");
		fragSB.append("\n");
		fragSB.append("out vec4 outputColor;\n");
		fragSB.append("\n");
                fragSB.append("void main()\n");
		fragSB.append("{\n");
		// lessThan and greaterThan give 0 or 1 per component, and the dot products add them up, so
		// fBoundsCheck counts how many green components lie outside 0.05 to 0.95. For example,
		// (0.02, 0.5) gives 1 and is sampled, while (0.02, 0.97) gives 2 and is drawn black.
		fragSB.append("\tfloat fBoundsCheck = ( (dot( vec2( lessThan( v2UVgreen.xy, vec2(0.05, 0.05)) ), vec2(1.0, 1.0))+dot( vec2( greaterThan( v2UVgreen.xy, vec2( 0.95, 0.95)) ), vec2(1.0, 1.0))) );\n");
		fragSB.append("\tif( fBoundsCheck > 1.0 )\n");
		fragSB.append("\t{ outputColor = vec4( 0, 0, 0, 1.0 ); }\n");
		fragSB.append("\telse\n");
		fragSB.append("\t{\n");
		// Takes each channel from its own distorted coordinate, so the three colours can shift
		// separately.
		fragSB.append("\t\tfloat red = texture(mytexture, v2UVred).x;\n");
		fragSB.append("\t\tfloat green = texture(mytexture, v2UVgreen).y;\n");
		fragSB.append("\t\tfloat blue = texture(mytexture, v2UVblue).z;\n");
		fragSB.append("\t\toutputColor = vec4( red, green, blue, 1.0  ); }\n");
		fragSB.append("}\n");
		fragmentShader = fragSB.toString();	
	}
	
	@Override
	public String getVertexShaderCode()
	{	
		return vertexShader;
	}

	@Override
	public String getFragmentShaderCode()
	{
		return fragmentShader;
	}
	
	/**
	 * Both header flags are false because each source starts with its own #version 410 core line.
	 */
	@Override
	public boolean useCommonVertexHeader()
	{	
		return false;
	}

	@Override
	public boolean useCommonFragmentHeader()
	{
		return false;
	}
}
