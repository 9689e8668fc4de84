package net.lanmerex.icebox.ice3dviewer.shaders;

public class CeilingShader extends EntityBaseShader
{

	@Override
	public String getFragmentShaderCode()
	{
		final StringBuilder fragShader = new StringBuilder();
		fragShader.append("void main(void)\n");
		fragShader.append("{\n");
		fragShader.append("	vec3 position = GetPosition();\n");
		fragShader.append("	vec2 texCoord = GetTexCoord();\n");

		fragShader.append("	vec4 color = texture2D(colorTex,texCoord) * colorMultiplier;\n");

		// Darken the ceiling a bit.
		fragShader.append("	const float CEILING_DARKENER = 0.8;\n");
		fragShader.append("	color.rgb *= CEILING_DARKENER;\n");

		// Move the position up a bit.
		fragShader.append("	position.y += 12.0 ;\n");

		fragShader.append("	color = ApplyLightMap(color);\n");

		// get normal
		fragShader.append("	vec3 normal = GetNormal(color, texCoord);\n");

		// apply direct lighting
		fragShader.append("	vec3 lightColor = ApplyLighting(position, normal, vec4(1,1,1,1)).rgb;\n");

		// mimic ApplyLighting but do a bounce light lookup instead
		fragShader.append("	vec3 bouncePos = position;\n");
		// The 12-unit lift above is partly undone here, so bounce light is sampled 48 units below
		// the fragment.
		fragShader.append("	bouncePos.y -= 60;\n");
		fragShader.append("	vec3 lightColorUVW = clamp (vec4(bouncePos, 1) * worldToTexture, 0.0, 1.0).rgb;\n");

		// bouncelight is looked up from the +y face and applied to downward facing normals
		fragShader.append("	vec3 bounceLight = texture3D(faceYPos, lightColorUVW).rgb * colorMatrix;\n");
		fragShader.append("	bounceLight = bounceLight * lightBrightness + lightAmbient;\n");
		// Scales bounce light by how far the normal faces down: full for a straight-down normal,
		// none for a sideways one.
		fragShader.append("	bounceLight = mix (vec3(0,0,0), bounceLight, dot(normal, vec3(0,-1,0)));\n");

		final double BOUNCE_PCNT = .6;
		// Java prints 0.6 as "0.6", which is a valid GLSL float literal.
		fragShader.append("	float bounceLightPcnt = " + BOUNCE_PCNT + ";\n");
		// Capped at 1 per channel, so the lighting can darken the ceiling color but never brighten
		// it.
		fragShader.append("	lightColor = min(vec3(1,1,1), lightColor.rgb + bounceLight * bounceLightPcnt);\n");

		fragShader.append("	color.rgb *= lightColor;\n");

		fragShader.append("	color = FadeBasedOnHeight(position, color);\n");

		fragShader.append("	gl_FragColor = color;\n");
		fragShader.append("}\n");
		return fragShader.toString();
	}

}
