package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public interface IceKeyAlikeAdapter
{
        /**
     * Called when a solution is being opened / loaded to load the key alike data.
     * @param newInstance The solution being loaded.
     */
    public void loadKeyAlikeFromOpenCommand(final Solution newInstance);

    /**
     * Works on a single entity, unlike the solution-wide load above.
     */
    public void setAttributeHashMapFromXML(final EntityObject eo);
}
