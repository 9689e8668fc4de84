package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DPopupMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3dMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMenu3DAdapter;

import org.apache.log4j.Logger;

/**
 * Class to hold 3d menu adapters
 */
public class Menus3dCustomizer {

    private static final Logger logger = Logger.getLogger(Menus3dCustomizer.class);

    /**
     * These three sets are independent, so the deprecated getter never returns adapters registered
     * through registerIceMenu3DAdapter, and the reverse also holds.
     */
    private final Set<IceMenu3DAdapter> betterIceMenuAdapters;
    private final Set<Ice3dMenuAdapter> iceMenuAdapters;
    private final Set<Ice3DPopupMenuAdapter> ice3DPopupMenuAdapters;
    //making a Set so don't have to worry about duplicate registrars

    /**
     * constructor
     */
    public Menus3dCustomizer() {
        // HashSet drops a repeated registration of an equal adapter but gives no defined iteration
        // order.
        betterIceMenuAdapters = new HashSet<IceMenu3DAdapter>();
        iceMenuAdapters = new HashSet<Ice3dMenuAdapter>();
        ice3DPopupMenuAdapters = new HashSet<Ice3DPopupMenuAdapter>();
    }

    /**
     * Gets the better ice menu adapters.
     *
     * @return the better ice menu adapters
     */
    public Set<IceMenu3DAdapter> getIceMenu3DAdapters() {
        // Returns the live set; callers see later registrations, and their own changes affect it.
        return betterIceMenuAdapters;
    }

    /**
     * Add an ice menu adapter.
     *
     * @param iceMenuAdapter the ice menu adapter
     */
    public void registerIceMenu3DAdapter(IceMenu3DAdapter iceMenuAdapter) {
        // getClass runs before add, so a null adapter throws NullPointerException and nothing is
        // stored.
        logger.info("Registered IceMenu3DAdapter " + iceMenuAdapter.getClass().getName());
        betterIceMenuAdapters.add(iceMenuAdapter);
    }

    /**
     * Add an ice menu adapter.
     *
     * @param iceMenuAdapter the ice menu adapter
     * @deprecated use {@link Menus3dCustomizer#registerIceMenu3DAdapter(IceMenu3DAdapter)}
     */
    @Deprecated
    public void registerIceMenuAdapter(Ice3dMenuAdapter iceMenuAdapter) {
        logger.info("Registered Ice3dMenuAdapter " + iceMenuAdapter.getClass().getName());
        iceMenuAdapters.add(iceMenuAdapter);
    }

    /**
     * Gets the ice menu adapters.
     *
     * @return the ice menu adapters
     * @deprecated use {@link Menus3dCustomizer#getIceMenu3DAdapters()}
     */
    @Deprecated
    public Set<Ice3dMenuAdapter> getIceMenuAdapters() {
        return iceMenuAdapters;
    }

    /**
     * Registers an Ice3DPopupMenuAdapter with the menus3dCustomizer
     *
     * @param adapter - the adapter implementing Ice3DPopupMenuAdapter class
     */
    public void registerIce3DPopupMenuAdapter(Ice3DPopupMenuAdapter adapter) {
        logger.info("Registered Ice3DPopupMenuAdapter " + adapter.getClass().getName());
        ice3DPopupMenuAdapters.add(adapter);
    }

    /**
     * Gets the collection of registered Ice3DPopupMenuAdapters
     *
     * @return the collections of registered Ice3DPopupMenuAdapter
     */
    public Set<Ice3DPopupMenuAdapter> getIce3DPopupMenuAdapters() {
        return ice3DPopupMenuAdapters;
    }

}
