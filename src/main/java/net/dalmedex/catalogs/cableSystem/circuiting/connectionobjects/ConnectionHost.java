/*
 * Contract for an object that hosts connections. It exposes a pointer manager and a
 * connection-space matrix, takes entities into its tree, reports option, solution, SKU and
 * description, and accepts a modified flag.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;

public interface ConnectionHost {
    ConnectionPointerManager getConnectionPointerManager();

    Matrix4f getConnectionSpaceMatrix();

    void addToTree(EntityObject entity);

    OptionObject getCurrentOption();

    void setModified(boolean modified);

    Solution getSolution();

    String getSKU();

    String getDescription();

    String getTitleForConnectionEditor();
}
