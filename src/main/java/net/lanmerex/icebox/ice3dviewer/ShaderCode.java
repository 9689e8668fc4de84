package net.lanmerex.icebox.ice3dviewer;

/**
 * Supplies vertex and fragment shader source code.
 */
public interface ShaderCode {

	  public String getVertexShaderCode();
	  public String getFragmentShaderCode();
	  /**
	   * Tell whether the common vertex or fragment header goes with this source.
	   */
	  public boolean useCommonVertexHeader();
	  public boolean useCommonFragmentHeader();
}
