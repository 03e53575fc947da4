// Stand-in for the game's LivingEntity (the game supplies the real class). Sleeping, gliding and
// the spin attack follow the pose, as in the game.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(int id, UUID uuid) {
        super(id, uuid);
    }

    public boolean isSleeping() {
        return pose == Pose.SLEEPING;
    }

    public boolean isFallFlying() {
        return pose == Pose.FALL_FLYING;
    }

    public boolean isAutoSpinAttack() {
        return pose == Pose.SPIN_ATTACK;
    }
}
