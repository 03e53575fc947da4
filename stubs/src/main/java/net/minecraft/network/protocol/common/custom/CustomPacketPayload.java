// Stand-in for the game's CustomPacketPayload (the game supplies the real interface).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel a payload travels on. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
