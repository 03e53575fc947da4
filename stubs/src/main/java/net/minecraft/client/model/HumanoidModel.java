// Stand-in for the game's HumanoidModel (the game supplies the real class). Its vanilla pose is the
// model at rest: setupAnim puts every part back to its rest offsets with no rotation.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
    public final ModelPart rightArm = new ModelPart(-5, 2, 0);
    public final ModelPart leftArm = new ModelPart(5, 2, 0);
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12, 0);
    public final ModelPart leftLeg = new ModelPart(1.9F, 12, 0);

    public void setupAnim(T state) {
        for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.resetPose();
        }
    }
}
