// Part of the stand-in host: the one in-process connection that both loaders' stand-ins register
// their payload types and receivers with. A payload crosses it written with its type's StreamCodec
// into a FriendlyByteBuf and read back, as on the wire; a side can send a type only where the
// other side registered a receiver for it.
package host;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private static final Map<Identifier, StreamCodec<FriendlyByteBuf, CustomPacketPayload>> CODECS = new HashMap<>();
    private static final Map<Identifier, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER = new HashMap<>();
    private static final Map<Identifier, Consumer<CustomPacketPayload>> CLIENT = new HashMap<>();

    private Network() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec) {
        CODECS.put(type.id(), (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void onServer(CustomPacketPayload.Type<T> type,
            BiConsumer<T, ServerPlayer> receiver) {
        SERVER.put(type.id(), (BiConsumer<CustomPacketPayload, ServerPlayer>) receiver);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void onClient(CustomPacketPayload.Type<T> type, Consumer<T> receiver) {
        CLIENT.put(type.id(), (Consumer<CustomPacketPayload>) receiver);
    }

    public static boolean serverReceives(CustomPacketPayload.Type<?> type) {
        return SERVER.containsKey(type.id());
    }

    public static boolean clientReceives(CustomPacketPayload.Type<?> type) {
        return CLIENT.containsKey(type.id());
    }

    /** A payload from this player's client, as the server receives it. */
    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        CustomPacketPayload received = copy(payload);
        SERVER.get(payload.type().id()).accept(received, sender);
    }

    /** A payload from the server, as this process's client receives it. */
    public static void toClient(CustomPacketPayload payload) {
        CustomPacketPayload received = copy(payload);
        CLIENT.get(payload.type().id()).accept(received);
    }

    /** The payload written with its type's codec and read back. */
    public static CustomPacketPayload copy(CustomPacketPayload payload) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = CODECS.get(payload.type().id());
        if (codec == null) {
            throw new IllegalStateException("No codec registered for " + payload.type().id());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            return codec.decode(buf);
        } finally {
            buf.release();
        }
    }
}
