/*
 * Supplies the GLSL used to rasterize geometry into one slab of the volume texture. The vertex
 * shader computes clip coordinates directly instead of using the camera projection. It divides x
 * and z relative to topLeft by lightRegionSize and maps them to the viewport, and it maps height
 * between minheight and maxheight to depth, so geometry outside the slab is clipped. Both shaders
 * request the common headers.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import net.lanmerex.icebox.ice3dviewer.ShaderCode;

public class VoxelShaderCode implements ShaderCode
{

	@Override
	public String getVertexShaderCode()
	{
		StringBuilder retValue = new StringBuilder();
		retValue.append("uniform vec3 topLeft;\n");
		retValue.append("uniform float planeWidth;\n");
		retValue.append("uniform float planeHeight;\n");
		retValue.append("uniform vec3 lightRegionSize;\n");
		retValue.append("uniform float ceilingHeight;\n");
		retValue.append("uniform float minheight;\n");
		retValue.append("uniform float maxheight;\n");
		
		retValue.append("uniform vec3 voxel_tilt_bias;\n");
		retValue.append("\n");
		retValue.append("void main(void)\n");
		retValue.append("{\n");
        retValue.append("\tvec4 position = gl_Vertex * world;\n");
		// Each vertex is shifted by voxel_tilt_bias times its height above the slab middle: in a
		// 60 to 90 slab, y = 80 gives a shift of 5 × voxel_tilt_bias.
		retValue.append("\tfloat midheight = mix (minheight, maxheight, 0.5);\n");
		retValue.append("\tfloat bias = (position.y-midheight);\n");
		retValue.append("\tvec3 biasVec = voxel_tilt_bias*bias;\n");
		retValue.append("\tvec3 toPos = (position.xyz + biasVec - topLeft) / lightRegionSize;\n");
        retValue.append("\tgl_TexCoord[0]=position;\n");
		// Depth is 2(y - minheight)/(maxheight - minheight) - 1: in a 60 to 90 slab, y = 80 gives
		// 0.33, while heights below 60 or above 90 fall outside -1..1.
		retValue.append("\tgl_Position = vec4(toPos.xz*2.0-1.0, 2.0 * (position.y - minheight) / (maxheight - minheight) - 1.0, 1.0);\n");
		retValue.append("}\n");
		return retValue.toString();
	}

	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder retValue = new StringBuilder();
		retValue.append("void main(void)\n");
		retValue.append("{\n");
		// Every covered fragment is written opaque white, marking which texels of the current
		// slice the geometry covers.
		retValue.append("\tgl_FragColor = vec4(1.0,1.0,1.0,1.0);\n");
		retValue.append("}\n");
		return retValue.toString();
	}

	@Override
	public boolean useCommonVertexHeader()
	{
		return true;
	}

	@Override
	public boolean useCommonFragmentHeader()
	{
		return true;
	}

}
