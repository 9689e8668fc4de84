/*
 * Names two ends, Start and End, each reversing to the other.
 */
package net.dalmedex.icecore.basemodule.util;

public enum Direction {
    Start,
    End;
    
    public Direction getReverseDirection(){
        if(this== Start) return End;
        if(this== End) return Start;
        return null;
    }
}
