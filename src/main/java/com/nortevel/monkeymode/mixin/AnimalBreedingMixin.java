/*
 * Credits a player with a breeding when a bred child is being finalised. The player comes from
 * this animal's love cause, or from the partner's if this animal has none, and the animal that
 * supplied the player is passed along with it.
 */
package com.nortevel.monkeymode.mixin;

import com.nortevel.monkeymode.CapePGRequirementTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Animal.class)
abstract class AnimalBreedingMixin {
    /**
     * HEAD runs before the original body, so the tracker is told before the method's own work
     * happens.
     */
    @Inject(method = "finalizeSpawnChildFromBreeding", at = @At("HEAD"))
    private void monkeymode$trackCapeBreeding(ServerLevel level, Animal partner, AgeableMob child, CallbackInfo ci) {
        Animal self = (Animal)(Object)this;
        ServerPlayer player = self.getLoveCause();
        Animal bredParent = self;
        // Falls back to the partner only when this animal has no love cause. If both love causes
        // are missing, nothing is reported.
        if (player == null && partner != null) {
            player = partner.getLoveCause();
            // Keeps the parent that matches the player who was credited, so the tracker sees the
            // animal that player actually fed.
            bredParent = partner;
        }
        if (player != null) {
            CapePGRequirementTracker.onAnimalBred(player, bredParent);
        }
    }
}
