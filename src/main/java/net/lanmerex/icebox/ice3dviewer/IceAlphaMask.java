/*
 * Exposes an alpha mask's file, path, UV scaling and transparency.
 */
package net.lanmerex.icebox.ice3dviewer;

public interface IceAlphaMask
{
    String getAlphaMaskFile();
    String getAlphaMaskPath();
    float getUScale();
    float getVScale();
    float getTransparency();
}
