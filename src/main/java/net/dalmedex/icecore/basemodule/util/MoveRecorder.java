/*
 * Totals the moves recorded per line node and turns the difference between two nodes' totals into
 * a shift measured along a direction.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.HashMap;

import net.lanmerex.utilities.MathUtilities;

public class MoveRecorder
    {

        HashMap<ILineNode, Move> map=new HashMap<ILineNode, Move>();


        public void record(ILineNode node, float direction, float width)
            {
                Move m=map.get(node);
                if(m!=null)
                    m.add(direction, width);
                else
                    {
                        m=new Move(direction, width);
                        map.put(node, m);
                    }

            }


        public float getRelativeMoveProjection(ILineNode n1, ILineNode n2, float dir)
            {

                Move m1=map.get(n1);
                Move m2=map.get(n2);
                // A node that was never recorded counts as no move.
                if(m1==null)
                    m1=new Move(0, 0);
                if(m2==null)
                    m2=new Move(0, 0);


                Move m=m1.diff(m2);


                double h=m.getProjectionH(dir);
                // Subtracting v/t slides along n1's line back onto the dir axis; for example h=2,
                // v=1 with the line at 45 degrees to dir gives 1. When t is near zero the line
                // runs along dir and the correction is skipped.
                float t=(float) Math.tan(n1.getILine().getRotationWorldSpace()-dir);
                if(!MathUtilities.isSameFloat(t, 0, 0.001f))
                    {
                        float v=m.getProjectionV(dir);

                        h-=(v/t);
                    }

                return (float) h;
            }


    }
