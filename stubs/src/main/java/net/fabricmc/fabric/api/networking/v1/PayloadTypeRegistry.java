// Stand-in for Fabric API's PayloadTypeRegistry (the mod's users install the real one): the types
// and codecs go to the host's one in-process connection, for both directions.
package net.fabricmc.fabric.api.networking.v1;

import host.Network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY = new PayloadTypeRegistry();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry serverboundPlay() {
        return PLAY;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec) {
        Network.register(type, codec);
    }
}
