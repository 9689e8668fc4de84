/*
 * Builds GLSL fragment shader source for neuron avatars and provides static helpers for using it.
 * The source is assembled as uniforms, then the lighting function, then any subclass methods, then
 * main, because GLSL needs a function declared before main calls it. The helpers pad shape
 * appearances with plain white texture units, fetch the program and record whether it is usable,
 * and set the light-position uniform from a matrix.
 */
package com.dalmedex.icebox.engine3d.neuron;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.SceneGraphShaderManager;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.shaders.CommonShader;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLParameters;
import org.xith3d.scenegraph.GLSLShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureUnit;

public class PerceptionNeuronShader extends CommonShader {

    public static final String UNIFORM_CUBE_POINT_LIGHTS = "cubePointLights";
    /**
     * Set by createShaderContextForShape: true when the program linked and compiled, false
     * otherwise. It starts as true before any check.
     */
    private static boolean usable = true;

    public PerceptionNeuronShader() {
        super();
    }

    @Override
    public String getFragmentShaderCode() {
        final StringBuilder code = new StringBuilder();
        addStandardShaderMethods(code);
        addAdditionalCustomMethods(code);
        main(code);
        return code.toString();
    }

    /**
     * An empty hook for subclasses. Whatever they append lands after the lighting function and
     * before main, so main can call it.
     */
    protected void addAdditionalCustomMethods(final StringBuilder code) {

    }

    protected void addStandardShaderMethods(final StringBuilder code) {
        addShaderUniforms(code);
        applyLighting(code);
    }

    protected void main(final StringBuilder code) {
        code.append("void main(void)\n");
        code.append("{\n");
        code.append("	vec3 normal = normalize(gl_TexCoord[2].xyz);\n");
        code.append("	vec3 raw_position = gl_TexCoord[3].xyz;\n");
        code.append("	vec2 noiseTexCoord;\n");
        // Picks a planar projection for the noise lookup from the normal's dominant axis. For
        // example, a normal of (0.9, 0.1, 0.2) takes the x branch and samples at (-z, y). Ties
        // fall through to the last branch.
        code.append("	if (abs(normal.x) > abs(normal.y) && abs(normal.x) > abs(normal.z))\n");
        code.append("		noiseTexCoord = vec2(-raw_position.z, raw_position.y);\n");
        code.append("	else if (abs(normal.y) > abs(normal.x) && abs(normal.y) > abs(normal.z))\n");
        code.append("		noiseTexCoord = vec2(raw_position.x, -raw_position.z);\n");
        code.append("	else\n");
        code.append("		noiseTexCoord = vec2(raw_position.x, raw_position.y);\n");
        // Scales positions down. For example, a position component of 2500 becomes the texture
        // coordinate 1.0.
        code.append("	noiseTexCoord *= " + 0.0004f + ";\n");

        code.append("	vec2 texCoord = GetTexCoord();\n");
        // The base texture color is tinted by colorMultiplier and modulated by lightMap sampled at
        // the noise coordinate.
        code.append("	vec4 color = texture2D(colorTex,texCoord)*colorMultiplier*texture2D(lightMap,noiseTexCoord);\n");
        code.append("	color = ApplyDirectionalLighting(color, normal);\n");
        code.append("	gl_FragColor = color;\n");
        code.append("}\n");

    }

    protected void applyLighting(final StringBuilder code) {
        code.append("vec4 ApplyDirectionalLighting(vec4 color, vec3 normal)\n");
        code.append("{\n");
        code.append("	vec3 l1 = normalize(vec3(-0.8,1.5,1.2));\n");
        code.append("	vec3 l2 = normalize(vec3(0.6,0.1,-0.4));\n");
        code.append("	float ndotl1 = max(0.0, dot(normal, l1));\n");
        code.append("	float ndotl2 = max(0.0, dot(normal, l2));\n");
        // Two fixed directional lights weighted 0.5 and 0.2, plus 0.1 ambient. A normal facing
        // away from both lights gets only the 0.1.
        code.append("	float lightIntensity = (0.5*ndotl1 + 0.2*ndotl2) + 0.1;\n");
        code.append("	if (lightIntensity > 1.0)\n");
        code.append("		lightIntensity = 1.0;\n");
        // Alpha is multiplied by 1.0, so transparency is kept.
        code.append("	color *= vec4(lightIntensity, lightIntensity, lightIntensity, 1.0);\n");
        code.append("	return color;\n");
        code.append("}\n");

    }

