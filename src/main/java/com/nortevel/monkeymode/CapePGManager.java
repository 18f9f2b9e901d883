/*
 * Runs the server side of the cape progression feature. It registers network payload types, chat
 * commands and player and tick event hooks, and keeps each player's shown cape in step with every
 * modded client. Commands and menu actions change per-player data that lives on the ServerPlayer
 * itself, clear the last-synced cape key, and call updatePlayerVisuals. That method tidies the
 * override, announces new unlocks and upgrades, and broadcasts the effective cape key and glint
 * flag when the key changed or a sync is forced. A once-per-second tick repeats the check for
 * everyone online. Unlock state combines stored timestamps, admin force-locks and checks delegated
 * to CapePGRequirementTracker.
 */
package com.nortevel.monkeymode;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

/**
 * Holds only static members; the private constructor below stops instances, so register is the
 * single entry point that wires everything up.
 */
public final class CapePGManager {
    /**
     * Override value meaning "follow the highest cape reached by playtime". getConfiguredCape and
     * sanitizeConfiguredCape treat null and blank overrides the same way, and
     * normalizeConfiguredKey turns them into this value before they reach the menu.
     */
    public static final String AUTO_OVERRIDE = "auto";
    /**
     * Prefixed onto a cape key to name the requirement-progress entry that marks an admin
     * force-lock; any stored value above zero counts as locked.
     */
    private static final String FORCE_LOCK_PROGRESS_PREFIX = "admin_lock:";
    // Seconds left during which a freshly joined player's cape state is re-broadcast every second.
    private static final Map<UUID, Integer> JOIN_CAPE_RESYNC_SECONDS = new ConcurrentHashMap<>();

    private CapePGManager() {
    }

