/*
 * Base for intents that keeps the client passed at construction and, unless a subclass overrides
 * readyToCancel, always allows cancelling.
 */
package net.lanmerex.icelib.main.interactive;

public abstract class BasicInteractiveIntent implements InteractiveIntent {

    private InteractiveIntentClient client;

    public BasicInteractiveIntent(InteractiveIntentClient client) {
        this.client = client;
    }

    public InteractiveIntentClient getClient() {
        return client;
    }

    public boolean readyToCancel() {
        return true;
    }
}
