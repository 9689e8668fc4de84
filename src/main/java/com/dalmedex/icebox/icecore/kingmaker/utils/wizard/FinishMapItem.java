/*
 * One texture choice for a finish: its display name, folder, file name and an optional FX finish
 * id. doAction normalizes the folder with fixPath, uses the file as texture and icons, and stores
 * the FX id lower-cased.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils.wizard;

public class FinishMapItem {

    private String name;
    private String folderPath;
    private String fileName;
    private String fxFinishID = null;

    public FinishMapItem(String name, String folderPath, String fileName) {
        super();
        this.name = name;
        this.folderPath = folderPath;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Joins folder and file with a backslash whatever the platform; the result is used for
        // display only.
        return name + " - " + folderPath + "\\" + fileName + " - FX Finish = "
                + fxFinishID;
    }

    /**
     * setFXFinish and setFXFinishID write the same field.
     */
    public void setFXFinish(String fxFinish) {
        fxFinishID = fxFinish;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFXFinishID() {
        return fxFinishID;
    }

    public String getName() {
        return name;
    }

    public void setFXFinishID(String fxFinishID) {
        this.fxFinishID = fxFinishID;
    }

}
