// Stand-in for the game's LivingEntityRenderer (the game supplies the real class): rendering poses
// the model for the state; no pixels are drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends EntityRenderer<T, S> {
    protected final M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    @Override
    public void render(S state) {
        model.setupAnim(state);
    }
}
