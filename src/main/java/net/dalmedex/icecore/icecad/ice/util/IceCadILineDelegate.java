/*
 * Draws an iLine as an IceCadLineNode and keeps that node in step with the line. On the first
 * drawIceCadDotNet call the node is created on the resolved layer and tagged with the line's
 * unique id. It is also wired with listeners that feed the app's command wrapper container, its
 * selection container and copying. Later calls only move its endpoints, and both paths reapply the
 * colour. destroyCad erases the node but keeps it, while finalDestroyCad destroys and drops it, so
 * the next draw builds a new one. Proxy drawing creates separate nodes that this delegate does not
 * track.
 */
package net.dalmedex.icecore.icecad.ice.util;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.ILineCadListener;

/**
 * Delegate object capable of being used in multiple models. It contains
 * the finer details of setting up an iLine right
 */
public class IceCadILineDelegate
{
    private final ILinePaintable iline;
    /**
     * Constructors without a colour pass -1; the value is stored and applied unchanged on every
     * draw.
     */
    private final int cadColor;
    private IceCadLineNode iceCadlineNode;
    /**
     * Null means the base container's "ICE iLines" layer is used, looked up when the node is first
     * created.
     */
    private IceCadLayer cadLayer;

    public IceCadILineDelegate(ILinePaintable iline) {
        this(iline, null);
    }

    public IceCadILineDelegate(ILinePaintable iline, IceCadLayer cadLayer) {
        this(iline, -1, cadLayer);
    }

    public IceCadILineDelegate(ILinePaintable iline, int cadColor)
    {
        this(iline, cadColor, null);
    }

    public IceCadILineDelegate(ILinePaintable iline, int cadColor, IceCadLayer cadLayer)
    {
        this.iline = iline;
        this.cadColor = cadColor;
        this.cadLayer = cadLayer;
    }

    public void drawIceCadDotNet(IceCadNodeContainer base, IceCadIceApp iceCadIceApp)
    {
        if (iceCadlineNode == null)
        {
            // The base and layer are fixed here; later calls with another base only move the
            // existing node.
            iceCadlineNode = new IceCadLineNode(base,
                    getLayerCADLayer(base), iline.getStartPoint3f(), iline.getEndPoint3f());
            iceCadlineNode.setNeedIceUid(true);
            iceCadlineNode.setIceUid(iline.getUniqueId());

            iceCadlineNode.setCadListener(new ILineCadListener(iceCadIceApp.getCommandWrapperContainer(),
                    iline, iceCadlineNode));
            iceCadlineNode.setSelectListener(new CadSelectionListener(iceCadIceApp.getSelectionContainer(),
                    iline, iceCadlineNode));
            // The iline is cast to EntityObject here, so it must also be one or a
            // ClassCastException is thrown.
            iceCadlineNode.setCopyListener(new CopyListener(iceCadlineNode,(EntityObject)iline, iceCadIceApp));
        }
        else
        {
            iceCadlineNode.setStartPoint(iline.getStartPoint3f());
            iceCadlineNode.setEndPoint(iline.getEndPoint3f());
        }
        // Runs on both paths, so a node recreated after finalDestroyCad gets the colour again.
        iceCadlineNode.setCadColor(cadColor);
    }


    /**
     * Converts the line's endpoints with the proxy's world-space matrix and draws them in the
     * composite block. The node is not stored, so destroyCad and finalDestroyCad do not affect it.
     */
    public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer base, TransformableEntity proxyEntity, IceCadCompositeBlock compositeBlock)
    {

        Point3f startPoint = new Point3f();
        Point3f endPoint = new Point3f();

        Object radii = null;
        Matrix4f localTransform = proxyEntity.getEntWorldSpaceMatrix();
        // Copies are converted so the iline's own points are not handed to the conversion.
        startPoint = (Point3f)iline.getStartPoint3f().clone();
        endPoint = (Point3f)iline.getEndPoint3f().clone();

        //Translate points by the localTransform that has been passed in
        Point3f ws_p0 = MathUtilities.convertSpaces(startPoint, localTransform);
        Point3f ws_p3 = MathUtilities.convertSpaces(endPoint, localTransform);
        new IceCadLineNode(base, compositeBlock, ws_p0, ws_p3);
    }

    public void destroyCad()
    {
        if (iceCadlineNode != null)
        {
            // The node reference is kept, so a later draw updates this same node instead of
            // building a new one.
            iceCadlineNode.erase();
        }
    }

    public void finalDestroyCad()
    {
        if (iceCadlineNode != null)
        {
            iceCadlineNode.destroy();
            iceCadlineNode = null;
        }
    }

    /**
     * Returns the constructor's layer if given, otherwise asks base for the "ICE iLines" layer.
     */
    public IceCadLayer getLayerCADLayer(final IceCadNodeContainer base){
        if(cadLayer == null){
            return base.getLayer("ICE iLines");
        }
        else {
            return cadLayer;
        }
    }
}
