// Stand-in for the game's player renderer (the game supplies the real class).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.Player;

/**
 * Copies only id and age; the game's renderer fills far more state.
 */
public class AvatarRenderer extends LivingEntityRenderer<Player, AvatarRenderState, HumanoidModel<AvatarRenderState>> {
    public AvatarRenderer() {
        super(new HumanoidModel<>());
    }

    @Override
    public AvatarRenderState createRenderState(Player player, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = player.getId();
        state.ageInTicks = player.tickCount + partialTick;
        return state;
    }
}
