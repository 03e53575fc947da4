package dev.lanravio.mixin;

import dev.lanravio.client.PoseApplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overlays an animation pose on top of a player's humanoid model.
 *
 * <p>This runs at the TAIL of the model's pose setup, so the animation pose is
 * applied over the pose vanilla has already produced for this frame.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /**
     * Injected at TAIL, so this pose overwrites the parts vanilla set.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void make_your_animations$pose(HumanoidRenderState state, CallbackInfo ci) {
        // Only player render states carry the entity id needed to find the player.
        if (!(state instanceof AvatarRenderState playerState)) {
            return;
        }
        // The render state holds only an id; the player is looked up in the client world.
        int id = playerState.id;
        Minecraft client = Minecraft.getInstance();
        // The world is null outside a game, and the lookup is null for entities not loaded.
        Entity entity = client.level == null ? null : client.level.getEntity(id);
        // The instanceof test also rejects null.
        if (entity instanceof Player player) {
            // This mixin is not a subtype of the model class at compile time, so the cast must go
            // through Object.
            PoseApplier.apply((HumanoidModel<?>) (Object) this, player, state.ageInTicks);
        }
    }
}
