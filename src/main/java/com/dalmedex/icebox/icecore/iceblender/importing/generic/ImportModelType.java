package com.dalmedex.icebox.icecore.iceblender.importing.generic;

/*
 * Model types that can be imported.
 */
public enum ImportModelType
{
    /**
     * promptForUserFile sends i3DX, and any type not handled before it, to the i3DX chooser.
     */
    IFC, SKP, DWG_3D, i3DX
}
