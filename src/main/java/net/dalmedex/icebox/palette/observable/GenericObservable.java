/*
 * Type-filtered observer registry: each observer is registered with a class, and notifyObservers
 * delivers an argument only to observers whose class is the argument's runtime class or one of its
 * supertypes. Delivery happens only after setModified(true), and each notification clears that
 * flag, so the change must be marked before every notify. Registration, removal and the flag are
 * guarded by this object's lock, while observers are called outside it on a snapshot.
 */
package net.dalmedex.icebox.palette.observable;

import java.util.Vector;

public class GenericObservable<O>
{
    /**
     * A Generic observable class.
     */
    protected boolean modified = false;
    private Vector<ObserverNode<? extends O>> obs;

    public GenericObservable() {
        obs = new Vector<ObserverNode<? extends O>>();
    }


    @SuppressWarnings("unchecked")
    public synchronized <E extends O> void addObserver(Class<E> c, GenericObserver<E> o) {
        if (o == null)
            throw new NullPointerException();
        // The duplicate check matches on the observer alone, so registering the same observer
        // again under another class is ignored.
        if (!obs.contains(this.new ObserverNode<E>(c, o))) {
            obs.addElement(this.new ObserverNode<E>(c, o));
        }
    }


    public synchronized <E extends O> void
            deleteObserver(Class<E> c, GenericObserver<E> o) {
        // Removes the first node whose observer equals o; the class argument plays no part in the
        // match.
        obs.removeElement(this.new ObserverNode<E>(c, o));
    }


    @SuppressWarnings("unchecked")
    /*
     * Since ObserverNode<capture of ?> is not generic, safe cast
     */
    public <E extends O> void notifyObservers(E arg) {

        Object[] arrLocal;
        synchronized (this) {
            if (!isModified())
                return;
            // The snapshot lets observers add or remove observers during update without disturbing
            // this pass.
            arrLocal = obs.toArray();
            setModified(false);
        }

        // Walks from the newest registration to the oldest.
        for (int i = arrLocal.length - 1; i >= 0; i--) {
            ObserverNode<?> observerNode = ((ObserverNode<?>) arrLocal[i]);
            if (observerNode.getC().isAssignableFrom(arg.getClass())) {
                ((GenericObserver<E>) observerNode.getObserver()).update(this, arg);
            }
        }
    }


    public synchronized void clearObservers() {
        obs.removeAllElements();
    }


    protected synchronized void setModified(boolean modified) {
        this.modified = modified;
    }


    public synchronized boolean isModified() {
        return modified;
    }


    /*
     * Required to include type
     */
    private final class ObserverNode<E extends O>
    {
        private final Class<E> c;
        private final GenericObserver<E> observer;

        public ObserverNode(Class<E> c, GenericObserver<E> observer) {
            this.c = c;
            this.observer = observer;
        }


        public Class<E> getC() {
            return c;
        }


        public GenericObserver<E> getObserver() {
            return observer;
        }


        @Override
        public boolean equals(Object obj) {
            if (obj instanceof GenericObservable<?>.ObserverNode<?>)
                return getObserver().equals(
                        (GenericObserver<E>) ((ObserverNode<?>) obj).getObserver());
            else
                throw new IllegalArgumentException(
                        "Cannot compare ObserverNode to param");
        }


        @Override
        public int hashCode() {
            return getObserver().hashCode();
        }
    }
}
