/*
 * Builds, caches and rebuilds GLSL shader programs for the 3D viewer, keyed by name, in one shared
 * instance obtained through getInstance. A program is built from a ShaderCode object. When that
 * object asks for them, a common vertex header and a common fragment header are placed before its
 * own source. The fragment header declares lighting and reflection uniforms and the helper
 * functions that shader bodies call. Lookups return the cached program for a name when one exists,
 * refreshAllShaders recompiles every cached entry from its stored ShaderCode, and hasShaderErrors
 * scans the cache for compile or link failures.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.GLSLFragmentShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.GLSLVertexShader;

public class ShaderManager {
	private static Logger logger = Logger.getLogger(ShaderManager.class);

	/**
	 * Maps a registration name to its source object and compiled program. A name is filled once
	 * and then reused, so a second registration under the same name gets the first program back.
	 */
	private HashMap<String, ShaderInfo> shaderMap = new HashMap<String, ShaderInfo>();

	/**
	 * Created lazily by getInstance, so every caller shares one cache.
	 */
	private static ShaderManager instance;

	/**
	 * Builds the GLSL text that createShaderProgram puts in front of a ShaderCode's fragment body,
	 * so the body can use these uniforms and call these functions without declaring them. GLSL
	 * needs declarations before use, which is why this text must come first. COMPLEX_SHADER is
	 * fixed from ControlView3D.useSimpleShaders() when the text is built, so changing that setting
	 * only affects programs built or rebuilt later, for example through refreshAllShaders.
	 */
	private String getFragmentShaderHeader () {
		StringBuilder fragmentShaderHeader = new StringBuilder ();
		// With simple shaders the value 0 compiles away the #if COMPLEX_SHADER blocks in
		// ApplyPlanarReflections and ApplyLightMap, and those functions then return the color
		// unchanged.
		if (ControlView3D.useSimpleShaders()) {
			fragmentShaderHeader.append ("#define COMPLEX_SHADER 0\n");
		}
		else {
			fragmentShaderHeader.append ("#define COMPLEX_SHADER 1\n");
		}
		fragmentShaderHeader.append ("#define POINT_LIGHT 0\n");
		fragmentShaderHeader.append ("#define SPOT_LIGHT 1\n");
		fragmentShaderHeader.append ("#define DIRECTIONAL_LIGHT 2\n");
		// These declared names are the uniform names each program's bindings must match; renaming
		// one here breaks every shader body and binding that uses it.
		fragmentShaderHeader.append ("uniform float shadowRange;\n");
		fragmentShaderHeader.append ("uniform sampler3D faceYPos;\n");
		fragmentShaderHeader.append ("uniform sampler3D faceYNeg;\n");
		fragmentShaderHeader.append ("uniform sampler3D faceXPos;\n");
		fragmentShaderHeader.append ("uniform sampler3D faceXNeg;\n");
		fragmentShaderHeader.append ("uniform sampler3D faceZPos;\n");
		fragmentShaderHeader.append ("uniform sampler3D faceZNeg;\n");
		fragmentShaderHeader.append ("uniform mat4 worldToTexture;\n");
		fragmentShaderHeader.append ("uniform mat3 colorMatrix;\n");
		fragmentShaderHeader.append ("\n");

		fragmentShaderHeader.append ("uniform mat3 worldRot;\n");
		fragmentShaderHeader.append ("uniform vec3 cameraPos;\n");
		fragmentShaderHeader.append ("uniform float lightAmbient;\n");
		fragmentShaderHeader.append ("uniform float lightBrightness;\n");
		fragmentShaderHeader.append ("uniform int hasLightMap;\n");
		fragmentShaderHeader.append ("uniform sampler2D lightMap;\n");
		fragmentShaderHeader.append ("uniform sampler2D colorTex;\n");
		fragmentShaderHeader.append ("uniform sampler2D reflectionMap;\n");
		fragmentShaderHeader.append ("uniform samplerCube envMap;\n");
		fragmentShaderHeader.append ("uniform float reflectivity;\n");
		fragmentShaderHeader.append ("uniform float glassReflectivity;\n");
		fragmentShaderHeader.append ("uniform float bumpAmount;\n");
		fragmentShaderHeader.append ("uniform vec4 magicBumpOffset; //offset to resample color texture to create a pseudo-bump\n");
		fragmentShaderHeader.append ("uniform vec4 colorMultiplier;\n");
		fragmentShaderHeader.append ("uniform float specularPower;\n");
		fragmentShaderHeader.append ("uniform float specularFactor;\n");
		fragmentShaderHeader.append ("uniform float specularEnergyConserve;\n");
		fragmentShaderHeader.append ("uniform float ceilingHeight;\n");
		fragmentShaderHeader.append ("float bumpScaler = 0.1; //tweak factor used to scale down bumps since they are scaled back up again by bumpAmount\n");
		fragmentShaderHeader.append("\n");
		fragmentShaderHeader.append ("uniform float reflectionHeight;\n");
		fragmentShaderHeader.append ("uniform float minHeightFadeOut;\n");
		fragmentShaderHeader.append ("uniform float maxHeightFadeOut;\n");
		fragmentShaderHeader.append ("uniform int reflectionPass;\n");
		fragmentShaderHeader.append ("uniform float reflectionMaxDistanceSq;\n");
		fragmentShaderHeader.append ("const vec3 UP = vec3(0,1,0); \n");
		fragmentShaderHeader.append("\n");
		fragmentShaderHeader.append ("//biases the light source in the direction of the normal to chose light sources that may be further away,\n");
		fragmentShaderHeader.append ("//but in the direction of the normal\n");
		fragmentShaderHeader.append ("vec3 lightSourceNormalBias = vec3(12.0, 12.0, 12.0); \n");
		fragmentShaderHeader.append("\n");

		// Fakes bump mapping by comparing the color with a second sample shifted by
		// magicBumpOffset. The rgb difference, scaled by bumpScaler (0.1) and bumpAmount, nudges
		// the normal. With bumpAmount 1 and a red difference of 0.5, the normal's x grows by 0.05
		// before it is renormalized.
		fragmentShaderHeader.append ("vec3 PseudoBumpModifyNormal(in vec3 normal, in vec4 color, in vec2 texCoord)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("		texCoord += magicBumpOffset.xy;\n");

		fragmentShaderHeader.append ("		vec4 color2 = texture2D(colorTex, texCoord);\n");

		fragmentShaderHeader.append ("		//since we don't have bump maps or tangents & binormals;\n");
		fragmentShaderHeader.append ("		//we're going to hack a bump map from the texture;\n");
		fragmentShaderHeader.append ("		vec3 delta = (color - color2).rgb*bumpScaler*bumpAmount;\n");
		fragmentShaderHeader.append ("		normal = normalize(normal + delta);\n");
		fragmentShaderHeader.append ("		return normal;\n");
		fragmentShaderHeader.append ("}\n");

		// Returns the environment cube map color along the view ray mirrored about the normal,
		// looked up with the components reordered as (-z, y, x).
		fragmentShaderHeader.append ("vec4 GetReflectedColor(vec3 position, vec3 normal)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	vec3 view_dir = normalize(position - cameraPos);\n");
		fragmentShaderHeader.append ("	vec3 reflectedRay = reflect(view_dir,normal);\n");
		fragmentShaderHeader.append ("	return textureCube(envMap,vec3(-reflectedRay.z, reflectedRay.y, reflectedRay.x));\n");
		fragmentShaderHeader.append ("}\n");
		fragmentShaderHeader.append ("\n");
		fragmentShaderHeader.append ("const vec3 oneVec = vec3(1,1,1);\n");
		// Mixes in the planar reflection texture only for surfaces whose normal is within about 8
		// degrees of straight up (dot above 0.99), outside the reflection pass, and when
		// reflectivity exceeds 0.01.
		fragmentShaderHeader.append ("vec4 ApplyPlanarReflections(vec3 position, vec3 normal, vec4 color)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("#if COMPLEX_SHADER\n");
		fragmentShaderHeader.append ("	if (reflectivity > 0.01 && reflectionPass == 0 && dot(normal, UP) > 0.99)\n");
		fragmentShaderHeader.append ("	{\n");
		// Slot 4 holds projective coordinates; they are divided by w, shifted by -1 and halved, so
		// xy/w of 1 gives 0 and -1 gives -1.
		fragmentShaderHeader.append ("		vec2 texCoord = (gl_TexCoord[4].xy/gl_TexCoord[4].w-1.0)*0.5;\n");
		// Averages five mip levels to blur the reflection: levels 2 to 6 by default, or 1 to 5 for
		// fragments above y = 4, which gives higher surfaces a sharper reflection.
		fragmentShaderHeader.append ("		float lodOffset = 1.0;\n");
		fragmentShaderHeader.append ("		if (position.y > 4.0)\n");
		fragmentShaderHeader.append ("			lodOffset = 0.0;\n");
		fragmentShaderHeader.append ("		vec4 refl_color = texture2DLod(reflectionMap,texCoord,1.0 + lodOffset);\n");
		fragmentShaderHeader.append ("		refl_color += texture2DLod(reflectionMap,texCoord,2.0 + lodOffset);\n");
		fragmentShaderHeader.append ("		refl_color += texture2DLod(reflectionMap,texCoord,3.0 + lodOffset);\n");
		fragmentShaderHeader.append ("		refl_color += texture2DLod(reflectionMap,texCoord,4.0 + lodOffset);\n");
		fragmentShaderHeader.append ("		refl_color += texture2DLod(reflectionMap,texCoord,5.0 + lodOffset);\n");
		fragmentShaderHeader.append ("		refl_color /= 5.0;\n");
		fragmentShaderHeader.append ("		color = mix (color, refl_color, reflectivity);\n");
		fragmentShaderHeader.append ("	}\n");
		fragmentShaderHeader.append ("#endif\n");
		fragmentShaderHeader.append ("	return color;\n");
		fragmentShaderHeader.append ("}\n");

		fragmentShaderHeader.append ("\n");
		// Starts from the interpolated normal in slot 2 and applies the pseudo bump only when
		// bumpAmount exceeds 0.01.
		fragmentShaderHeader.append ("vec3 GetNormal(vec4 color, vec2 texCoord)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	vec3 normal = normalize(gl_TexCoord[2].xyz);\n");
		fragmentShaderHeader.append ("	if (bumpAmount > 0.01)\n");
		fragmentShaderHeader.append ("	{\n");
		fragmentShaderHeader.append ("		normal = PseudoBumpModifyNormal(normal, color, texCoord);\n");
		fragmentShaderHeader.append ("	}\n");
		fragmentShaderHeader.append ("	return normal;\n");
		fragmentShaderHeader.append ("}\n");

		// Reads the world position from slot 3 and discards the fragment when it lies below
		// reflectionHeight or above maxHeightFadeOut, so code after GetPosition never sees
		// positions outside that band.
		fragmentShaderHeader.append ("vec3 GetPosition()\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	vec3 position = gl_TexCoord[3].xyz;\n");
		fragmentShaderHeader.append ("	if (position.y < reflectionHeight || position.y > maxHeightFadeOut)\n");
		fragmentShaderHeader.append ("		discard;\n");
		fragmentShaderHeader.append ("	return position;\n");
		fragmentShaderHeader.append ("}\n");

		fragmentShaderHeader.append ("vec2 GetTexCoord()\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	return gl_TexCoord[0].st;\n");
		fragmentShaderHeader.append ("}\n");

		// Multiplies by the light map from slot 1 only when hasLightMap is exactly 1 and complex
		// shaders are on.
		fragmentShaderHeader.append ("vec4 ApplyLightMap(vec4 color)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("#if COMPLEX_SHADER\n");
		fragmentShaderHeader.append ("	if (hasLightMap == 1)\n");
		fragmentShaderHeader.append ("		color *= texture2D (lightMap, gl_TexCoord[1].st);\n");
		fragmentShaderHeader.append ("#endif\n");
		fragmentShaderHeader.append ("	return color;\n");
		fragmentShaderHeader.append ("}\n");

		// Samples one face volume at the light coordinate and passes it through colorMatrix. The
		// diffuse result overwrites color only for a face the normal points toward. With specular
		// on, every face adds to colorSpec and pulls toLight toward its axis, weighted by the
		// sample's squared length.
		fragmentShaderHeader.append ("void addFaceLightContribution(in bool faceContributes, in bool hasSpecular, sampler3D faceVolume, in vec3 lightColorUVW, in vec3 faceNormal, in vec3 reflectedRay, inout vec3 color, inout vec3 colorSpec, inout vec3 toLight)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	if (faceContributes || hasSpecular)\n");
		fragmentShaderHeader.append ("	{\n");
		fragmentShaderHeader.append ("		vec3 tempCol = texture3D(faceVolume, lightColorUVW).rgb * colorMatrix;\n");
		fragmentShaderHeader.append ("		if (faceContributes)\n");
		fragmentShaderHeader.append ("			color = tempCol;\n");
		fragmentShaderHeader.append ("		if (hasSpecular)\n");
		fragmentShaderHeader.append ("		{\n");
		fragmentShaderHeader.append ("			colorSpec += vec3(1,1,1) * max (vec3(0.0,0.0,0.0), tempCol * dot(reflectedRay, faceNormal));\n");
		fragmentShaderHeader.append ("			toLight += faceNormal * dot(tempCol,tempCol);\n");
		fragmentShaderHeader.append ("		}\n");
		fragmentShaderHeader.append ("	}\n");
		fragmentShaderHeader.append ("}\n");

		// For each axis, takes the face volume on the side the normal points to and weights the
		// three results by the absolute normal components. For normal (0.6, 0.8, 0), +X and +Y
		// contribute, both z flags are false so z_color stays black, and diffuse equals 0.6 × +X +
		// 0.8 × +Y. A component within 1e-4 of zero picks neither face of its axis.
		fragmentShaderHeader.append ("vec3 GetVolumeCubeLighting(in vec3 position, in vec3 lightColorUVW, in vec3 normal, inout vec3 specular)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	vec3 lightColor = vec3(0,0,0);\n");
		// Specular is computed only when specularPower exceeds 1.1; otherwise the specular
		// argument is returned as passed in.
		fragmentShaderHeader.append ("	bool hasSpecular = specularPower > 1.1;\n");
		fragmentShaderHeader.append ("	float minNormal = 1e-4;\n");
		fragmentShaderHeader.append ("	bool x_pos = normal.x > minNormal;\n");
		fragmentShaderHeader.append ("	bool x_neg = normal.x < -minNormal;\n");
		fragmentShaderHeader.append ("	bool y_pos = normal.y > minNormal;\n");
		fragmentShaderHeader.append ("	bool y_neg = normal.y < -minNormal;\n");
		fragmentShaderHeader.append ("	bool z_pos = normal.z > minNormal;\n");
		fragmentShaderHeader.append ("	bool z_neg = normal.z < -minNormal;\n");
		fragmentShaderHeader.append ("	vec3 reflectedRay = vec3(0,0,0);\n");
		fragmentShaderHeader.append ("	if (hasSpecular)\n");
		fragmentShaderHeader.append ("	{\n");
		fragmentShaderHeader.append ("		vec3 view_dir = normalize(position - cameraPos);\n");
		fragmentShaderHeader.append ("		reflectedRay = reflect(view_dir,normal);\n");
		fragmentShaderHeader.append ("	}\n");
		fragmentShaderHeader.append ("	vec3 x_color = vec3(0,0,0), y_color = vec3(0,0,0), z_color = vec3(0,0,0);\n");
		fragmentShaderHeader.append ("	vec3 x_color_spec = vec3(0,0,0), y_color_spec = vec3(0,0,0), z_color_spec = vec3(0,0,0);\n");
		fragmentShaderHeader.append ("	vec3 toLight = vec3(0,0,0);\n");
		fragmentShaderHeader.append ("	addFaceLightContribution(x_pos, hasSpecular, faceXPos, lightColorUVW, vec3(1,0,0), reflectedRay, x_color, x_color_spec, toLight);\n");
		fragmentShaderHeader.append ("	addFaceLightContribution(x_neg, hasSpecular, faceXNeg, lightColorUVW, vec3(-1,0,0), reflectedRay, x_color, x_color_spec, toLight);\n");
		fragmentShaderHeader.append ("	addFaceLightContribution(y_pos, hasSpecular, faceYPos, lightColorUVW, vec3(0,1,0), reflectedRay, y_color, y_color_spec, toLight);\n");
		fragmentShaderHeader.append ("	addFaceLightContribution(y_neg, hasSpecular, faceYNeg, lightColorUVW, vec3(0,-1,0), reflectedRay, y_color, y_color_spec, toLight);\n");
		fragmentShaderHeader.append ("	addFaceLightContribution(z_pos, hasSpecular, faceZPos, lightColorUVW, vec3(0,0,1), reflectedRay, z_color, z_color_spec, toLight);\n");
		fragmentShaderHeader.append ("	addFaceLightContribution(z_neg, hasSpecular, faceZNeg, lightColorUVW, vec3(0,0,-1), reflectedRay, z_color, z_color_spec, toLight);\n");
		fragmentShaderHeader.append ("	vec3 absNormal = abs(normal);\n");
		fragmentShaderHeader.append ("	lightColor.r = absNormal.x * x_color.r + absNormal.y * y_color.r + absNormal.z * z_color.r;\n");
		fragmentShaderHeader.append ("	lightColor.g = absNormal.x * x_color.g + absNormal.y * y_color.g + absNormal.z * z_color.g;\n");
		fragmentShaderHeader.append ("	lightColor.b = absNormal.x * x_color.b + absNormal.y * y_color.b + absNormal.z * z_color.b;\n");
		fragmentShaderHeader.append ("	if (hasSpecular)\n");
		fragmentShaderHeader.append ("	{\n");
		// toLight stands for a dominant light direction. Its dot with the reflected view ray,
		// raised to specularPower, scales the summed face speculars.
		fragmentShaderHeader.append ("		toLight = normalize(toLight);\n");
		fragmentShaderHeader.append ("		float ndotl = dot(toLight,reflectedRay);\n");
		fragmentShaderHeader.append ("		specular.r = x_color_spec.r + y_color_spec.r + z_color_spec.r;\n");
		fragmentShaderHeader.append ("		specular.g = x_color_spec.g + y_color_spec.g + z_color_spec.g;\n");
		fragmentShaderHeader.append ("		specular.b = x_color_spec.b + y_color_spec.b + z_color_spec.b;\n");
		fragmentShaderHeader.append ("		specular = max(vec3(0,0,0), pow(ndotl, specularPower)) * specular * specularEnergyConserve * specularFactor;\n");
		fragmentShaderHeader.append ("	}\n");
		fragmentShaderHeader.append ("	return lightColor;\n");
		fragmentShaderHeader.append ("}\n");

		fragmentShaderHeader.append ("void AdjustLightByLightingFactors(inout vec3 lightcolor)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	lightcolor = lightcolor * lightBrightness + lightAmbient;\n");
		fragmentShaderHeader.append ("}\n");

		fragmentShaderHeader.append ("vec4 ApplyLighting(vec3 position, vec3 normal, vec4 color)\n");
		fragmentShaderHeader.append ("{\n");
		// Moves the lookup point 12 units per axis along the normal so the light volume is sampled
		// on the side the surface faces. It is then mapped into 0..1 texture space through
		// worldToTexture, and points outside the volume clamp to its edge.
		fragmentShaderHeader.append ("	vec3 biasedPosition = position + normal * lightSourceNormalBias;\n");
		fragmentShaderHeader.append ("	vec4 lightColorUVW = clamp (vec4(biasedPosition, 1) * worldToTexture, 0.0, 1.0);\n");
		fragmentShaderHeader.append ("	vec3 specular = vec3(0,0,0);\n");
		fragmentShaderHeader.append ("	vec3 lightColor = GetVolumeCubeLighting(position, lightColorUVW.xyz, normal, specular);\n");
		// Brightness and ambient act on the diffuse light only, before specular is added; alpha is
		// left unchanged.
		fragmentShaderHeader.append ("	AdjustLightByLightingFactors (lightColor);\n");
		fragmentShaderHeader.append ("	lightColor += specular;\n");
		fragmentShaderHeader.append ("	color.rgb = color.rgb * lightColor.rgb;\n");
		fragmentShaderHeader.append ("	return color;\n");
		fragmentShaderHeader.append ("}\n");

		// Above minHeightFadeOut, blends toward mid gray twice. The first blend is a smooth ramp
		// up to maxHeightFadeOut. The second is the squared camera distance over
		// reflectionMaxDistanceSq, capped at 1. At squared distance 50 with a maximum of 200, the
		// second blend is 25 percent gray.
		fragmentShaderHeader.append ("vec4 FadeBasedOnHeight(vec3 position, vec4 color)\n");
		fragmentShaderHeader.append ("{\n");
		fragmentShaderHeader.append ("	if (position.y > minHeightFadeOut)\n");
		fragmentShaderHeader.append ("	{\n");
		fragmentShaderHeader.append ("		color.rgb = mix(color.rgb, vec3(0.5, 0.5, 0.5), smoothstep(minHeightFadeOut, maxHeightFadeOut, position.y));\n");
		fragmentShaderHeader.append ("		vec3 toCam = cameraPos - position;\n");
		fragmentShaderHeader.append ("		float distPcnt = min(1.0, dot(toCam, toCam) / reflectionMaxDistanceSq);\n");
		fragmentShaderHeader.append ("		color.rgb = mix(color.rgb, vec3(0.5, 0.5, 0.5), distPcnt);\n");
		fragmentShaderHeader.append ("	}\n");
		fragmentShaderHeader.append ("	return color;\n");
		fragmentShaderHeader.append ("}\n");

		return fragmentShaderHeader.toString();
	}

	/**
	 * Only declares uniforms for vertex bodies that ask for the common header; unlike the fragment
	 * header it defines no functions.
	 */
	private String getVertexShaderHeader () {
		StringBuilder vertexShaderHeader = new StringBuilder ();
		vertexShaderHeader.append ("uniform mat3 worldRot;\n");
		vertexShaderHeader.append ("uniform mat4 world;\n");
		vertexShaderHeader.append ("uniform mat4 viewproj;\n");
		vertexShaderHeader.append ("uniform mat4 texTransform;\n");
		vertexShaderHeader.append ("uniform int colorMapUVsIdx;\n");
		vertexShaderHeader.append ("\n");
		return vertexShaderHeader.toString();
	}

	/**
	 * Returns the program cached under name. On a miss it creates the ShaderCode through the
	 * class's public no-argument constructor, then builds, names and caches the program. Any
	 * failure in construction or building is logged at debug level and returns null without
	 * caching anything, so the next call tries again. On a hit shaderClass is not consulted, so
	 * the cached program comes back even if another class registered it.
	 */
	public <S extends ShaderCode> GLSLShaderProgram getNewOrExistingShaderProgram (String name, Class<S> shaderClass) {
		ShaderInfo shaderInfo = shaderMap.get(name);

		if (shaderInfo == null) {
			try {
				S shader = shaderClass.getConstructor().newInstance();
				shaderInfo = createShaderProgram (shader);
				shaderInfo.program.setName(name);
				shaderMap.put(name, shaderInfo);
			}
			catch (Exception exc) {
				logger.debug("ShaderCode derived classes need a constructor with no arguments.", exc);
				return null;
			}
		}
		shaderInfo.program.setName(name);
		return shaderInfo.program;
	}

	/**
	 * Registers under the class's simple name, the same key removeShader uses, so programs
	 * obtained here can later be removed by class.
	 */
	public <S extends ShaderCode> GLSLShaderProgram getNewOrExistingShaderProgram (Class<S> shaderClass)
	{
		return getNewOrExistingShaderProgram (shaderClass.getSimpleName(), shaderClass);
	}

	/**
	 * Each call creates new vertex and fragment shader objects and a new program. It also
	 * regenerates both headers, so current settings apply. Nothing is cached here.
	 */
	private ShaderInfo createShaderProgram(ShaderCode shader) {
		ShaderInfo shaderInfo;
		shaderInfo = new ShaderInfo (shader, new GLSLShaderProgram (
				new GLSLVertexShader ((shader.useCommonVertexHeader() ? getVertexShaderHeader() : "") + shader.getVertexShaderCode()),
				new GLSLFragmentShader ((shader.useCommonFragmentHeader() ? getFragmentShaderHeader() : "") + shader.getFragmentShaderCode())));
		return shaderInfo;
	}

	/**
	 * Uses the given ShaderCode instance as is. Unlike the class-based overload it never sets the
	 * program's name, and on a hit the given shader is ignored.
	 */
	public GLSLShaderProgram getNewOrExistingShaderProgram (String name,
															ShaderCode shader) {
		ShaderInfo shaderInfo = shaderMap.get(name);
		if (shaderInfo == null) {
			shaderInfo = createShaderProgram (shader);
			shaderMap.put(name, shaderInfo);
		}
		return shaderInfo.program;
	}

	/**
	 * Rebuilds every cached program from its stored ShaderCode and carries the old program's name
	 * over. The new program object replaces the old one inside the cache entry, so a reference
	 * obtained earlier still points at the old program; callers must look it up again to use the
	 * rebuilt one.
	 */
	public void refreshAllShaders () {
		Iterator<ShaderInfo> iter = shaderMap.values().iterator();
		while (iter.hasNext()) {
			ShaderInfo shaderInfo = iter.next();
			String name = shaderInfo.program.getName();
			shaderInfo.program = createShaderProgram (shaderInfo.shaderCode).program;
			shaderInfo.program.setName(name);
		}
	}

	/**
	 * Checks the link status and the first vertex and fragment shader of every entry. It does not
	 * stop at the first failure, so each failing program's name is logged; the result is true if
	 * any entry failed.
	 */
	public boolean hasShaderErrors () {
		Iterator<ShaderInfo> iter = shaderMap.values().iterator();
		boolean hasErrors = false;
		while (iter.hasNext()) {
			ShaderInfo shaderInfo = iter.next();
			if (shaderInfo.program.hasLinkingError() ||
					shaderInfo.program.getVertexShader(0).hasCompilationError() ||
					shaderInfo.program.getFragmentShader(0).hasCompilationError()) {
				logger.error ("Shader compiler error: " + shaderInfo.program.getName());
				hasErrors = true;
			}
		}
		return hasErrors;
	}

	/**
	 * Cache entry pairing the source object, kept for rebuilds, with its current program;
	 * refreshAllShaders reassigns program.
	 */
	private class ShaderInfo {
		public ShaderInfo (ShaderCode shader, GLSLShaderProgram program) {
			this.shaderCode = shader;
			this.program = program;
		}
		public ShaderCode shaderCode;
		public GLSLShaderProgram program;
	}

	public static ShaderManager getInstance () {
		if (instance == null) {
			instance =  new ShaderManager ();
		}
		return instance;
	}

	/**
	 * Removes only entries keyed by the simple name, so a program registered under a custom name
	 * through a String overload stays cached. A null class does nothing.
	 */
	public <S extends ShaderCode> void removeShader (Class<S> shaderClass)
	{
		// shaders registered by class are keyed by the class's simple name
		if (shaderClass != null) {
			shaderMap.remove(shaderClass.getSimpleName());
		}
	}

}
