package net.dalmedex.icebox.palette.observable;

/** A class can implement the Observer interface when it wants to be informed
 * of changes in observable objects.
 *
 * @see net.dalmedex.icebox.palette.observable.GenericObservable
 */

public interface GenericObserver<O>
{
    /**
     * This method is called whenever the observed object is changed.
     * @param o the observable object.
     * @param arg an argument passed to the <code>notifyObservers</code>
     *            method.
     */
    void update(GenericObservable<? super O> o, O arg);
}
