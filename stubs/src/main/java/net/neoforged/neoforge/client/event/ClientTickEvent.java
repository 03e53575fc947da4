// Stand-in for NeoForge's ClientTickEvent (the loader supplies the real one).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after every client tick. */
    public static class Post extends ClientTickEvent {
    }
}
