package dev.lanravio.mixin;

import dev.lanravio.client.PoseApplier;

import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_572;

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
@Mixin(class_572.class)
public abstract class HumanoidModelMixin {

    /**
     * Injected at TAIL, so this pose overwrites the parts vanilla set.
     */
    @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V",
            at = @At("TAIL"))
    private void make_your_animations$pose(class_10034 state, CallbackInfo ci) {
        // Only player render states carry the entity id needed to find the player.
        if (!((Object) state instanceof class_10055 playerState)) {
            return;
        }
        // The render state holds only an id; the player is looked up in the client world.
        int id = playerState.field_53528;
        class_310 client = class_310.method_1551();
        // The world is null outside a game, and the lookup is null for entities not loaded.
        class_1297 entity = client.field_1687 == null ? null : client.field_1687.method_8469(id);
        // The instanceof test also rejects null.
        if (entity instanceof class_1657 player) {
            // This mixin is not a subtype of the model class at compile time, so the cast must go
            // through Object.
            PoseApplier.apply((class_572<?>) (Object) this, player, state.field_53328);
        }
    }
}
