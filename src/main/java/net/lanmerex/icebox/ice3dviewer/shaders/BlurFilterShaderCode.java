/*
 * Builds GLSL source for a weighted one-dimensional blur over a 3D texture. The vertex stage
 * passes the vertex and its first texture coordinate through unchanged. The fragment stage sums
 * kernelSize samples spaced by uvwOffset at depth wOffset, then divides by the summed weights.
 */
package net.lanmerex.icebox.ice3dviewer.shaders;

import net.lanmerex.icebox.ice3dviewer.ShaderCode;

/**
 * A weighted blur filter that samples a 3D texture along uvwOffset.
 *
 */
public class BlurFilterShaderCode implements ShaderCode
{
	@Override
	public String getVertexShaderCode()
	{
		StringBuilder vertexShader = new StringBuilder();
		vertexShader.append("\n");
		vertexShader.append("void main(void)\n");
		vertexShader.append("{\n");
		vertexShader.append("	gl_TexCoord[0] = gl_MultiTexCoord0;\n");
		// The vertex position is not transformed, so input vertices must already be in clip space.
		vertexShader.append("	gl_Position = gl_Vertex;\n");
		vertexShader.append("}\n");
		return vertexShader.toString();
	}

	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder fragShader = new StringBuilder();
		fragShader.append("uniform sampler3D tex3D;\n");
		fragShader.append("uniform float wOffset;\n");
		fragShader.append("uniform vec3 uvwOffset;\n");
		fragShader.append("uniform int kernelSize;\n");
		// The array holds 7 weights, so kernelSize must be at most 7 to keep kernelWeights[sample]
		// in range.
		fragShader.append("uniform float kernelWeights[7];\n");

		fragShader.append("void main(void)\n");
		fragShader.append("{\n");
		// start texture coordinate offseted by kernel size
		fragShader.append("	int halfKernel = kernelSize / 2;\n");
		fragShader.append("	vec3 uvw = vec3(gl_TexCoord[0].xy, wOffset);\n");
		// With kernelSize 5, halfKernel is 2, so the samples run from -2 to +2 steps around the
		// centre; with kernelSize 4, they run from -2 to +1.
		fragShader.append("	uvw = uvw - uvwOffset * float(halfKernel);\n");
		// Only rgb accumulates, so alpha stays 1.0.
		fragShader.append("	vec4 color = vec4(0.0,0.0,0.0,1.0);\n");
		fragShader.append("	float weight = 0.0;\n");
		fragShader.append("	for (int sample = 0; sample < kernelSize; sample++)\n");
		fragShader.append("	{\n");
		fragShader.append("		color.rgb += texture3D(tex3D, uvw).rgb * kernelWeights[sample];\n");
		fragShader.append("		uvw += uvwOffset;\n");
		fragShader.append("		weight += kernelWeights[sample];\n");
		fragShader.append("	}\n");
		// Dividing by the summed weights normalizes the result, so the weights need not add up to
		// 1; weights that sum to zero leave it undefined.
		fragShader.append("	color.rgb /= weight;\n");

		fragShader.append("	gl_FragColor = color;\n");
		fragShader.append("}\n");
		return fragShader.toString();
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
