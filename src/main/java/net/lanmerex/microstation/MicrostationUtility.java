/*
 * Connects over COM to the running application's active design file and model reference at
 * construction, then reads and adds graphical elements through that model's element cache. getInfo
 * lists each valid element via getElementInfo, and drawLine builds a new line from the first
 * existing line element. If a COM call in the constructor fails, the trace is printed and the
 * fields assigned after it stay null.
 */
package net.lanmerex.microstation;

import ezjcom.JComException;

import java.text.DecimalFormat;

import net.lanmerex.microstation.justation.Application;
import net.lanmerex.microstation.justation.MsdDrawingMode;
import net.lanmerex.microstation.justation.Point3d;
import net.lanmerex.microstation.justation._Application;
import net.lanmerex.microstation.justation._DesignFile;
import net.lanmerex.microstation.justation._Element;
import net.lanmerex.microstation.justation._ElementCache;
import net.lanmerex.microstation.justation._LineElement;
import net.lanmerex.microstation.justation._ModelReference;

/**
 * Wraps the active MicroStation design file and model for reading and drawing elements.
 */

public class MicrostationUtility {

    private Application app;
    private _Application _App;
    private _DesignFile _Design;
    private _ModelReference modelRef;

    /**
     * Once connected, prints the design name and the graphical element count to the console.
     */
    public MicrostationUtility(Popup popup) {
        try {
            app = new Application();
            _App = app.get_Application();
            _Design = _App.getActiveDesignFile();
            modelRef = _App.getActiveModelReference();

            System.out.println(_Design.getName());
            System.out.println(modelRef.getGraphicalElementCache().getCount() + " <-- Count");


        } catch (JComException e) {
            e.printStackTrace();
        }
    }

    // first valid line element in the model, used as template for new lines
    private _Element getLineTemplate() {
        try {
            int count = modelRef.getGraphicalElementCache().getCount();
            _ElementCache cache = modelRef.getGraphicalElementCache();

            // Cache indices run from 1 to count inclusive and invalid slots are skipped; null is
            // returned when no line element is found.
            for (int i=1; i<=count; i++) {
                if (cache.IsElementValid(i) ) {
                    //get an element
                    _Element ele = cache.GetElement(i);
                    if (ele.getIsLineElement() ) {
                        return ele;
                    }
                }
            }
            //no line element in the model
            return null;
        } catch (JComException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void drawLine(Point3d[] t) throws JComException {
        _LineElement ele;

        // getLineTemplate rescans the cache on each call; if the model holds no line element,
        // nothing is drawn and no error is raised.
        if (getLineTemplate() != null) {
            ele = _App.CreateLineElement1(getLineTemplate(), t);
            System.out.println("Line drawn");

            // A clone of the created element is added to the model, while Redraw is called on ele
            // itself.
            modelRef.AddElement(ele.Clone());
            ele.Redraw(MsdDrawingMode.msdDrawingModeNormal);
        }
    }

    public String getInfo() {
        StringBuffer info = new StringBuffer();

        try {
            int count = modelRef.getGraphicalElementCache().getCount();
            int counter = 0;
            _ElementCache cache = modelRef.getGraphicalElementCache();

            for (int i=1; i<=count; i++) {
                if (cache.IsElementValid(i) ) {
                    // counter numbers only valid elements, starting from 0, so it can differ from
                    // the cache index i, and its final value is the valid-element total.
                    info.append( "Item # " + counter + ": " + getElementInfo(cache.GetElement(i)) + "\n");
                    counter++;
                }
            }
            info.append("\nTotal Elements: " + counter);

        } catch (JComException e) {
            e.printStackTrace();
        }


        return info.toString();
    }

    private String getElementInfo(_Element ele) throws JComException {
        DecimalFormat format = new DecimalFormat("#.##");
        StringBuffer info = new StringBuffer();

        info.append(ele.getType().getEnumeratedIntValue());

        if (ele.getIsLineElement() ) {
            Point3d start = ele.getAsLineElement().getStartPoint();
            Point3d end = ele.getAsLineElement().getEndPoint();

            // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so a point
            // (3.0, 2.456, 0) prints as (3, 2.46, 0).
            info.append(" Start Point: (" + format.format(start.X) + ", " + format.format(start.Y) + ", " + format.format(start.Z) + ")");
            info.append(" End Point: (" + format.format(end.X) + ", " + format.format(end.Y) + ", " + format.format(end.Z) + ")");

        }

        return info.toString();
    }

    public String getDocName() {
        try {
            return _Design.getName();
        } catch (JComException e) {
            e.printStackTrace();
        }
        // Returned only when reading the name fails; Popup shows it in its window title.
        return "Caught Exception";

    }
}
