/*
 * Passes every sheep's spawn finalisation to the cape requirement tracker together with the spawn
 * reason. The code here does no filtering, so the tracker decides which sheep and which reasons
 * count.
 */
package com.nortevel.monkeymode.mixin;

import com.nortevel.monkeymode.CapePGRequirementTracker;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Sheep.class)
abstract class SheepMixin {
    /**
     * TAIL runs after the original finalizeSpawn body, so any state that method sets on the sheep
     * is already in place when the tracker looks at it.
     */
    @Inject(method = "finalizeSpawn", at = @At("TAIL"))
    private void monkeymode$trackNaturalPinkSheep(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason spawnReason,
            SpawnGroupData spawnGroupData,
            CallbackInfoReturnable<SpawnGroupData> cir
    ) {
        // Called for every spawn reason, including sheep that are not spawned naturally, so any
        // narrowing has to happen inside the tracker.
        CapePGRequirementTracker.onSheepFinalizeSpawn((Sheep)(Object)this, spawnReason);
    }
}