    protected void addShaderUniforms(final StringBuilder code) {
        code.append("\n");
        // An array of two light positions, which setupLights fills.
        code.append("uniform vec3 " + UNIFORM_CUBE_POINT_LIGHTS + "[2];\n");
        code.append("\n");
    }

    /**
     * Walks every shape under parent and makes its appearance carry two textured units. Unit 0
     * keeps an existing textured unit or gets plain white. Whenever any change is needed, unit 1
     * is replaced with plain white even if it had a texture. Shapes without an appearance are
     * skipped.
     */
    public static void addPlainTexturesForShaderIfNeeded(final Group parent){
        Utility3D.forEachShape(parent, new Utility3D.ShapeCallback() {    
            @Override
            public void function(final Shape3D shape) {
                final Appearance appearance = shape.getAppearance();
                if (appearance != null) {
                    boolean needsTexture = false;
                    // Marks each of slots 0 and 1 that is missing or has no texture. A slot past
                    // the end of the array counts as missing.
                    final boolean[] needsTextureUnitAdded = new boolean[2];
                    final TextureUnit[] units = appearance.getTextureUnits();
                    if (units != null) {
                        for (int i=0; i<2; i++) {
                            if (i >= units.length || units[i] == null || units[i].getTexture() == null) {
                                needsTextureUnitAdded[i] = true;
                                needsTexture = true;
                            }
                        }
                    }
                    if (units == null || units.length < 2 || needsTexture) {
                        final TextureUnit[] newUnits = new TextureUnit[2];
                        if (units == null || needsTextureUnitAdded[0] || units[0] == null) {
                            newUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(SceneGraphShaderManager.getPlainWhiteTexture(), Ice3dAppearance.getNewOrExistingTextureAttributes());
                        } else {
                            newUnits[0] = units[0];
                        }
                        newUnits[1] = Ice3dAppearance.getNewOrExistingTextureUnit(SceneGraphShaderManager.getPlainWhiteTexture(), Ice3dAppearance.getNewOrExistingTextureAttributes());
                        appearance.setTextureUnits(newUnits);
                    }
                }
            }
        });
    }

    public static void setUsable(final boolean usable) {
        PerceptionNeuronShader.usable  = usable;
    }

    public static boolean isUsable() {
        return usable;
    }

    /**
     * Fetches the PerceptionNeuronShader program from the ShaderManager and returns a context for
     * it only if it linked and its first vertex and fragment shaders compiled; otherwise it
     * returns null. Either way the usable flag is updated, so callers can check isUsable before
     * relying on this shading.
     */
    public static GLSLContext createShaderContextForShape(final Shape3D shape) {
        //Check to see if the shader ready to go
        GLSLContext context = null;
        GLSLShaderProgram program = null;
        GLSLContext.setDebuggingEnabled(true);
        program = ShaderManager.getInstance().getNewOrExistingShaderProgram(PerceptionNeuronShader.class);
        if (program != null && !program.hasLinkingError() &&
            !((GLSLShader) program.getVertexShader(0)).hasCompilationError() &&
            !((GLSLShader) program.getFragmentShader(0)).hasCompilationError()) {
            //The shader is good
            setUsable(true);
            context =  new GLSLContext(program);
        }
        else {
            //The shader has an error, fall back to common things
            setUsable(false);
        }
        return context;
    }

    /**
     * Transforms two fixed light positions by the given matrix and stores them in the
     * cubePointLights uniform. For example, an identity matrix leaves them at (-250, -300, 500)
     * and (400, 300, 100).
     */
    public static void setupLights(final GLSLParameters params, final Matrix4f rotation) {
        final org.openmali.vecmath2.Matrix4f matrix = MathLibraryConversions.toXithMatrix4f(rotation);
        final Point3f[] cubeLightPos = new Point3f[2];
        cubeLightPos[0] = new Point3f(-250.0f, -300.0f, 500.f);
        cubeLightPos[1] = new Point3f(400.f, 300.f, 100.0f);
        matrix.transform(cubeLightPos[0]);
        matrix.transform(cubeLightPos[1]);
        params.setUniformVar(UNIFORM_CUBE_POINT_LIGHTS, cubeLightPos);
    }
}
