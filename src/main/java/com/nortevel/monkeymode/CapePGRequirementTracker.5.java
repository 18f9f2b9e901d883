package com.nortevel.monkeymode;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class CapePGRequirementTracker {
    private static final Item PINK_CANDLE_ITEM = itemById("pink_candle");
    private static final Item BLUE_CANDLE_ITEM = itemById("blue_candle");
    private static final EntityType<?> ELDER_GUARDIAN_TYPE =
        entityType("elder_guardian");
    private static final EntityType<?> ENDER_DRAGON_TYPE = entityType("ender_dragon");
    private static final EntityType<?> ENDERMAN_TYPE = entityType("enderman");
    private static final EntityType<?> ENDERMITE_TYPE = entityType("endermite");
    private static final EntityType<?> GHAST_TYPE = entityType("ghast");
    private static final EntityType<?> SHULKER_TYPE = entityType("shulker");
    private static final EntityType<?> WARDEN_TYPE = entityType("warden");
    private static final EntityType<?> WITHER_TYPE = entityType("wither");
    private static final EntityType<?> ZOMBIE_TYPE = entityType("zombie");
    private static final Map<MinecraftServer, CapePGRequirementTracker> TRACKERS =
        new WeakHashMap<>();

    private static Item getBiomeChecklistIcon(ResourceKey<Biome> biome) {
        String path = biome.identifier().getPath();
        if (path.contains("warped")) {
            return Items.WARPED_FUNGUS;
        }
        if (path.contains("crimson")) {
            return Items.CRIMSON_FUNGUS;
        }
        if (path.contains("mangrove")) {
            return Items.MANGROVE_PROPAGULE;
        }
        if (path.contains("swamp")) {
            return Items.LILY_PAD;
        }
        if (path.contains("desert") || path.contains("badlands")
            || path.contains("beach"))
            {
            return Items.SAND;
        }
        if (path.contains("snow") || path.contains("ice")
            || path.contains("frozen"))
            {
            return Items.SNOW_BLOCK;
        }
        if (path.contains("jungle")) {
            return Items.JUNGLE_SAPLING;
        }
        if (path.contains("bamboo")) {
            return Items.BAMBOO;
        }
        if (path.contains("savanna")) {
            return Items.ACACIA_SAPLING;
        }
        if (path.contains("taiga") || path.contains("grove")) {
            return Items.SPRUCE_SAPLING;
        }
        if (path.contains("dark_forest")) {
            return Items.DARK_OAK_SAPLING;
        }
        if (path.contains("forest") || path.contains("wooded")) {
            return Items.OAK_SAPLING;
        }
        if (path.contains("mushroom")) {
            return Items.RED_MUSHROOM;
        }
        if (path.contains("meadow") || path.contains("plains")) {
            return Items.GRASS_BLOCK;
        }
        if (path.contains("stony") || path.contains("windswept")
            || path.contains("peak"))
            {
            return Items.STONE;
        }
        if (path.contains("river")) {
            return Items.WATER_BUCKET;
        }
        if (path.contains("ocean")) {
            return Items.KELP;
        }
        if (path.contains("nether")) {
            return Items.NETHERRACK;
        }
        if (path.contains("basalt")) {
            return Items.BASALT;
        }
        if (path.contains("soul")) {
            return Items.SOUL_SAND;
        }
        if (path.contains("cherry")) {
            return Items.CHERRY_SAPLING;
        }
        return Items.MAP;
    }

    private static String formatChecklistCount(long count) {
        return String.format(
            Locale.ROOT,
            "%,d",
            Long.valueOf(Math.max(0L, count))
        );
    }

    public static boolean hasCompletedAdvancementByTitle(
        ServerPlayer player,
        String pathTitle
    ) {
        String normalizedTarget = normalizeAdvancementText(pathTitle);
        if (normalizedTarget.isBlank()) {
            return false;
        }

        for (AdvancementHolder advancement : player.level()
            .getServer()
            .getAdvancements()
            .getAllAdvancements()) {
            String title =
                advancement
                    .value()
                    .display()
                    .map(display -> display.getTitle().getString())
                    .orElse("");

            if (
                !normalizeAdvancementText(title).equals(normalizedTarget)
            ) {
                continue;
            }

            return player
                .getAdvancements()
                .getOrStartProgress(advancement)
                .isDone();
        }

        return false;
    }

    public static void onAnimalBred(
        ServerPlayer player,
        LivingEntity bredParent
    ) {
        if (player == null || bredParent == null) {
            return;
        }
        if (bredParent instanceof Cat) {
            incrementProgress(player, "crazy_cat_lady", 1L);
        } else if (bredParent instanceof Bee) {
            incrementProgress(player, "ya_like_bees", 1L);
            incrementUpgradeProgress(
                player,
                "upgrade:ya_like_bees:bees",
                1L
            );
        } else if (bredParent instanceof Fox) {
            incrementProgress(player, "what_does_the_cape_say", 1L);
        } else if (bredParent instanceof Llama) {
            incrementProgress(player, "spit_on_you", 1L);
        } else if (bredParent instanceof Chicken) {
            incrementProgress(player, "cluck_cluck", 1L);
        } else if (bredParent instanceof Frog) {
            incrementProgress(player, "kermmy", 1L);
            incrementUpgradeProgress(
                player,
                "upgrade:hoppin_around:frogs",
                1L
            );
        } else if (bredParent instanceof Panda) {
            incrementProgress(player, "bamboo_buddy", 1L);
        }
    }

    public static void onTamableTamed(
        ServerPlayer player,
        LivingEntity tamedEntity
    ) {
        if (player == null || tamedEntity == null) {
            return;
        }
        if (tamedEntity instanceof Cat) {
            incrementProgress(player, "the_cat_army", 1L);
            incrementProgress(
                player,
                "the_ulitimate_cat_lady",
                1L
            );
        } else if (tamedEntity instanceof Wolf) {
            incrementProgress(player, "woof", 1L);
        } else if (tamedEntity instanceof Parrot) {
            incrementProgress(player, "birb", 1L);
        }
    }

    public static void onHorseTamed(
        ServerPlayer player,
        LivingEntity tamedEntity
    ) {
        if (player == null || tamedEntity == null) {
            return;
        }

        if (tamedEntity instanceof Horse) {
            incrementProgress(player, "horse_whisperer", 1L);
        } else if (tamedEntity instanceof Donkey) {
            incrementProgress(player, "donkey_whisperer", 1L);
        }
    }

    public static void onAllayDuplicated(ServerPlayer player) {
        if (player == null) {
            return;
        }

        incrementProgress(player, "blue_buddy", 1L);
    }

    private static CapePGRequirementTracker get(MinecraftServer server) {
        synchronized (TRACKERS) {
            return TRACKERS.computeIfAbsent(
                server,
                CapePGRequirementTracker::new
            );
        }
    }

    private static InteractionResult handleUseBlock(
        Player player,
        Level level,
        InteractionHand hand,
        BlockHitResult hitResult
    ) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (
            !(player instanceof ServerPlayer serverPlayer) ||
            player.isSpectator()
        ) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        BlockPlaceContext placeContext = new BlockPlaceContext(
            player,
            hand,
            stack,
            hitResult
        );
        if (
            placeContext.canPlace() &&
            stack.getItem() instanceof BlockItem blockItem
        ) {
            Block block = blockItem.getBlock();
            if (shouldQueueTrackedPlacement(block)) {
                get(serverPlayer.level().getServer()).queuePotentialPlacement(
                    serverPlayer.getUUID(),
                    level.dimension(),
                    placeContext.getClickedPos().immutable(),
                    block
                );
            }
        }

        BlockState clickedState = level.getBlockState(hitResult.getBlockPos());
        if (
            clickedState.is(BlockTags.BEDS) &&
            level.dimension() == Level.NETHER
        ) {
            setProgressFlag(serverPlayer, "why_would_you_do_this");
        }

        if (clickedState.getBlock() instanceof LeverBlock) {
            incrementProgress(serverPlayer, "lever_maniac", 1L);
        }

        if (clickedState.getBlock() instanceof ButtonBlock) {
            incrementProgress(serverPlayer, "the_button_presser", 1L);
        }

        if (
            clickedState.is(Blocks.BAMBOO_BLOCK) &&
            stack.getItem() instanceof AxeItem
        ) {
            incrementProgress(serverPlayer, "bamboo_stripper", 1L);
        }

        if (clickedState.is(Blocks.CAKE)) {
            if (stack.is(PINK_CANDLE_ITEM)) {
                setProgressFlag(serverPlayer, "pink_cake");
            } else if (stack.is(BLUE_CANDLE_ITEM)) {
                setProgressFlag(serverPlayer, "blue_cake");
            }
        }

        if (
            clickedState.is(Blocks.RESPAWN_ANCHOR) &&
            level.dimension() == Level.END
        ) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:why_would_you_do_this:end_anchors",
                1L
            );
        }

        if (
            clickedState.getBlock() instanceof BrewingStandBlock &&
            stack.is(Items.PHANTOM_MEMBRANE) &&
            level
                .getBlockEntity(hitResult.getBlockPos())
                instanceof BrewingStandBlockEntity brewingStand
        ) {
            // Count the potion slots of the brewing stand
            long addedPotions = 0L;
            for (int i = 0; i < 3; i++) {
                if (brewingStand.getItem(i).is(Items.POTION)) {
                    addedPotions++;
                }
            }
            if (addedPotions > 0L) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:annoying_bugs:slow_falling",
                    addedPotions
                );
            }
        }
        return InteractionResult.PASS;
    }

    private static InteractionResult handleUseEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        EntityHitResult hitResult
    ) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (entity instanceof ServerPlayer && isFlower(stack)) {
            setProgressFlag(serverPlayer, "friendship");
        }

        if (entity instanceof Villager villager) {
            villager
                .getVillagerData()
                .profession()
                .unwrapKey()
                .ifPresent(professionKey -> {
                    if (
                        professionKey.equals(VillagerProfession.NONE) ||
                        professionKey.equals(VillagerProfession.NITWIT)
                    ) {
                        return;
                    }

                    incrementUpgradeProgress(
                        serverPlayer,
                        "upgrade:cha_ching:profession:" +
                            professionKey.identifier().getPath(),
                        1L
                    );
                });
        }

        if (
            entity instanceof Axolotl axolotl && stack.is(Items.WATER_BUCKET)
        ) {
            setProgressFlag(serverPlayer, "buckolotl");
            setUpgradeProgressFlag(
                serverPlayer,
                "upgrade:buckolotl:variant:" +
                    String.valueOf(
                        axolotl.getVariant()
                    ).toLowerCase(Locale.ROOT)
            );
        }

        if (entity instanceof Sheep sheep && stack.getItem() instanceof DyeItem) {
            sheep.removeTag("monkeycapeprogression:natural_pink_sheep");
        }

        if (entity instanceof Dolphin && stack.is(ItemTags.FISHES)) {
            setProgressFlag(serverPlayer, "ocean_pal");
        }

        return InteractionResult.PASS;
    }

    private static InteractionResult handleAttackEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        EntityHitResult hitResult
    ) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        if (entity instanceof EndCrystal) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:200_tears:end_crystals",
                1L
            );
        }

        if (
            entity instanceof ServerPlayer blockingPlayer &&
            blockingPlayer.isBlocking() &&
            blockingPlayer.isUsingItem() &&
            blockingPlayer.getUseItem().is(Items.SHIELD)
        ) {
            InteractionHand usedHand = blockingPlayer.getUsedItemHand();
            ItemStack shield = blockingPlayer.getItemInHand(usedHand);
            get(
                serverPlayer.level().getServer()
            ).queuePotentialShieldBreak(
                serverPlayer.getUUID(),
                blockingPlayer.getUUID(),
                usedHand,
                shield.getDamageValue(),
                shield.getMaxDamage()
            );
        }

        return InteractionResult.PASS;
    }

    private static void handleBlockBreak(
        Level level,
        Player player,
        BlockPos pos,
        BlockState state,
        BlockEntity blockEntity
    ) {
        if (level.isClientSide()) {
            return;
        }
        if (
            !(player instanceof ServerPlayer serverPlayer) ||
            !(level instanceof ServerLevel serverLevel)
        ) {
            return;
        }

        ItemStack tool = serverPlayer.getMainHandItem();
        if (tool.isEmpty()) {
            if (state.is(Blocks.OBSIDIAN)) {
                setProgressFlag(serverPlayer, "oops");
            }

            if (state.is(Blocks.NETHERITE_BLOCK)) {
                setUpgradeProgressFlag(
                    serverPlayer,
                    "upgrade:oops:netherite_block_by_hand"
                );
            }
        }

        CapePGRequirementTracker tracker = get(serverPlayer.level().getServer());
        boolean wasPlaced = tracker.removePlacedBlock(
            serverLevel.dimension(),
            pos
        );
        if (!wasPlaced) {
            tracker.handleNaturalMine(serverPlayer, state);
        }

        tracker.handleBlockBreakMilestones(
            serverPlayer,
            serverLevel,
            state,
            blockEntity
        );
    }

    private static void handleEntityKilled(
        ServerLevel level,
        Entity killer,
        LivingEntity victim,
        DamageSource damageSource
    ) {
        if (!(killer instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (victim == null) {
            return;
        }

        if (
            victim instanceof Sheep colored &&
            colored.getColor() == DyeColor.PINK &&
            colored
                .entityTags()
                .contains("monkeycapeprogression:natural_pink_sheep")
        ) {
            setProgressFlag(serverPlayer, "the_pink_legend");
        }

        if (victim instanceof Chicken chicken && !chicken.getPassengers().isEmpty()) {
            setProgressFlag(serverPlayer, "mini_menace");
        } else if (victim.getVehicle() instanceof Chicken) {
            setProgressFlag(serverPlayer, "mini_menace");
        }

        if (victim instanceof TropicalFish tropicalFish) {
            String variantKey = getNemoVariantKey(tropicalFish);
            if (isTrackedNemoVariant(variantKey)) {
                setUpgradeProgressFlag(serverPlayer, "upgrade:nemo:variant:" + variantKey);
            }
        }

        if (victim instanceof Creeper creeper && creeper.isPowered()) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:green_menace:charged_creepers",
                1L
            );
        }

        if (victim.getType() == ELDER_GUARDIAN_TYPE) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:the_guardian_hunter:elder_guardians",
                1L
            );
        }

        if (victim.getType() == ENDER_DRAGON_TYPE) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:the_egg_keeper:dragons",
                1L
            );
        }

        if (victim.getType() == WARDEN_TYPE) {
            setUpgradeProgressFlag(serverPlayer, "upgrade:tiptoe:warden");
        }

        if (
            victim instanceof ServerPlayer pvpVictim &&
            !pvpVictim.getUUID().equals(serverPlayer.getUUID())
        ) {
            get(serverPlayer.level().getServer()).recordExecutionerKill(
                serverPlayer,
                pvpVictim
            );
        }

        if (
            victim.getType() == GHAST_TYPE && level.dimension() == Level.OVERWORLD
        ) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:200_tears:overworld_ghast",
                1L
            );
        }

        if (serverPlayer.getVehicle() instanceof Horse) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:red_dead_ride_a_horse:mounted_kills",
                1L
            );
        }

        if (
            serverPlayer.getVehicle() instanceof AbstractBoat
        ) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:the_pirate:boat_kills",
                1L
            );
        }

        if (level.dimension() == Level.END) {
            if (victim.getType() == ENDERMAN_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:endermen",
                    1L
                );
            } else if (victim.getType() == WITHER_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:withers",
                    1L
                );
            } else if (victim.getType() == SHULKER_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:shulkers",
                    1L
                );
            } else if (victim.getType() == ENDERMITE_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:endermites",
                    1L
                );
            }

            if (
                victim instanceof Sheep endSheep &&
                endSheep.getColor() == DyeColor.BLACK
            ) {
                setUpgradeProgressFlag(
                    serverPlayer,
                    "upgrade:ender_slayer:black_sheep_in_end"
                );
            }
        }

        if (
            victim.getType() == ZOMBIE_TYPE && isWearingFullDiamondArmor(victim)
        ) {
            setUpgradeProgressFlag(
                serverPlayer,
                "upgrade:rotten_slayer:diamond_zombie"
            );
        }

        if (victim.getType() == ENDER_DRAGON_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:ender_dragon");
            setUpgradeProgressValue(
                serverPlayer,
                "upgrade:kreeper:ender_dragon_time",
                System.currentTimeMillis()
            );
        } else if (victim.getType() == WITHER_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:wither");
            setUpgradeProgressValue(
                serverPlayer,
                "upgrade:kreeper:wither_time",
                System.currentTimeMillis()
            );
        } else if (victim.getType() == WARDEN_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:warden");
        } else if (victim.getType() == ELDER_GUARDIAN_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:elder_guardian");
        }

        tryCompleteKreeperTimedBossChallenge(serverPlayer);
    }

    private static void handleEntityLoad(Entity entity, ServerLevel level) {
        if (entity.tickCount > 1) {
            return;
        }

        Player nearest = level.getNearestPlayer(entity, 6.0);
        if (!(nearest instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (entity instanceof CopperGolem) {
            setProgressFlag(serverPlayer, "tiny_tinkerer");
        } else if (entity instanceof SnowGolem) {
            setProgressFlag(serverPlayer, "frozen_friend");
        }
    }

    public static void onSheepFinalizeSpawn(
        Sheep sheep,
        EntitySpawnReason reason
    ) {
        if (sheep == null || reason == null) {
            return;
        }

        // Only pink sheep from natural spawning or world generation keep the marker tag
        boolean naturalPink =
            (reason == EntitySpawnReason.NATURAL ||
                reason == EntitySpawnReason.CHUNK_GENERATION) &&
            sheep.getColor() == DyeColor.PINK;

        if (naturalPink) {
            sheep.addTag("monkeycapeprogression:natural_pink_sheep");
        } else {
            sheep.removeTag("monkeycapeprogression:natural_pink_sheep");
        }
    }
}
