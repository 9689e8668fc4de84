/*
 * Accumulates a 2D displacement from polar steps (angle in radians, length) and measures it
 * against a chosen direction. Steps are stored as summed Cartesian x and y; getProjectionH and
 * getProjectionV give the components along and across that direction.
 */
package net.dalmedex.icecore.basemodule.util;

class Move
    {
        double x=0, y=0;

        public Move(float angle, float width)
            {
                this.x=width*Math.cos(angle);
                this.y=width*Math.sin(angle);
            }


        public Move(Move m)
            {
                this.x=m.x;
                this.y=m.y;
            }


        public void add(float angle, float width)
            {
                this.x=this.x+width*Math.cos(angle);
                this.y=this.y+width*Math.sin(angle);

            }


        public Move diff(Move m)
            {
                Move ret=new Move(this);
                ret.x=ret.x-m.x;
                ret.y=ret.y-m.y;
                return ret;
            }


        public float getProjectionH(float angle)
            {

                // Example: x=3, y=4 and angle 0 give length 5, H=5*cos(atan2(4,3))=3 and V=4.
                double A=Math.atan2(y, x)-angle;

                double ret=Math.sqrt((x*x)+(y*y));
                ret*=Math.cos(A);
                return (float) ret;

            }


        public float getProjectionV(float angle)
            {
                double A=Math.atan2(y, x)-angle;
                double ret=Math.sqrt((x*x)+(y*y));
                ret*=Math.sin(A);
                return (float) ret;
            }

    }
