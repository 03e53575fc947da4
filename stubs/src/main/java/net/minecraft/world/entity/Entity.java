// Stand-in for the game's Entity (the game supplies the real class): plain state that the host
// sets. The pose decides crouching and swimming, as in the game.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
    private final int id;
    private final UUID uuid;
    public int tickCount;
    public boolean onGround = true;
    public boolean inWater;
    public boolean passenger;
    public boolean sprinting;
    public Pose pose = Pose.STANDING;

    protected Entity(int id, UUID uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isPassenger() {
        return passenger;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public Pose getPose() {
        return pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isVisuallySwimming() {
        return pose == Pose.SWIMMING;
    }
}
