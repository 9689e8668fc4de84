/*
 * Palette observation about one stamp, pairing the stamp with its Crud operation and reporting the
 * stamp type.
 */
package net.dalmedex.icebox.palette.observable;

import java.io.IOException;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.Stamp;

public class StampObservation extends PaletteObservation
{
    private Stamp stamp;

    public StampObservation(Stamp stamp, final Crud crud) {
        super(crud);
        this.stamp = stamp;
    }

    /**
     * Reads the solution from the current stamp, so read failures from the stamp surface as
     * IOException.
     */
    public final Solution getSolution() throws IOException {
        return getStamp().getSolution();
    }

    @Override
    public ObservationType getObservationType() {
        return ObservationType.stamp;
    }

    public Stamp getStamp() {
        return stamp;
    }

    public void setStamp(Stamp stamp) {
        this.stamp = stamp;
    }
}
