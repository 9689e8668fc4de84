package net.lanmerex.icebox.ice3dviewer.shaders;

/**
 * This shader provides a nice looking glass effect.
 */
public class GlassShader extends CommonShader
{
	/**
	 * Uses the interpolated vertex normal directly instead of GetNormal, which the other entity
	 * shaders call.
	 */
	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder fragShader = new StringBuilder();

		fragShader.append("\n");
		fragShader.append("\n");
		fragShader.append("void main(void)\n");
		fragShader.append("{\n");

		// get world space normal
		fragShader.append("	vec3 normal = normalize(gl_TexCoord[2].xyz);\n");

		fragShader.append("	vec3 position = GetPosition();\n");
		fragShader.append("	vec2 texCoord = GetTexCoord();\n");

		fragShader.append("	vec4 color = texture2D(colorTex,texCoord) * colorMultiplier;\n");
		fragShader.append("	color = ApplyLightMap(color);\n");

		// mix in the reflected color
		fragShader.append("	vec4 reflectedColor = GetReflectedColor(position, normal);\n");
		// Uses glassReflectivity, not reflectivity. A value of 0 keeps the glass color and 1 shows
		// only the reflection.
		fragShader.append("	color = mix (color, reflectedColor, glassReflectivity);\n");

		// apply direct lighting
		fragShader.append("	color = ApplyLighting(position, normal, color);\n");

		// fade out high things
		fragShader.append("	color = FadeBasedOnHeight(position, color);\n");

		fragShader.append("	gl_FragColor = color;\n");

		fragShader.append("}\n");
		return fragShader.toString();
	}
}
