/*
 * Relays profile and emote bytes from one player to every other player who can receive them.
 * Profiles are also kept per UUID so onJoin can replay them to a newcomer, and onLeave drops them
 * and tells the others. Each sender is throttled separately per kind through tooSoon. All state is
 * static, so reset must be called to clear it between servers.
 */
package dev.lanravio.net;

import dev.lanravio.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server half, a byte pipe. It keeps the latest profile bytes per
 * player so latecomers catch up, rate limits senders, and does no
 * parsing of the bytes.
 */
public final class ServerRelay {
    /**
     * These are the minimum gaps between accepted messages from one player. Anything sooner is
     * dropped, not queued.
     */
    private static final long PROFILE_INTERVAL_MS = 250;
    private static final long EMOTE_INTERVAL_MS = 100;

    private static final Map<UUID, byte[]> PROFILES = new HashMap<>();
    private static final Map<UUID, Long> LAST_PROFILE = new HashMap<>();
    private static final Map<UUID, Long> LAST_EMOTE = new HashMap<>();

    private ServerRelay() {}

    public static void onProfile(ServerPlayer sender, Payloads.SetProfile payload) {
        UUID id = sender.getUUID();
        // The throttle runs before any state change, so a dropped update leaves the stored profile
        // as it was.
        if (tooSoon(LAST_PROFILE, id, PROFILE_INTERVAL_MS)) return;
        // An empty array forgets the stored profile but is still broadcast, so other clients clear
        // theirs too.
        if (payload.data().length == 0) PROFILES.remove(id);
        else PROFILES.put(id, payload.data());
        broadcast(sender, new Payloads.PlayerProfile(id, payload.data()), Payloads.PlayerProfile.TYPE);
    }

    public static void onEmote(ServerPlayer sender, Payloads.PlayEmote payload) {
        if (tooSoon(LAST_EMOTE, sender.getUUID(), EMOTE_INTERVAL_MS)) return;
        broadcast(sender, new Payloads.PlayerEmote(sender.getUUID(), payload.data()), Payloads.PlayerEmote.TYPE);
    }

    public static void onJoin(ServerPlayer player) {
        var platform = Platform.get();
        if (!platform.canSendToPlayer(player, Payloads.PlayerProfile.TYPE)) return; // it is a vanilla client
        for (var entry : PROFILES.entrySet()) {
            // The joiner gets everyone else's profile but not its own.
            if (!entry.getKey().equals(player.getUUID()))
                platform.sendToPlayer(player, new Payloads.PlayerProfile(entry.getKey(), entry.getValue()));
        }
    }

    public static void onLeave(ServerPlayer player) {
        UUID id = player.getUUID();
        // Dropping the timestamps lets a player who rejoins send at once.
        LAST_PROFILE.remove(id);
        LAST_EMOTE.remove(id);
        if (PROFILES.remove(id) != null) {
            broadcast(player, new Payloads.PlayerProfile(id, new byte[0]), Payloads.PlayerProfile.TYPE);
        }
        // MP test mode, server side: the last player out takes the whole
        // server down. Inert unless the server was started with
        // -Dmya.mptest.server.
        if (Boolean.getBoolean("mya.mptest.server")) {
            MinecraftServer server = server(player);
            // The halt is handed to server.execute rather than called directly inside the leave
            // handling.
            if (server.getPlayerCount() <= 1) server.execute(() -> server.halt(false));
        }
    }

    /** True once a player has any profile the server is relaying. */
    public static boolean hasProfile(UUID player) {
        return PROFILES.containsKey(player);
    }

    public static void reset() {
        PROFILES.clear();
        LAST_PROFILE.clear();
        LAST_EMOTE.clear();
    }

    private static void broadcast(ServerPlayer sender, CustomPacketPayload payload, CustomPacketPayload.Type<?> type) {
        var platform = Platform.get();
        for (ServerPlayer player : server(sender).getPlayerList().getPlayers()) {
            // The sender never gets its own message back, and clients that cannot receive this
            // type are skipped.
            if (player != sender && platform.canSendToPlayer(player, type)) platform.sendToPlayer(player, payload);
        }
    }

    private static MinecraftServer server(ServerPlayer player) {
        return player.level().getServer();
    }

    private static boolean tooSoon(Map<UUID, Long> last, UUID id, long interval) {
        long now = System.currentTimeMillis();
        Long previous = last.get(id);
        // For example, with a 250 ms interval and a send accepted at 1000, a send at 1200 gives
        // 200 < 250 and is dropped without moving the stamp. A send at 1250 gives 250 and is
        // accepted.
        if (previous != null && now - previous < interval) return true;
        last.put(id, now);
        return false;
    }
}
