/*
 * Notice that one stamp replaces another: the inherited stamp is the old one, the operation is
 * always updated, and the stampReplace type lets observers cast to reach the new stamp.
 */
package net.dalmedex.icebox.palette.observable;

import net.dalmedex.icebox.palette.Stamp;

public class StampReplaceObservation extends StampObservation
{
    //old stamp send to super constructor
    private Stamp newStamp;

    public StampReplaceObservation(Stamp oldStamp, Stamp newStamp) {
        super(oldStamp, Crud.updated);
        this.newStamp = newStamp;
    }


    public Stamp getNewStamp() {
        return newStamp;
    }


    public void setNewStamp(Stamp newStamp) {
        this.newStamp = newStamp;
    }


    @Override
    public ObservationType getObservationType() {
        return ObservationType.stampReplace;
    }
}
