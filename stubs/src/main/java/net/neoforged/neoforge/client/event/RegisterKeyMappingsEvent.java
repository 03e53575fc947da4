// Stand-in for NeoForge's RegisterKeyMappingsEvent (the loader supplies the real one): registered
// mappings join the game's options, where key presses reach them. Categories only group mappings
// in the controls screen, which the stand-in doesn't have.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void registerCategory(KeyMapping.Category category) {}

    public void register(KeyMapping mapping) {
        Minecraft.getInstance().options.keyMappings.add(mapping);
    }
}
