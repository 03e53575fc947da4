/*
 * Client-only entry point that starts MyaClient, registers its key bindings with the mod bus, and
 * forwards the end of each client tick, plus login and logout, into MyaClient.
 */
package dev.lanravio.neoforge;

import dev.lanravio.client.MyaClient;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "make_your_animations", dist = Dist.CLIENT)
public class MyaNeoForgeClient {

    public MyaNeoForgeClient(IEventBus modBus) {
        MyaClient.init();

        List<KeyMapping> keys = MyaClient.createKeys();
        // Register the key category (taken from the first key) and all keys.
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            // Only the first key's category is registered, so createKeys must return at least one
            // key and all keys must share that category.
            event.registerCategory(keys.get(0).getCategory());
            keys.forEach(event::register);
        });

        // Post fires after each client tick finishes.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> MyaClient.tick(Minecraft.getInstance()));

        NeoForge.EVENT_BUS.addListener(
                (ClientPlayerNetworkEvent.LoggingIn event) -> MyaClient.onJoin());
        NeoForge.EVENT_BUS.addListener(
                (ClientPlayerNetworkEvent.LoggingOut event) -> MyaClient.onDisconnect());
    }
}
