/*
 * Connects the client side to Fabric events and hands each one to the static MyaClient.
 * Initialization runs first, then the keys MyaClient builds are registered. After that come an
 * end-of-tick callback, join and disconnect hooks, and receivers for the two clientbound payloads.
 */
package dev.lanravio.fabric;

import dev.lanravio.client.MyaClient;
import dev.lanravio.net.Payloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;

/**
 * Fabric client entry point: key bindings, the end-of-tick pump, and the client
 * half of the profile and emote payloads. All logic lives in {@link MyaClient}.
 */
public class MyaFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Init runs before the keys are created and before any callback can reach MyaClient.
        MyaClient.init();

        for (KeyMapping key : MyaClient.createKeys()) {
            KeyMappingHelper.registerKeyMapping(key);
        }
        // Runs once at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(MyaClient::tick);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> MyaClient.onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> MyaClient.onDisconnect());

        // Each receiver hands only the decoded payload to MyaClient; the context is dropped.
        ClientPlayNetworking.registerGlobalReceiver(Payloads.PlayerProfile.TYPE,
                (payload, context) -> MyaClient.onPlayerProfile(payload));
        ClientPlayNetworking.registerGlobalReceiver(Payloads.PlayerEmote.TYPE,
                (payload, context) -> MyaClient.onPlayerEmote(payload));
    }
}
