/*
 * Defines the four custom packet payloads, each a record with a Type identifier and a StreamCodec
 * that writes and reads its fields. The two client-to-server records carry only a byte array, and
 * the two server-to-client records put the player's UUID before it. Every decoder passes
 * AnimationCodec.MAX_BYTES to readByteArray, so an incoming array longer than that fails to
 * decode. The bytes are never inspected here.
 */
package dev.lanravio.net;

import dev.lanravio.LanraVio;
import dev.lanravio.anim.AnimationCodec;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The four custom payloads carrying everything multiplayer needs. */
public final class Payloads {
    /**
     * Holds nested records only and is never instantiated.
     */
    private Payloads() {}

    /** Client to server: "this is my profile" (an empty array means stop). */
    public record SetProfile(byte[] data) implements CustomPacketPayload {
        /**
         * Each payload is told apart from the others by its id, here built from "set_profile", so
         * the four ids must stay distinct.
         */
        public static final Type<SetProfile> TYPE = new Type<>(LanraVio.id("set_profile"));
        /**
         * The writer sends a length-prefixed array and the reader reads it back under the size
         * cap. A zero-length array round-trips as empty.
         */
        public static final StreamCodec<FriendlyByteBuf, SetProfile> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeByteArray(p.data),
                buf -> new SetProfile(buf.readByteArray(AnimationCodec.MAX_BYTES)));

        /**
         * Returns the shared TYPE constant, so every instance reports the same type.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client to server: "play this emote". */
    public record PlayEmote(byte[] data) implements CustomPacketPayload {
        public static final Type<PlayEmote> TYPE = new Type<>(LanraVio.id("play_emote"));
        public static final StreamCodec<FriendlyByteBuf, PlayEmote> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeByteArray(p.data),
                buf -> new PlayEmote(buf.readByteArray(AnimationCodec.MAX_BYTES)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server to client: some player's current profile (empty array means they stopped, or left). */
    public record PlayerProfile(UUID player, byte[] data) implements CustomPacketPayload {
        public static final Type<PlayerProfile> TYPE = new Type<>(LanraVio.id("player_profile"));
        /**
         * The UUID is written first and read first, and changing the order on only one side would
         * misread every packet.
         */
        public static final StreamCodec<FriendlyByteBuf, PlayerProfile> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeUUID(p.player);
                    buf.writeByteArray(p.data);
                },
                buf -> new PlayerProfile(buf.readUUID(), buf.readByteArray(AnimationCodec.MAX_BYTES)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server to client: "this player played this emote". */
    public record PlayerEmote(UUID player, byte[] data) implements CustomPacketPayload {
        public static final Type<PlayerEmote> TYPE = new Type<>(LanraVio.id("player_emote"));
        public static final StreamCodec<FriendlyByteBuf, PlayerEmote> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeUUID(p.player);
                    buf.writeByteArray(p.data);
                },
                buf -> new PlayerEmote(buf.readUUID(), buf.readByteArray(AnimationCodec.MAX_BYTES)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
