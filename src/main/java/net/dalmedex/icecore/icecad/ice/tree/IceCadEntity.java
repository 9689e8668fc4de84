/*
 * Contract for drawable database objects that belong to a symbol table record and carry selection,
 * editability, copy status, a drawing space and a Matrix4d transform. It redeclares destroy() from
 * IceCadDbObject with the same signature.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Matrix4d;

import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADDrawingSpace;

public interface IceCadEntity extends IceCadDbObject {

    void setSymbolTableRecord(IceCadSymbolTableRecord symbolTableRecord);

    void setSelected(boolean isSelected);
    
    boolean isSelected();

    boolean isCopy();

    boolean isEditable();

    void setEditable(boolean isEditable);

    void removedFromClipboard();

    void setDrawingSpace(AutoCADDrawingSpace drawingSpace);

    Matrix4d getTransform();

    void setTransform(Matrix4d transform);

    void destroy();
}
