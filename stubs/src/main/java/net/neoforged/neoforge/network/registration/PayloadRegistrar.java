// Stand-in for NeoForge's PayloadRegistrar (the loader supplies the real one): the types, codecs
// and handlers go to the host's one in-process connection.
package net.neoforged.neoforge.network.registration;

import host.Network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Peers without the channel may still connect; the stand-in connection always lets them. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.register(type, codec);
        Network.onServer(type, (payload, player) -> handler.handle(payload, () -> player));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.register(type, codec);
        Network.onClient(type, payload -> handler.handle(payload, (IPayloadContext) () -> Minecraft.getInstance().player));
        return this;
    }
}
