package dev.lanravio;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-specific services (config directory and networking). The active
 * implementation is installed with {@link #set} and read with {@link #get}.
 */
public interface Platform {
    Path configDir();

    boolean canSendToServer(CustomPacketPayload.Type<?> type);

    void sendToServer(CustomPacketPayload payload);

    boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type);

    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /**
     * Returns null until set has been called, so an implementation must be installed before any
     * caller asks for it.
     */
    static Platform get() {
        return Holder.instance;
    }

    static void set(Platform platform) {
        Holder.instance = platform;
    }

    /** Interface fields are always final, so the mutable instance lives here. */
    final class Holder {
        /**
         * Written only through Platform.set; stays null until then.
         */
        static Platform instance;

        private Holder() {}
    }
}
