/*
 * Starts the OLE environment once, when the class loads. It then builds a uniform scale-5
 * transform and its inverse as 4x4 arrays. If a COM server with the given class identifier is
 * running, it attaches to it, prints its name and visibility, adds a circle and times one area
 * query.
 */
package net.lanmerex.icecad;

import acad.AcadApplication;
import acad.IAcadCircle;

import com.ibm.bridge2java.Dispatch;
import com.ibm.bridge2java.OleEnvironment;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;

public class NewBridge {
    static {
        OleEnvironment.Initialize();
    }
    public static void main(String[] args) {
        double[][] d = new double[4][4];
        double[][] inverse = new double[4][4];
        Transform3D t = new Transform3D();
        t.setIdentity();
        t.setScale(new Vector3d(5,5,5));
        Matrix4f mat = new Matrix4f();
        t.get(mat);
        System.out.println("Matrix: " + mat);
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 4; j++)
                d[i][j] = mat.getElement(i,j);
        
        // Inverting the scale-5 transform turns each diagonal scale entry into 0.2, while the last
        // diagonal entry stays 1.
        t.invert();
        t.get(mat);
        
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 4; j++)
                inverse[i][j] = mat.getElement(i,j);
        
        int iApp = Dispatch.IsServerRunning("{1365A45F-0C8F-4806-A26A-6B22AD37EC66}");
        System.out.println(iApp);
        
        // A zero return means no running server was found, so every COM step is skipped.
        if(iApp != 0){
            Dispatch disp = new Dispatch(iApp);
            
            AcadApplication app = new AcadApplication(disp.IDispatch);
            System.out.println(app.get_Name());
            System.out.println(app.get_Visible());
            IAcadCircle circle = app.get_ActiveDocument().get_ModelSpace().AddCircle(new double[]{0,0,0}, 2);
            
            long start = System.currentTimeMillis();
            circle.get_Area();
            long end = System.currentTimeMillis();
            System.out.println("Time was:"+ (end-start));
        }
    }

}
