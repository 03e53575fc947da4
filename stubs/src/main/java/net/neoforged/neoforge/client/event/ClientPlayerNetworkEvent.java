// Stand-in for NeoForge's ClientPlayerNetworkEvent (the loader supplies the real one).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client joined a world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client left a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