    /**
     * Sets up the requirement tracker first, then payload types, commands and hooks. The payload
     * types must be registered before any canSend, send or receiver call uses them.
     */
    public static void register() {
        CapePGRequirementTracker.register();

        // The clientbound types let canSend and send work toward modded clients; the single
        // serverbound type registered below is the one the global receiver listens for.
        PayloadTypeRegistry.clientboundPlay().register(CapePGButtonAnchorPayload.TYPE, CapePGButtonAnchorPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CapePGStatePayload.TYPE, CapePGStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CapePGMenuPayload.TYPE, CapePGMenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CapePGCloseMenuPayload.TYPE, CapePGCloseMenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CapePGUnlockToastPayload.TYPE, CapePGUnlockToastPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CapePGChatNotificationPayload.TYPE, CapePGChatNotificationPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CapePGMenuActionPayload.TYPE, CapePGMenuActionPayload.CODEC);

        // All six commands are top-level literals, added each time the command dispatcher is
        // built.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(createMonkeyMenuCommand());
            dispatcher.register(createButtonAnchorCommand());
            dispatcher.register(createMuteNotificationsCommand());
            dispatcher.register(createSetTimePlayedCommand());
            dispatcher.register(createUnlockCapeCommand());
            dispatcher.register(createLockCapeCommand());
        });

        // Menu clicks from the client are queued onto the server's executor, so handleMenuAction
        // runs alongside the rest of the server work that reads and writes the same player data.
        ServerPlayNetworking.registerGlobalReceiver(CapePGMenuActionPayload.TYPE, (payload, context) ->
            context.server().execute(() -> handleMenuAction(context.player(), payload))
        );

        // Each join first sends the joiner everyone's current cape, then sets up and broadcasts
        // the joiner's own cape (see onPlayerJoin).
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            onPlayerJoin(handler.getPlayer(), server)
        );
        // The alive flag is ignored, so cape data is carried to the new player entity both after a
        // death and on any other copy.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> copyMonkeyCapeData(oldPlayer, newPlayer));
        // A respawned player is a new entity, so its cape is rebroadcast unconditionally.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> updatePlayerVisuals(newPlayer, true));
        ServerTickEvents.END_SERVER_TICK.register(CapePGManager::tickServer);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createMonkeyMenuCommand() {
        // Open to any player source. The optional greedy argument takes the rest of the line, so
        // cape names that contain spaces parse as one value.
        return Commands.literal("menu")
            .requires(source -> source.getPlayer() != null)
            .executes(CapePGManager::openMonkeyMenu)
            .then(Commands.argument("cape", StringArgumentType.greedyString())
                .executes(CapePGManager::openFocusedMonkeyMenu));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createSetTimePlayedCommand() {
        // Only creative players see this command. The argument type rejects negative hours, and
        // the word reset does not parse as a double, so it reaches the sibling literal instead.
        return Commands.literal("settimeplayed")
            .requires(source -> source.getEntity() instanceof ServerPlayer player && player.isCreative())
            .then(Commands.argument("hours", DoubleArgumentType.doubleArg(0.0D))
                .executes(CapePGManager::setPlayedHours))
            .then(Commands.literal("reset")
                .executes(CapePGManager::resetPlayedHours));
    }

    /**
     * Any player may toggle their own cape unlock notifications; the [Mute] chat button runs this
     * same command.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createMuteNotificationsCommand() {
        return Commands.literal("mute")
            .requires(source -> source.getEntity() instanceof ServerPlayer)
            .executes(CapePGManager::toggleMuteNotifications);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createButtonAnchorCommand() {
        // Each corner literal maps to one CapePGButtonAnchor constant; the choice is only sent to
        // the client and not stored on the server.
        return Commands.literal("button")
            .requires(source -> source.getEntity() instanceof ServerPlayer)
            .then(Commands.literal("topleft")
                .executes(context -> setButtonAnchor(context, CapePGButtonAnchor.TOP_LEFT)))
            .then(Commands.literal("topright")
                .executes(context -> setButtonAnchor(context, CapePGButtonAnchor.TOP_RIGHT)))
            .then(Commands.literal("bottomleft")
                .executes(context -> setButtonAnchor(context, CapePGButtonAnchor.BOTTOM_LEFT)))
            .then(Commands.literal("bottomright")
                .executes(context -> setButtonAnchor(context, CapePGButtonAnchor.BOTTOM_RIGHT)));
    }

    /**
     * Builds one lowercase literal per CapePGRarity constant, so the command reads /unlockcape
     * <rarity> <cape>, and cape suggestions are filtered to the chosen rarity.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createUnlockCapeCommand() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("unlockcape")
            .requires(source -> source.getEntity() instanceof ServerPlayer player && player.isCreative());

        // Each loop iteration has its own effectively final rarity, so every suggestion and
        // execute lambda captures the rarity of its own branch.
        for (CapePGRarity rarity : CapePGRarity.values()) {
            root.then(Commands.literal(rarity.name().toLowerCase(Locale.ROOT))
                .then(Commands.argument("cape", StringArgumentType.greedyString())
                    .suggests((context, builder) -> suggestCapeNames(rarity, builder))
                    .executes(context -> unlockCape(context, rarity))));
        }

        return root;
    }

    /**
     * Mirrors createUnlockCapeCommand, with the same creative requirement and per-rarity
     * structure, but routes to lockCape.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createLockCapeCommand() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("lockcape")
            .requires(source -> source.getEntity() instanceof ServerPlayer player && player.isCreative());

        for (CapePGRarity rarity : CapePGRarity.values()) {
            root.then(Commands.literal(rarity.name().toLowerCase(Locale.ROOT))
                .then(Commands.argument("cape", StringArgumentType.greedyString())
                    .suggests((context, builder) -> suggestCapeNames(rarity, builder))
                    .executes(context -> lockCape(context, rarity))));
        }

        return root;
    }

    /**
     * A null focus makes createMenuPayload focus the player's currently visible cape.
     */
    private static int openMonkeyMenu(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        openMenu(player, null, false);
        return 1;
    }

    private static int openFocusedMonkeyMenu(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String requestedCape = StringArgumentType.getString(context, "cape");
        // NONE is accepted even though it is not a visible cape, so the no-cape entry can be
        // focused from a chat link or by hand.
        CapePGTier focusedTier = CapePGTier.fromKey(requestedCape).orElse(null);
        // On an unknown or hidden cape the menu still opens, unfocused, and the command returns 0
        // to report failure.
        if (focusedTier == null || (!focusedTier.isVisibleMonkeyCape() && focusedTier != CapePGTier.NONE)) {
            player.sendSystemMessage(Component.literal("I couldn't find that cape."));
            openMenu(player, null, false);
            return 0;
        }

        // Passing forceFocusCape true tells the client that this focus was asked for explicitly.
        openMenu(player, focusedTier, true);
        return 1;
    }

    private static int setPlayedHours(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        double requestedHours = DoubleArgumentType.getDouble(context, "hours");
        // Hours are turned into whole ticks by rounding; for 1.5 hours the override is round(1.5 *
        // TICKS_PER_HOUR). The max guard keeps the -1 "no override" sentinel out of reach of this
        // path.
        long overrideTicks = Math.max(0L, Math.round(requestedHours * CapePGTier.TICKS_PER_HOUR));
        applyPlayTimeOverride(player, overrideTicks);
        // The confirmation divides the stored ticks back into hours, so it shows the value after
        // rounding rather than the raw input.
        player.sendSystemMessage(Component.literal(String.format("Cape progression time set to %.2f hours.", overrideTicks / (double) CapePGTier.TICKS_PER_HOUR)));
        return 1;
    }

    private static int resetPlayedHours(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Writing -1 clears the override, because getTrackedPlayTimeTicks falls back to the real
        // PLAY_TIME statistic whenever the stored override is negative.
        applyPlayTimeOverride(player, -1L);
        player.sendSystemMessage(Component.literal("Cape progression time reset to your real playtime."));
        return 1;
    }

    private static int toggleMuteNotifications(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        CapePGPlayerData playerData = getPlayerData(player);
        // Flips the stored flag; the same flag is also flipped by the TOGGLE_NOTIFICATIONS menu
        // action.
        boolean enabled = !playerData.monkeymode$hasCapeUnlockNotificationsEnabled();
        playerData.monkeymode$setCapeUnlockNotificationsEnabled(enabled);
        player.sendSystemMessage(Component.literal(enabled
            ? "Cape unlock notifications unmuted."
            : "Cape unlock notifications muted. Run /mute again to unmute."));
        return 1;
    }

    private static int setButtonAnchor(CommandContext<CommandSourceStack> context, CapePGButtonAnchor anchor) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Players whose client cannot receive the anchor payload get an explanation instead, and
        // the command returns 0.
        if (!ServerPlayNetworking.canSend(player, CapePGButtonAnchorPayload.TYPE)) {
            player.sendSystemMessage(Component.literal("Install Cape Progression on your client to move the cape button."));
            return 0;
        }

        ServerPlayNetworking.send(player, new CapePGButtonAnchorPayload(anchor.serializedName()));
        player.sendSystemMessage(Component.literal("Cape button moved to ")
            .append(Component.literal(anchor.displayName()).withStyle(style -> style.withBold(true).withColor(ChatFormatting.AQUA)))
            .append(Component.literal(".")));
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestCapeNames(CapePGRarity rarity, SuggestionsBuilder builder) {
        // Matching is a case-insensitive substring test rather than a prefix test, and blank input
        // suggests every cape of the rarity, sorted alphabetically without regard to case.
        String remaining = builder.getRemainingLowerCase();
        CapePGTier.visibleTiers().stream()
            .filter(CapePGTier::isVisibleMonkeyCape)
            .filter(tier -> tier.rarity() == rarity)
            .sorted(Comparator.comparing(CapePGTier::displayName, String.CASE_INSENSITIVE_ORDER))
            .map(CapePGTier::displayName)
            .filter(name -> remaining.isBlank() || name.toLowerCase(Locale.ROOT).contains(remaining))
            .forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static int unlockCape(CommandContext<CommandSourceStack> context, CapePGRarity rarity) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String requestedCape = StringArgumentType.getString(context, "cape");
        CapePGTier tier = CapePGTier.fromKey(requestedCape).orElse(null);
        // The cape must exist, be a visible cape, and belong to the rarity literal typed before
        // it; otherwise nothing changes and 0 is returned.
        if (tier == null || !tier.isVisibleMonkeyCape() || tier.rarity() != rarity) {
            player.sendSystemMessage(Component.literal("I couldn't find a " + rarity.displayName() + " cape with that name."));
            return 0;
        }

        // isTierUnlocked already covers unlocks by timestamp or by requirements, so only caps that
        // are truly locked go on.
        if (isTierUnlocked(player, tier)) {
            player.sendSystemMessage(Component.literal(tier.displayName())
                .withStyle(style -> style.withBold(true).withColor(tier.rarity().textColor()))
                .append(Component.literal(" is already unlocked.")));
            return 0;
        }

        CapePGPlayerData playerData = getPlayerData(player);
        // The force-lock is cleared first, because isTierUnlocked returns false for a force-locked
        // tier no matter what its timestamp says.
        setTierForceLocked(playerData, tier, false);
        // A positive unlock timestamp alone makes isTierUnlocked return true, so this grants the
        // cape whether or not its requirements are met.
        playerData.monkeymode$setCapeUnlockTimeMillis(tier.key(), System.currentTimeMillis());
        CapePGRequirementTracker.ensureUpgradeTrackingInitialized(player, tier);
        announceTierUnlocked(player, tier);
        // The stored timestamp also makes the later notifyCapeUnlocks pass skip this tier, so the
        // announcement above is not repeated; the cleared key and the forced update rebroadcast
        // the cape at once.
        playerData.monkeymode$setLastSyncedCapeKey("");
        updatePlayerVisuals(player, true);
        player.sendSystemMessage(Component.literal("Unlocked ")
            .append(Component.literal(tier.displayName()).withStyle(style -> style.withBold(true).withColor(tier.rarity().textColor())))
            .append(Component.literal(" (" + tier.rarity().displayName() + ").")));
        return 1;
    }

    private static int lockCape(CommandContext<CommandSourceStack> context, CapePGRarity rarity) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String requestedCape = StringArgumentType.getString(context, "cape");
        CapePGTier tier = CapePGTier.fromKey(requestedCape).orElse(null);
        if (tier == null || !tier.isVisibleMonkeyCape() || tier.rarity() != rarity) {
            player.sendSystemMessage(Component.literal("I couldn't find a " + rarity.displayName() + " cape with that name."));
            return 0;
        }

        CapePGPlayerData playerData = getPlayerData(player);
        // Only the admin lock flag is checked here, so a cape that was never unlocked can still be
        // force-locked.
        if (isTierForceLocked(playerData, tier)) {
            player.sendSystemMessage(Component.literal(tier.displayName())
                .withStyle(style -> style.withBold(true).withColor(tier.rarity().textColor()))
                .append(Component.literal(" is already locked.")));
            return 0;
        }

        // Setting the lock and zeroing the timestamp together makes isTierUnlocked return false,
        // and notifyCapeUnlocks skips the tier while the lock remains.
        setTierForceLocked(playerData, tier, true);
        playerData.monkeymode$setCapeUnlockTimeMillis(tier.key(), 0L);
        // If the player had picked this cape, the choice goes back to auto; otherwise a creative
        // player, for whom canSelectCape ignores unlock state, would keep wearing it.
        if (tier.key().equals(playerData.monkeymode$getCapeOverride())) {
            playerData.monkeymode$setCapeOverride(AUTO_OVERRIDE);
        }

        playerData.monkeymode$setLastSyncedCapeKey("");
        updatePlayerVisuals(player, true);
        player.sendSystemMessage(Component.literal("Locked ")
            .append(Component.literal(tier.displayName()).withStyle(style -> style.withBold(true).withColor(tier.rarity().textColor())))
            .append(Component.literal(" (" + tier.rarity().displayName() + ").")));
        return 1;
    }

    /**
     * Shorthand used by menu actions; the focus is a plain re-focus, not a forced one.
     */
    private static void openMenu(ServerPlayer player, CapePGTier focusedTier) {
        openMenu(player, focusedTier, false);
    }

    private static void openMenu(ServerPlayer player, CapePGTier focusedTier, boolean forceFocusCape) {
        // Unmodded clients get a chat message instead of a menu payload.
        if (!ServerPlayNetworking.canSend(player, CapePGMenuPayload.TYPE)) {
            player.sendSystemMessage(Component.literal("Install Cape Progression on your client to open this menu."));
            return;
        }

        ServerPlayNetworking.send(player, createMenuPayload(player, focusedTier, forceFocusCape));
    }

    /**
     * The joiner first receives every online player's cape, itself included, worked out fresh
     * rather than taken from last-synced keys. Then its unlock tracking is set up before
     * updatePlayerVisuals, so capes it already had are stamped and not announced again.
     */
    private static void onPlayerJoin(ServerPlayer joinedPlayer, MinecraftServer server) {
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            CapePGTier visibleTier = CapePGTier.fromKey(getVisibleCapeKey(onlinePlayer)).orElse(CapePGTier.NONE);
            syncCapeState(joinedPlayer, onlinePlayer, visibleTier.key(), isVisibleCapeGlintEnabled(onlinePlayer, visibleTier));
        }

        initializeUnlockTracking(joinedPlayer);
        CapePGRequirementTracker.recordPlayerLogin(joinedPlayer);
        updatePlayerVisuals(joinedPlayer, true);
        // Tracing tickServer: the value counts down 5, 4, 3, 2, and the call that finds 1 removes
        // the entry, so the joiner gets five more forced broadcasts, one per second.
        JOIN_CAPE_RESYNC_SECONDS.put(joinedPlayer.getUUID(), 5);
    }

    /**
     * Copies every persisted cape setting and progress map from the old player entity to the new
     * one.
     */
    private static void copyMonkeyCapeData(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        CapePGPlayerData oldData = getPlayerData(oldPlayer);
        CapePGPlayerData newData = getPlayerData(newPlayer);

        newData.monkeymode$setCapeOverride(oldData.monkeymode$getCapeOverride());
        newData.monkeymode$setCapeEnabled(oldData.monkeymode$isCapeEnabled());
        newData.monkeymode$setCapeUnlockNotificationsEnabled(oldData.monkeymode$hasCapeUnlockNotificationsEnabled());
        newData.monkeymode$setTopLevelAnnouncement(oldData.monkeymode$hasTopLevelAnnouncement());
        // Left blank rather than copied, so the first update on the new entity always sees a
        // change and broadcasts.
        newData.monkeymode$setLastSyncedCapeKey("");
        newData.monkeymode$setLastUnlockNotifiedHours(oldData.monkeymode$getLastUnlockNotifiedHours());
        newData.monkeymode$setPlayTimeOverrideTicks(oldData.monkeymode$getPlayTimeOverrideTicks());
        newData.monkeymode$copyCapeUnlockTimesFrom(oldData);
        newData.monkeymode$copyCapeUpgradeUnlockTimesFrom(oldData);
        newData.monkeymode$copyCapeGlintPreferencesFrom(oldData);
        newData.monkeymode$copyFavoriteCapeKeysFrom(oldData);
        newData.monkeymode$copyRequirementProgressFrom(oldData);
        newData.monkeymode$copyUpgradeRequirementProgressFrom(oldData);
    }

    private static void tickServer(MinecraftServer server) {
        // Runs once every 20 server ticks, which at the standard 20 ticks per second is once per
        // second.
        if (server.getTickCount() % 20 != 0) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID playerId = player.getUUID();
            Integer remainingResyncSeconds = JOIN_CAPE_RESYNC_SECONDS.get(playerId);
            // Players with a positive resync count get a forced broadcast; all others only
            // broadcast if their effective cape key changed.
            boolean forceSync = remainingResyncSeconds != null && remainingResyncSeconds > 0;
            updatePlayerVisuals(player, forceSync);

            if (forceSync) {
                // On the last counted second the entry is removed after the forced sync, so no
                // zero entries stay in the map.
                if (remainingResyncSeconds <= 1) {
                    JOIN_CAPE_RESYNC_SECONDS.remove(playerId);
                    continue;
                }

                JOIN_CAPE_RESYNC_SECONDS.put(playerId, remainingResyncSeconds - 1);
            }
        }
    }

    /**
     * The order matters. The override is tidied first so the key lookup never uses a stale cape
     * choice. Unlocks are processed next so new timestamps and any cleared sync key are in place
     * before the effective key is worked out and compared.
     */
    private static void updatePlayerVisuals(ServerPlayer player, boolean forceSync) {
        CapePGPlayerData playerData = getPlayerData(player);
        sanitizeConfiguredCape(player, playerData);
        notifyCapeUnlocks(player, playerData);
        String effectiveCapeKey = getVisibleCapeKey(player);
        CapePGTier effectiveTier = CapePGTier.fromKey(effectiveCapeKey).orElse(CapePGTier.NONE);
        // When the key is unchanged and no sync is forced, nothing is sent, which keeps the
        // per-second tick quiet for players whose cape did not change.
        if (forceSync || !effectiveCapeKey.equals(playerData.monkeymode$getLastSyncedCapeKey())) {
            playerData.monkeymode$setLastSyncedCapeKey(effectiveCapeKey);
            broadcastCapeState(player, effectiveCapeKey, isVisibleCapeGlintEnabled(player, effectiveTier));
        }
    }

    /**
     * Every online player is a target, the source player included, so its own client receives its
     * cape state too.
     */
    private static void broadcastCapeState(ServerPlayer sourcePlayer, String effectiveCapeKey, boolean glintEnabled) {
        MinecraftServer server = getServer(sourcePlayer);
        for (ServerPlayer targetPlayer : server.getPlayerList().getPlayers()) {
            syncCapeState(targetPlayer, sourcePlayer, effectiveCapeKey, glintEnabled);
        }
    }

    /**
     * Targets whose client cannot receive the state payload are skipped without error.
     */
    private static void syncCapeState(ServerPlayer targetPlayer, ServerPlayer sourcePlayer, String effectiveCapeKey, boolean glintEnabled) {
        if (!ServerPlayNetworking.canSend(targetPlayer, CapePGStatePayload.TYPE)) {
            return;
        }

        ServerPlayNetworking.send(targetPlayer, new CapePGStatePayload(sourcePlayer.getUUID(), effectiveCapeKey, glintEnabled));
    }

    /**
     * Each case changes the player's cape data; the shared tail then clears the sync key, forces a
     * visual update and reopens the menu focused on the payload's cape. Cases that return early
     * skip that tail.
     */
    private static void handleMenuAction(ServerPlayer player, CapePGMenuActionPayload payload) {
        CapePGPlayerData playerData = getPlayerData(player);
        switch (payload.action()) {
            case CapePGMenuActionPayload.ENABLE -> playerData.monkeymode$setCapeEnabled(true);
            case CapePGMenuActionPayload.DISABLE -> playerData.monkeymode$setCapeEnabled(false);
            case CapePGMenuActionPayload.AUTO -> {
                playerData.monkeymode$setCapeEnabled(true);
                playerData.monkeymode$setCapeOverride(AUTO_OVERRIDE);
            }
            case CapePGMenuActionPayload.TOGGLE_NOTIFICATIONS -> {
                boolean enabled = !playerData.monkeymode$hasCapeUnlockNotificationsEnabled();
                playerData.monkeymode$setCapeUnlockNotificationsEnabled(enabled);
            }
            case CapePGMenuActionPayload.TOGGLE_GLINT -> {
                // Glint can only be toggled on a cape whose upgrade stage grants glint and whose
                // upgrade is unlocked. The new value negates the current effective setting, which
                // is on when no preference is stored, so the first toggle turns glint off.
                CapePGTier selectedCape = CapePGTier.fromKey(payload.capeKey()).orElse(null);
                if (selectedCape != null
                    && selectedCape.hasUpgradeStage()
                    && selectedCape.upgradeStage().grantsGlint()
                    && isTierUpgradeUnlocked(player, selectedCape)) {
                    boolean enabled = !isTierGlintEnabled(player, selectedCape);
                    playerData.monkeymode$setCapeGlintEnabled(selectedCape.key(), enabled);
                }
            }
            case CapePGMenuActionPayload.TOGGLE_FAVORITE -> {
                CapePGTier selectedCape = CapePGTier.fromKey(payload.capeKey()).orElse(null);
                // Favourites can only be set on visible capes; toggling flips the stored flag for
                // that key.
                if (selectedCape != null && selectedCape.isVisibleMonkeyCape()) {
                    boolean favorite = !playerData.monkeymode$isCapeFavorite(selectedCape.key());
                    playerData.monkeymode$setCapeFavorite(selectedCape.key(), favorite);
                }
            }
            // Changes no data; it falls through to the tail, which resends the menu focused on the
            // requested cape.
            case CapePGMenuActionPayload.FOCUS -> {
            }
            case CapePGMenuActionPayload.SELECT -> {
                CapePGTier selectedCape = CapePGTier.fromKey(payload.capeKey()).orElse(null);
                // An unknown or hidden cape only reopens the menu unfocused, with no data change
                // and no sync.
                if (selectedCape == null || !selectedCape.isVisibleMonkeyCape()) {
                    openMenu(player, null);
                    return;
                }

                // A cape that is not unlocked, for a player not in creative, reopens the menu
                // focused on it instead of selecting it.
                if (!canSelectCape(player, selectedCape)) {
                    openMenu(player, selectedCape);
                    return;
                }

                // Selecting also turns the cape back on, so picking a cape while capes are
                // disabled shows it straight away.
                playerData.monkeymode$setCapeEnabled(true);
                playerData.monkeymode$setCapeOverride(selectedCape.key());
            }
            // Any unrecognised action code only reopens the menu, leaving player data untouched.
            default -> {
                openMenu(player, null);
                return;
            }
        }

        playerData.monkeymode$setLastSyncedCapeKey("");
        updatePlayerVisuals(player, true);
        // If the payload's cape key does not resolve, the focus falls back to the currently
        // visible cape inside createMenuPayload.
        CapePGTier focusedTier = CapePGTier.fromKey(payload.capeKey()).orElse(null);
        openMenu(player, focusedTier);
    }

    private static CapePGMenuPayload createMenuPayload(ServerPlayer player, CapePGTier focusedTier, boolean forceFocusCape) {
        CapePGPlayerData playerData = getPlayerData(player);
        CapePGTier effectiveTier = CapePGTier.fromKey(getVisibleCapeKey(player)).orElse(CapePGTier.NONE);
        // With no requested focus, the menu centres on the cape the player is showing right now,
        // or NONE if capes are off.
        CapePGTier menuFocus = focusedTier == null ? effectiveTier : focusedTier;
        // Arguments are positional, so their order must match CapePGMenuPayload's constructor. Key
        // lists are semicolon-joined strings built by the serialize helpers below, and the
        // checklist data is built twice for the same focus, with false and then true.
        return new CapePGMenuPayload(
            playerData.monkeymode$isCapeEnabled(),
            playerData.monkeymode$hasCapeUnlockNotificationsEnabled(),
            normalizeConfiguredKey(playerData.monkeymode$getCapeOverride()),
            effectiveTier.key(),
            menuFocus.key(),
            forceFocusCape,
            getTrackedPlayTimeTicks(player),
            player.isCreative(),
            serializeUnlockedCapeKeys(player),
            serializeLockedCapeKeys(player),
            CapePGRequirementTracker.serializeProgressData(player),
            serializeUpgradedCapeKeys(player),
            serializeGlintEnabledCapeKeys(player),
            serializeFavoriteCapeKeys(player),
            CapePGRequirementTracker.serializeUpgradeProgressData(player),
            CapePGRequirementTracker.serializeStepProgressData(player),
            CapePGRequirementTracker.serializeChecklistData(player, menuFocus, false),
            CapePGRequirementTracker.serializeChecklistData(player, menuFocus, true)
        );
    }

    private static CapePGTier getConfiguredCape(ServerPlayer player) {
        long playTimeTicks = getTrackedPlayTimeTicks(player);
        // Auto selection depends only on tracked playtime (real or overridden) and force-locks,
        // not on the requirement tracker.
        CapePGTier highestUnlocked = CapePGTier.highestUnlocked(playTimeTicks);
        // Each pass asks for the tier reached at one tick below the locked tier's threshold, which
        // steps down past it. For a locked tier needing 10 hours, the next query uses 10 *
        // TICKS_PER_HOUR - 1 ticks. isTierForceLocked is false for NONE, so reaching NONE ends the
        // loop.
        while (isTierForceLocked(getPlayerData(player), highestUnlocked)) {
            highestUnlocked = CapePGTier.highestUnlocked(highestUnlocked.requiredHours() * CapePGTier.TICKS_PER_HOUR - 1L);
        }
        String override = getPlayerData(player).monkeymode$getCapeOverride();
        if (override == null || override.isBlank() || AUTO_OVERRIDE.equals(override)) {
            return highestUnlocked;
        }

        // An unresolvable override falls back to the playtime tier. An explicit NONE is honoured
        // without any unlock check, because it means the player chose to show no cape.
        CapePGTier selectedCape = CapePGTier.fromKey(override).orElse(highestUnlocked);
        if (selectedCape == CapePGTier.NONE) {
            return CapePGTier.NONE;
        }

        // Creative players may wear any resolved cape; everyone else falls back to the playtime
        // tier if the chosen cape is not unlocked.
        if (canSelectCape(player, selectedCape)) {
            return selectedCape;
        }

        return highestUnlocked;
    }

    private static String getVisibleCapeKey(ServerPlayer player) {
        CapePGPlayerData playerData = getPlayerData(player);
        // Disabled capes always resolve to NONE's key, whatever the override or unlocks.
        CapePGTier visibleTier = playerData.monkeymode$isCapeEnabled()
            ? getConfiguredCape(player)
            : CapePGTier.NONE;
        return visibleTier.key();
    }

    public static long getTrackedPlayTimeTicks(ServerPlayer player) {
        long overrideTicks = getPlayerData(player).monkeymode$getPlayTimeOverrideTicks();
        // An override of zero or more replaces the real value, so an override of 0 pins
        // progression at zero hours; otherwise the vanilla PLAY_TIME statistic, counted in ticks,
        // is used.
        return overrideTicks >= 0L ? overrideTicks : player.getStats().getValue(Stats.CUSTOM, Stats.PLAY_TIME);
    }

    private static boolean canSelectCape(ServerPlayer player, CapePGTier tier) {
        // Creative mode skips every unlock check, both for menu selection and in
        // getConfiguredCape.
        return player.isCreative() || isTierUnlocked(player, tier);
    }

    /**
     * A negative last-notified value means this player was never set up; the top-level
     * announcement flag marks whether existing unlocks have been stamped. On first setup both are
     * written and timestamps are seeded, so capes already earned are not announced as new.
     */
    private static void initializeUnlockTracking(ServerPlayer player) {
        CapePGPlayerData playerData = getPlayerData(player);
        boolean unlockStateInitialized = playerData.monkeymode$hasTopLevelAnnouncement();
        if (playerData.monkeymode$getLastUnlockNotifiedHours() >= 0L) {
            // Covers players whose notified hours are set but whose flag was cleared, as
            // applyPlayTimeOverride does below 10 hours; they are re-seeded once.
            if (!unlockStateInitialized) {
                seedUnlockedCapeTimes(player, playerData);
                playerData.monkeymode$setTopLevelAnnouncement(true);
            }
            return;
        }

        playerData.monkeymode$setLastUnlockNotifiedHours(CapePGTier.highestUnlocked(getTrackedPlayTimeTicks(player)).requiredHours());
        seedUnlockedCapeTimes(player, playerData);
        playerData.monkeymode$setTopLevelAnnouncement(true);
    }

    /**
     * The first pass stamps and announces every unlocked cape that still has no timestamp. The
     * second pass does the same for upgrades, making sure upgrade tracking is set up for every
     * unlocked upgradeable cape before checking it.
     */
    private static void notifyCapeUnlocks(ServerPlayer player, CapePGPlayerData playerData) {
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            // A tier that is locked, or already stamped, is skipped, so each unlock is announced
            // once until its timestamp is cleared again.
            if (!isTierUnlocked(player, tier) || playerData.monkeymode$getCapeUnlockTimeMillis(tier.key()) > 0L) {
                continue;
            }

            playerData.monkeymode$setCapeUnlockTimeMillis(tier.key(), System.currentTimeMillis());
            CapePGRequirementTracker.ensureUpgradeTrackingInitialized(player, tier);
            announceTierUnlocked(player, tier);
        }

        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!tier.hasUpgradeStage() || !isTierUnlocked(player, tier)) {
                continue;
            }

            CapePGRequirementTracker.ensureUpgradeTrackingInitialized(player, tier);
            if (!CapePGRequirementTracker.isUpgradeUnlocked(player, tier) || playerData.monkeymode$getCapeUpgradeUnlockTimeMillis(tier.key()) > 0L) {
                continue;
            }

            playerData.monkeymode$setCapeUpgradeUnlockTimeMillis(tier.key(), System.currentTimeMillis());
            announceTierUpgraded(player, tier);
            // Clearing the last synced key makes updatePlayerVisuals see a change and rebroadcast,
            // so the glint flag that may come with the upgrade reaches other clients.
            playerData.monkeymode$setLastSyncedCapeKey("");
        }

        // Records the hour threshold of the tier reached by playtime after each pass; in this
        // class only its sign is read, in initializeUnlockTracking.
        playerData.monkeymode$setLastUnlockNotifiedHours(CapePGTier.highestUnlocked(getTrackedPlayTimeTicks(player)).requiredHours());
    }

    /**
     * The unlocking player gets a toast if their client supports it. Every online player with
     * notifications on, the unlocker included, then gets either a payload for their client to
     * render or the prebuilt chat component.
     */
    private static void announceTierUnlocked(ServerPlayer player, CapePGTier tier) {
        if (ServerPlayNetworking.canSend(player, CapePGUnlockToastPayload.TYPE)) {
            ServerPlayNetworking.send(player, new CapePGUnlockToastPayload(tier.key(), false));
        }

        // The chat component is built once outside the loop and the same instance is sent to every
        // player without the mod.
        Component announcement = buildUnlockAnnouncement(player, tier, false);
        for (ServerPlayer targetPlayer : getServer(player).getPlayerList().getPlayers()) {
            if (!getPlayerData(targetPlayer).monkeymode$hasCapeUnlockNotificationsEnabled()) {
                continue;
            }

            if (ServerPlayNetworking.canSend(targetPlayer, CapePGChatNotificationPayload.TYPE)) {
                ServerPlayNetworking.send(targetPlayer, new CapePGChatNotificationPayload(player.getDisplayName().getString(), tier.key(), false));
            } else {
                targetPlayer.sendSystemMessage(announcement);
            }
        }
    }

    /**
     * Same delivery as announceTierUnlocked, with the upgraded flag set in both the toast and chat
     * payloads and in the chat text.
     */
    private static void announceTierUpgraded(ServerPlayer player, CapePGTier tier) {
        if (ServerPlayNetworking.canSend(player, CapePGUnlockToastPayload.TYPE)) {
            ServerPlayNetworking.send(player, new CapePGUnlockToastPayload(tier.key(), true));
        }

        Component announcement = buildUnlockAnnouncement(player, tier, true);
        for (ServerPlayer targetPlayer : getServer(player).getPlayerList().getPlayers()) {
            if (!getPlayerData(targetPlayer).monkeymode$hasCapeUnlockNotificationsEnabled()) {
                continue;
            }

            if (ServerPlayNetworking.canSend(targetPlayer, CapePGChatNotificationPayload.TYPE)) {
                ServerPlayNetworking.send(targetPlayer, new CapePGChatNotificationPayload(player.getDisplayName().getString(), tier.key(), true));
            } else {
                targetPlayer.sendSystemMessage(announcement);
            }
        }
    }

    /**
     * Blank and auto overrides are left alone. A key that no longer resolves, or resolves to a
     * tier that is neither NONE nor a visible cape, is reset to auto. Unlock state is not checked
     * here; getConfiguredCape handles that each time the cape is read.
     */
    private static void sanitizeConfiguredCape(ServerPlayer player, CapePGPlayerData playerData) {
        String override = playerData.monkeymode$getCapeOverride();
        if (override == null || override.isBlank() || AUTO_OVERRIDE.equals(override)) {
            return;
        }

        CapePGTier selectedCape = CapePGTier.fromKey(override).orElse(null);
        if (selectedCape == null) {
            playerData.monkeymode$setCapeOverride(AUTO_OVERRIDE);
            return;
        }

        if (selectedCape == CapePGTier.NONE || selectedCape.isVisibleMonkeyCape()) {
            return;
        }

        playerData.monkeymode$setCapeOverride(AUTO_OVERRIDE);
    }

    private static String normalizeConfiguredKey(String override) {
        // The menu always receives auto instead of a null or blank override.
        return override == null || override.isBlank() ? AUTO_OVERRIDE : override;
    }

    /**
     * Every missing timestamp gets the same current time, and existing timestamps are never
     * overwritten, because only values of zero or below are filled.
     */
    private static void seedUnlockedCapeTimes(ServerPlayer player, CapePGPlayerData playerData) {
        long now = System.currentTimeMillis();
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (isTierUnlocked(player, tier) && playerData.monkeymode$getCapeUnlockTimeMillis(tier.key()) <= 0L) {
                playerData.monkeymode$setCapeUnlockTimeMillis(tier.key(), now);
            }
        }
    }

    private static Component buildUnlockAnnouncement(ServerPlayer player, CapePGTier tier, boolean upgraded) {
        Component capeLink = buildStandardCapeLink(tier, upgraded);

        // The display name is copied before styling, so the player's own name component is not
        // changed; the mute button ends every message.
        return player.getDisplayName()
            .copy()
            .withStyle(style -> style.withBold(false))
            .append(Component.literal(upgraded ? " just upgraded the " : " just unlocked the "))
            .append(capeLink)
            .append(Component.literal(" Cape!"))
            .append(Component.literal(" "))
            .append(buildMuteButton());
    }

    private static Component buildStandardCapeLink(CapePGTier tier, boolean upgraded) {
        return Component.literal(tier.displayName())
            .withStyle(style -> style
                .withColor(tier.rarity().textColor())
                .withBold(true)
                .withUnderlined(false)
                .withClickEvent(new ClickEvent.RunCommand("/menu " + tier.key()))
                .withHoverEvent(new HoverEvent.ShowText(buildCapeHoverText(tier, upgraded))));
    }

    private static Component buildCapeHoverText(CapePGTier tier, boolean upgraded) {
        // The upgrade label is used only when the tier really has an upgrade stage, even if
        // upgraded is true.
        String label = upgraded && tier.hasUpgradeStage()
            ? "Upgrade requirement"
            : "Unlock requirement";

        return Component.empty()
            .append(Component.literal(label + ": ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal(tier.displayUnlockHint(upgraded)).withStyle(ChatFormatting.WHITE))
            .append(Component.literal("\nClick to open this cape in Cape Progression.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Component buildMuteButton() {
        return Component.literal("[Mute]")
            .withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withBold(true)
                .withUnderlined(false)
                .withClickEvent(new ClickEvent.RunCommand("/mute"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Mute cape unlock chat notifications."))));
    }

    /**
     * The unlocked threshold is captured before and after the override is written. The
     * last-notified hours then become the lower of the two, and stamps of playtime-unlocked capes
     * beyond the new time are cleared.
     */
    private static void applyPlayTimeOverride(ServerPlayer player, long overrideTicks) {
        CapePGPlayerData playerData = getPlayerData(player);
        long previousPlayTimeTicks = getTrackedPlayTimeTicks(player);
        long previousUnlockedHours = CapePGTier.highestUnlocked(previousPlayTimeTicks).requiredHours();

        playerData.monkeymode$setPlayTimeOverrideTicks(overrideTicks);

        long updatedPlayTimeTicks = getTrackedPlayTimeTicks(player);
        long updatedUnlockedHours = CapePGTier.highestUnlocked(updatedPlayTimeTicks).requiredHours();
        // The stored value is the smaller threshold: going from 25 to 5 hours stores 5, and going
        // from 10 to 25 hours keeps 10.
        if (updatedUnlockedHours < previousUnlockedHours) {
            playerData.monkeymode$setLastUnlockNotifiedHours(updatedUnlockedHours);
        } else {
            playerData.monkeymode$setLastUnlockNotifiedHours(previousUnlockedHours);
        }

        // Clearing these timestamps lets isTierUnlocked fall back to the requirement tracker, and
        // if the time is raised again later, notifyCapeUnlocks stamps and announces the cape
        // afresh.
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!tier.usesPlayTimeUnlock() || tier.isUnlockedAt(updatedPlayTimeTicks)) {
                continue;
            }

            playerData.monkeymode$setCapeUnlockTimeMillis(tier.key(), 0L);
        }

        // Below 10 hours the seeded flag is cleared, so the next initializeUnlockTracking call
        // re-stamps whatever is still unlocked.
        if (updatedUnlockedHours < 10L) {
            playerData.monkeymode$setTopLevelAnnouncement(false);
        }

        playerData.monkeymode$setLastSyncedCapeKey("");
        // The forced update at the end re-runs unlock processing against the new time and
        // broadcasts the result.
        updatePlayerVisuals(player, true);
    }

    private static CapePGPlayerData getPlayerData(ServerPlayer player) {
        // Relies on ServerPlayer implementing CapePGPlayerData at runtime; otherwise this cast
        // throws ClassCastException.
        return (CapePGPlayerData) player;
    }

    /**
     * Order of checks: NONE and null always count as unlocked, an admin lock beats everything, a
     * stored timestamp beats requirements, and only then is the tracker asked.
     */
    private static boolean isTierUnlocked(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return true;
        }

        CapePGPlayerData playerData = getPlayerData(player);
        if (isTierForceLocked(playerData, tier)) {
            return false;
        }

        if (playerData.monkeymode$getCapeUnlockTimeMillis(tier.key()) > 0L) {
            return true;
        }

        return CapePGRequirementTracker.isUnlocked(player, tier);
    }

    /**
     * Upgrades ignore force-locks: a stored upgrade timestamp or the tracker's verdict is enough,
     * while tiers without an upgrade stage are never upgraded.
     */
    static boolean isTierUpgradeUnlocked(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return false;
        }

        CapePGPlayerData playerData = getPlayerData(player);
        if (playerData.monkeymode$getCapeUpgradeUnlockTimeMillis(tier.key()) > 0L) {
            return true;
        }

        return CapePGRequirementTracker.isUpgradeUnlocked(player, tier);
    }

    private static boolean hasCompletedAdvancement(ServerPlayer player, CapePGTier tier) {
        return CapePGRequirementTracker.hasCompletedAdvancementByTitle(player, tier.advancementQuery());
    }

    /**
     * Keys come out semicolon-joined in visibleTiers order with no trailing separator, for example
     * two unlocked tiers a and b give "a;b", and the result is an empty string when none qualify.
     */
    private static String serializeUnlockedCapeKeys(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!isTierUnlocked(player, tier)) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key());
        }
        return builder.toString();
    }

    /**
     * Same joining rules, listing tiers carrying an admin force-lock.
     */
    private static String serializeLockedCapeKeys(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        CapePGPlayerData playerData = getPlayerData(player);
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!isTierForceLocked(playerData, tier)) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key());
        }
        return builder.toString();
    }

    /**
     * Same joining rules, listing tiers whose upgrade counts as unlocked.
     */
    private static String serializeUpgradedCapeKeys(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!isTierUpgradeUnlocked(player, tier)) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key());
        }
        return builder.toString();
    }

    /**
     * Same joining rules, listing tiers whose glint is currently on, static glint included.
     */
    private static String serializeGlintEnabledCapeKeys(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!isTierGlintEnabled(player, tier)) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key());
        }
        return builder.toString();
    }

    /**
     * Same joining rules, listing tiers the player has marked as favourite.
     */
    private static String serializeFavoriteCapeKeys(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        CapePGPlayerData playerData = getPlayerData(player);
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!playerData.monkeymode$isCapeFavorite(tier.key())) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key());
        }
        return builder.toString();
    }

    /**
     * NONE and null can never be force-locked, which is what lets the step-down loop in
     * getConfiguredCape end.
     */
    private static boolean isTierForceLocked(CapePGPlayerData playerData, CapePGTier tier) {
        return tier != null
            && tier != CapePGTier.NONE
            && playerData.monkeymode$getRequirementProgress(forceLockProgressKey(tier)) > 0L;
    }

    private static void setTierForceLocked(CapePGPlayerData playerData, CapePGTier tier, boolean locked) {
        if (tier == null || tier == CapePGTier.NONE) {
            return;
        }

        // Locks are written as 1 and unlocks as 0, matching the greater-than-zero test in
        // isTierForceLocked.
        playerData.monkeymode$setRequirementProgress(forceLockProgressKey(tier), locked ? 1L : 0L);
    }

    // Forced locks are stored as requirement progress entries under a prefixed key.
    private static String forceLockProgressKey(CapePGTier tier) {
        // Because locks live in the requirement-progress store, copyRequirementProgressFrom in
        // copyMonkeyCapeData carries them across respawns along with real progress.
        return FORCE_LOCK_PROGRESS_PREFIX + tier.key();
    }

    /**
     * Used for what other players see: only visible capes can glint, static glint is always on,
     * and otherwise the owner's glint setting decides.
     */
    private static boolean isVisibleCapeGlintEnabled(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.isVisibleMonkeyCape()) {
            return false;
        }

        if (tier.hasStaticGlint()) {
            return true;
        }

        return isTierGlintEnabled(player, tier);
    }

    private static boolean isTierGlintEnabled(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return false;
        }

        if (tier.hasStaticGlint()) {
            return true;
        }

        if (!tier.hasUpgradeStage() || !tier.upgradeStage().grantsGlint() || !isTierUpgradeUnlocked(player, tier)) {
            return false;
        }

        CapePGPlayerData playerData = getPlayerData(player);
        // With no stored preference, glint defaults to on once the upgrade is unlocked; only an
        // explicit stored preference can turn it off.
        return !playerData.monkeymode$hasCapeGlintPreference(tier.key()) || playerData.monkeymode$isCapeGlintEnabled(tier.key());
    }

    private static MinecraftServer getServer(ServerPlayer player) {
        // Reaches the server through the player's current level.
        return player.level().getServer();
    }
}
