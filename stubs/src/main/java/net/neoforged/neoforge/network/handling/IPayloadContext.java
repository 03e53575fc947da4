// Stand-in for NeoForge's IPayloadContext (the loader supplies the real one).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
