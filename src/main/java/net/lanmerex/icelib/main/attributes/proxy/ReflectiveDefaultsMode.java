package net.lanmerex.icelib.main.attributes.proxy;

/**
 * An enum to manage the modes of reflective defaults.
 */
public enum ReflectiveDefaultsMode {
    LOOK_UP, LOOK_DOWN, LOOK_UP_AND_DOWN;

    /**
     * Only the exact names LOOK_UP and LOOK_DOWN match. Anything else, null included, gives
     * LOOK_UP_AND_DOWN.
     */
    private static ReflectiveDefaultsMode getReflectiveDefaultsMode(String value){
        if(LOOK_UP.toString().equals(value)){
            return LOOK_UP;
        } else if(LOOK_DOWN.toString().equals(value)){
            return LOOK_DOWN;
        }
        return LOOK_UP_AND_DOWN;
    }
}
