// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a thing in the world: its type, level, id, tags, position and what it rides (entities start at the origin, riding nothing).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private final EntityType<?> type;
	private Level level;
	private UUID uuid = UUID.randomUUID();
	private int id;
	private Vec3 position = Vec3.ZERO;
	private Entity vehicle;
	private final List<Entity> passengers = new ArrayList<>();
	private final Set<String> tags = new HashSet<>();
	public int tickCount;
	public boolean horizontalCollision;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public Vec3 position() {
		return position;
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(position);
	}

	/**
	 * Always zero here; the game returns the entity's current motion.
	 */
	public Vec3 getDeltaMovement() {
		return Vec3.ZERO;
	}

	/**
	 * Always true in this stub; the game tracks real ground contact.
	 */
	public boolean onGround() {
		return true;
	}

	public boolean isInWall() {
		return false;
	}

	public boolean isOnFire() {
		return false;
	}

	public boolean isInWater() {
		return level.getBlockState(blockPosition()).is(Blocks.WATER);
	}

	public boolean isUnderWater() {
		return false;
	}

	/**
	 * Always the full 300 here; the game lowers air while submerged.
	 */
	public int getAirSupply() {
		return getMaxAirSupply();
	}

	public int getMaxAirSupply() {
		return 300;
	}

	public boolean isSpectator() {
		return false;
	}

	public Entity getVehicle() {
		return vehicle;
	}

	public void startRiding(Entity vehicle) {
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
	}

	public List<Entity> getPassengers() {
		return passengers;
	}

	public Set<String> entityTags() {
		return tags;
	}

	public boolean addTag(String tag) {
		return tags.add(tag);
	}

	public boolean removeTag(String tag) {
		return tags.remove(tag);
	}

	public Component getDisplayName() {
		return type.getDescription();
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.WORLD;
	}
}
