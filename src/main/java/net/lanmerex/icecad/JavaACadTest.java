/*
 * Opens a CAD application session through COM wrappers, takes the active document's model space
 * and utility objects, and times how long adding 100 circles takes. The constructor does the whole
 * run, so creating an instance is enough, as main shows. The class also extends the
 * document-events base type, but every event callback here has an empty body, so any events it
 * receives are ignored.
 */
package net.lanmerex.icecad;

import ezjcom.JComObject;
import ezjcom.JComVariant;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.acad.acax.AcWindowState;
import net.lanmerex.acad.acax.AcadApplication;
import net.lanmerex.acad.acax.IAcadApplication;
import net.lanmerex.acad.acax.IAcadDocument;
import net.lanmerex.acad.acax.IAcadModelSpace;
import net.lanmerex.acad.acax.IAcadPopupMenu;
import net.lanmerex.acad.acax.IAcadSelectionSet;
import net.lanmerex.acad.acax.IAcadUtility;
import net.lanmerex.acad.acax._DAcadDocumentEvents;

public class JavaACadTest extends _DAcadDocumentEvents {
    private AcadApplication app;
    private IAcadApplication iApp;
    private IAcadDocument iDoc; 
    private IAcadUtility iUtil;
    private IAcadModelSpace iModel;
    /**
     * Stays -1 unless a caller stores an id through setListenerId; nothing in this class registers
     * a listener.
     */
    private int listenerId = -1;
    
    
    /**
     * Order matters here: the document must be fetched from the application before its model space
     * and utility can be read, and testCAD runs last, using those fields.
     */
    public JavaACadTest() throws Exception {
        app = new AcadApplication(true);
        iApp = app.getIAcadApplication();
        iDoc = iApp.getActiveDocument();
        iModel = iDoc.getModelSpace();
        iUtil = iDoc.getUtility();
        
        testCAD();
    }
    
    public void testCAD() throws Exception {
        long vertsFound = 0;
        long wallsFound = 0;
        double[] insertionPoint = {10, 10, 10};
        JComVariant variant = new JComVariant(insertionPoint);
        
        Matrix4f mat = new Matrix4f();
        mat.setIdentity();
        
        long start = System.currentTimeMillis();
        // Each pass adds one circle of radius 10 from the variant and then moves x and y up by
        // one. After 100 passes the array holds (110, 110, 10).
        for (int i = 0; i < 100; i++) {
            mat.setTranslation(new Vector3f((float)insertionPoint[0], (float)insertionPoint[1], (float)insertionPoint[2]));
            iModel.AddCircle(variant, 10);
            insertionPoint[0]++;
            insertionPoint[1]++;
        }
        long end = System.currentTimeMillis();
        
        // The elapsed wall-clock time covers only the loop and comes from currentTimeMillis, so it
        // has millisecond resolution.
        System.out.println("Total Time: " + (end - start)+"ms");
    }
    
    public static void main(String[] args) throws Exception {
        
        JavaACadTest asmTest = new JavaACadTest();
    }

    public int getListenerId() {
        return listenerId;
    }

    public void setListenerId(int listenerId) {
        this.listenerId = listenerId;
    }
    
    public void drawQueue() {
        
    }

    /**
     * The document-event callbacks from here to BeginClose all have empty bodies; put logic into
     * the matching one to react to that event.
     */
    public void BeginSave(String FileName) {
        
    }

    public void EndSave(String FileName) {
        
    }

    public void BeginCommand(String CommandName) {
        
    }

    public void EndCommand(String CommandName) {
        
    }

    public void BeginLisp(String FirstLine) {
        
    }

    public void EndLisp() {
        
    }

    public void LispCancelled() {
        
    }

    public void SelectionChanged() {
        
    }

    public void Activate() {
        
    }

    public void Deactivate() {
        
    }

    public void BeginRightClick(JComVariant Point) {
        
    }

    public void BeginShortcutMenuDefault(IAcadPopupMenu pMenu) {
        
    }

    public void BeginShortcutMenuEdit(IAcadPopupMenu pMenu, IAcadSelectionSet pSelSet) {
        
    }

    public void BeginShortcutMenuCommand(IAcadPopupMenu pMenu, String CommandName) {
        
    }

    public void BeginShortcutMenuGrip(IAcadPopupMenu pMenu) {
        
    }

    public void BeginShortcutMenuOsnap(IAcadPopupMenu pMenu) {
        
    }

    public void EndShortcutMenu(IAcadPopupMenu pMenu) {
        
    }

    public void BeginDoubleClick(JComVariant Point) {
        
    }

    public void ObjectAdded(JComObject newObject) {
        
    }

    public void ObjectErased(int objectId) {
        
    }

    public void ObjectModified(JComObject modifiedObject) {
        
    }

    public void BeginPlot(String devDescr) {
        
    }

    public void EndPlot(String plotErr) {
        
    }

    public void WindowMovedOrResized(int hWindow, boolean resized) {
        
    }

    public void LayoutSwitched(String name) {
        
    }

    public void WindowChanged(AcWindowState WindowState) {
        
    }

    public void BeginClose() {
        
    }

    
}
