package dev.lanravio.client;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.BodyPart;
import dev.lanravio.anim.Channel;
import dev.lanravio.anim.PartMode;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;

/**
 * Applies the animator's blended pose onto the humanoid model's body parts.
 *
 * <p>The blend is a linear interpolation of euler angles and offsets between the two animations' results.
 *
 * <p>Rotation channels (degrees) add to vanilla's current value, unless the part is in SET mode, which replaces
 * vanilla's rotation. Position channels are subtracted from vanilla's part offset.
 */
public final class PoseApplier {

    /**
     * Degrees to radians (π / 180).
     */
    private static final float DEG = 0.017453292F;

    /** While set, {@link #apply} leaves the model untouched. */
    public static boolean renderingHand;

    /**
     * Shared buffers: apply must not run for two models at the same time.
     */
    private static final Animator.Blend BLEND = new Animator.Blend();
    private static final float[][] FROM = new float[BodyPart.COUNT][Channel.COUNT];
    private static final float[][] TO = new float[BodyPart.COUNT][Channel.COUNT];
    private static final float[] VANILLA = new float[Channel.COUNT];
    private static final float[] A = new float[Channel.COUNT];
    private static final float[] B = new float[Channel.COUNT];

    private PoseApplier() {}

    /**
     * Blends the animator's pose onto the model's parts. Returns whether an animation was applied. Reads
     * {@link Settings#fadeTicks} at call time so the fade setting applies instantly. Does nothing while
     * {@link #renderingHand} is set.
     */
    public static boolean apply(HumanoidModel<?> model, Player player, float age) {
        if (renderingHand || !Animator.pose(player, age, MyaClient.settings().fadeTicks, BLEND)) return false;
        // A row is only filled when its animation exists. combine ignores the rows when the
        // animation is null, so stale values are never used.
        if (BLEND.from != null) BLEND.from.sample(BLEND.fromTime, FROM);
        if (BLEND.to != null) BLEND.to.sample(BLEND.toTime, TO);

        // Indexed by BodyPart ordinal.
        final ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        for (BodyPart part : BodyPart.ALL) {
            ModelPart modelPart = parts[part.ordinal()];
            // Both sides build on the model's values as they are before this call overwrites them.
            read(modelPart, VANILLA);
            combine(VANILLA, BLEND.from, part, FROM, A);
            combine(VANILLA, BLEND.to, part, TO, B);
            float w = BLEND.weight;
            // Weight 0 gives the "from" pose and 1 the "to" pose; at 0.25 a pitch going from 0 to
            // 1 rad ends at 0.25 rad.
            modelPart.xRot = A[0] + (B[0] - A[0]) * w;
            modelPart.yRot = A[1] + (B[1] - A[1]) * w;
            modelPart.zRot = A[2] + (B[2] - A[2]) * w;
            modelPart.x = A[3] + (B[3] - A[3]) * w;
            modelPart.y = A[4] + (B[4] - A[4]) * w;
            modelPart.z = A[5] + (B[5] - A[5]) * w;
        }
        return true;
    }

    private static void read(ModelPart part, float[] out) {
        out[0] = part.xRot;
        out[1] = part.yRot;
        out[2] = part.zRot;
        out[3] = part.x;
        out[4] = part.y;
        out[5] = part.z;
    }

    /** Combines one part's pose with vanilla's (SET mode zeroes vanilla's rotations, keeps its position). */
    private static void combine(float[] vanilla, Animation animation, BodyPart part, float[][] values, float[] out) {
        if (animation == null) {
            // A missing animation side stands for the vanilla pose, so fades to or from nothing
            // blend with vanilla.
            System.arraycopy(vanilla, 0, out, 0, Channel.COUNT);
            return;
        }
        float[] v = values[part.ordinal()];
        boolean set = animation.mode(part) == PartMode.SET;
        // Example: pitch 90 gives π/2 rad, added to vanilla's pitch, or replacing it in SET mode.
        out[0] = (set ? 0f : vanilla[0]) + v[Channel.PITCH.ordinal()] * DEG;
        out[1] = (set ? 0f : vanilla[1]) + v[Channel.YAW.ordinal()] * DEG;
        out[2] = (set ? 0f : vanilla[2]) + v[Channel.ROLL.ordinal()] * DEG;
        // Example: a Y channel of 2 moves a part at y 12 to y 10. SET mode does not affect
        // positions.
        out[3] = vanilla[3] - v[Channel.X.ordinal()];
        out[4] = vanilla[4] - v[Channel.Y.ordinal()];
        out[5] = vanilla[5] - v[Channel.Z.ordinal()];
    }
}
