package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGCategory;
import com.nortevel.monkeymode.CapePGMenuActionPayload;
import com.nortevel.monkeymode.CapePGMenuPayload;
import com.nortevel.monkeymode.CapePGMod;
import com.nortevel.monkeymode.CapePGRarity;
import com.nortevel.monkeymode.CapePGTier;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * The screen is never a pause screen, holds exactly one payload at a time, and reads every unlock,
 * favourite, glint and upgrade flag from that payload, so a toggle only shows on screen after a
 * new payload arrives through applyPayload.
 */
public final class CapePGMenuScreen extends Screen {
    /**
     * The two locked-cape identifiers form one PreviewTextureAsset: this full texture path becomes
     * texturePath and the next constant becomes id, and sameTextureAsset compares both fields.
     */
    private static final Identifier LOCKED_CAPE_PREVIEW_TEXTURE_ID = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "textures/cape/question_mark.png");
    private static final Identifier LOCKED_CAPE_TEXTURE_ID = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "cape/question_mark");
    /**
     * Bell textures picked by drawNotificationBellTexture from the payload's notificationsEnabled
     * flag: the plain bell when enabled, the muted one otherwise.
     */
    private static final Identifier NOTIFICATION_BELL_TEXTURE_ID = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "textures/gui/notification_bell.png");
    private static final Identifier NOTIFICATION_BELL_MUTED_TEXTURE_ID = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "textures/gui/notification_bell_muted.png");
    /**
     * Resolved from the built-in registry once, at class initialisation, and compared by identity
     * in renderChecklistEntryPreview to give these four large bosses a smaller model size in the
     * kreeper checklist.
     */
    private static final EntityType<?> ENDER_DRAGON_TYPE = entityType("ender_dragon");
    private static final EntityType<?> WITHER_TYPE = entityType("wither");
    private static final EntityType<?> WARDEN_TYPE = entityType("warden");
    private static final EntityType<?> ELDER_GUARDIAN_TYPE = entityType("elder_guardian");

    /**
     * Looks an entity type up in the built-in registry under the minecraft namespace; it runs
     * during static initialisation because the constants above call it.
     */
    private static EntityType<?> entityType(String path) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
    }
    /**
     * Colours are packed ARGB ints with alpha in the top byte, the format fill, outline and text
     * take and the layout blendColors unpacks.
     */
    private static final int HEADER_ACCENT_BLUE = 0xFF63C8FF;
    private static final int PANEL_FILL_COLOR = 0xE610161B;
    private static final int PANEL_BORDER_COLOR = 0xFF48535E;
    private static final int SECTION_FILL_COLOR = 0xB012181E;
    private static final int SECTION_BORDER_COLOR = 0x35576470;
    private static final int INNER_BOX_FILL_COLOR = 0x78101820;
    private static final int INNER_BOX_BORDER_COLOR = 0x45607080;
    private static final int TEXT_PRIMARY_COLOR = 0xFFFFFFFF;
    private static final int TEXT_SECONDARY_COLOR = 0xFFD8E3ED;
    private static final int TEXT_MUTED_COLOR = 0xFFB4C0CC;
    private static final int TEXT_DIM_COLOR = 0xFF8D98A4;
    private static final int TEXT_DISABLED_COLOR = 0xFF5E6771;
    private static final int LOCKED_PROGRESS_COLOR = 0xFFD8873C;
    private static final int UNLOCKED_PROGRESS_COLOR = 0xFF59C9FF;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFFB8A98B;

    /**
     * Design sizes at layout scale 1.0; updateLayoutMetrics scales them through s(), and
     * computeStableGuiScale uses the raw panel width and height to choose an integer GUI scale.
     */
    private static final int PANEL_WIDTH = 1280;
    private static final int PANEL_HEIGHT = 720;
    private static final int LEFT_PANEL_WIDTH = 986;
    private static final int RIGHT_PANEL_WIDTH = 246;
    private static final int FILTER_COLUMN_WIDTH = 136;
    /**
     * Fixed column count of the cape grid: an entry at index i sits in column i % 5 and row i / 5,
     * and row count, content height and the focus jump all divide by this value.
     */
    private static final int GRID_COLUMNS = 5;
    private static final int CARD_WIDTH = 148;
    private static final int CARD_HEIGHT = 118;
    private static final int CARD_GAP_X = 10;
    private static final int CARD_GAP_Y = 14;
    /**
     * Unscaled pixel width shared by the cape and checklist scrollbars; it is also the width used
     * in their hit tests.
     */
    private static final int GRID_SCROLLBAR_WIDTH = 8;
    /**
     * Passed to blit as both the drawn source region and the full texture size, so the whole bell
     * image is squeezed into the iconSize square.
     */
    private static final int NOTIFICATION_ICON_TEXTURE_SIZE = 1254;
    /**
     * Matches a whole-word integer followed by k or K, such as "15k" in "Chop 15k logs"; the
     * requirement formatters replace it with the value times 1000 in grouped form, "15,000". The
     * trailing word boundary leaves "15kg" untouched.
     */
    private static final Pattern THOUSAND_SHORTCUT_PATTERN = Pattern.compile("\\b(\\d+)k\\b", Pattern.CASE_INSENSITIVE);
    /**
     * These two keys are JVM system properties rather than fields, so the values are visible to
     * any code in the same JVM that reads the same keys: the first stores the GUI scale in force
     * before a menu changed it, the second counts open menus.
     */
    private static final String SHARED_GUI_SCALE_PROPERTY = "sampledev.custommenus.originalGuiScale";
    private static final String SHARED_ACTIVE_MENU_COUNT_PROPERTY = "sampledev.custommenus.activeCount";
    /**
     * Reflection handles looked up once at class load; each is null when the lookup fails, and the
     * checklist variant helpers then leave the entity's default variant in place.
     */
    private static final Method AXOLOTL_SET_VARIANT_METHOD = findAxolotlSetVariantMethod();
    private static final Method TROPICAL_FISH_SET_PACKED_VARIANT_METHOD = findTropicalFishSetPackedVariantMethod();
    /**
     * Static, so it outlives each screen instance: saveViewState writes it when the screen is
     * removed or closed, and the constructor reads it back through restoreSavedViewState.
     */
    private static SavedViewState savedViewState = SavedViewState.DEFAULT;
    /**
     * Set while a GUI scale change is in progress so that the init call triggered by the resize,
     * and tickGuiScaleRestore, do not start another change; init clears it once it gets past the
     * scale check.
     */
    private static boolean sessionAdjustingGuiScale;
    /**
     * Skin layers forced visible on the preview player whatever the local player's own settings
     * are; the cape is decided separately in PreviewRemotePlayer.isModelPartShown.
     */
    private static final Set<PlayerModelPart> PREVIEW_VISIBLE_PARTS = Set.of(
            PlayerModelPart.HAT,
            PlayerModelPart.JACKET,
            PlayerModelPart.LEFT_SLEEVE,
            PlayerModelPart.RIGHT_SLEEVE,
            PlayerModelPart.LEFT_PANTS_LEG,
            PlayerModelPart.RIGHT_PANTS_LEG
    );

    /**
     * Replaced wholesale by applyPayload; every unlock, favourite, glint, upgrade and force-lock
     * check reads it live rather than copying its flags into fields.
     */
    private CapePGMenuPayload payload;
    private CapePGCategory selectedCategory;
    /**
     * Read through getFocusedTier, which maps null to CapePGTier.NONE, so callers never see null
     * from it.
     */
    private CapePGTier focusedTier;
    /**
     * Pixel offset into the grid content, kept within 0..getCapeScrollMax by
     * clampCapeScrollOffset; tile widgets are built at their row position minus this offset.
     */
    private int capeScrollOffset;
    /**
     * Top-left corner of the outer panel, set in init to centre the panel while keeping it at
     * least 4 px from the window edge.
     */
    private int leftPos;
    private int topPos;
    /**
     * Multiplier applied by s() to every design size; updateLayoutMetrics caps it at 1.08 and
     * resets it to 1.0 if it comes out non-finite or non-positive.
     */
    private float layoutScale;
    private int panelWidth;
    private int panelHeight;
    private int leftPanelWidth;
    private int rightPanelWidth;
    private int filterColumnWidth;
    private int cardWidth;
    private int cardHeight;
    private int cardGapX;
    private int cardGapY;
    private int pageButtonWidth;
    private int pageButtonHeight;
    private int pageButtonGap;
    /**
     * Degrees. mouseDragged wraps the yaw into [0, 360) and clamps the pitch to [-20, 25].
     */
    private float previewYaw;
    private float previewPitch;
    private boolean rotatingPreview;
    /**
     * Mirrors the search box text; rebuildWidgets creates a new EditBox, which addSearchControls
     * seeds back from this field.
     */
    private String searchQuery = "";
    /**
     * Set by handleSearchChanged because the rebuild that follows each keystroke replaces the
     * focused EditBox; addSearchControls gives focus back to the new box, moves the cursor to the
     * end and clears the flag.
     */
    private boolean restoreSearchFocus;
    private boolean favoritesOnly;
    /**
     * Null means every rarity, and it is also the only case in which getMenuEntries sorts by
     * rarity and then name.
     */
    private CapePGRarity selectedRarityFilter;
    /**
     * While open, the option buttons are added below the rarity button and the visibility button
     * and category list move down by the dropdown's height.
     */
    private boolean rarityDropdownOpen;
    /**
     * Cycles BOTH, UNLOCKED, LOCKED; getMenuEntries drops tiers that do not match the unlock state
     * chosen here.
     */
    private CapeVisibilityFilter selectedVisibilityFilter = CapeVisibilityFilter.BOTH;
    private boolean draggingCapeScrollbar;
    /**
     * Distance from the thumb top to the point where the pointer grabbed it, subtracted from the
     * pointer y during a drag so the thumb keeps its position under the pointer.
     */
    private int capeScrollbarGrabOffset;
    /**
     * 0 is the base requirement page and 1 the upgrade page; the field can exceed the focused
     * tier's range, so readers use getPreviewRequirementPage, which clamps it.
     */
    private int previewRequirementPage;
    /**
     * While true, mouse clicks, scrolls and Escape are routed to the overlay first, and the cape
     * scrollbar is not drawn.
     */
    private boolean checklistOverlayOpen;
    /**
     * Pixel offset into the checklist content; changing it needs no rebuild because checklist
     * entries are drawn directly each frame, not as widgets.
     */
    private int checklistScrollOffset;
    private boolean draggingChecklistScrollbar;
    private int checklistScrollbarGrabOffset;
    private EditBox searchBox;
    /**
     * One entity reused for every player preview in a frame, its skin swapped before each draw;
     * getPreviewPlayer recreates it when the client level changes.
     */
    private PreviewRemotePlayer previewPlayer;
    /**
     * Makes the shared open-menu count go up once and down once per instance, even though init
     * runs again on each rebuild or resize.
     */
    private boolean countedAsActiveMenu;
    /**
     * Set when forced focus is applied in the constructor, before card sizes exist; init consumes
     * it once the layout is known.
     */
    private boolean forcedFocusPendingLayout;
    /**
     * Checklist entities cached by ChecklistEntry.previewKey so each is created once; the cache is
     * cleared whenever the overlay closes or the screen is removed or closed.
     */
    private final Map<String, LivingEntity> checklistPreviewEntities = new HashMap<>();
    /**
     * Keyed by cape key for the two progress maps and by step key such as "bob:slimes" for the
     * step map; all three are emptied and refilled by refreshProgressData.
     */
    private final Map<String, RequirementProgressSnapshot> progressByCapeKey = new HashMap<>();
    private final Map<String, RequirementProgressSnapshot> upgradeProgressByCapeKey = new HashMap<>();
    private final Map<String, RequirementProgressSnapshot> stepProgressByKey = new HashMap<>();
    /**
     * Checklist entries as carried by the payload, not keyed by tier; getFocusedChecklistEntries
     * picks the base or upgrade list from the requirement page being shown.
     */
    private final List<ChecklistEntry> baseChecklistEntries = new ArrayList<>();
    private final List<ChecklistEntry> upgradeChecklistEntries = new ArrayList<>();

    /**
     * Starts from the saved view, then, when the payload forces focus, clears every filter so the
     * requested cape is in the grid; progress parsing comes last.
     */
    public CapePGMenuScreen(CapePGMenuPayload payload) {
        super(Component.literal("Cape Progression"));
        this.payload = payload;
        this.selectedCategory = CapePGCategory.ALL;
        this.focusedTier = resolveTier(payload.focusedCapeKey(), payload.effectiveCapeKey());
        this.previewYaw = 180.0F;
        this.previewPitch = 8.0F;
        // Overwrites category, focus, scroll, search, favourites, rarity, visibility and
        // requirement page with the values kept from the previous screen.
        restoreSavedViewState();
        // The jump inside applyForcedFocus runs while cardHeight and cardGapY are still zero, so
        // it always scrolls to offset 0.
        if (payload.forceFocusCape()) {
            applyForcedFocus(resolveTier(payload.focusedCapeKey(), payload.effectiveCapeKey()));
            // init sees this flag once the card sizes exist and repeats the jump to the focused
            // cape's row.
            this.forcedFocusPendingLayout = true;
        }
        refreshProgressData();
    }

    /**
     * The unforced path calls setFocusedTier with jumpPage false, so the scroll position stays
     * where the user left it; the requirement page and checklist overlay reset only if the focused
     * key actually changed.
     */
    public void applyPayload(CapePGMenuPayload payload) {
        this.payload = payload;
        refreshProgressData();
        CapePGTier requestedTier = resolveTier(payload.focusedCapeKey(), payload.effectiveCapeKey());
        if (payload.forceFocusCape()) {
            applyForcedFocus(requestedTier);
        } else {
            this.setFocusedTier(requestedTier, false);
        }
        // Zero width or height means init has not run yet and will build the widgets itself;
        // otherwise the widgets are rebuilt now so they show the new payload.
        if (this.width > 0 && this.height > 0) {
            this.rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        // When the GUI scale has just been changed, nothing is built here; the resize triggers
        // another init, which passes this check because sessionAdjustingGuiScale is then set.
        if (applyStableGuiScaleIfNeeded()) {
            return;
        }
        // Cleared here so that a later init, for example after the player resizes the window,
        // checks the scale again.
        sessionAdjustingGuiScale = false;
        ensureSharedMenuCounted();
        // Must run before any position is computed, since every getter below goes through s() and
        // the card sizes.
        updateLayoutMetrics();
        // Example: a 1000-wide GUI gives layoutScale 0.7625 and panelWidth 976, so leftPos is
        // max(4, 24 / 2) = 12.
        this.leftPos = Math.max(4, (this.width - this.panelWidth) / 2);
        this.topPos = Math.max(4, (this.height - this.panelHeight) / 2);
        if (this.focusedTier == null) {
            this.setFocusedTier(resolveTier(this.payload.focusedCapeKey(), this.payload.effectiveCapeKey()), true);
        }
        // This uses the card sizes computed just above.
        if (this.forcedFocusPendingLayout) {
            // The card sizes are known only now, so the jump to the focused cape's row is made again.
            this.forcedFocusPendingLayout = false;
            this.setFocusedTier(this.focusedTier, true);
        }
        // Filters restored from the saved view or changed since the last layout can hide the
        // focused cape or shorten the grid, so focus and scroll are brought back within range
        // before tiles are placed.
        this.clampFocusedTierToVisibleEntries();
        this.clampCapeScrollOffset();
        // The favourite, checklist and glint methods each add nothing when their condition fails
        // for the focused tier.
        this.addFilterButtons();
        this.addSearchControls();
        this.addCapeTiles();
        this.addFavoriteButton();
        this.addChecklistButton();
        this.addGlintToggleButton();
        this.addNotificationButton();
        this.addCloseButton();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Outer panel first, then the left section holding filters and grid and the right section
        // holding the preview, so both sections are drawn over the panel fill.
        this.drawPanel(graphics, this.leftPos, this.topPos, this.leftPos + this.panelWidth, this.topPos + this.panelHeight, PANEL_FILL_COLOR, PANEL_BORDER_COLOR);
        this.drawPanel(graphics, this.leftPos + s(16), this.getSectionTop(), this.leftPos + s(16) + this.leftPanelWidth, this.getSectionBottom(), SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
        this.drawPanel(graphics, this.getRightPanelX(), this.getSectionTop(), this.getRightPanelX() + this.rightPanelWidth, this.getSectionBottom(), SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The base pass runs first, so every text line, preview and the overlay below is layered
        // over its output.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.renderMenuTitle(graphics);
        graphics.text(this.font, this.buildSummaryComponent(), this.leftPos + s(18), this.topPos + s(18), TEXT_PRIMARY_COLOR, false);
        graphics.text(this.font, Component.literal("Current Preview")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), this.getPreviewInfoX(), this.getPreviewHeaderY(), TEXT_PRIMARY_COLOR, false);
        int previewInfoX = this.getPreviewInfoX();
        int previewInfoY = this.getPreviewInfoStartY();
        int previewInfoStep = this.getPreviewInfoStep();
        // The cape name shrinks to as little as 0.55 scale instead of being cut with an ellipsis.
        this.renderPreviewCapeNameLine(graphics, previewInfoX, previewInfoY, this.getFocusedTier(), this.rightPanelWidth - s(32), 0.55F);
        previewInfoY += previewInfoStep;
        graphics.text(this.font, this.buildPreviewRarityLine(), previewInfoX, previewInfoY, TEXT_SECONDARY_COLOR, false);
        previewInfoY += previewInfoStep;
        // Skipped for the default cape; getRequirementHeaderY walks the same sequence of steps, so
        // any line added or removed here must be mirrored there or the page arrows and checklist
        // button will sit at the wrong height.
        if (this.shouldShowProgressLine()) {
            graphics.text(this.font, this.buildPreviewProgressLine(), previewInfoX, previewInfoY, TEXT_MUTED_COLOR, false);
            previewInfoY += previewInfoStep;
        }
        graphics.text(this.font, this.buildPreviewStatusLine(), previewInfoX, previewInfoY, TEXT_MUTED_COLOR, false);
        previewInfoY += previewInfoStep + s(8);
        int requirementCenterX = this.getRightPanelX() + this.rightPanelWidth / 2;
        CapePGTier focusedTier = this.getFocusedTier();
        // The pager exists only for an unlocked tier with an upgrade stage; page 0 is base
        // requirements, page 1 upgrade requirements.
        boolean hasRequirementPager = this.hasPreviewRequirementPager(focusedTier);
        boolean canGoPreviousRequirementPage = this.getPreviewRequirementPage(focusedTier) > 0;
        boolean canGoNextRequirementPage = this.getPreviewRequirementPage(focusedTier) < this.getPreviewRequirementPageCount(focusedTier) - 1;
        graphics.centeredText(this.font, Component.literal("Requirement")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), requirementCenterX, previewInfoY, TEXT_PRIMARY_COLOR);
        if (hasRequirementPager) {
            this.renderRequirementPageArrow(graphics, mouseX, mouseY, false, canGoPreviousRequirementPage, previewInfoY);
            this.renderRequirementPageArrow(graphics, mouseX, mouseY, true, canGoNextRequirementPage, previewInfoY);
        }
        previewInfoY += previewInfoStep + s(8);
        List<RequirementDisplayLine> requirementLines = this.buildPreviewRequirementLines();
        for (int lineIndex = 0; lineIndex < requirementLines.size(); ++lineIndex) {
            RequirementDisplayLine line = requirementLines.get(lineIndex);
            int lineY = previewInfoY + lineIndex * previewInfoStep;
            // buildPreviewRequirementLines sets showCheckbox only on the first wrapped line of
            // each step, so continuation lines are drawn without a box.
            if (line.showCheckbox()) {
                int boxSize = s(9);
                // The box is vertically centred on the text line; at scale 1 both box and line
                // height are 9 px, so the offset is 0.
                int boxY = lineY + Math.max(0, (this.font.lineHeight - boxSize) / 2);
                graphics.fill(previewInfoX, boxY, previewInfoX + boxSize, boxY + boxSize, 0xC0101820);
                graphics.outline(previewInfoX, boxY, boxSize, boxSize, TEXT_MUTED_COLOR);
                if (line.checked()) {
                    this.drawRequirementCheckMark(graphics, previewInfoX, boxY, boxSize, 0xFFFFFFFF);
                }
                graphics.text(this.font, Component.literal(line.text()).withStyle((style) -> style.withColor(TEXT_DIM_COLOR)), line.textX(), lineY, TEXT_DIM_COLOR, false);
            } else {
                graphics.text(this.font, Component.literal(line.text()).withStyle((style) -> style.withColor(TEXT_DIM_COLOR)), line.textX(), lineY, TEXT_DIM_COLOR, false);
            }
        }
        graphics.text(this.font, Component.literal("Categories")
                .withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), this.getFilterColumnX(), this.getCategoryHeaderY(), TEXT_PRIMARY_COLOR, false);
        this.renderRightPreview(graphics);
        this.renderEmptyCategoryState(graphics);
        // The overlay is drawn last so it covers everything else, and the cape scrollbar is left
        // out while it is open.
        if (!this.checklistOverlayOpen) {
            this.renderCapeScrollbar(graphics);
        }
        if (this.checklistOverlayOpen) {
            this.renderChecklistOverlay(graphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean allowDrag) {
        // While the overlay is open every click is consumed and super is never called, so the
        // widgets beneath it cannot react.
        if (this.checklistOverlayOpen) {
            if (event.button() == 0 && this.isInsideChecklistCloseButton(event.x(), event.y())) {
                this.closeChecklistOverlay();
                return true;
            }
            if (event.button() == 0 && this.isInsideChecklistScrollbar(event.x(), event.y())) {
                // A click on the thumb keeps the grab point; a click elsewhere on the track
                // centres the thumb under the pointer and scrolls at once. Example: thumbHeight 40
                // and a click at y 300 give a grab offset of 20 and a thumb top of 280.
                int clickY = (int) Math.round(event.y());
                int thumbTop = this.getChecklistScrollbarThumbTop();
                int thumbHeight = this.getChecklistScrollbarThumbHeight();
                if (clickY >= thumbTop && clickY <= thumbTop + thumbHeight) {
                    this.checklistScrollbarGrabOffset = clickY - thumbTop;
                } else {
                    this.checklistScrollbarGrabOffset = thumbHeight / 2;
                    this.updateChecklistScrollFromDrag(clickY - this.checklistScrollbarGrabOffset);
                }
                this.draggingChecklistScrollbar = true;
                return true;
            }
            // A click inside the overlay but on no control is swallowed without effect.
            if (!this.isInsideChecklistOverlay(event.x(), event.y())) {
                this.closeChecklistOverlay();
            }
            return true;
        }
        // Widgets such as tiles, buttons, the search box and dropdown options get the click before
        // the hand-drawn regions below.
        if (super.mouseClicked(event, allowDrag)) {
            return true;
        }

        // Reached only when no widget took the click; closing the dropdown does not consume it, so
        // the same click can still hit an arrow, the scrollbar or the preview.
        if (this.rarityDropdownOpen && !this.isInsideRarityDropdown(event.x(), event.y())) {
            this.rarityDropdownOpen = false;
            this.rebuildWidgets();
        }

        // Rebuilt because the checklist button and glint toggle positions depend on how many
        // requirement lines the new page has.
        if (event.button() == 0 && this.isInsideRequirementArrow(event.x(), event.y(), false)) {
            this.previewRequirementPage = Math.max(0, this.getPreviewRequirementPage(this.getFocusedTier()) - 1);
            this.checklistScrollOffset = 0;
            this.checklistOverlayOpen = false;
            this.rebuildWidgets();
            return true;
        }
        if (event.button() == 0 && this.isInsideRequirementArrow(event.x(), event.y(), true)) {
            // Upper bound is pageCount - 1, so with two pages the index stops at 1.
            this.previewRequirementPage = Math.min(this.getPreviewRequirementPageCount(this.getFocusedTier()) - 1, this.getPreviewRequirementPage(this.getFocusedTier()) + 1);
            this.checklistScrollOffset = 0;
            this.checklistOverlayOpen = false;
            this.rebuildWidgets();
            return true;
        }
        if (event.button() == 0 && this.isInsideCapeScrollbar(event.x(), event.y())) {
            int clickY = (int) Math.round(event.y());
            int thumbTop = this.getCapeScrollbarThumbTop();
            int thumbHeight = this.getCapeScrollbarThumbHeight();
            if (clickY >= thumbTop && clickY <= thumbTop + thumbHeight) {
                this.capeScrollbarGrabOffset = clickY - thumbTop;
            } else {
                this.capeScrollbarGrabOffset = thumbHeight / 2;
                this.updateCapeScrollFromDrag(clickY - this.capeScrollbarGrabOffset);
            }
            this.draggingCapeScrollbar = true;
            return true;
        }
        // Only starts the rotation; mouseDragged turns the model while this flag is set.
        if (event.button() == 0 && this.isInsideRightPreview(event.x(), event.y())) {
            this.rotatingPreview = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags are handled in priority order: checklist thumb, cape thumb, then preview rotation.
        if (this.draggingChecklistScrollbar) {
            this.updateChecklistScrollFromDrag((int) Math.round(event.y()) - this.checklistScrollbarGrabOffset);
            return true;
        }
        if (this.draggingCapeScrollbar) {
            this.updateCapeScrollFromDrag((int) Math.round(event.y()) - this.capeScrollbarGrabOffset);
            return true;
        }
        if (this.rotatingPreview) {
            // Yaw turns 1.8 degrees per pixel and pitch 0.85 degrees per pixel. Example: dragging
            // 10 px left (dragX -10) moves yaw from 180 to 198, and dragging 10 px up (dragY -10)
            // moves pitch from 8 to 16.5.
            this.previewYaw = wrapDegrees(this.previewYaw - (float) dragX * 1.8F);
            this.previewPitch = Math.max(-20.0F, Math.min(25.0F, this.previewPitch - (float) dragY * 0.85F));
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends all three drag modes, not only the one started with the left
        // button.
        this.rotatingPreview = false;
        this.draggingCapeScrollbar = false;
        this.draggingChecklistScrollbar = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves s(34) px, 34 at scale 1; the sign is flipped so scrolling up
        // lowers the offset.
        if (this.checklistOverlayOpen && this.isInsideChecklistOverlay(mouseX, mouseY)) {
            return this.scrollChecklist((int) Math.round(-scrollY * s(34)));
        }
        if (!this.isInsideCapeGrid(mouseX, mouseY) && !this.isInsideCapeScrollbar(mouseX, mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // scrollCapes returns false at either end of the range, letting the base screen handle the
        // event instead.
        if (!this.scrollCapes((int) Math.round(-scrollY * s(34)))) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes only the overlay while it is open; otherwise the base screen gets the key,
        // including its own Escape handling.
        if (this.checklistOverlayOpen && event.key() == GLFW.GLFW_KEY_ESCAPE) {
            this.closeChecklistOverlay();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Focus changes locally at once without jumping the scroll, then exactly one packet is sent:
     * disable for the default cape, select when canSelect allows it, and a plain focus request for
     * a cape still locked outside creative mode.
     */
    void onCapeTilePressed(CapePGTier tier) {
        this.setFocusedTier(tier, false);
        if (tier == CapePGTier.NONE) {
            ClientPlayNetworking.send(CapePGMenuActionPayload.disable());
            return;
        }
        if (this.canSelect(tier)) {
            ClientPlayNetworking.send(CapePGMenuActionPayload.select(tier));
            return;
        }
        ClientPlayNetworking.send(CapePGMenuActionPayload.focus(tier));
    }

    boolean isLockedInSurvival(CapePGTier tier) {
        // Ignores game mode; canSelect is where creative mode lifts the lock.
        return tier != CapePGTier.NONE && !this.isTierUnlocked(tier);
    }

    private boolean isLockedForPreview(CapePGTier tier) {
        // Same test as isLockedInSurvival but also accepts null, because the preview skin path can
        // be asked about a missing tier.
        return tier != null && tier != CapePGTier.NONE && !this.isTierUnlocked(tier);
    }

    boolean canSelect(CapePGTier tier) {
        return tier == CapePGTier.NONE || this.payload.creativeMode() || !this.isLockedInSurvival(tier);
    }

    boolean isActiveCape(CapePGTier tier) {
        // The default cape counts as active whenever the effective key is the NONE key, regardless
        // of capeEnabled; every other cape also needs capeEnabled.
        if (tier == CapePGTier.NONE) {
            return CapePGTier.NONE.key().equals(this.payload.effectiveCapeKey());
        }
        return this.payload.capeEnabled() && tier.key().equals(this.payload.effectiveCapeKey());
    }

    boolean notificationsEnabled() {
        return this.payload.notificationsEnabled();
    }

    void toggleNotificationAnnouncements() {
        // Sends the focused tier along with the toggle; the bell's look changes only once a
        // payload with the new flag arrives.
        ClientPlayNetworking.send(CapePGMenuActionPayload.toggleNotifications(this.getFocusedTier()));
    }

    void toggleFocusedCapeGlint() {
        // The guard mirrors the conditions under which addGlintToggleButton shows the button, so a
        // stale callback after focus moves sends nothing.
        if (!this.canToggleFocusedTierGlint()) {
            return;
        }
        ClientPlayNetworking.send(CapePGMenuActionPayload.toggleGlint(this.getFocusedTier()));
    }

    void toggleFocusedCapeFavorite() {
        // Nothing changes locally; the star reads isFavorite from the payload, so it updates after
        // the next applyPayload.
        if (!this.canToggleFocusedTierFavorite()) {
            return;
        }
        ClientPlayNetworking.send(CapePGMenuActionPayload.toggleFavorite(this.getFocusedTier()));
    }

    void toggleChecklistOverlay() {
        // With no entries for the current page the overlay is forced shut instead of toggled open.
        if (!this.hasFocusedChecklistEntries()) {
            this.closeChecklistOverlay();
            return;
        }
        this.checklistOverlayOpen = !this.checklistOverlayOpen;
        this.draggingChecklistScrollbar = false;
        if (!this.checklistOverlayOpen) {
            // Dropping the cached entities on close means they are recreated the next time the
            // overlay opens.
            this.checklistPreviewEntities.clear();
        }
        this.rebuildWidgets();
    }

    private void closeChecklistOverlay() {
        // Returns without rebuilding when nothing is open or being dragged.
        if (!this.checklistOverlayOpen && !this.draggingChecklistScrollbar) {
            return;
        }
        this.checklistOverlayOpen = false;
        this.draggingChecklistScrollbar = false;
        this.checklistPreviewEntities.clear();
        this.rebuildWidgets();
    }

    boolean isChecklistOverlayOpen() {
        return this.checklistOverlayOpen;
    }

    private boolean canToggleFocusedTierGlint() {
        CapePGTier tier = this.getFocusedTier();
        // The glint toggle is offered only when the upgrade stage grants glint and the player has
        // completed that upgrade.
        return tier != null
                && tier != CapePGTier.NONE
                && tier.hasUpgradeStage()
                && tier.upgradeStage().grantsGlint()
                && this.isTierUpgraded(tier);
    }

    private boolean isFocusedTierGlintEnabled() {
        return this.isTierPreviewGlintEnabled(this.getFocusedTier());
    }

    private String getFocusedTierGlintLabel() {
        return this.isFocusedTierGlintEnabled() ? "Glint: On" : "Glint: Off";
    }

    private boolean canToggleFocusedTierFavorite() {
        CapePGTier tier = this.getFocusedTier();
        // Only tiers for which isVisibleMonkeyCape is true can be favourited; the default cape
        // never can.
        return tier != null && tier != CapePGTier.NONE && tier.isVisibleMonkeyCape();
    }

    private boolean hasFocusedChecklistEntries() {
        return !this.getFocusedChecklistEntries().isEmpty();
    }

    private List<ChecklistEntry> getFocusedChecklistEntries() {
        // Showing the upgrade requirement page also switches the checklist overlay and checklist
        // button to the upgrade entries.
        return this.isShowingUpgradeRequirementPage(this.getFocusedTier()) ? this.upgradeChecklistEntries : this.baseChecklistEntries;
    }

    boolean isFocusedTierFavorite() {
        return this.isTierFavorite(this.getFocusedTier());
    }

    private boolean isTierFavorite(CapePGTier tier) {
        return tier != null && tier != CapePGTier.NONE && this.payload.isFavorite(tier.key());
    }

    void renderCategoryButton(GuiGraphicsExtractor graphics, CapeProgressionCategoryButton button, CapePGCategory category, boolean hovered) {
        // Selected categories get a solid accent bar on the left; addFilterButtons also makes them
        // inactive, so clicking the current category again has no effect.
        boolean selected = this.selectedCategory == category;
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        // Colours step between three states: selected, hovered and idle.
        int fill = selected ? 0xB0142432 : (hovered ? 0x88111A22 : 0x700C1117);
        int border = selected ? HEADER_ACCENT_BLUE : (hovered ? 0xAA8FDFFF : 0x4059646F);
        graphics.fill(x, y, x + width, y + height, fill);
        graphics.outline(x, y, width, height, border);
        if (selected) {
            graphics.fill(x + 1, y + 1, x + s(4), y + height - 1, HEADER_ACCENT_BLUE);
        }
        // Labels wider than the button minus s(14) of padding are cut with an ellipsis by
        // fitButtonLabel.
        graphics.centeredText(this.font, Component.literal(this.fitButtonLabel(category.displayName(), width - s(14)))
                        .withStyle(selected ? ChatFormatting.BOLD : ChatFormatting.GRAY), x + width / 2,
                y + getCenteredTextY(height), selected ? TEXT_PRIMARY_COLOR : (hovered ? TEXT_SECONDARY_COLOR : TEXT_MUTED_COLOR));
    }

    void renderActionButton(GuiGraphicsExtractor graphics, CapeProgressionActionButton button, boolean hovered) {
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        boolean active = button.active;
        boolean selected = button.isSelected();
        // Inactive buttons use the dim palette whether or not they are hovered or selected.
        int fill = !active ? 0x4A0B1015 : (selected ? (hovered ? 0xA0182D3E : 0x90122533) : (hovered ? 0x99131D26 : 0x8810181F));
        int border = !active ? 0x2546505A : (selected ? HEADER_ACCENT_BLUE : (hovered ? HEADER_ACCENT_BLUE : 0x5562707C));
        int defaultTextColor = !active ? TEXT_DISABLED_COLOR : (selected ? TEXT_PRIMARY_COLOR : (hovered ? TEXT_PRIMARY_COLOR : TEXT_SECONDARY_COLOR));
        // A colour override, used for rarity options and the glint toggle, applies only while the
        // button is active.
        int textColor = (button.getTextColorOverride() != null && active) ? button.getTextColorOverride() : defaultTextColor;
        String label = this.fitButtonLabel(button.getMessage().getString(), width - s(14));

        graphics.fill(x, y, x + width, y + height, fill);
        graphics.outline(x, y, width, height, border);
        graphics.centeredText(this.font, Component.literal(label)
                .withStyle(active ? ChatFormatting.BOLD : ChatFormatting.GRAY), x + width / 2, y + getCenteredTextY(height), textColor);
    }

    void renderCloseButton(GuiGraphicsExtractor graphics, CapeProgressionCloseButton button, boolean hovered) {
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();

        graphics.fill(x, y, x + width, y + height, hovered ? 0xA1121C25 : 0x8A101821);
        graphics.outline(x, y, width, height, hovered ? HEADER_ACCENT_BLUE : 0xFF7E8994);
        // The X turns red on hover.
        this.drawCloseIcon(graphics, x, y, width, height, hovered ? 0xFFFF5555 : 0xFFFFFFFF);
    }

    void renderNotificationButton(GuiGraphicsExtractor graphics, CapeProgressionNotificationButton button, boolean hovered) {
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        boolean enabled = this.notificationsEnabled();
        // An enabled bell keeps the accent border even when not hovered.
        int border = enabled ? HEADER_ACCENT_BLUE : (hovered ? 0xFF8A97A3 : 0xFF5C6670);
        int fill = enabled ? (hovered ? 0xA0142734 : 0x90101820) : (hovered ? 0x9112191F : 0x7A0D1217);

        graphics.fill(x, y, x + width, y + height, fill);
        graphics.outline(x, y, width, height, border);
        this.drawNotificationBellTexture(graphics, x, y, width, height, enabled);
    }

    void renderFavoriteButton(GuiGraphicsExtractor graphics, CapeProgressionFavoriteButton button, boolean hovered) {
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        boolean favorited = button.isFavorited();
        int fill = favorited
                ? (hovered ? 0xA0162431 : 0x8E121D28)
                : (hovered ? 0x95121A22 : 0x780D1217);
        int border = favorited ? HEADER_ACCENT_BLUE : (hovered ? 0xFF8FA8BD : 0xFF5B6772);

        graphics.fill(x, y, x + width, y + height, fill);
        graphics.outline(x, y, width, height, border);
        // An unfavourited star gets a grey outline over a pale fill; a favourited one is solid
        // gold without outline, since null skips the outline pass.
        this.drawPixelStarIcon(graphics, x + (width / 2), y + (height / 2), Math.max(s(6), Math.min(width, height) - s(10)),
                favorited ? 0xFFFFD86A : 0xFFE6EBF0, favorited ? null : 0xFF6B7480);
    }

    private void drawCloseIcon(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        // The X is two diagonals of stroke-sized squares. Example with a 20 px button: inset
        // max(2, round(2.8)) = 3, iconSize 14, stroke 3, maxOffset 11, so each diagonal is 12
        // overlapping squares.
        int iconInset = getTopRightIconInset(width, height);
        int iconSize = Math.max(s(10), Math.min(width, height) - (iconInset * 2));
        // An even size keeps both diagonals symmetric about the centre.
        if ((iconSize & 1) != 0) {
            iconSize--;
        }
        int iconLeft = x + (width - iconSize) / 2;
        int iconTop = y + (height - iconSize) / 2;
        int stroke = Math.max(1, iconSize / 4);
        int maxOffset = Math.max(0, iconSize - stroke);

        for (int offset = 0; offset <= maxOffset; ++offset) {
            int primaryX = iconLeft + offset;
            int secondaryX = iconLeft + (maxOffset - offset);
            int drawTop = iconTop + offset;

            graphics.fill(primaryX, drawTop, primaryX + stroke, drawTop + stroke, color);
            graphics.fill(secondaryX, drawTop, secondaryX + stroke, drawTop + stroke, color);
        }
    }

    private void drawRequirementCheckMark(GuiGraphicsExtractor graphics, int x, int y, int boxSize, int color) {
        // Draws two 1 px diagonal legs: down-right from startX to midX, then up-right from midX
        // towards endX. Example with boxSize 9: the first leg covers (x+1,y+4) to (x+3,y+6) and
        // the second climbs from (x+3,y+6) to (x+7,y+2).
        int startX = x + Math.max(1, boxSize / 5);
        int startY = y + boxSize / 2;
        int midX = x + boxSize / 2 - 1;
        int endX = x + boxSize - Math.max(2, boxSize / 5);
        int endY = y + Math.max(1, boxSize / 4);

        for (int step = 0; step <= Math.max(1, midX - startX); ++step) {
            graphics.fill(startX + step, startY + step, startX + step + 1, startY + step + 1, color);
        }

        for (int step = 0; step <= Math.max(1, endX - midX); ++step) {
            graphics.fill(midX + step, startY + Math.max(0, midX - startX) - step, midX + step + 1, startY + Math.max(0, midX - startX) - step + 1, color);
        }
    }

    private void drawNotificationBellTexture(GuiGraphicsExtractor graphics, int x, int y, int width, int height, boolean enabled) {
        Identifier texture = enabled
                ? NOTIFICATION_BELL_TEXTURE_ID
                : NOTIFICATION_BELL_MUTED_TEXTURE_ID;
        // The bell uses an 8% inset against 14% for the close icon, so it fills more of its
        // button.
        int iconInset = getTopRightBellInset(width, height);
        int iconSize = Math.max(s(14), Math.min(width, height) - (iconInset * 2));
        if ((iconSize & 1) != 0) {
            iconSize--;
        }
        int iconLeft = x + (width - iconSize) / 2;
        int iconTop = y + (height - iconSize) / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, iconLeft, iconTop, 0.0F, 0.0F,
                iconSize, iconSize, NOTIFICATION_ICON_TEXTURE_SIZE, NOTIFICATION_ICON_TEXTURE_SIZE,
                NOTIFICATION_ICON_TEXTURE_SIZE, NOTIFICATION_ICON_TEXTURE_SIZE);
    }

    private int getTopRightIconInset(int width, int height) {
        return Math.max(2, Math.round(Math.min(width, height) * 0.14F));
    }

    private int getTopRightBellInset(int width, int height) {
        return Math.max(1, Math.round(Math.min(width, height) * 0.08F));
    }

    /**
     * Draws a chevron as mirrored top and bottom strokes whose x moves with the step: for a right
     * arrow the strokes move right towards the middle row, giving a tip pointing right; for a left
     * arrow they move left.
     */
    private void drawChevronIcon(GuiGraphicsExtractor graphics, int x, int y, int size, boolean rightArrow, int color) {
        int iconSize = Math.max(6, size - s(8));
        if ((iconSize & 1) != 0) {
            --iconSize;
        }
        int stroke = Math.max(1, iconSize / 4);
        int iconLeft = x + (size - iconSize) / 2;
        int iconTop = y + (size - iconSize) / 2;
        int midX = iconLeft + iconSize / 2;
        // maxStep spans from the top edge to the middle row, so the top and bottom strokes meet at
        // the tip.
        int maxStep = Math.max(1, iconSize / 2 - stroke);
        for (int step = 0; step <= maxStep; ++step) {
            int drawYTop = iconTop + step;
            int drawYBottom = iconTop + iconSize - stroke - step;
            int drawX = rightArrow ? midX - stroke + step : midX - step;
            graphics.fill(drawX, drawYTop, drawX + stroke, drawYTop + stroke, color);
            graphics.fill(drawX, drawYBottom, drawX + stroke, drawYBottom + stroke, color);
        }
    }

    Component buildTooltipFor(CapePGTier tier) {
        // Requirement text is split on semicolons, newlines and pipes and shown one step per
        // tooltip line.
        if (tier == CapePGTier.NONE) {
            return Component.literal("Always available.");
        }
        List<String> steps = this.splitRequirementSteps(this.getFormattedRequirementText(tier));
        if (steps.isEmpty()) {
            return Component.literal(this.getFormattedRequirementText(tier));
        }
        return Component.literal(String.join("\n", steps));
    }

    void renderCapeTile(GuiGraphicsExtractor graphics, CapePGTileButton button, CapePGTier tier, boolean hovered) {
        int x = button.getX();
        int y = button.getY();
        boolean lockedInSurvival = this.isLockedInSurvival(tier);
        boolean activeCape = this.isActiveCape(tier);
        boolean focusedCape = this.getFocusedTier() == tier;
        // Ratio in [0, 1] from RequirementProgressSnapshot; the default cape always reports 1.0,
        // so its bar is full.
        double progress = this.getProgressRatio(tier);

        // Tile layout from the top: title row, preview box down to y + s(82), progress label s(25)
        // above the bottom, and the progress bar from s(14) to s(7) above the bottom.
        int titleAreaTop = y + s(8);
        int titleLeft = x + s(10);
        int titleRight = x + cardWidth - s(10);
        int titleWidth = Math.max(s(46), titleRight - titleLeft);
        String titleLabel = tier == CapePGTier.NONE ? "Default" : tier.displayName();
        int titleColor = tier == CapePGTier.NONE ? 0xFFF7E7C1 : tier.rarity().textColor();
        int titleAreaBottom = titleAreaTop + font.lineHeight;

        int previewLeft = x + s(8);
        int previewTop = titleAreaBottom + s(6);
        int previewRight = x + cardWidth - s(8);
        int previewBottom = y + s(82);

        int background = focusedCape ? 0x94111920 : (hovered ? 0x8610191F : 0x760A1015);
        int border = focusedCape ? HEADER_ACCENT_BLUE : (activeCape ? 0xFF95D9FF : (hovered ? 0x7076D3FF : 0x3557636E));
        int accent = tier == CapePGTier.NONE ? 0xFF87919B : (lockedInSurvival ? LOCKED_PROGRESS_COLOR : UNLOCKED_PROGRESS_COLOR);

        graphics.fill(x, y, x + cardWidth, y + cardHeight, background);
        graphics.outline(x, y, cardWidth, cardHeight, border);
        graphics.fill(x, y, x + s(4), y + cardHeight, accent);

        this.drawInnerBox(graphics, previewLeft, previewTop, previewRight, previewBottom);
        // Upgradeable capes get a purple star in the preview's top-right corner whether or not the
        // upgrade is done.
        if (tier.hasUpgradeStage()) {
            this.drawPixelStarIcon(graphics, previewRight - s(12), previewTop + s(10), Math.max(s(8), s(10)), 0xFFD990FF, null);
        }
        // Long titles shrink to as little as 0.28 scale rather than being cut.
        drawScaledLeftTextNoEllipsis(graphics, Component.literal(titleLabel).withStyle((style) -> style.withColor(titleColor)),
                titleLeft, titleAreaTop, titleWidth, titleColor, 0.28F);
        this.renderTilePlayerPreview(graphics, tier, x + s(10), previewTop, x + cardWidth - s(10), previewBottom);
        if (lockedInSurvival) {
            // The locked overlay is lighter in creative mode, where a locked cape can still be
            // selected.
            graphics.fill(previewLeft, previewTop, previewRight, previewBottom, payload.creativeMode() ? 0x70606060 : 0x881F252B);
            graphics.centeredText(this.font, Component.literal("Locked").withStyle(ChatFormatting.BOLD, ChatFormatting.RED), x + cardWidth / 2, previewTop + (previewBottom - previewTop) / 2 - this.font.lineHeight / 2, 0xFFFFA0A0);
        }

        String progressLabel = this.fitButtonLabel(tier == CapePGTier.NONE ? "Default" : this.formatProgressLabel(tier), cardWidth - s(20));
        graphics.centeredText(this.font, Component.literal(progressLabel).withStyle(ChatFormatting.GRAY), x + cardWidth / 2, y + cardHeight - s(25), TEXT_MUTED_COLOR);

        graphics.fill(x + s(10), y + cardHeight - s(14), x + cardWidth - s(10), y + cardHeight - s(7), 0xAA12191F);
        // Bar width is the inner track times the ratio. Example at scale 1 with cardWidth 147 and
        // progress 0.5: round(127 * 0.5) = 64 px.
        graphics.fill(x + s(10), y + cardHeight - s(14), x + s(10) + (int) Math.round((cardWidth - s(20)) * progress), y + cardHeight - s(7), tier == CapePGTier.NONE ? DEFAULT_PROGRESS_COLOR : (lockedInSurvival ? LOCKED_PROGRESS_COLOR : UNLOCKED_PROGRESS_COLOR));
    }

    private void renderRightPreview(GuiGraphicsExtractor graphics) {
        // Requires a local player because the preview is built from that player's profile and
        // skin.
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }
        int previewLeft = this.getRightPanelX() + s(16);
        int previewTop = this.getRightPreviewTop();
        int previewRight = this.getRightPanelX() + this.rightPanelWidth - s(16);
        int previewBottom = this.getRightPreviewBottom();
        this.drawInnerBox(graphics, previewLeft, previewTop, previewRight, previewBottom);
        // Only the yaw follows the user's drag; the preview tilt argument is a fixed 6 degrees.
        this.renderPlayerPreview(graphics, this.getFocusedTier(), previewLeft + s(6), previewTop + s(6), previewRight - s(6), previewBottom - s(6), 6.0F, this.previewYaw, s(2), s(10), true, 0.82F);
        graphics.centeredText(this.font, Component.literal("Drag to rotate").withStyle(ChatFormatting.GRAY), (previewLeft + previewRight) / 2, previewBottom - this.font.lineHeight - s(8), TEXT_DIM_COLOR);
    }

    private void renderChecklistOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        List<ChecklistEntry> entries = this.getFocusedChecklistEntries();
        // With no entries for the current page the overlay shuts itself without a rebuild, and the
        // checklist button is rebuilt on the next layout.
        if (entries.isEmpty()) {
            this.checklistOverlayOpen = false;
            return;
        }

        // Darkens the whole panel behind the overlay.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.panelWidth, this.topPos + this.panelHeight, 0xB0000000);

        int left = this.getChecklistOverlayLeft();
        int top = this.getChecklistOverlayTop();
        int right = this.getChecklistOverlayRight();
        int bottom = this.getChecklistOverlayBottom();
        this.drawPanel(graphics, left, top, right, bottom, 0xF012181E, HEADER_ACCENT_BLUE);

        graphics.text(this.font, Component.literal("Requirement Checklist").withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE),
                left + s(16), top + s(12), TEXT_PRIMARY_COLOR, false);
        graphics.text(this.font, Component.literal(this.isShowingUpgradeRequirementPage(this.getFocusedTier()) ? "Upgrade requirement details" : "Base requirement details").withStyle(ChatFormatting.GRAY),
                left + s(16), top + s(12) + this.font.lineHeight + s(4), TEXT_DIM_COLOR, false);

        int closeSize = this.getChecklistCloseButtonSize();
        int closeX = right - closeSize - s(10);
        int closeY = top + s(10);
        boolean closeHovered = this.isInsideChecklistCloseButton(mouseX, mouseY);
        graphics.fill(closeX, closeY, closeX + closeSize, closeY + closeSize, closeHovered ? 0xA1121C25 : 0x8A101821);
        graphics.outline(closeX, closeY, closeSize, closeSize, closeHovered ? HEADER_ACCENT_BLUE : 0xFF7E8994);
        this.drawCloseIcon(graphics, closeX, closeY, closeSize, closeSize, closeHovered ? 0xFFFF5555 : 0xFFFFFFFF);

        int viewportLeft = this.getChecklistViewportLeft();
        int viewportTop = this.getChecklistViewportTop();
        int viewportRight = this.getChecklistViewportRight();
        int viewportBottom = this.getChecklistViewportBottom();
        this.drawInnerBox(graphics, viewportLeft, viewportTop, viewportRight, viewportBottom);

        // The scissor clips entries to the viewport so partly scrolled cells do not spill over the
        // header or frame.
        graphics.enableScissor(viewportLeft, viewportTop, viewportRight, viewportBottom);
        this.renderChecklistEntries(graphics, entries, viewportLeft, viewportTop, viewportRight, viewportBottom);
        graphics.disableScissor();

        this.renderChecklistScrollbar(graphics);
    }

    private void renderChecklistEntries(GuiGraphicsExtractor graphics, List<ChecklistEntry> entries, int viewportLeft, int viewportTop, int viewportRight, int viewportBottom) {
        int gap = s(10);
        // Cells flow row by row; with 5 columns entry 7 sits in column 2, row 1.
        int columns = this.getChecklistColumns();
        int cellWidth = this.getChecklistCellWidth();
        int cellHeight = this.getChecklistCellHeight();
        int rowHeight = cellHeight + gap;

        for (int index = 0; index < entries.size(); ++index) {
            int column = index % columns;
            int row = index / columns;
            int x = viewportLeft + s(10) + column * (cellWidth + gap);
            int y = viewportTop + s(10) - this.checklistScrollOffset + row * rowHeight;
            // Cells entirely above or below the viewport are skipped; partly visible ones are
            // drawn and clipped by the scissor.
            if (y > viewportBottom || y + cellHeight < viewportTop) {
                continue;
            }
            this.renderChecklistEntry(graphics, entries.get(index), x, y, cellWidth, cellHeight);
        }
    }

    private void renderChecklistEntry(GuiGraphicsExtractor graphics, ChecklistEntry entry, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0x90101820);
        graphics.outline(x, y, width, height, 0x665C6E80);
        boolean entityEntry = entry.kind() == ChecklistEntryKind.ENTITY;
        CapePGTier focusedTier = this.getFocusedTier();
        boolean kreeperChecklist = focusedTier != null && Objects.equals(focusedTier.key(), "kreeper");

        int iconLeft = x + s(8);
        int iconTop = y + s(8);
        int iconRight = x + width - s(8);
        // The icon box is taller for entities than for items, and taller still on the kreeper
        // checklist, whose cells are also taller.
        int iconBottom = y + (entityEntry ? (kreeperChecklist ? s(74) : s(56)) : s(48));
        this.drawInnerBox(graphics, iconLeft, iconTop, iconRight, iconBottom);
        this.renderChecklistEntryPreview(graphics, entry, iconLeft, iconTop, iconRight, iconBottom);
        if (entry.checked()) {
            int boxSize = s(10);
            int boxX = iconRight - boxSize - s(4);
            int boxY = iconBottom - boxSize - s(4);
            graphics.fill(boxX, boxY, boxX + boxSize, boxY + boxSize, 0xE0162B18);
            graphics.outline(boxX, boxY, boxSize, boxSize, 0xFF58E268);
            this.drawRequirementCheckMark(graphics, boxX, boxY, boxSize, 0xFF7BFF87);
        }

        // Labels wrap to at most two lines, and each line can shrink to 0.52 scale before
        // overflowing.
        List<String> labelLines = this.wrapTextToWidth(entry.label(), width - s(12), 2);
        int textY = iconBottom + s(6);
        for (String line : labelLines) {
            this.drawFittedCenteredText(graphics, Component.literal(line), x + width / 2, textY, width - s(12), TEXT_MUTED_COLOR, 0.52F);
            textY += this.font.lineHeight;
        }
    }

    private void renderChecklistEntryPreview(GuiGraphicsExtractor graphics, ChecklistEntry entry, int left, int top, int right, int bottom) {
        if (entry.kind() == ChecklistEntryKind.ITEM) {
            // Identifier.tryParse returns null for ids that do not parse; the registry lookup
            // result is checked before an item stack is built.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(entry.id()));
            if (item == null) {
                return;
            }
            // The 8 px offsets centre a 16 px item icon in the box.
            int iconX = left + (right - left) / 2 - 8;
            int iconY = top + (bottom - top) / 2 - 8;
            graphics.item(new ItemStack(item), iconX, iconY);
            return;
        }

        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(entry.id()));
        if (entityType == null || this.minecraft == null || !(this.minecraft.level instanceof ClientLevel clientLevel)) {
            return;
        }

        // Entities are created once per preview key. If creation does not produce a LivingEntity,
        // the lambda returns null, computeIfAbsent stores no mapping, and creation is tried again
        // on the next frame.
        LivingEntity previewEntity = this.checklistPreviewEntities.computeIfAbsent(entry.previewKey(), key -> {
            Entity createdEntity = entityType.create(clientLevel, EntitySpawnReason.LOAD);
            if (createdEntity instanceof LivingEntity livingEntity) {
                this.configureChecklistPreviewEntity(livingEntity, entry);
                // A stable id derived from the preview key gives each cached entity the same id on
                // every open.
                this.assignPreviewEntityId(livingEntity, key);
                return livingEntity;
            }
            return null;
        });
        if (previewEntity == null) {
            return;
        }

        CapePGTier focusedTier = this.getFocusedTier();
        boolean tropicalFishPreview = previewEntity instanceof TropicalFish;
        boolean kreeperChecklist = focusedTier != null && Objects.equals(focusedTier.key(), "kreeper");
        boolean largeKreeperBoss = kreeperChecklist
                && (entityType == ENDER_DRAGON_TYPE
                || entityType == WITHER_TYPE
                || entityType == WARDEN_TYPE
                || entityType == ELDER_GUARDIAN_TYPE);
        // Model size depends on the entity: 28 for tropical fish, 11 for the four large bosses on
        // the kreeper checklist, 15 for other kreeper entries and 16 otherwise.
        int previewInset = tropicalFishPreview ? s(2) : (largeKreeperBoss ? s(2) : s(3));
        int previewSize = tropicalFishPreview ? 28 : (largeKreeperBoss ? 11 : (kreeperChecklist ? 15 : 16));
        // The body and head yaw of 180 and zero pitch give every checklist entity the same fixed
        // pose.
        this.renderPreviewEntity(graphics, previewEntity, previewSize, left + previewInset, top + previewInset, right - previewInset, bottom - previewInset, 180.0F, 180.0F, 0.0F, (float) Math.PI, 0);
    }

    private void renderChecklistScrollbar(GuiGraphicsExtractor graphics) {
        int x = this.getChecklistScrollbarX();
        int top = this.getChecklistViewportTop();
        int height = this.getChecklistViewportBottom() - top;
        int thumbTop = this.getChecklistScrollbarThumbTop();
        int thumbHeight = this.getChecklistScrollbarThumbHeight();

        // Unlike the cape scrollbar, this one is drawn whether or not the content overflows.
        graphics.fill(x, top, x + GRID_SCROLLBAR_WIDTH, top + height, 0x650E161C);
        graphics.outline(x, top, GRID_SCROLLBAR_WIDTH, height, 0x555F6D79);
        graphics.fill(x + 1, thumbTop, x + GRID_SCROLLBAR_WIDTH - 1, thumbTop + thumbHeight, 0xFF2E4B5F);
        graphics.outline(x, thumbTop, GRID_SCROLLBAR_WIDTH, thumbHeight, HEADER_ACCENT_BLUE);
    }

    private void addFilterButtons() {
        int x = this.getFilterColumnX();
        int y = this.getCategoryButtonsTopY();
        int buttonWidth = this.filterColumnWidth - s(8);
        // Kept at least 22 px tall even when s(22) scales smaller.
        int buttonHeight = Math.max(22, s(22));
        // One button per CapePGCategory value, stacked with s(4) gaps below the category header.
        for (CapePGCategory category : CapePGCategory.values()) {
            CapeProgressionCategoryButton button = this.addRenderableWidget(new CapeProgressionCategoryButton(this, x, y, buttonWidth, buttonHeight, category));
            button.active = this.selectedCategory != category;
            y += buttonHeight + s(4);
        }
    }

    private void addSearchControls() {
        int x = this.getFilterColumnX();
        int width = this.filterColumnWidth - s(8);
        int buttonHeight = Math.max(22, s(22));
        int y = this.getFilterControlsTopY();
        // Widget order here, search box, favourites, rarity, dropdown options and visibility, is
        // the same vertical order the layout getters assume.
        this.searchBox = this.addRenderableWidget(new EditBox(this.font, x, y, width, buttonHeight, Component.literal("Search capes")));
        // Caps the query at 60 characters.
        this.searchBox.setMaxLength(60);
        this.searchBox.setHint(Component.literal("Search...").withStyle(ChatFormatting.DARK_GRAY));
        // The value is set before the responder is attached, so seeding the new box does not call
        // handleSearchChanged; that handler also ignores an unchanged value.
        this.searchBox.setValue(this.searchQuery);
        this.searchBox.setResponder(this::handleSearchChanged);
        CapeProgressionActionButton favoritesButton = this.addRenderableWidget(new CapeProgressionActionButton(this, x, this.getFavoritesButtonY(), width, buttonHeight,
                Component.literal(this.getFavoritesFilterLabel()), this::toggleFavoritesOnlyFilter));
        favoritesButton.active = true;
        favoritesButton.setSelected(this.favoritesOnly);
        CapeProgressionActionButton rarityButton = this.addRenderableWidget(new CapeProgressionActionButton(this, x, this.getRarityButtonY(), width, buttonHeight,
                Component.literal(this.getRarityFilterLabel()), this::toggleRarityDropdown));
        rarityButton.active = true;

        if (this.rarityDropdownOpen) {
            int optionY = this.getRarityButtonY() + buttonHeight + s(2);
            for (CapePGRarity rarityOption : this.getRarityDropdownOptions()) {
                // The lambda captures each option; the null option clears the rarity filter.
                CapeProgressionActionButton optionButton = this.addRenderableWidget(new CapeProgressionActionButton(this, x, optionY, width, buttonHeight,
                        Component.literal(this.getRarityOptionLabel(rarityOption)), () -> this.selectRarityFilter(rarityOption)));
                optionButton.active = true;
                optionButton.setTextColorOverride(this.getRarityOptionTextColor(rarityOption));
                optionY += buttonHeight + s(2);
            }
        }

        // Pushes the visibility button below the open option list; getVisibilityButtonY applies
        // the same offset, and the two must stay equal.
        int visibilityYOffset = this.rarityDropdownOpen ? ((buttonHeight + s(2)) * this.getRarityDropdownOptions().size() + s(2)) : 0;
        CapeProgressionActionButton visibilityButton = this.addRenderableWidget(new CapeProgressionActionButton(this, x, this.getVisibilityButtonBaseY() + visibilityYOffset, width, buttonHeight,
                Component.literal(this.getVisibilityFilterLabel()), this::cycleVisibilityFilter));
        visibilityButton.active = true;

        // Needed because rebuildWidgets replaces the EditBox after each keystroke; without this,
        // typing would stop after one character.
        if (this.restoreSearchFocus) {
            this.setFocused(this.searchBox);
            this.searchBox.setFocused(true);
            this.searchBox.setCursorPosition(this.searchQuery.length());
            this.restoreSearchFocus = false;
        }
    }

    private void addCapeTiles() {
        List<CapePGTier> menuEntries = this.getMenuEntries();
        int viewportTop = this.getGridViewportTop();
        int viewportBottom = this.getGridViewportBottom();
        int gridX = this.getGridContentX();
        // At scale 1 each row is 118 + 16 = 134 px, so row 2 starts 268 px below the viewport top
        // before scrolling.
        int rowHeight = cardHeight + cardGapY;

        for (int capeIndex = 0; capeIndex < menuEntries.size(); ++capeIndex) {
            int column = capeIndex % GRID_COLUMNS;
            int row = capeIndex / GRID_COLUMNS;
            int x = gridX + column * (cardWidth + cardGapX);
            int y = viewportTop - this.capeScrollOffset + row * rowHeight;
            CapePGTileButton button = this.addRenderableWidget(new CapePGTileButton(this, x, y, menuEntries.get(capeIndex), cardWidth, cardHeight));
            button.visible = true;
            // Every entry gets a tile at its scrolled position, but only tiles overlapping the
            // viewport are active, so off-screen tiles cannot take clicks.
            button.active = y + cardHeight >= viewportTop && y <= viewportBottom;
        }
    }

    private void addCloseButton() {
        int closeSize = this.getTopRightButtonSize();
        // The close button sits in the panel's top-right corner, inset s(8) from the right and
        // top.
        this.addRenderableWidget(new CapeProgressionCloseButton(this,
                this.leftPos + this.panelWidth - closeSize - this.getTopRightButtonInset(), this.getTopRightButtonY(), closeSize));
    }

    private void addNotificationButton() {
        int size = this.getTopRightButtonSize();
        int closeX = this.leftPos + this.panelWidth - size - this.getTopRightButtonInset();
        // The bell sits one button width plus a gap to the left of the close button.
        int x = closeX - size - this.getTopRightButtonGap();
        int y = this.getTopRightButtonY();
        this.addRenderableWidget(new CapeProgressionNotificationButton(this, x, y, size));
    }

    private void addFavoriteButton() {
        // No star is added for the default cape or for tiers that cannot be favourited.
        if (!this.canToggleFocusedTierFavorite()) {
            return;
        }
        int size = this.getPreviewFavoriteButtonSize();
        this.addRenderableWidget(new CapeProgressionFavoriteButton(this,
                this.getPreviewFavoriteButtonX(), this.getPreviewFavoriteButtonY(), size));
    }

    private void addChecklistButton() {
        // No checklist button when the current requirement page has no checklist entries.
        if (!this.hasFocusedChecklistEntries()) {
            return;
        }
        CapeProgressionActionButton button = this.addRenderableWidget(new CapeProgressionActionButton(this,
                this.getChecklistButtonX(), this.getChecklistButtonY(), this.getChecklistButtonWidth(), this.getChecklistButtonHeight(),
                Component.literal("Checklist"), this::toggleChecklistOverlay));
        button.active = true;
        button.setSelected(this.checklistOverlayOpen);
    }

    private void addGlintToggleButton() {
        if (!this.canToggleFocusedTierGlint()) {
            return;
        }
        int x = this.getPreviewInfoX();
        int y = this.getGlintToggleButtonY();
        // The glint toggle spans the preview panel width minus its s(16) margins.
        int width = this.rightPanelWidth - s(32);
        int height = Math.max(22, s(22));
        CapeProgressionActionButton button = this.addRenderableWidget(new CapeProgressionActionButton(this,
                x, y, width, height, Component.literal(this.getFocusedTierGlintLabel()), this::toggleFocusedCapeGlint));
        button.active = true;
        // The label colour shows the current glint state, gold when on and accent blue when off.
        button.setTextColorOverride(this.isFocusedTierGlintEnabled() ? 0xFFF3E2A8 : HEADER_ACCENT_BLUE);
    }

    void selectCategory(CapePGCategory category) {
        // Reselecting the current category keeps the scroll position and skips the rebuild.
        if (this.selectedCategory == category) {
            return;
        }
        this.selectedCategory = category;
        this.capeScrollOffset = 0;
        this.clampFocusedTierToVisibleEntries();
        this.rebuildWidgets();
    }

    /**
     * Rebuilt from scratch on every call, including from the scroll metrics and render code, so
     * its result always reflects the current filters and payload.
     */
    private List<CapePGTier> getMenuEntries() {
        List<CapePGTier> entries = new ArrayList<>();
        String normalizedSearch = CapePGTier.normalize(this.searchQuery);

        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            // UPGRADABLE ignores each tier's own category and keeps only tiers with an upgrade
            // stage; ALL keeps every category.
            if (this.selectedCategory == CapePGCategory.UPGRADABLE && !tier.hasUpgradeStage()) {
                continue;
            }
            if (this.selectedCategory != CapePGCategory.ALL
                    && this.selectedCategory != CapePGCategory.UPGRADABLE
                    && tier.category() != this.selectedCategory) {
                continue;
            }
            if (this.selectedRarityFilter != null && tier.rarity() != this.selectedRarityFilter) {
                continue;
            }
            // Both sides go through CapePGTier.normalize, so matching follows whatever that
            // normalisation does; a blank query matches everything.
            if (!normalizedSearch.isBlank() && !CapePGTier.normalize(tier.displayName()).contains(normalizedSearch)) {
                continue;
            }
            if (this.selectedVisibilityFilter == CapeVisibilityFilter.UNLOCKED && !this.isTierUnlocked(tier)) {
                continue;
            }
            if (this.selectedVisibilityFilter == CapeVisibilityFilter.LOCKED && this.isTierUnlocked(tier)) {
                continue;
            }
            if (this.favoritesOnly && !this.isTierFavorite(tier)) {
                continue;
            }
            entries.add(tier);
        }
        // Tiers are sorted by rarity rank and then case-insensitive name only when no rarity
        // filter is set; with a filter they stay in visibleTiers order.
        if (this.selectedRarityFilter == null) {
            entries.sort((left, right) -> {
                int rarityComparison = Integer.compare(this.getRaritySortOrder(left.rarity()), this.getRaritySortOrder(right.rarity()));
                if (rarityComparison != 0) {
                    return rarityComparison;
                }
                return left.displayName().compareToIgnoreCase(right.displayName());
            });
        }
        // The default cape is put first only in the ALL category with no favourites filter and no
        // search; rarity and visibility filters do not remove it.
        if (!this.favoritesOnly && this.selectedCategory == CapePGCategory.ALL && normalizedSearch.isBlank()) {
            entries.addFirst(CapePGTier.NONE);
        }
        return entries;
    }

    private int getRaritySortOrder(CapePGRarity rarity) {
        // Ranks common first and legendary last; the switch covers the four rarities this code
        // names.
        return switch (rarity) {
            case COMMON -> 0;
            case RARE -> 1;
            case EPIC -> 2;
            case LEGENDARY -> 3;
        };
    }

    /**
     * Vertical chain of the left column: search box, favourites, rarity, optional dropdown,
     * visibility, then the category header and buttons, so opening the dropdown pushes the
     * category buttons down too.
     */
    private int getFilterControlsBottomY() {
        return this.getVisibilityButtonY() + this.getFilterButtonHeight();
    }

    private int getFilterControlsTopY() {
        return this.getSectionTop() + s(14);
    }

    private int getCategoryHeaderY() {
        return this.getFilterControlsBottomY() + s(12);
    }

    private int getCategoryButtonsTopY() {
        return this.getCategoryHeaderY() + s(20);
    }

    private int getGridAreaLeft() {
        return this.leftPos + s(16) + this.filterColumnWidth + s(22);
    }

    private int getGridAreaRight() {
        return this.getRightPanelX() - s(18);
    }

    private int getGridContentRight() {
        return this.getCapeScrollbarX() - s(22);
    }

    private int getGridContentX() {
        // Centres the grid in the space between the filter column and the scrollbar; if the grid
        // is wider than the space, it starts at the left edge instead of going negative.
        int totalGridWidth = this.cardWidth * GRID_COLUMNS + this.cardGapX * (GRID_COLUMNS - 1);
        int availableWidth = this.getGridContentRight() - this.getGridAreaLeft();
        return this.getGridAreaLeft() + Math.max(0, (availableWidth - totalGridWidth) / 2);
    }

    int getGridViewportTop() {
        return this.getSectionTop() + s(24);
    }

    int getGridViewportBottom() {
        return this.getSectionBottom() - s(20);
    }

    private int getGridViewportHeight() {
        return Math.max(0, this.getGridViewportBottom() - this.getGridViewportTop());
    }

    private int getGridRowCount() {
        // Never below one row, so an empty list still gives a content height of one card.
        return Math.max(1, (int) Math.ceil(this.getMenuEntries().size() / (double) GRID_COLUMNS));
    }

    private int getGridContentHeight() {
        int rowCount = this.getGridRowCount();
        // Example at scale 1 with 12 entries: 3 rows give 3 * 118 + 2 * 16 = 386 px.
        return rowCount <= 0 ? 0 : (rowCount * this.cardHeight) + ((rowCount - 1) * this.cardGapY);
    }

    private int getCapeScrollMax() {
        return Math.max(0, this.getGridContentHeight() - this.getGridViewportHeight());
    }

    private void clampCapeScrollOffset() {
        this.capeScrollOffset = Math.max(0, Math.min(this.capeScrollOffset, this.getCapeScrollMax()));
    }

    private boolean scrollCapes(int deltaPixels) {
        // Returns false when there is nothing to scroll or the offset would not change, so
        // mouseScrolled hands the event to the base screen.
        if (this.getCapeScrollMax() <= 0 || deltaPixels == 0) {
            return false;
        }
        int clamped = Math.max(0, Math.min(this.getCapeScrollMax(), this.capeScrollOffset + deltaPixels));
        if (clamped == this.capeScrollOffset) {
            return false;
        }
        this.capeScrollOffset = clamped;
        // Tiles are widgets positioned at build time, so each scroll step rebuilds them.
        this.rebuildWidgets();
        return true;
    }

    private int getCapeScrollbarX() {
        return this.getGridAreaRight() - GRID_SCROLLBAR_WIDTH - s(2);
    }

    private int getCapeScrollbarTop() {
        return this.getGridViewportTop();
    }

    private int getCapeScrollbarHeight() {
        return this.getGridViewportHeight();
    }

    private int getCapeScrollbarThumbHeight() {
        int contentHeight = this.getGridContentHeight();
        int viewportHeight = this.getGridViewportHeight();
        if (contentHeight <= 0 || viewportHeight <= 0) {
            return viewportHeight;
        }
        // Thumb length is proportional to the visible share of the content, never shorter than
        // s(24). Example: a 400 px viewport over 800 px of content gives a 200 px thumb.
        return Math.max(s(24), Math.round((float) (viewportHeight * viewportHeight) / contentHeight));
    }

    private int getCapeScrollbarThumbTop() {
        int maxScroll = this.getCapeScrollMax();
        if (maxScroll <= 0) {
            return this.getCapeScrollbarTop();
        }
        int trackHeight = this.getCapeScrollbarHeight() - this.getCapeScrollbarThumbHeight();
        // Maps offset / maxScroll onto the free track. Example: offset 100 of max 400 on a 200 px
        // track puts the thumb 50 px below the track top.
        return this.getCapeScrollbarTop() + Math.round((float) this.capeScrollOffset / maxScroll * trackHeight);
    }

    private boolean isInsideCapeGrid(double mouseX, double mouseY) {
        return mouseX >= this.getGridAreaLeft() && mouseX <= this.getGridContentRight()
                && mouseY >= this.getGridViewportTop() && mouseY <= this.getGridViewportBottom();
    }

    private boolean isInsideCapeScrollbar(double mouseX, double mouseY) {
        return mouseX >= this.getCapeScrollbarX() && mouseX <= this.getCapeScrollbarX() + GRID_SCROLLBAR_WIDTH
                && mouseY >= this.getCapeScrollbarTop() && mouseY <= this.getCapeScrollbarTop() + this.getCapeScrollbarHeight();
    }

    /**
     * Inverse of getCapeScrollbarThumbTop: the requested thumb top is clamped to the track and its
     * position along it is turned into a scroll offset.
     */
    private void updateCapeScrollFromDrag(int thumbTop) {
        int maxScroll = this.getCapeScrollMax();
        if (maxScroll <= 0) {
            this.capeScrollOffset = 0;
            return;
        }
        int trackTop = this.getCapeScrollbarTop();
        int trackHeight = this.getCapeScrollbarHeight() - this.getCapeScrollbarThumbHeight();
        if (trackHeight <= 0) {
            this.capeScrollOffset = 0;
            return;
        }

        int clampedThumbTop = Math.max(trackTop, Math.min(trackTop + trackHeight, thumbTop));
        float ratio = (float) (clampedThumbTop - trackTop) / trackHeight;
        int scrollOffset = Math.round(ratio * maxScroll);
        // Rebuilds only when the offset actually changes, which avoids recreating every tile on
        // each small mouse move.
        if (scrollOffset != this.capeScrollOffset) {
            this.capeScrollOffset = scrollOffset;
            this.rebuildWidgets();
        }
    }

    private void renderCapeScrollbar(GuiGraphicsExtractor graphics) {
        // Hidden while the overlay is open and when the grid fits without scrolling.
        if (this.checklistOverlayOpen || this.getCapeScrollMax() <= 0) {
            return;
        }
        int x = this.getCapeScrollbarX();
        int top = this.getCapeScrollbarTop();
        int height = this.getCapeScrollbarHeight();
        int thumbTop = this.getCapeScrollbarThumbTop();
        int thumbHeight = this.getCapeScrollbarThumbHeight();

        graphics.fill(x, top, x + GRID_SCROLLBAR_WIDTH, top + height, 0x44101820);
        graphics.outline(x, top, GRID_SCROLLBAR_WIDTH, height, 0x555F6D79);

        graphics.fill(x + 1, thumbTop, x + GRID_SCROLLBAR_WIDTH - 1, thumbTop + thumbHeight, 0xCC1B2D3C);
        graphics.outline(x, thumbTop, GRID_SCROLLBAR_WIDTH, thumbHeight, HEADER_ACCENT_BLUE);
    }

    /**
     * The overlay is inset s(12) on every side of the outer panel.
     */
    private int getChecklistOverlayLeft() {
        return this.leftPos + s(12);
    }

    private int getChecklistOverlayTop() {
        return this.topPos + s(12);
    }

    private int getChecklistOverlayRight() {
        return this.leftPos + this.panelWidth - s(12);
    }

    private int getChecklistOverlayBottom() {
        return this.topPos + this.panelHeight - s(12);
    }

    private boolean isInsideChecklistOverlay(double mouseX, double mouseY) {
        return mouseX >= this.getChecklistOverlayLeft() && mouseX <= this.getChecklistOverlayRight()
                && mouseY >= this.getChecklistOverlayTop() && mouseY <= this.getChecklistOverlayBottom();
    }

    private int getChecklistCloseButtonSize() {
        // At least s(18) and never less than the font height plus s(6), so the icon fits at small
        // scales.
        return Math.max(s(18), this.font.lineHeight + s(6));
    }

    private boolean isInsideChecklistCloseButton(double mouseX, double mouseY) {
        int size = this.getChecklistCloseButtonSize();
        int x = this.getChecklistOverlayRight() - size - s(10);
        int y = this.getChecklistOverlayTop() + s(10);
        return mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
    }

    private int getChecklistViewportLeft() {
        return this.getChecklistOverlayLeft() + s(16);
    }

    private int getChecklistViewportTop() {
        return this.getChecklistOverlayTop() + s(48);
    }

    private int getChecklistViewportRight() {
        return this.getChecklistOverlayRight() - s(16) - GRID_SCROLLBAR_WIDTH - s(10);
    }

    private int getChecklistViewportBottom() {
        return this.getChecklistOverlayBottom() - s(16);
    }

    /**
     * The kreeper checklist uses 3 wider and taller cells per row; every other checklist uses 5.
     */
    private int getChecklistColumns() {
        CapePGTier focusedTier = this.getFocusedTier();
        if (focusedTier != null && Objects.equals(focusedTier.key(), "kreeper")) {
            return 3;
        }
        return 5;
    }

    private int getChecklistCellWidth() {
        int gap = s(10);
        int availableWidth = this.getChecklistViewportRight() - this.getChecklistViewportLeft() - s(20);
        int columns = this.getChecklistColumns();
        // Example at scale 1 with 5 columns: whatever width is left after the s(20) padding and
        // four s(10) gaps is split five ways, but no cell is narrower than s(90).
        return Math.max(s(90), (availableWidth - gap * (columns - 1)) / columns);
    }

    private int getChecklistCellHeight() {
        CapePGTier focusedTier = this.getFocusedTier();
        if (focusedTier != null && Objects.equals(focusedTier.key(), "kreeper")) {
            return s(124);
        }
        return s(92);
    }

    private int getChecklistContentHeight() {
        List<ChecklistEntry> entries = this.getFocusedChecklistEntries();
        int rows = Math.max(1, (int) Math.ceil(entries.size() / (double) this.getChecklistColumns()));
        // Adds s(10) of padding above and below the rows and s(10) between rows, matching the
        // offsets used in renderChecklistEntries.
        return s(10) + rows * this.getChecklistCellHeight() + Math.max(0, rows - 1) * s(10) + s(10);
    }

    private int getChecklistViewportHeight() {
        return this.getChecklistViewportBottom() - this.getChecklistViewportTop();
    }

    private int getChecklistScrollMax() {
        return Math.max(0, this.getChecklistContentHeight() - this.getChecklistViewportHeight());
    }

    private boolean scrollChecklist(int deltaPixels) {
        if (this.getChecklistScrollMax() <= 0 || deltaPixels == 0) {
            return false;
        }
        int clamped = Math.max(0, Math.min(this.getChecklistScrollMax(), this.checklistScrollOffset + deltaPixels));
        if (clamped == this.checklistScrollOffset) {
            return false;
        }
        // No rebuild, since checklist entries are drawn directly each frame.
        this.checklistScrollOffset = clamped;
        return true;
    }

    private int getChecklistScrollbarX() {
        return this.getChecklistViewportRight() + s(10);
    }

    private int getChecklistScrollbarThumbHeight() {
        int contentHeight = this.getChecklistContentHeight();
        int viewportHeight = this.getChecklistViewportHeight();
        if (contentHeight <= 0 || viewportHeight <= 0) {
            return viewportHeight;
        }
        return Math.max(s(24), Math.round((float) (viewportHeight * viewportHeight) / contentHeight));
    }

    private int getChecklistScrollbarThumbTop() {
        int maxScroll = this.getChecklistScrollMax();
        if (maxScroll <= 0) {
            return this.getChecklistViewportTop();
        }
        int trackHeight = this.getChecklistViewportHeight() - this.getChecklistScrollbarThumbHeight();
        return this.getChecklistViewportTop() + Math.round((float) this.checklistScrollOffset / maxScroll * trackHeight);
    }

    private boolean isInsideChecklistScrollbar(double mouseX, double mouseY) {
        return mouseX >= this.getChecklistScrollbarX() && mouseX <= this.getChecklistScrollbarX() + GRID_SCROLLBAR_WIDTH
                && mouseY >= this.getChecklistViewportTop() && mouseY <= this.getChecklistViewportBottom();
    }

    /**
     * Same thumb-to-offset mapping as the cape scrollbar, without a rebuild.
     */
    private void updateChecklistScrollFromDrag(int thumbTop) {
        int maxScroll = this.getChecklistScrollMax();
        if (maxScroll <= 0) {
            this.checklistScrollOffset = 0;
            return;
        }
        int trackTop = this.getChecklistViewportTop();
        int trackHeight = this.getChecklistViewportHeight() - this.getChecklistScrollbarThumbHeight();
        if (trackHeight <= 0) {
            this.checklistScrollOffset = 0;
            return;
        }

        int clampedThumbTop = Math.max(trackTop, Math.min(trackTop + trackHeight, thumbTop));
        float ratio = (float) (clampedThumbTop - trackTop) / trackHeight;
        this.checklistScrollOffset = Math.round(ratio * maxScroll);
    }

    private int getFilterColumnX() {
        return this.leftPos + s(28);
    }

    private int getFilterButtonHeight() {
        return Math.max(22, s(22));
    }

    private int getRarityButtonX() {
        return this.getFilterColumnX();
    }

    private int getRarityButtonY() {
        return this.getFavoritesButtonY() + this.getFilterButtonHeight() + s(6);
    }

    private int getRarityButtonWidth() {
        return this.filterColumnWidth - s(8);
    }

    private int getFavoritesButtonY() {
        return this.getFilterControlsTopY() + this.getFilterButtonHeight() + s(6);
    }

    /**
     * The visibility button's position with the dropdown closed; getVisibilityButtonY adds the
     * dropdown height.
     */
    private int getVisibilityButtonBaseY() {
        return this.getRarityButtonY() + this.getFilterButtonHeight() + s(6);
    }

    private int getVisibilityButtonY() {
        // Example at scale 1 with five rarity options: (22 + 2) * 5 + 2 = 122 px of extra space.
        int dropdownExtra = this.rarityDropdownOpen
                ? ((this.getFilterButtonHeight() + s(2)) * this.getRarityDropdownOptions().size() + s(2))
                : 0;
        return this.getVisibilityButtonBaseY() + dropdownExtra;
    }

    private boolean isInsideRarityDropdown(double mouseX, double mouseY) {
        int x = this.getRarityButtonX();
        int width = this.getRarityButtonWidth();
        int buttonHeight = this.getFilterButtonHeight();
        int top = this.getRarityButtonY();
        int bottom = top + buttonHeight;
        // When the dropdown is open the hit area also covers every option below the rarity button.
        if (this.rarityDropdownOpen) {
            bottom += s(2) + this.getRarityDropdownOptions().size() * (buttonHeight + s(2));
        }
        return mouseX >= x && mouseX <= (x + width) && mouseY >= top && mouseY <= bottom;
    }

    private int getRightPanelX() {
        // The right panel starts s(16) after the left section, which is itself s(16) in from the
        // panel edge.
        return this.leftPos + s(16) + this.leftPanelWidth + s(16);
    }

    private boolean isInsideRightPreview(double mouseX, double mouseY) {
        return mouseX >= this.getRightPanelX() + s(16) && mouseX <= this.getRightPanelX() + this.rightPanelWidth - s(16)
                && mouseY >= this.getRightPreviewTop() && mouseY <= this.getRightPreviewBottom();
    }

    int getGridViewportLeft() {
        return this.getGridAreaLeft();
    }

    int getGridViewportRight() {
        return this.getGridContentRight();
    }

    int getPreviewInfoX() {
        return this.getRightPanelX() + s(16);
    }

    private int getPreviewFavoriteButtonX() {
        return this.getRightPanelX() + this.rightPanelWidth - this.getPreviewFavoriteButtonSize() - s(12);
    }

    private int getPreviewFavoriteButtonY() {
        // Centres the star button vertically on the "Current Preview" header line.
        return this.getPreviewHeaderY() - Math.max(0, (this.getPreviewFavoriteButtonSize() - this.font.lineHeight) / 2);
    }

    private int getPreviewFavoriteButtonSize() {
        return Math.max(s(15), this.font.lineHeight + s(5));
    }

    private int getTopRightButtonY() {
        return this.topPos + this.getTopRightButtonInset();
    }

    private int getTopRightButtonInset() {
        return s(8);
    }

    private int getTopRightButtonGap() {
        return s(6);
    }

    private int getChecklistButtonX() {
        return this.getPreviewInfoX();
    }

    private int getChecklistButtonY() {
        return this.getRequirementLinesBottomY() + s(8);
    }

    private int getChecklistButtonWidth() {
        return this.rightPanelWidth - s(32);
    }

    private int getChecklistButtonHeight() {
        return Math.max(s(20), this.font.lineHeight + s(8));
    }

    int getPreviewInfoStartY() {
        return this.getSectionTop() + s(32);
    }

    private int getPreviewHeaderY() {
        return this.getSectionTop() + s(12);
    }

    int getPreviewInfoStep() {
        return s(19);
    }

    private int getRightPreviewTextBottom() {
        // The bottom of the right-panel text grows by the checklist button and by the glint toggle
        // when they are shown; getRightPreviewTop uses it to push the model down.
        int y = this.getRequirementLinesBottomY();
        if (this.hasFocusedChecklistEntries()) {
            y += this.getChecklistButtonHeight() + s(10);
        }
        if (this.canToggleFocusedTierGlint()) {
            y += s(34);
        }
        return y;
    }

    private int getRequirementLinesBottomY() {
        int y = this.getRequirementHeaderY() + this.getPreviewInfoStep() + s(4);
        y += this.buildPreviewRequirementLines().size() * this.getPreviewInfoStep();
        return y;
    }

    private int getGlintToggleButtonY() {
        // The glint toggle is the last element in that stack, placed s(22) above its bottom.
        return this.getRightPreviewTextBottom() - s(22);
    }

    private double getPlayTimeHours() {
        return (double) this.payload.playTimeTicks() / CapePGTier.TICKS_PER_HOUR;
    }

    private double getProgressRatio(CapePGTier tier) {
        // The default cape always counts as complete.
        if (tier == CapePGTier.NONE) {
            return 1.0D;
        }
        RequirementProgressSnapshot progress = this.getProgressSnapshot(tier);
        return progress.ratio();
    }

    private String formatProgressLabel(CapePGTier tier) {
        if (tier == CapePGTier.NONE) {
            return "Default";
        }
        RequirementProgressSnapshot progress = this.getProgressSnapshot(tier);
        // Play-time capes show hours with two decimals, capped at the requirement. Example: 12.5
        // hours played against 10 required shows "10.00h / 10h".
        if (tier.usesPlayTimeUnlock()) {
            return String.format(Locale.ROOT, "%.2fh / %dh", Math.min((double) progress.current() / CapePGTier.TICKS_PER_HOUR, tier.requiredHours()), tier.requiredHours());
        }
        // A target of 1 marks a yes/no requirement, shown as Unlocked or Locked instead of counts.
        if (progress.target() <= 1L) {
            return this.isTierUnlocked(tier) ? "Unlocked" : "Locked";
        }
        // Example: current 12345 and target 50000 become "12.3k / 50.0k".
        return formatCompactCount(progress.current()) + " / " + formatCompactCount(progress.target());
    }

    /**
     * Counts over CapePGTier.visibleTiers(); the locked count is the remainder, so both summary
     * figures share the same total.
     */
    private int getUnlockedVisibleCount() {
        int unlocked = 0;
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (this.isTierUnlocked(tier)) {
                ++unlocked;
            }
        }
        return unlocked;
    }

    private int getLockedVisibleCount() {
        return CapePGTier.visibleTiers().size() - this.getUnlockedVisibleCount();
    }

    private Component buildSummaryComponent() {
        return Component.empty()
                .append(Component.literal("Unlocked: ").withStyle((style) -> style.withBold(true).withColor(TEXT_MUTED_COLOR)))
                .append(Component.literal(this.getUnlockedVisibleCount() + "/" + CapePGTier.visibleTiers().size()).withStyle((style) -> style.withBold(true).withColor(0xFF63D958)))
                .append(Component.literal("   Locked: ").withStyle((style) -> style.withBold(true).withColor(TEXT_MUTED_COLOR)))
                .append(Component.literal(this.getLockedVisibleCount() + "/" + CapePGTier.visibleTiers().size()).withStyle((style) -> style.withBold(true).withColor(0xFFFF5555)));
    }

    private void renderTilePlayerPreview(GuiGraphicsExtractor graphics, CapePGTier tier, int left, int top, int right, int bottom) {
        // Tile previews use a fixed yaw of 180 and a 1.08 size factor, with no cape offset or
        // extra inset.
        this.renderPlayerPreview(graphics, tier, left, top, right, bottom, 4.0F, 180.0F, 0, 0, false, 1.08F);
    }

    private void renderPlayerPreview(GuiGraphicsExtractor graphics, CapePGTier tier, int left, int top, int right, int bottom, float rotationX, float rotationY, int capeYOffset, int capeInsetX, boolean adaptiveCapeLayering, float scaleMultiplier) {
        if (this.minecraft == null || this.minecraft.player == null || !(this.minecraft.level instanceof ClientLevel)) {
            return;
        }
        PlayerSkin previewSkin = this.getPreviewSkin(tier);
        // The same preview entity serves every tile and the right panel; its skin is replaced
        // before each draw, so each call draws the cape for its own tier.
        PreviewRemotePlayer previewPlayer = this.getPreviewPlayer();
        if (previewSkin != null && previewPlayer != null) {
            previewPlayer.setPreviewSkin(previewSkin);
            // Horizontal inset is 9% of the box width, at least 2 px, plus capeInsetX. Example: a
            // 200 px box with capeInsetX 10 gives 18 + 10 = 28 px on each side.
            int insetX = Math.max(2, Math.round((right - left) * 0.09F)) + Math.max(0, capeInsetX);
            int size = Math.max(1, Math.round(this.getPreviewScale(right - left, bottom - top, scaleMultiplier)));
            // The scissor keeps the model inside its box.
            graphics.enableScissor(left, top, right, bottom);
            this.renderPreviewEntity(graphics, previewPlayer, size, left, top + capeYOffset, right, bottom + capeYOffset, rotationY, 0.0F, rotationX, (float) Math.PI, insetX);
            graphics.disableScissor();
        }
    }

    private PlayerSkin getPreviewBaseSkin() {
        PlayerSkin currentSkin = this.minecraft.player.getSkin();
        // Prefers the skin CapePGClientState holds for the player's UUID over the current skin
        // whenever one is stored.
        PlayerSkin originalSkin = CapePGClientState.getOriginalSkin(this.minecraft.player.getUUID());
        return originalSkin != null ? originalSkin : currentSkin;
    }

    private PlayerSkin getPreviewSkin(CapePGTier tier) {
        PlayerSkin baseSkin = this.getPreviewBaseSkin();
        if (baseSkin == null) {
            return null;
        }
        return this.overrideCapeTexture(baseSkin, this.getPreviewCapeTexture(tier, baseSkin));
    }

    private ClientAsset.Texture getPreviewCapeTexture(CapePGTier tier, PlayerSkin baseSkin) {
        // Locked capes preview as the question-mark texture no matter which cape they are.
        if (this.isLockedForPreview(tier)) {
            return new PreviewTextureAsset(LOCKED_CAPE_TEXTURE_ID, LOCKED_CAPE_PREVIEW_TEXTURE_ID);
        }
        if (tier != null && tier.isVisibleMonkeyCape()) {
            // Capes for which isVisibleMonkeyCape is true get their own texture, with glint when
            // static or toggled on.
            return CapePGClientState.createCapeTexture(tier.texture(), this.isTierPreviewGlintEnabled(tier));
        }
        // Otherwise, including for the default cape, the base skin's own cape is used, which may
        // be null and then hides the cape part.
        return baseSkin == null ? null : baseSkin.cape();
    }

    private PlayerSkin overrideCapeTexture(PlayerSkin skin, ClientAsset.Texture capeTexture) {
        // Returns the same skin instance when the cape texture would not change, so no new
        // PlayerSkin is built.
        if (skin == null || sameTextureAsset(skin.cape(), capeTexture)) {
            return skin;
        }
        return new PlayerSkin(
                skin.body(),
                capeTexture,
                capeTexture != null ? capeTexture : skin.elytra(),
                skin.model(),
                skin.secure()
        );
    }

    private boolean sameTextureAsset(ClientAsset.Texture first, ClientAsset.Texture second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        // Two textures match only when both id and texture path are equal.
        return first.id().equals(second.id()) && first.texturePath().equals(second.texturePath());
    }

    private PreviewRemotePlayer getPreviewPlayer() {
        if (this.minecraft == null || this.minecraft.player == null || !(this.minecraft.level instanceof ClientLevel clientLevel)) {
            return null;
        }
        // The entity is bound to a level, so a new one is made when the client level changes.
        if (this.previewPlayer == null || this.previewPlayer.level() != clientLevel) {
            GameProfile profile = this.minecraft.player.getGameProfile();
            this.previewPlayer = new PreviewRemotePlayer(clientLevel, profile);
            // The key includes the profile's string form, so every profile gets its own stable id.
            this.assignPreviewEntityId(this.previewPlayer, "main-preview:" + profile);
        }
        return this.previewPlayer;
    }

    private void assignPreviewEntityId(Entity entity, String key) {
        if (entity == null || key == null || key.isBlank()) {
            return;
        }
        // floorMod keeps the remainder non-negative, so ids fall in 1,000,000..1,999,999. Example:
        // a key hash of -5 gives 999,995 and an id of 1,999,995.
        int stableId = 1_000_000 + Math.floorMod(key.hashCode(), 1_000_000);
        entity.setId(stableId);
    }

    private void renderPreviewEntity(GuiGraphicsExtractor graphics, LivingEntity entity, int size, int left, int top, int right, int bottom, float bodyYaw, float headYaw, float headPitch, float viewRotationY, int insetX) {
        EntityRenderer renderer = this.minecraft.getEntityRenderDispatcher().getRenderer(entity);
        // Builds the render state with partial tick 1.0 and strips the shadow and outline before
        // drawing it in the GUI.
        EntityRenderState renderState = renderer.createRenderState(entity, 1.0F);
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;
        if (renderState instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = bodyYaw;
            livingState.yRot = headYaw;
            livingState.xRot = 0.0F;
            // The bounding box is divided by the entity's scale before the scale is reset to 1, so
            // the box stays in step with the model's drawn size.
            livingState.boundingBoxWidth /= livingState.scale;
            livingState.boundingBoxHeight /= livingState.scale;
            livingState.scale = 1.0F;
        }
        // Lifting by half the bounding box height centres the model vertically in its box.
        Vector3f translation = new Vector3f(0.0F, renderState.boundingBoxHeight / 2.0F, 0.0F);
        // The Z flip turns the model upright in GUI coordinates, and viewRotationY then turns it
        // about its vertical axis.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateY(viewRotationY);
        // Tilt is applied as a negative X rotation. Example: 6 degrees of tilt becomes a -6 degree
        // rotation.
        Quaternionf xRotation = new Quaternionf().rotateX((float) Math.toRadians(-headPitch));
        graphics.entity(renderState, size, translation, rotation, xRotation, left + insetX, top, right - insetX, bottom);
    }

    private float getPreviewScale(int width, int height, float scaleMultiplier) {
        int shortestSide = Math.min(width, height);
        // Size is 42% of the shorter side times the multiplier, at least 18. Example for a tile
        // preview at scale 1: a 59 px tall box gives round(59 * 0.42 * 1.08) = 27.
        return Math.max(18.0F, shortestSide * 0.42F * scaleMultiplier);
    }

    private Component buildPreviewShowingLine() {
        return this.buildLabeledLine("Showing", this.getFocusedCapeLabel());
    }

    private Component buildPreviewRarityLine() {
        return this.buildLabeledLine("Rarity", this.getFocusedRarityLabel());
    }

    private Component buildPreviewProgressLine() {
        CapePGTier tier = this.getFocusedTier();
        RequirementProgressSnapshot progress = this.getProgressSnapshot(tier);
        // Unlike the tile label, counts here are exact and grouped; the line is cut to fit after
        // the "Progress: " label.
        String label = tier.usesPlayTimeUnlock()
                ? String.format(Locale.ROOT, "%.2fh / %dh", Math.min((double) progress.current() / CapePGTier.TICKS_PER_HOUR, tier.requiredHours()), tier.requiredHours())
                : formatExactCount(progress.current()) + " / " + formatExactCount(progress.target());
        label = this.fitButtonLabel(label, this.rightPanelWidth - s(34) - this.font.width("Progress: "));
        return this.buildLabeledLine("Progress", Component.literal(label).withStyle((style) -> style.withColor(this.isTierUnlocked(tier) ? HEADER_ACCENT_BLUE : LOCKED_PROGRESS_COLOR)));
    }

    private Component buildPreviewStatusLine() {
        CapePGTier tier = this.getFocusedTier();
        // The default cape is either Equipped or Available; other capes are Equipped, Unlocked or
        // Locked in that precedence.
        if (tier == CapePGTier.NONE) {
            return this.buildLabeledLine("Status", Component.literal(this.isActiveCape(tier) ? "Equipped" : "Available").withStyle(ChatFormatting.WHITE));
        }
        if (this.isActiveCape(tier)) {
            return this.buildLabeledLine("Status", Component.literal("Equipped").withStyle((style) -> style.withColor(HEADER_ACCENT_BLUE)));
        }
        if (this.isTierUnlocked(tier)) {
            return this.buildLabeledLine("Status", Component.literal("Unlocked").withStyle((style) -> style.withColor(0xFFB9F3D0)));
        }
        return this.buildLabeledLine("Status", Component.literal("Locked").withStyle((style) -> style.withColor(0xFFFFAA8A)));
    }

    private List<RequirementDisplayLine> buildPreviewRequirementLines() {
        CapePGTier tier = this.getFocusedTier();
        if (tier == CapePGTier.NONE) {
            return List.of(new RequirementDisplayLine("None", false, false, this.getPreviewInfoX()));
        }
        // Page 1 of the pager shows upgrade steps; otherwise, including for tiers with no pager,
        // base steps are shown.
        if (this.isShowingUpgradeRequirementPage(tier)) {
            return this.buildUpgradeRequirementLines(tier);
        }
        return this.buildBaseRequirementLines(tier);
    }

    private List<RequirementDisplayLine> buildBaseRequirementLines(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return List.of(new RequirementDisplayLine("None", false, false, this.getPreviewInfoX()));
        }
        // The textX shift leaves room for the checkbox and a gap, and valueWidth is the width left
        // for wrapped text.
        int boxSize = s(9);
        int textX = this.getPreviewInfoX() + boxSize + s(6);
        int valueWidth = this.rightPanelWidth - s(34) - boxSize - s(10);
        List<RequirementDisplayLine> lines = new ArrayList<>();
        // Listed capes show live per-step counts from stepProgressByKey; each fallback snapshot is
        // used only when the payload carries no entry for that step key.
        if (Objects.equals(tier.key(), "the_wanderer")) {
            this.addProgressRequirementStep(lines, "Travel", "the_wanderer:travel", "Blocks", textX, valueWidth, new RequirementProgressSnapshot(0L, 1000000L));
            this.addProgressRequirementStep(lines, "Visit Every Biome", "the_wanderer:biomes", "", textX, valueWidth, new RequirementProgressSnapshot(0L, 1L));
            return lines;
        }
        if (Objects.equals(tier.key(), "ruined_cape")) {
            this.addProgressRequirementStep(lines, "Visit", "ruined_cape:biomes", "Nether Biomes", textX, valueWidth, new RequirementProgressSnapshot(0L, 5L));
            return lines;
        }
        if (Objects.equals(tier.key(), "diggy_diggy_hole")) {
            this.addProgressRequirementStep(lines, "Mine", "diggy_diggy_hole:stone", "Stone or Deepslate", textX, valueWidth, new RequirementProgressSnapshot(0L, 2012000L));
            this.addProgressRequirementStep(lines, "Mine", "diggy_diggy_hole:netherrack", "Netherrack", textX, valueWidth, new RequirementProgressSnapshot(0L, 201200L));
            this.addProgressRequirementStep(lines, "Mine", "diggy_diggy_hole:end_stone", "End Stone", textX, valueWidth, new RequirementProgressSnapshot(0L, 20120L));
            return lines;
        }
        if (Objects.equals(tier.key(), "hoppin_around")) {
            this.addProgressRequirementStep(lines, "Jump", "hoppin_around:jumps", "Times", textX, valueWidth, new RequirementProgressSnapshot(0L, 250000L));
            this.addProgressRequirementStep(lines, "Take", "hoppin_around:fall_damage", "Fall Damage", textX, valueWidth, new RequirementProgressSnapshot(0L, 5000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "bob")) {
            this.addProgressRequirementStep(lines, "Kill", "bob:slimes", "Slimes", textX, valueWidth, new RequirementProgressSnapshot(0L, 10000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "fungi_cape")) {
            this.addProgressRequirementStep(lines, "Mine", "fungi_cape:stems_or_blocks", "Mushroom Stems or Blocks", textX, valueWidth, new RequirementProgressSnapshot(0L, 10000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "waddling")) {
            this.addProgressRequirementStep(lines, "Mine", "waddling:mined_ice", "Ice, Packed Ice, or Blue Ice", textX, valueWidth, new RequirementProgressSnapshot(0L, 10000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "food_conqueror")) {
            this.addProgressRequirementStep(lines, "Eat", "food_conqueror:foods", "Unique Food Items", textX, valueWidth, new RequirementProgressSnapshot(0L, 1L));
            return lines;
        }
        if (Objects.equals(tier.key(), "swampborn")) {
            // These steps are shown as plain check items without counts, ticked when current
            // reaches target; a missing key falls back to (0, 1) and stays unticked.
            RequirementProgressSnapshot swamp = this.stepProgressByKey.getOrDefault("swampborn:swamp", new RequirementProgressSnapshot(0L, 1L));
            RequirementProgressSnapshot mangrove = this.stepProgressByKey.getOrDefault("swampborn:mangrove", new RequirementProgressSnapshot(0L, 1L));
            this.addWrappedRequirementStep(lines, "Visit a Swamp", swamp.current() >= swamp.target(), textX, valueWidth);
            this.addWrappedRequirementStep(lines, "Visit a Mangrove Swamp", mangrove.current() >= mangrove.target(), textX, valueWidth);
            return lines;
        }
        if (Objects.equals(tier.key(), "nether_runner")) {
            this.addProgressRequirementStep(lines, "Travel", "nether_runner:distance", "Blocks on Soul Sand or Soul Soil with Soul Speed", textX, valueWidth, new RequirementProgressSnapshot(0L, 1000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "copper_king")) {
            this.addProgressRequirementStep(lines, "Mine", "copper_king:ore", "Copper Ore", textX, valueWidth, new RequirementProgressSnapshot(0L, 15000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "oak_chopper")) {
            this.addProgressRequirementStep(lines, "Chop", "oak_chopper:logs", "Oak Logs", textX, valueWidth, new RequirementProgressSnapshot(0L, 15000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "xp_master")) {
            RequirementProgressSnapshot level = this.stepProgressByKey.getOrDefault("xp_master:level", new RequirementProgressSnapshot(0L, 1L));
            this.addWrappedRequirementStep(lines, "Reach Level 100", level.current() >= level.target(), textX, valueWidth);
            this.addProgressRequirementStep(lines, "Enchant", "xp_master:enchants", "Times", textX, valueWidth, new RequirementProgressSnapshot(0L, 150L));
            return lines;
        }
        if (Objects.equals(tier.key(), "kreeper")) {
            this.addProgressRequirementStep(lines, "Kill", "kreeper:bosses", "Bosses", textX, valueWidth, new RequirementProgressSnapshot(0L, 4L));
            this.addProgressRequirementStep(lines, "Kill", "kreeper:mobs", "Vanilla Mobs", textX, valueWidth, new RequirementProgressSnapshot(0L, 1L));
            return lines;
        }
        if (Objects.equals(tier.key(), "paul_bunyan")) {
            this.addProgressRequirementStep(lines, "Chop", "paul_bunyan:logs", "Logs", textX, valueWidth, new RequirementProgressSnapshot(0L, 50000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "ooh_ooh_ahh_ahh")) {
            this.addProgressRequirementStep(lines, "Chop", "ooh_ooh_ahh_ahh:logs", "Jungle Logs", textX, valueWidth, new RequirementProgressSnapshot(0L, 15000L));
            return lines;
        }
        // Any other cape falls back to its formatted hint, with every step ticked or unticked
        // together according to whether the cape is unlocked.
        boolean unlocked = this.isTierUnlocked(tier);
        for (String step : this.splitRequirementSteps(this.getFormattedRequirementText(tier))) {
            if (step.isBlank()) {
                continue;
            }
            this.addWrappedRequirementStep(lines, step, unlocked, textX, valueWidth);
        }
        return lines;
    }

    private List<RequirementDisplayLine> buildUpgradeRequirementLines(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return this.buildBaseRequirementLines(tier);
        }
        // Upgrade steps stay hidden behind "???" until the base cape is unlocked.
        if (!this.isTierUnlocked(tier)) {
            return List.of(new RequirementDisplayLine("???", false, false, this.getPreviewInfoX()));
        }
        int boxSize = s(9);
        int textX = this.getPreviewInfoX() + boxSize + s(6);
        int valueWidth = this.rightPanelWidth - s(34) - boxSize - s(10);
        List<RequirementDisplayLine> lines = new ArrayList<>();
        RequirementProgressSnapshot upgradeProgress = this.getUpgradeProgressSnapshot(tier);
        // The overall upgrade state is used only for the generic hint-based steps; the listed
        // capes tick each step from its own counts.
        boolean upgraded = upgradeProgress.current() >= upgradeProgress.target();
        if (Objects.equals(tier.key(), "cha_ching")) {
            this.addProgressRequirementStep(lines, "Complete", "cha_ching:professions", "Villager Professions", textX, valueWidth, new RequirementProgressSnapshot(0L, 13L));
            this.addProgressRequirementStep(lines, "Trade", "cha_ching:trades", "Times Total", textX, valueWidth, new RequirementProgressSnapshot(0L, 5000L));
            this.addProgressRequirementStep(lines, "Visit", "cha_ching:villages", "Village Types", textX, valueWidth, new RequirementProgressSnapshot(0L, 5L));
            return lines;
        }
        if (Objects.equals(tier.key(), "billy_badass")) {
            this.addProgressRequirementStep(lines, "Be on Fire", "billy_badass:fire_seconds", "Seconds without Status Effects", textX, valueWidth, new RequirementProgressSnapshot(0L, 3600L));
            return lines;
        }
        if (Objects.equals(tier.key(), "nemo")) {
            this.addProgressRequirementStep(lines, "Defeat", "nemo:variants", "Tropical Fish Variations", textX, valueWidth, new RequirementProgressSnapshot(0L, 22L));
            return lines;
        }
        if (Objects.equals(tier.key(), "horse_whisperer")) {
            this.addProgressRequirementStep(lines, "Ride", "horse_whisperer:rides", "Mount Types", textX, valueWidth, new RequirementProgressSnapshot(0L, 4L));
            return lines;
        }
        if (Objects.equals(tier.key(), "floating_friend")) {
            this.addProgressRequirementStep(lines, "Fly", "floating_friend:happy_ghast_blocks", "Blocks on a Happy Ghast", textX, valueWidth, new RequirementProgressSnapshot(0L, 100000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "honey_lover")) {
            this.addProgressRequirementStep(lines, "Drink", "honey_lover:bottles", "Honey Bottles", textX, valueWidth, new RequirementProgressSnapshot(0L, 1000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "200_tears")) {
            this.addProgressRequirementStep(lines, "Kill", "200_tears:overworld_ghast", "Ghasts in the Overworld", textX, valueWidth, new RequirementProgressSnapshot(0L, 50L));
            this.addProgressRequirementStep(lines, "Blow Up", "200_tears:end_crystals", "End Crystals", textX, valueWidth, new RequirementProgressSnapshot(0L, 64L));
            return lines;
        }
        if (Objects.equals(tier.key(), "paul_bunyan")) {
            this.addProgressRequirementStep(lines, "Chop", "paul_bunyan:upgrade_logs", "Logs", textX, valueWidth, new RequirementProgressSnapshot(0L, 100000L));
            this.addProgressRequirementStep(lines, "Collect", "paul_bunyan:upgrade_types", "Log Types", textX, valueWidth, new RequirementProgressSnapshot(0L, 1L));
            this.addProgressRequirementStep(lines, "Collect", "paul_bunyan:saplings", "Saplings", textX, valueWidth, new RequirementProgressSnapshot(0L, 1L));
            return lines;
        }
        if (Objects.equals(tier.key(), "the_pirate")) {
            this.addProgressRequirementStep(lines, "Travel", "the_pirate:boat_distance", "Blocks by Boat", textX, valueWidth, new RequirementProgressSnapshot(0L, 100000L));
            this.addProgressRequirementStep(lines, "Kill", "the_pirate:boat_kills", "Mobs in a Boat", textX, valueWidth, new RequirementProgressSnapshot(0L, 1000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "oak_chopper")) {
            this.addProgressRequirementStep(lines, "Mine", "oak_chopper:upgrade_logs", "Oak Logs", textX, valueWidth, new RequirementProgressSnapshot(0L, 50000L));
            this.addProgressRequirementStep(lines, "Craft", "oak_chopper:upgrade_planks", "Oak Planks", textX, valueWidth, new RequirementProgressSnapshot(0L, 100000L));
            return lines;
        }
        if (Objects.equals(tier.key(), "ooh_ooh_ahh_ahh")) {
            this.addProgressRequirementStep(lines, "Chop", "ooh_ooh_ahh_ahh:upgrade_logs", "Jungle Logs", textX, valueWidth, new RequirementProgressSnapshot(0L, 50000L));
            this.addProgressRequirementStep(lines, "Collect", "ooh_ooh_ahh_ahh:leaves", "Jungle Leaves", textX, valueWidth, new RequirementProgressSnapshot(0L, 25000L));
            return lines;
        }
        for (String step : this.splitRequirementSteps(this.getFormattedUpgradeRequirementText(tier))) {
            if (step.isBlank()) {
                continue;
            }
            this.addWrappedRequirementStep(lines, step, upgraded, textX, valueWidth);
        }
        // A hint that yields no non-blank step still shows "???".
        if (lines.isEmpty()) {
            lines.add(new RequirementDisplayLine("???", false, false, this.getPreviewInfoX()));
        }
        return lines;
    }

    private void addWrappedRequirementStep(List<RequirementDisplayLine> lines, String step, boolean checked, int textX, int valueWidth) {
        // Wraps to at most four lines, at least s(44) wide; only the first line gets a checkbox,
        // though every line carries the checked flag.
        List<String> wrappedLines = this.wrapTextToWidth(step, Math.max(s(44), valueWidth), 4);
        for (int index = 0; index < wrappedLines.size(); ++index) {
            String wrappedLine = wrappedLines.get(index).trim();
            if (!wrappedLine.isEmpty()) {
                lines.add(new RequirementDisplayLine(wrappedLine, index == 0, checked, textX));
            }
        }
    }

    private void addProgressRequirementStep(List<RequirementDisplayLine> lines, String verb, String progressKey, String subject, int textX, int valueWidth, RequirementProgressSnapshot fallback) {
        RequirementProgressSnapshot progress = this.stepProgressByKey.getOrDefault(progressKey, fallback);
        StringBuilder builder = new StringBuilder();
        // Example: verb "Mine", progress 1234 of 15000 and subject "Copper Ore" give "Mine 1,234 /
        // 15,000 Copper Ore"; a blank subject adds no trailing word.
        builder.append(verb).append(' ').append(formatExactCount(progress.current())).append(" / ").append(formatExactCount(progress.target()));
        if (!subject.isBlank()) {
            builder.append(' ').append(subject);
        }
        this.addWrappedRequirementStep(lines, builder.toString(), progress.current() >= progress.target(), textX, valueWidth);
    }

    private List<String> splitRequirementSteps(String requirementText) {
        List<String> steps = new ArrayList<>();
        if (requirementText == null || requirementText.isBlank()) {
            return steps;
        }
        // Splits on semicolons, newlines and pipes, eating surrounding whitespace. Example:
        // "Travel 1,000,000 Blocks | Visit Every Biome" gives two steps.
        String[] rawSteps = requirementText.split("\\s*(?:;|\\n|\\|)\\s*");
        for (String rawStep : rawSteps) {
            String step = rawStep.trim();
            if (!step.isEmpty()) {
                steps.add(step);
            }
        }
        // Only reached when splitting leaves nothing, so a non-blank text always yields at least
        // one step.
        if (steps.isEmpty()) {
            steps.add(requirementText.trim());
        }
        return steps;
    }

    private Component buildLabeledLine(String label, Component value) {
        return Component.empty().append(Component.literal(label + ": ").withStyle((style) -> style.withBold(true).withColor(TEXT_MUTED_COLOR))).append(value);
    }

    private void renderPreviewInfoLine(GuiGraphicsExtractor graphics, int x, int y, String label, Component value, int maxWidth, float minimumScale) {
        Component labelComponent = Component.literal(label + ": ").withStyle((style) -> style.withBold(true).withColor(TEXT_MUTED_COLOR));
        graphics.text(this.font, labelComponent, x, y, TEXT_MUTED_COLOR, false);
        int valueX = x + this.font.width(labelComponent);
        int availableWidth = Math.max(s(28), maxWidth - this.font.width(labelComponent));
        drawScaledLeftTextNoEllipsis(graphics, value, valueX, y, availableWidth, TEXT_PRIMARY_COLOR, minimumScale);
    }

    private void renderPreviewCapeNameLine(GuiGraphicsExtractor graphics, int x, int y, CapePGTier tier, int maxWidth, float minimumScale) {
        Component labelComponent = Component.literal("Showing: ").withStyle((style) -> style.withBold(true).withColor(TEXT_MUTED_COLOR));
        graphics.text(this.font, labelComponent, x, y, TEXT_MUTED_COLOR, false);
        int valueX = x + this.font.width(labelComponent);
        int availableWidth = Math.max(s(28), maxWidth - this.font.width(labelComponent));
        String displayName = getFocusedCapeLabel().getString();
        int nameColor = tier != null && tier != CapePGTier.NONE ? tier.rarity().textColor() : TEXT_PRIMARY_COLOR;
        drawScaledLeftTextNoEllipsis(graphics, Component.literal(displayName).withStyle((style) -> style.withColor(nameColor)),
                valueX, y, availableWidth, nameColor, minimumScale);
    }

    private boolean shouldShowProgressLine() {
        CapePGTier focusedTier = this.getFocusedTier();
        return focusedTier != CapePGTier.NONE;
    }

    private void handleSearchChanged(String value) {
        // A null value is treated as empty.
        String updatedValue = value == null ? "" : value;
        if (updatedValue.equals(this.searchQuery)) {
            return;
        }
        this.searchQuery = updatedValue;
        this.capeScrollOffset = 0;
        // The responder fires on every edit, so each keystroke resets the scroll, rechecks focus
        // against the new results and rebuilds.
        this.restoreSearchFocus = true;
        this.clampFocusedTierToVisibleEntries();
        this.rebuildWidgets();
    }

    private void toggleRarityDropdown() {
        // Opening or closing the dropdown changes how many widgets exist and where the controls
        // below sit, so it needs a rebuild.
        this.rarityDropdownOpen = !this.rarityDropdownOpen;
        this.rebuildWidgets();
    }

    private void selectRarityFilter(CapePGRarity rarity) {
        this.selectedRarityFilter = rarity;
        this.rarityDropdownOpen = false;
        this.capeScrollOffset = 0;
        this.clampFocusedTierToVisibleEntries();
        this.rebuildWidgets();
    }

    private List<CapePGRarity> getRarityDropdownOptions() {
        List<CapePGRarity> options = new ArrayList<>();
        // The leading null option is the "All" entry that clears the filter.
        options.add(null);
        options.add(CapePGRarity.COMMON);
        options.add(CapePGRarity.RARE);
        options.add(CapePGRarity.EPIC);
        options.add(CapePGRarity.LEGENDARY);
        return options;
    }

    private String getRarityOptionLabel(CapePGRarity rarity) {
        return rarity == null ? "All" : rarity.displayName();
    }

    private int getRarityOptionTextColor(CapePGRarity rarity) {
        return rarity == null ? TEXT_SECONDARY_COLOR : rarity.textColor();
    }

    private String getRarityFilterLabel() {
        return (this.selectedRarityFilter == null ? "Rarity: All" : "Rarity: " + this.selectedRarityFilter.displayName()) + " \u25be";
    }

    private String getFavoritesFilterLabel() {
        return "Favorites";
    }

    private void cycleVisibilityFilter() {
        // Cycles Both, Unlocked, Locked and back to Both, resetting the scroll each time.
        this.selectedVisibilityFilter = switch (this.selectedVisibilityFilter) {
            case BOTH -> CapeVisibilityFilter.UNLOCKED;
            case UNLOCKED -> CapeVisibilityFilter.LOCKED;
            case LOCKED -> CapeVisibilityFilter.BOTH;
        };
        this.capeScrollOffset = 0;
        this.clampFocusedTierToVisibleEntries();
        this.rebuildWidgets();
    }

    private void toggleFavoritesOnlyFilter() {
        this.favoritesOnly = !this.favoritesOnly;
        this.capeScrollOffset = 0;
        this.clampFocusedTierToVisibleEntries();
        this.rebuildWidgets();
    }

    private String getVisibilityFilterLabel() {
        return "Show: " + this.selectedVisibilityFilter.displayName();
    }

    private void refreshProgressData() {
        // All five stores are cleared first so entries missing from the new payload do not linger
        // from the old one.
        this.progressByCapeKey.clear();
        this.upgradeProgressByCapeKey.clear();
        this.stepProgressByKey.clear();
        this.baseChecklistEntries.clear();
        this.upgradeChecklistEntries.clear();
        this.parseProgressData(this.payload.progressData(), this.progressByCapeKey);
        this.parseProgressData(this.payload.upgradeProgressData(), this.upgradeProgressByCapeKey);
        this.parseStepProgressData();
        this.parseChecklistData(this.payload.baseChecklistData(), this.baseChecklistEntries);
        this.parseChecklistData(this.payload.upgradeChecklistData(), this.upgradeChecklistEntries);
    }

    /**
     * Parses "key=current,target" entries separated by semicolons. Example: "bob=120,10000" stores
     * current 120 and target 10000 under "bob". Entries with no key, an empty current or a comma
     * in last place are skipped, bad numbers are dropped, and a repeated key keeps the last value.
     */
    private void parseProgressData(String rawProgressData, Map<String, RequirementProgressSnapshot> targetMap) {
        if (rawProgressData == null || rawProgressData.isBlank()) {
            return;
        }
        for (String entry : rawProgressData.split(";")) {
            int equalsIndex = entry.indexOf('=');
            // This finds the first comma, so a key containing a comma gives a comma index below
            // the equals sign and the entry is skipped.
            int commaIndex = entry.indexOf(',');
            if (equalsIndex <= 0 || commaIndex <= equalsIndex + 1 || commaIndex >= entry.length() - 1) {
                continue;
            }
            try {
                String key = entry.substring(0, equalsIndex);
                long current = Long.parseLong(entry.substring(equalsIndex + 1, commaIndex));
                long target = Long.parseLong(entry.substring(commaIndex + 1));
                targetMap.put(key, new RequirementProgressSnapshot(current, target));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Same entry format as parseProgressData, but into stepProgressByKey, whose keys name
     * individual steps such as "kreeper:bosses".
     */
    private void parseStepProgressData() {
        String rawStepProgressData = this.payload.stepProgressData();
        if (rawStepProgressData == null || rawStepProgressData.isBlank()) {
            return;
        }
        for (String entry : rawStepProgressData.split(";")) {
            int equalsIndex = entry.indexOf('=');
            int commaIndex = entry.indexOf(',');
            if (equalsIndex <= 0 || commaIndex <= equalsIndex + 1 || commaIndex >= entry.length() - 1) {
                continue;
            }
            try {
                String key = entry.substring(0, equalsIndex);
                long current = Long.parseLong(entry.substring(equalsIndex + 1, commaIndex));
                long target = Long.parseLong(entry.substring(commaIndex + 1));
                this.stepProgressByKey.put(key, new RequirementProgressSnapshot(current, target));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Each entry is "kind|id|checked|label[|metadata]" with label and metadata in URL-safe Base64
     * of UTF-8 text; the split limit keeps any further pipes inside the fifth field. Only "1"
     * counts as checked.
     */
    private void parseChecklistData(String rawChecklistData, List<ChecklistEntry> target) {
        if (rawChecklistData == null || rawChecklistData.isBlank()) {
            return;
        }
        for (String entry : rawChecklistData.split(";")) {
            String[] parts = entry.split("\\|", 5);
            if (parts.length < 4) {
                continue;
            }
            try {
                ChecklistEntryKind kind = ChecklistEntryKind.fromSerialized(parts[0]);
                String id = parts[1];
                boolean checked = "1".equals(parts[2]);
                String label = new String(Base64.getUrlDecoder().decode(parts[3]), StandardCharsets.UTF_8);
                String metadata = parts.length >= 5 && !parts[4].isBlank()
                        ? new String(Base64.getUrlDecoder().decode(parts[4]), StandardCharsets.UTF_8)
                        : "";
                target.add(new ChecklistEntry(kind, id, label, checked, metadata));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Precedence: a payload entry for the key, then play time against requiredHours *
     * TICKS_PER_HOUR for play-time capes, then a 1-of-1 or 0-of-1 snapshot from the unlock state.
     */
    private RequirementProgressSnapshot getProgressSnapshot(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return new RequirementProgressSnapshot(1L, 1L);
        }
        RequirementProgressSnapshot snapshot = this.progressByCapeKey.get(tier.key());
        if (snapshot != null) {
            return snapshot;
        }
        if (tier.usesPlayTimeUnlock()) {
            return new RequirementProgressSnapshot(this.payload.playTimeTicks(), tier.requiredHours() * CapePGTier.TICKS_PER_HOUR);
        }
        return new RequirementProgressSnapshot(this.isTierUnlocked(tier) ? 1L : 0L, 1L);
    }

    private RequirementProgressSnapshot getUpgradeProgressSnapshot(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return new RequirementProgressSnapshot(1L, 1L);
        }
        RequirementProgressSnapshot snapshot = this.upgradeProgressByCapeKey.get(tier.key());
        if (snapshot != null) {
            return snapshot;
        }
        // Without payload data the upgrade shows either complete or empty against the stage's
        // progress target, at least 1.
        long target = Math.max(1L, tier.upgradeStage().progressTarget());
        return new RequirementProgressSnapshot(this.isTierUpgraded(tier) ? target : 0L, target);
    }

    private String getDetailedProgressText(CapePGTier tier, double currentHours) {
        RequirementProgressSnapshot progress = this.getProgressSnapshot(tier);
        if (tier.usesPlayTimeUnlock()) {
            return String.format(Locale.ROOT, "%.2f / %.1f hours", Math.min(currentHours, tier.requiredHours()), (double) tier.requiredHours());
        }
        return formatExactCount(progress.current()) + " / " + formatExactCount(progress.target());
    }

    private String getFormattedRequirementText(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return "None";
        }
        // Starts from the tier's hint, or "Play for N hours" when the hint is blank and the tier
        // unlocks by play time; a blank hint otherwise stays empty.
        String rawRequirement = tier.unlockHint();
        if (rawRequirement.isBlank()) {
            rawRequirement = tier.usesPlayTimeUnlock()
                    ? "Play for " + tier.requiredHours() + " hours"
                    : "";
        }

        // Example: "Chop 15k logs" becomes "Chop 15,000 logs".
        String requirement = THOUSAND_SHORTCUT_PATTERN.matcher(rawRequirement)
                .replaceAll((matchResult) -> formatExactCount(Long.parseLong(matchResult.group(1)) * 1000L));
        requirement = requirement
                .replace("Caves and Cliffs", "Caves & Cliffs")
                .replace("Caves and cliffs", "Caves & Cliffs")
                .replace("Skys The Limit", "Sky's the Limit")
                .replace("Pillgers", "Pillagers")
                .replace("Axo", "Axo")
                .replace("a axolotl", "an axolotl")
                .replace("A axolotl", "An axolotl")
                .replace("Dont", "Don't")
                .replace("goto", "Go to the")
                .replace("Lvl", "Level")
                .replace("Suffacate", "Suffocate")
                .replace(" in nether", " in the Nether")
                .replace("Right Click", "Right-click")
                .replace("A Happy Ghast", "a Happy Ghast")
                .replace(" A Bastion", " a Bastion")
                .replace(" A Trial Chamber", " a Trial Chamber")
                .replace(" A Buried Treasure", " a Buried Treasure");
        // Case-insensitive whole-word match, so "Find ur way" becomes "Find your way"; words such
        // as "turn" are left alone.
        requirement = requirement.replaceAll("(?i)\\bur\\b", "your");
        // Keys listed below replace the whole hint with fixed text, so the rewrites above only
        // matter for tiers not in this chain.
        if (tier.key().equals("friendship")) {
            requirement = "Give a flower to a player";
        } else if (tier.key().equals("buckolotl")) {
            requirement = "Put an Axolotl in a bucket";
        } else if (tier.key().equals("survive")) {
            requirement = "Survive for 24 Hours Without dying";
        } else if (tier.key().equals("see_thru")) {
            requirement = "Place 1,000 glass blocks";
        } else if (tier.key().equals("food_conqueror")) {
            requirement = "Eat every Food Item";
        } else if (tier.key().equals("survive")) {
            requirement = "Survive for 24 in-game hours without dying";
        } else if (tier.key().equals("the_executioner")) {
            requirement = "Kill 10 players";
        } else if (tier.key().equals("the_face_of_death")) {
            requirement = "Been dealt 1,000 Hearts of Damage";
        } else if (tier.key().equals("silent_stalker")) {
            requirement = "Sneak for 5,000 blocks";
        } else if (tier.key().equals("sneaky_meower")) {
            requirement = "Sneak for 2,000 blocks";
        } else if (tier.key().equals("bmo_raids")) {
            requirement = "Win 15 raids";
        } else if (tier.key().equals("the_button_presser")) {
            requirement = "Press buttons 500 times";
        } else if (tier.key().equals("lever_maniac")) {
            requirement = "Flip levers 100 times";
        } else if (tier.key().equals("waddling")) {
            requirement = "Mine 10,000 Ice, Packed Ice, or Blue Ice";
        } else if (tier.key().equals("backslice")) {
            requirement = "Harvest 5,000 melons";
        } else if (tier.key().equals("insomnia")) {
            requirement = "Don't sleep for 10 Days";
        } else if (tier.key().equals("the_end_awaits")) {
            requirement = "The End? Advancement";
        } else if (tier.key().equals("turtle_guardian")) {
            requirement = "Obtain a Turtle Egg";
        } else if (tier.key().equals("the_jack_o_reeper")) {
            requirement = "Harvest 5,000 pumpkins";
        } else if (tier.key().equals("grass_grinder")) {
            requirement = "Mine 8,000 grass blocks";
        } else if (tier.key().equals("ruined_cape")) {
            requirement = "Explore All Nether Biomes";
        } else if (tier.key().equals("the_pirate")) {
            requirement = "Ride a Boat for 10,000 blocks";
        } else if (tier.key().equals("pink_cake") || tier.key().equals("blue_cake")) {
            requirement = "Place a candle on a cake";
        } else if (tier.key().equals("the_one_chest")) {
            requirement = "Find a buried treasure";
        } else if (tier.key().equals("bamboo_stripper")) {
            requirement = "Strip 2,000 bamboo blocks";
        } else if (tier.key().equals("frog_gang")) {
            requirement = "When The Squad Hops into Town Advancement";
        } else if (tier.key().equals("oak_chopper")) {
            requirement = "Chop 15,000 Oak Logs";
        } else if (tier.key().equals("ooh_ooh_ahh_ahh")) {
            requirement = "Chop 15,000 Jungle Logs";
        } else if (tier.key().equals("the_wanderer")) {
            requirement = "Travel 1,000,000 Blocks | Visit Every Biome";
        } else if (tier.key().equals("kreeper")) {
            requirement = "Kill all the Bosses | Kill all Vanilla Mobs";
        } else if (tier.key().equals("diggy_diggy_hole")) {
            requirement = "Mine 2,012,000 Stone or Deepslate | Mine 201,200 Netherrack | Mine 20,120 End Stone";
        } else if (tier.key().equals("hoppin_around")) {
            requirement = "Jump 250,000 Times | Take 5,000 Fall Damage";
        } else if (tier.key().equals("bob")) {
            requirement = "Kill 10,000 Slimes";
        } else if (tier.key().equals("fungi_cape")) {
            requirement = "Mine 10,000 Mushroom Stems or Blocks";
        } else if (tier.key().equals("food_conqueror")) {
            requirement = "Eat every Food Item";
        } else if (tier.key().equals("copper_king")) {
            requirement = "Mine 15,000 Copper Ore";
        } else if (tier.key().equals("xp_master")) {
            requirement = "Reach Level 100 | Enchant 150 Times";
        } else if (tier.key().equals("paul_bunyan")) {
            requirement = "Chop 50,000 Logs";
        }
        // Upper-cases only the first character and leaves the rest as written.
        requirement = requirement.trim();
        if (!requirement.isEmpty()) {
            requirement = Character.toUpperCase(requirement.charAt(0)) + requirement.substring(1);
        }
        return requirement;
    }

    private String getFormattedUpgradeRequirementText(CapePGTier tier) {
        // Returns "???" for the default cape, for tiers with no upgrade stage and for a blank
        // upgrade hint.
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return "???";
        }
        String requirement = tier.upgradeStage().unlockHint();
        if (requirement == null || requirement.isBlank()) {
            return "???";
        }
        requirement = THOUSAND_SHORTCUT_PATTERN.matcher(requirement)
                .replaceAll(matchResult -> formatExactCount(Long.parseLong(matchResult.group(1)) * 1000L));
        requirement = requirement
                .replace("Caves and Cliffs", "Caves & Cliffs")
                .replace("Caves and cliffs", "Caves & Cliffs")
                .replace("Skys The Limit", "Sky's the Limit")
                .replace("Pillgers", "Pillagers")
                .replace("Dont", "Don't")
                .replace("goto", "Go to the")
                .replace("Lvl", "Level")
                .replace("Suffacate", "Suffocate")
                .replace(" in nether", " in the Nether")
                .replace("Right Click", "Right-click");
        requirement = requirement.replaceAll("(?i)\\bur\\b", "your").trim();
        if (!requirement.isEmpty()) {
            requirement = Character.toUpperCase(requirement.charAt(0)) + requirement.substring(1);
        }
        return requirement;
    }

    private String formatExactCount(long value) {
        // Negative values show as 0; grouping uses ROOT locale commas, so 1234567 gives
        // "1,234,567".
        return String.format(Locale.ROOT, "%,d", Math.max(0L, value));
    }

    private String formatCompactCount(long value) {
        // Example: 1,500,000 gives "1.5M", 12,345 gives "12.3k" and 999 stays "999".
        long safeValue = Math.max(0L, value);
        if (safeValue >= 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fM", safeValue / 1_000_000.0D);
        }
        if (safeValue >= 1_000L) {
            return String.format(Locale.ROOT, "%.1fk", safeValue / 1_000.0D);
        }
        return Long.toString(safeValue);
    }

    private CapePGTier resolveTier(String preferredKey, String fallbackKey) {
        // Tries the preferred key, then the fallback, then the default cape; a tier for which
        // isVisibleMonkeyCape is false is also mapped to the default cape.
        CapePGTier resolvedTier = CapePGTier.fromKey(preferredKey).or(() -> CapePGTier.fromKey(fallbackKey)).orElse(CapePGTier.NONE);
        return resolvedTier != CapePGTier.NONE && !resolvedTier.isVisibleMonkeyCape() ? CapePGTier.NONE : resolvedTier;
    }

    private void setFocusedTier(CapePGTier tier, boolean jumpPage) {
        // The requirement page, checklist scroll and overlay reset only when the focused key
        // actually changes, so refocusing the same cape keeps them.
        String previousKey = this.getFocusedTier().key();
        this.focusedTier = tier == null ? CapePGTier.NONE : tier;
        if (!Objects.equals(previousKey, this.getFocusedTier().key())) {
            this.previewRequirementPage = 0;
            this.checklistScrollOffset = 0;
            this.checklistOverlayOpen = false;
        }
        // With jumpPage set, the focused cape's row is scrolled to the top of the viewport and
        // then clamped. Example at scale 1: index 12 is row 2, giving an offset of 268.
        if (!jumpPage) {
            return;
        }
        List<CapePGTier> entries = this.getMenuEntries();
        int focusIndex = entries.indexOf(this.focusedTier);
        if (focusIndex >= 0) {
            int focusRow = focusIndex / GRID_COLUMNS;
            this.capeScrollOffset = focusRow * (this.cardHeight + this.cardGapY);
            this.clampCapeScrollOffset();
        }
    }

    private void applyForcedFocus(CapePGTier tier) {
        // Clears every filter so the requested cape appears in the grid before the jump.
        this.selectedCategory = CapePGCategory.ALL;
        this.searchQuery = "";
        this.favoritesOnly = false;
        this.selectedRarityFilter = null;
        this.selectedVisibilityFilter = CapeVisibilityFilter.BOTH;
        this.setFocusedTier(tier, true);
    }

    private void clampFocusedTierToVisibleEntries() {
        // When the filters hide the focused cape, focus falls back to the default cape, even if
        // the default cape itself is not in the filtered list.
        List<CapePGTier> entries = this.getMenuEntries();
        if (entries.isEmpty()) {
            this.focusedTier = CapePGTier.NONE;
            this.capeScrollOffset = 0;
            return;
        }
        if (!entries.contains(this.getFocusedTier())) {
            this.focusedTier = CapePGTier.NONE;
        }
        this.clampCapeScrollOffset();
    }

    private CapePGTier getFocusedTier() {
        return this.focusedTier == null ? CapePGTier.NONE : this.focusedTier;
    }

    private boolean isTierUpgraded(CapePGTier tier) {
        return tier != null && tier != CapePGTier.NONE && this.payload.isUpgraded(tier.key());
    }
    @Override
    public void removed() {
        // The view is saved here as well as in onClose, so it is kept however the screen goes
        // away.
        this.saveViewState();
        this.checklistPreviewEntities.clear();
        CapePGMenuClient.clearOpenScreen(this);
        // Releasing the shared count lets tickGuiScaleRestore put the original GUI scale back once
        // no menu is counted.
        releaseSharedMenuCount();
        super.removed();
    }

    @Override
    public void onClose() {
        this.saveViewState();
        this.checklistPreviewEntities.clear();
        CapePGMenuClient.clearOpenScreen(this);
        super.onClose();
    }

    private boolean hasPreviewRequirementPager(CapePGTier tier) {
        // Only an unlocked tier with an upgrade stage gets the two-page pager.
        return tier != null && tier != CapePGTier.NONE && tier.hasUpgradeStage() && this.isTierUnlocked(tier);
    }

    private int getPreviewRequirementPageCount(CapePGTier tier) {
        return this.hasPreviewRequirementPager(tier) ? 2 : 1;
    }

    private int getPreviewRequirementPage(CapePGTier tier) {
        // Clamps the stored page into the focused tier's range, so a page 1 left over from an
        // upgradeable cape reads as 0 on a cape without a pager.
        return Math.max(0, Math.min(this.previewRequirementPage, this.getPreviewRequirementPageCount(tier) - 1));
    }

    private boolean isShowingUpgradeRequirementPage(CapePGTier tier) {
        return this.hasPreviewRequirementPager(tier) && this.getPreviewRequirementPage(tier) == 1;
    }

    /**
     * Walks the same step sequence as extractRenderState, letting hit tests and the checklist
     * button find the Requirement header without drawing.
     */
    private int getRequirementHeaderY() {
        int previewInfoY = this.getPreviewInfoStartY();
        int previewInfoStep = this.getPreviewInfoStep();
        previewInfoY += previewInfoStep; // Showing
        previewInfoY += previewInfoStep; // Rarity
        if (this.shouldShowProgressLine()) {
            previewInfoY += previewInfoStep;
        }
        previewInfoY += previewInfoStep + s(8); // Status plus spacing
        return previewInfoY;
    }

    private int getRequirementArrowSize() {
        return Math.max(s(15), this.font.lineHeight + s(5));
    }

    /**
     * The arrows flank the centred "Requirement" title with s(16) of space on each side.
     */
    private int getRequirementArrowX(boolean rightArrow) {
        int titleWidth = this.font.width("Requirement");
        int gap = s(16);
        int size = this.getRequirementArrowSize();
        int centerX = this.getRightPanelX() + this.rightPanelWidth / 2;
        return rightArrow
                ? centerX + titleWidth / 2 + gap
                : centerX - titleWidth / 2 - gap - size;
    }

    private int getRequirementArrowY() {
        int requirementHeaderY = this.getRequirementHeaderY();
        int titleCenterY = requirementHeaderY + this.font.lineHeight / 2;
        // Centres the arrow box vertically on the title's text line.
        return titleCenterY - (this.getRequirementArrowSize() / 2);
    }

    private boolean isInsideRequirementArrow(double mouseX, double mouseY, boolean rightArrow) {
        // With no pager the arrows are neither drawn nor clickable.
        if (!this.hasPreviewRequirementPager(this.getFocusedTier())) {
            return false;
        }
        int x = this.getRequirementArrowX(rightArrow);
        int y = this.getRequirementArrowY();
        int size = this.getRequirementArrowSize();
        return mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
    }

    private void renderRequirementPageArrow(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean rightArrow, boolean enabled, int titleY) {
        int x = this.getRequirementArrowX(rightArrow);
        int y = this.getRequirementArrowY();
        int size = this.getRequirementArrowSize();
        boolean hovered = this.isInsideRequirementArrow(mouseX, mouseY, rightArrow);
        // Disabled arrows, at the first or last page, use a dim palette and ignore hover.
        int fill = enabled ? (hovered ? 0x8C17232D : 0x74101820) : 0x540C1015;
        int border = enabled ? (hovered ? HEADER_ACCENT_BLUE : 0x6E6887A1) : 0x30495A66;
        int textColor = enabled ? TEXT_PRIMARY_COLOR : TEXT_DISABLED_COLOR;
        graphics.fill(x, y, x + size, y + size, fill);
        graphics.outline(x, y, size, size, border);
        this.drawChevronIcon(graphics, x, y, size, rightArrow, textColor);
    }

    private Component getTierTitle(CapePGTier tier) {
        if (tier == CapePGTier.NONE) {
            return Component.literal("Default").withStyle(ChatFormatting.BOLD);
        }
        return Component.literal(tier.displayName()).withStyle((style) -> style.withBold(true).withColor(this.getTierDisplayTextColor(tier)));
    }

    private Component getFocusedCapeLabel() {
        CapePGTier tier = this.getFocusedTier();
        if (tier == CapePGTier.NONE) {
            // The default cape shows as plain white "Default"; other capes take their rarity
            // colour.
            return Component.literal("Default").withStyle(ChatFormatting.WHITE);
        }
        return Component.literal(tier.displayName()).withStyle((style) -> style.withColor(this.getTierDisplayTextColor(tier)));
    }

    private Component getFocusedRarityLabel() {
        CapePGTier tier = this.getFocusedTier();
        if (tier == CapePGTier.NONE) {
            return Component.literal("Default").withStyle(ChatFormatting.GRAY);
        }
        CapePGRarity rarity = tier.rarity();
        return Component.literal(rarity.displayName()).withStyle((style) -> style.withColor(rarity.textColor()));
    }

    private String getFocusedUnlockLine() {
        CapePGTier tier = this.getFocusedTier();
        if (tier == CapePGTier.NONE) {
            return "Always available";
        }
        if (!tier.usesPlayTimeUnlock()) {
            return this.isTierUnlocked(tier) ? "Unlocked" : tier.unlockHint();
        }
        if (this.isTierUnlocked(tier)) {
            return "Unlocked at " + tier.requiredHours() + "h played";
        }
        return String.format(Locale.ROOT, "Unlock at %dh played (%.2f / %dh)", tier.requiredHours(), this.getPlayTimeHours(), tier.requiredHours());
    }

    private boolean isTierPreviewGlintEnabled(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return false;
        }
        // Static glint from the tier always shows; otherwise the payload's per-cape toggle
        // decides.
        return tier.hasStaticGlint() || this.payload.isGlintEnabled(tier.key());
    }

    private int getTierDisplayTextColor(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return TEXT_PRIMARY_COLOR;
        }
        return tier.rarity().textColor();
    }

    private int blendColors(int leftColor, int rightColor, float amount) {
        float clampedAmount = Math.max(0.0F, Math.min(1.0F, amount));
        int leftA = (leftColor >>> 24) & 0xFF;
        int leftR = (leftColor >>> 16) & 0xFF;
        int leftG = (leftColor >>> 8) & 0xFF;
        int leftB = leftColor & 0xFF;
        int rightA = (rightColor >>> 24) & 0xFF;
        int rightR = (rightColor >>> 16) & 0xFF;
        int rightG = (rightColor >>> 8) & 0xFF;
        int rightB = rightColor & 0xFF;
        int outA = Math.round(leftA + ((rightA - leftA) * clampedAmount));
        int outR = Math.round(leftR + ((rightR - leftR) * clampedAmount));
        int outG = Math.round(leftG + ((rightG - leftG) * clampedAmount));
        int outB = Math.round(leftB + ((rightB - leftB) * clampedAmount));
        return (outA << 24) | (outR << 16) | (outG << 8) | outB;
    }

    private boolean isTierUnlocked(CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return true;
        }
        // Precedence: a force lock wins over an explicit unlock, which wins over the play-time
        // check; the default cape is always unlocked.
        if (this.payload.isForceLocked(tier.key())) {
            return false;
        }
        if (this.payload.isUnlocked(tier.key())) {
            return true;
        }
        return tier.isUnlockedAt(this.payload.playTimeTicks());
    }

    private void renderEmptyCategoryState(GuiGraphicsExtractor graphics) {
        // Shown whenever the filtered list is empty, whichever filter emptied it.
        if (!this.getMenuEntries().isEmpty()) {
            return;
        }
        int gridLeft = this.getGridAreaLeft();
        int gridTop = this.getGridViewportTop();
        int gridRight = this.getGridContentRight();
        int gridBottom = this.getGridViewportBottom();
        this.drawInnerBox(graphics, gridLeft, gridTop, gridRight, gridBottom);
        graphics.centeredText(this.font, Component.literal("No capes in this category yet.").withStyle(ChatFormatting.GRAY),
                (gridLeft + gridRight) / 2, gridTop + (gridBottom - gridTop) / 2 - s(6), TEXT_MUTED_COLOR);
    }

    private void renderMenuTitle(GuiGraphicsExtractor graphics) {
        int headerLeft = this.getGridAreaLeft() + s(74);
        int headerRight = this.getRightPanelX() - s(18);
        int headerTop = this.topPos + s(12);
        Component title = Component.empty()
                .append(Component.literal("Cape ").withStyle((style) -> style.withBold(true).withColor(HEADER_ACCENT_BLUE)))
                .append(Component.literal("Progression ").withStyle((style) -> style.withBold(true).withColor(TEXT_PRIMARY_COLOR)))
                .append(Component.literal("Mod").withStyle((style) -> style.withBold(true).withColor(HEADER_ACCENT_BLUE)));
        int titleWidth = this.font.width(title);
        // Centres the title between s(74) past the grid's left edge and the right panel, or starts
        // at the left bound when the title is wider than that space.
        int x = headerLeft + Math.max(0, (headerRight - headerLeft - titleWidth) / 2);
        graphics.text(this.font, title, x, headerTop, TEXT_PRIMARY_COLOR, false);
        int underlineLeft = x - s(6);
        int underlineRight = x + titleWidth + s(6);
        int underlineTop = headerTop + this.font.lineHeight + s(3);
        graphics.fill(underlineLeft, underlineTop, underlineRight, underlineTop + s(2), HEADER_ACCENT_BLUE);
    }

    private static float wrapDegrees(float degrees) {
        // Java's % keeps the sign of the dividend, so negative results get 360 added. Example: -30
        // gives 330 and 370 gives 10.
        float wrapped = degrees % 360.0F;
        if (wrapped < 0.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    private static boolean isFrontFacing(float yawDegrees) {
        float wrapped = wrapDegrees(yawDegrees);
        return wrapped <= 90.0F || wrapped >= 270.0F;
    }

    private enum CapeVisibilityFilter {
        BOTH("Both"),
        UNLOCKED("Unlocked"),
        LOCKED("Locked");

        private final String displayName;

        CapeVisibilityFilter(String displayName) {
            this.displayName = displayName;
        }

        private String displayName() {
            return this.displayName;
        }
    }

    /**
     * Minimal texture asset pointing the preview at the question-mark cape; only its id and
     * texture path are used.
     */
    private record PreviewTextureAsset(Identifier id, Identifier texturePath) implements ClientAsset.Texture {
    }

    private record RequirementProgressSnapshot(long current, long target) {
        /**
         * Clamps current to 0 or more and target to 1 or more, so ratio never divides by zero.
         * Example: (5, 0) becomes (5, 1) and ratio clamps to 1.0.
         */
        private RequirementProgressSnapshot {
            current = Math.max(0L, current);
            target = Math.max(1L, target);
        }

        private double ratio() {
            return Math.max(0.0D, Math.min(1.0D, (double) this.current / this.target));
        }
    }

    private enum ChecklistEntryKind {
        ITEM("item"),
        ENTITY("entity");

        private final String serializedName;

        ChecklistEntryKind(String serializedName) {
            this.serializedName = serializedName;
        }

        /**
         * Case-insensitive lookup; an unknown name throws IllegalArgumentException, which
         * parseChecklistData catches to drop the entry.
         */
        private static ChecklistEntryKind fromSerialized(String serializedName) {
            for (ChecklistEntryKind value : values()) {
                if (value.serializedName.equalsIgnoreCase(serializedName)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown checklist entry kind: " + serializedName);
        }
    }

    private record ChecklistEntry(ChecklistEntryKind kind, String id, String label, boolean checked, String metadata) {
        private ChecklistEntry(ChecklistEntryKind kind, String id, String label, boolean checked) {
            this(kind, id, label, checked, "");
        }

        private String previewKey() {
            // Including the metadata lets the same entity id with different variants, such as two
            // axolotl colours, each get its own cached preview entity.
            return this.kind.serializedName + "|" + this.id + "|" + this.metadata;
        }
    }

    private record RequirementDisplayLine(String text, boolean showCheckbox, boolean checked, int textX) {
    }

    private void updateLayoutMetrics() {
        // Uses the GUI size minus a 24 px margin against the design size and takes the tighter
        // axis. Example: a 1280x720 GUI gives 1256 / 1280 = 0.98 and 696 / 720 = 0.967, so the
        // scale is 0.967.
        float widthScale = (this.width - 24.0F) / PANEL_WIDTH;
        float heightScale = (this.height - 24.0F) / PANEL_HEIGHT;
        this.layoutScale = Math.min(1.08F, Math.min(widthScale, heightScale));
        if (!Float.isFinite(this.layoutScale) || this.layoutScale <= 0.0F) {
            this.layoutScale = 1.0F;
        }

        // The panel never exceeds the window minus 8 px, which keeps the 4 px minimum margin set
        // in init.
        this.panelWidth = Math.min(this.width - 8, s(PANEL_WIDTH));
        this.panelHeight = Math.min(this.height - 8, s(PANEL_HEIGHT));
        this.leftPanelWidth = s(LEFT_PANEL_WIDTH);
        // The right panel takes whatever width the left section and margins leave, but never less
        // than s(246).
        this.rightPanelWidth = Math.max(s(RIGHT_PANEL_WIDTH), this.panelWidth - s(48) - this.leftPanelWidth);
        this.filterColumnWidth = s(FILTER_COLUMN_WIDTH);
        this.cardGapX = s(12);
        this.cardGapY = s(16);

        int gridAvailableWidth = this.leftPanelWidth - this.filterColumnWidth - s(64);
        int totalGapWidth = this.cardGapX * (GRID_COLUMNS - 1);
        // Example at scale 1: 986 - 136 - 64 = 786 px minus four 12 px gaps, divided by 5, gives
        // 147 px cards.
        this.cardWidth = Math.max(s(92), (gridAvailableWidth - totalGapWidth) / GRID_COLUMNS);
        this.cardHeight = s(CARD_HEIGHT);

        this.pageButtonWidth = Math.max(74, s(98));
        this.pageButtonHeight = Math.max(22, s(24));
        this.pageButtonGap = s(16);
    }

    /**
     * Returns true only after changing the scale, telling init to stop; false means the current
     * scale is already right or a change is already under way.
     */
    private boolean applyStableGuiScaleIfNeeded() {
        if (this.minecraft == null) {
            return false;
        }
        if (sessionAdjustingGuiScale) {
            return false;
        }

        // Only the first menu to open records the original scale; later menus find it set and
        // leave it.
        if (readSharedOriginalGuiScale() == null) {
            writeSharedOriginalGuiScale(this.minecraft.options.guiScale().get());
        }

        int currentScale = this.minecraft.options.guiScale().get();
        int targetScale = this.computeStableGuiScale();
        if (currentScale == targetScale) {
            return false;
        }

        sessionAdjustingGuiScale = true;
        this.minecraft.options.guiScale().set(targetScale);
        // resizeGui applies the new scale at once, and the init it triggers passes the check
        // because the flag is now set.
        this.minecraft.resizeGui();
        return true;
    }

    private int computeStableGuiScale() {
        if (this.minecraft == null) {
            return 1;
        }

        // Works in window pixels, not GUI units, because it is choosing the GUI scale itself.
        Window window = this.minecraft.getWindow();
        int availableWidth = Math.max(1, window.getWidth() - 48);
        int availableHeight = Math.max(1, window.getHeight() - 48);
        // fitScale is the largest integer scale at which the design panel plus 8 px fits in the
        // window minus 48 px, then the result goes one step larger, capped by the window's largest
        // supported scale. Example: a 2560x1440 window gives min(2512 / 1288, 1392 / 728) = 1, so
        // the target is 2.
        int fitScale = Math.max(1, Math.min(availableWidth / (PANEL_WIDTH + 8), availableHeight / (PANEL_HEIGHT + 8)));
        int maxSupportedScale = Math.max(1, window.calculateScale(Integer.MAX_VALUE, false));
        int enlargedScale = Math.min(fitScale + 1, maxSupportedScale);
        return Math.max(1, enlargedScale);
    }

    /**
     * Does nothing during a scale change, when no original scale is recorded, or while any menu is
     * counted; otherwise it puts back the recorded scale and clears the record, so later calls
     * return at once.
     */
    static void tickGuiScaleRestore(Minecraft client) {
        if (sessionAdjustingGuiScale || client == null) {
            return;
        }

        Integer originalGuiScale = readSharedOriginalGuiScale();
        if (originalGuiScale == null) {
            return;
        }

        if (readSharedActiveMenuCount() > 0) {
            return;
        }

        // The flag is held during resizeGui so an init triggered by that resize skips
        // applyStableGuiScaleIfNeeded.
        sessionAdjustingGuiScale = true;
        if (client.options.guiScale().get() != originalGuiScale) {
            client.options.guiScale().set(originalGuiScale);
            client.resizeGui();
        }
        clearSharedOriginalGuiScale();
        sessionAdjustingGuiScale = false;
    }

    private static Integer readSharedOriginalGuiScale() {
        String raw = System.getProperty(SHARED_GUI_SCALE_PROPERTY);
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            // A value that does not parse is removed and reported as absent.
            System.clearProperty(SHARED_GUI_SCALE_PROPERTY);
            return null;
        }
    }

    private static void writeSharedOriginalGuiScale(int guiScale) {
        System.setProperty(SHARED_GUI_SCALE_PROPERTY, Integer.toString(guiScale));
    }

    private static void clearSharedOriginalGuiScale() {
        System.clearProperty(SHARED_GUI_SCALE_PROPERTY);
    }

    private static int readSharedActiveMenuCount() {
        String raw = System.getProperty(SHARED_ACTIVE_MENU_COUNT_PROPERTY);
        if (raw == null || raw.isBlank()) {
            return 0;
        }
        try {
            // Negative stored counts read as 0, and a value that does not parse is removed.
            return Math.max(0, Integer.parseInt(raw));
        } catch (NumberFormatException ignored) {
            System.clearProperty(SHARED_ACTIVE_MENU_COUNT_PROPERTY);
            return 0;
        }
    }

    private static void writeSharedActiveMenuCount(int count) {
        // A count of 0 or less removes the property, so its absence means no open menus.
        if (count <= 0) {
            System.clearProperty(SHARED_ACTIVE_MENU_COUNT_PROPERTY);
            return;
        }
        System.setProperty(SHARED_ACTIVE_MENU_COUNT_PROPERTY, Integer.toString(count));
    }

    private void ensureSharedMenuCounted() {
        // Called from every init, but the flag limits it to one increment per screen instance.
        if (this.countedAsActiveMenu) {
            return;
        }
        writeSharedActiveMenuCount(readSharedActiveMenuCount() + 1);
        this.countedAsActiveMenu = true;
    }

    private void releaseSharedMenuCount() {
        // Only an instance that counted itself can decrement, so the count cannot be released
        // twice by one screen.
        if (!this.countedAsActiveMenu) {
            return;
        }
        writeSharedActiveMenuCount(readSharedActiveMenuCount() - 1);
        this.countedAsActiveMenu = false;
    }

    private int getSectionTop() {
        // Sections start s(52) below the panel top, leaving room for the summary and title, and
        // end s(56) above its bottom.
        return this.topPos + s(52);
    }

    private int getSectionBottom() {
        return this.topPos + this.panelHeight - s(56);
    }

    private int getTopRightButtonSize() {
        return Math.max(s(20), this.font.lineHeight + s(7));
    }

    private int getRightPreviewTop() {
        // The model starts at least s(246) below the section top, and lower when the text stack
        // above needs more room.
        return Math.max(this.getSectionTop() + s(246), this.getRightPreviewTextBottom() + s(70));
    }

    private int getRightPreviewBottom() {
        return this.getSectionBottom() - s(18);
    }

    private int getSectionHeight() {
        return this.getSectionBottom() - this.getSectionTop();
    }

    private void drawPanel(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int fillColor, int borderColor) {
        graphics.fill(left, top, right, bottom, fillColor);
        graphics.outline(left, top, right - left, bottom - top, borderColor);
    }

    private void drawInnerBox(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, INNER_BOX_FILL_COLOR);
        graphics.outline(left, top, right - left, bottom - top, INNER_BOX_BORDER_COLOR);
    }

    private String fitButtonLabel(String value, int width) {
        // Drops trailing characters until the text plus "..." fits; if no prefix fits, "..." alone
        // is returned even when it is wider than the limit.
        if (this.font.width(value) <= width) {
            return value;
        }
        String ellipsis = "...";
        int ellipsisWidth = this.font.width(ellipsis);
        String shortened = value;
        while (!shortened.isEmpty() && this.font.width(shortened) + ellipsisWidth > width) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        return shortened.isEmpty() ? ellipsis : shortened + ellipsis;
    }

    private void drawFittedCenteredText(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int maxWidth, int color, float minimumScale) {
        int textWidth = this.font.width(text);
        if (textWidth <= maxWidth) {
            graphics.centeredText(this.font, text, centerX, y, color);
            return;
        }

        // Scales down to fit but no further than minimumScale, so very long text can still
        // overflow.
        float scale = Math.max(minimumScale, (float) maxWidth / Math.max(1, textWidth));
        // A needed scale of 0.995 or more draws unscaled rather than shrinking for a pixel or two.
        if (scale >= 0.995F) {
            graphics.centeredText(this.font, text, centerX, y, color);
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        // Coordinates are divided by the scale because the pose scales them back up. Example:
        // centerX 100, scale 0.5 and textWidth 120 give scaledX 140, so the text spans 70 to 130
        // on screen, centred on 100.
        int scaledX = Math.round(centerX / scale - textWidth / 2.0F);
        int scaledY = Math.round(y / scale);
        graphics.text(this.font, text, scaledX, scaledY, color, false);
        graphics.pose().popMatrix();
    }

    private void drawFittedLeftText(GuiGraphicsExtractor graphics, Component text, int leftX, int y, int maxWidth, int color, float minimumScale) {
        String raw = text.getString();
        int textWidth = this.font.width(raw);
        if (textWidth <= maxWidth) {
            graphics.text(this.font, text, leftX, y, color, false);
            return;
        }

        float scale = Math.max(minimumScale, (float) maxWidth / Math.max(1, textWidth));
        String display = raw;
        int availableAtScale = Math.max(1, Math.round(maxWidth / scale));
        if (this.font.width(display) > availableAtScale) {
            display = this.fitButtonLabel(display, availableAtScale);
        }
        if (scale >= 0.995F) {
            graphics.text(this.font, Component.literal(display), leftX, y, color, false);
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        int scaledX = Math.round(leftX / scale);
        int scaledY = Math.round(y / scale);
        graphics.text(this.font, Component.literal(display), scaledX, scaledY, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Left-aligned counterpart of drawFittedCenteredText: shrinks to fit down to minimumScale and
     * never cuts the text.
     */
    private void drawScaledLeftTextNoEllipsis(GuiGraphicsExtractor graphics, Component text, int leftX, int y, int maxWidth, int color, float minimumScale) {
        int textWidth = this.font.width(text);
        if (textWidth <= maxWidth) {
            graphics.text(this.font, text, leftX, y, color, false);
            return;
        }

        float scale = Math.max(minimumScale, (float) maxWidth / Math.max(1, textWidth));
        if (scale >= 0.995F) {
            graphics.text(this.font, text, leftX, y, color, false);
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        int scaledX = Math.round(leftX / scale);
        int scaledY = Math.round(y / scale);
        graphics.text(this.font, text, scaledX, scaledY, color, false);
        graphics.pose().popMatrix();
    }

    private void drawScaledLeftTextWithEnchantedEffect(GuiGraphicsExtractor graphics, String text, int leftX, int y, int maxWidth, int baseColor, float minimumScale) {
        this.drawScaledLeftTextNoEllipsis(graphics, Component.literal(text), leftX, y, maxWidth, baseColor, minimumScale);
    }

    /**
     * Draws a star on a 7x7 grid of square pixels, each size / 7 px wide. Example: size 10 gives 1
     * px pixels and a 7 px star centred on the given point.
     */
    private void drawPixelStarIcon(GuiGraphicsExtractor graphics, int centerX, int centerY, int size, int fillColor, Integer outlineColor) {
        int pixel = Math.max(1, size / 7);
        int drawSize = pixel * 7;
        int left = centerX - drawSize / 2;
        int top = centerY - drawSize / 2;

        int[][] filledPoints = new int[][]{
                {3, 0},
                {2, 1}, {3, 1}, {4, 1},
                {0, 2}, {1, 2}, {2, 2}, {3, 2}, {4, 2}, {5, 2}, {6, 2},
                {1, 3}, {2, 3}, {3, 3}, {4, 3}, {5, 3},
                {2, 4}, {3, 4}, {4, 4},
                {1, 5}, {3, 5}, {5, 5}
        };
        int[][] outlinePoints = new int[][]{
                {3, 0},
                {2, 1}, {4, 1},
                {0, 2}, {1, 2}, {5, 2}, {6, 2},
                {1, 3}, {5, 3},
                {2, 4}, {4, 4},
                {1, 5}, {3, 5}, {5, 5}
        };

        for (int[] point : filledPoints) {
            graphics.fill(left + point[0] * pixel, top + point[1] * pixel, left + (point[0] + 1) * pixel, top + (point[1] + 1) * pixel, fillColor);
        }

        if (outlineColor == null) {
            return;
        }

        // The outline pass repaints the star's edge cells over the fill.
        for (int[] point : outlinePoints) {
            graphics.fill(left + point[0] * pixel, top + point[1] * pixel, left + (point[0] + 1) * pixel, top + (point[1] + 1) * pixel, outlineColor);
        }
    }

    private void drawScaledTextPass(GuiGraphicsExtractor graphics, String text, int leftX, int y, int maxWidth, int color, float minimumScale) {
        int textWidth = this.font.width(text);
        if (textWidth <= maxWidth) {
            graphics.text(this.font, Component.literal(text), leftX, y, color, false);
            return;
        }

        float scale = Math.max(minimumScale, (float) maxWidth / Math.max(1, textWidth));
        if (scale >= 0.995F) {
            graphics.text(this.font, Component.literal(text), leftX, y, color, false);
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        int scaledX = Math.round(leftX / scale);
        int scaledY = Math.round(y / scale);
        graphics.text(this.font, Component.literal(text), scaledX, scaledY, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Greedy word wrap. A single word wider than maxWidth gets its own line unbroken, and when
     * there are more lines than maxLines the extra ones are joined into the last line and cut with
     * an ellipsis.
     */
    private List<String> wrapTextToWidth(String text, int maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        // Blank input or a non-positive limit yields one empty line, which
        // addWrappedRequirementStep skips.
        if (text == null || text.isBlank() || maxWidth <= 0 || maxLines <= 0) {
            lines.add("");
            return lines;
        }

        String[] words = text.trim().split("\\s+");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (this.font.width(candidate) <= maxWidth || current.length() == 0) {
                current = new StringBuilder(candidate);
                continue;
            }
            lines.add(current.toString());
            current = new StringBuilder(word);
        }

        if (current.length() > 0) {
            lines.add(current.toString());
        }

        if (lines.size() <= maxLines) {
            return lines;
        }

        List<String> compactLines = new ArrayList<>();
        for (int index = 0; index < maxLines - 1; ++index) {
            compactLines.add(lines.get(index));
        }
        StringBuilder remainder = new StringBuilder();
        for (int index = maxLines - 1; index < lines.size(); ++index) {
            if (remainder.length() > 0) {
                remainder.append(' ');
            }
            remainder.append(lines.get(index));
        }
        compactLines.add(this.fitButtonLabel(remainder.toString(), maxWidth));
        return compactLines;
    }

    private String repeatSpaces(int count) {
        return " ".repeat(Math.max(0, count));
    }

    private int s(int base) {
        // Rounds and never returns less than 1. Example: s(22) at scale 0.7625 is round(16.775) =
        // 17, which is why several callers use Math.max(22, s(22)) to keep buttons at least 22 px
        // tall.
        return Math.max(1, Math.round(base * this.layoutScale));
    }

    private int getCenteredTextY(int height) {
        // Vertical offset that centres one text line in a box of the given height, at least 1 px.
        return Math.max(1, (height - this.font.lineHeight) / 2);
    }

    /**
     * Snapshot of the filters, focus, scroll and requirement page kept between screens; overlay
     * state and preview rotation are not included.
     */
    private record SavedViewState(
            CapePGCategory selectedCategory,
            String focusedCapeKey,
            int capeScrollOffset,
            String searchQuery,
            boolean favoritesOnly,
            CapePGRarity selectedRarityFilter,
            CapeVisibilityFilter selectedVisibilityFilter,
            int previewRequirementPage
    ) {
        private static final SavedViewState DEFAULT = new SavedViewState(
                CapePGCategory.ALL,
                CapePGTier.NONE.key(),
                0,
                "",
                false,
                null,
                CapeVisibilityFilter.BOTH,
                0
        );
    }

    /**
     * Preview-only player whose skin getter returns the injected skin when one is set, falling
     * back to the normal skin otherwise.
     */
    private static final class PreviewRemotePlayer extends RemotePlayer {
        private PlayerSkin previewSkin;

        private PreviewRemotePlayer(ClientLevel level, GameProfile profile) {
            super(level, profile);
        }

        private void setPreviewSkin(PlayerSkin previewSkin) {
            this.previewSkin = previewSkin;
        }

        @Override
        public PlayerSkin getSkin() {
            return this.previewSkin != null ? this.previewSkin : super.getSkin();
        }

        @Override
        public boolean isModelPartShown(PlayerModelPart part) {
            // The cape part shows only when the injected skin carries a cape texture, so a tier
            // with no cape draws none.
            if (part == PlayerModelPart.CAPE) {
                return this.previewSkin != null && this.previewSkin.cape() != null;
            }
            // Listed parts are always shown; any other part follows the base rule.
            return PREVIEW_VISIBLE_PARTS.contains(part) || super.isModelPartShown(part);
        }
    }

    private static Method findAxolotlSetVariantMethod() {
        try {
            // The setter is looked up by name and parameter type and opened with setAccessible;
            // any reflective failure yields null.
            Method method = Axolotl.class.getDeclaredMethod("setVariant", Axolotl.Variant.class);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static Method findTropicalFishSetPackedVariantMethod() {
        try {
            Method method = TropicalFish.class.getDeclaredMethod("setPackedVariant", int.class);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private void configureChecklistPreviewEntity(LivingEntity entity, ChecklistEntry entry) {
        // Axolotls and tropical fish take their variant from the entry's metadata; every other
        // entity keeps its defaults.
        if (entity instanceof Axolotl axolotl) {
            this.applyChecklistAxolotlVariant(axolotl, entry.metadata());
            return;
        }
        if (entity instanceof TropicalFish tropicalFish) {
            this.applyChecklistTropicalFishVariant(tropicalFish, entry.metadata());
        }
    }

    private void applyChecklistAxolotlVariant(Axolotl axolotl, String metadata) {
        // Metadata must match a Variant constant name exactly, since valueOf is case-sensitive; a
        // mismatch throws IllegalArgumentException, which is ignored, and the entity keeps its
        // default variant.
        if (AXOLOTL_SET_VARIANT_METHOD == null || metadata == null || metadata.isBlank()) {
            return;
        }

        try {
            AXOLOTL_SET_VARIANT_METHOD.invoke(axolotl, Axolotl.Variant.valueOf(metadata));
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
        }
    }

    private void applyChecklistTropicalFishVariant(TropicalFish tropicalFish, String metadata) {
        // Metadata is read as a decimal packed variant int; a non-numeric value is ignored and the
        // fish keeps its default look.
        if (TROPICAL_FISH_SET_PACKED_VARIANT_METHOD == null || metadata == null || metadata.isBlank()) {
            return;
        }

        try {
            TROPICAL_FISH_SET_PACKED_VARIANT_METHOD.invoke(tropicalFish, Integer.parseInt(metadata));
        } catch (ReflectiveOperationException | NumberFormatException ignored) {
        }
    }

    private void restoreSavedViewState() {
        // A null saved state falls back to the defaults, and every nullable field gets a default
        // of its own.
        SavedViewState state = savedViewState == null ? SavedViewState.DEFAULT : savedViewState;
        this.selectedCategory = state.selectedCategory() == null ? CapePGCategory.ALL : state.selectedCategory();
        // The saved focus key wins; the payload's focused key is used when the saved one does not
        // resolve.
        this.focusedTier = this.resolveTier(state.focusedCapeKey(), this.payload.focusedCapeKey());
        this.capeScrollOffset = Math.max(0, state.capeScrollOffset());
        this.searchQuery = state.searchQuery() == null ? "" : state.searchQuery();
        this.favoritesOnly = state.favoritesOnly();
        this.selectedRarityFilter = state.selectedRarityFilter();
        this.selectedVisibilityFilter = state.selectedVisibilityFilter() == null ? CapeVisibilityFilter.BOTH : state.selectedVisibilityFilter();
        this.previewRequirementPage = Math.max(0, state.previewRequirementPage());
        // The overlay always starts closed, whatever state it was in before.
        this.checklistOverlayOpen = false;
        this.checklistScrollOffset = 0;
        this.draggingChecklistScrollbar = false;
    }

    private void saveViewState() {
        // Nulls are replaced with defaults and negative numbers with 0 before saving.
        savedViewState = new SavedViewState(
                this.selectedCategory == null ? CapePGCategory.ALL : this.selectedCategory,
                this.getFocusedTier().key(),
                Math.max(0, this.capeScrollOffset),
                this.searchQuery == null ? "" : this.searchQuery,
                this.favoritesOnly,
                this.selectedRarityFilter,
                this.selectedVisibilityFilter == null ? CapeVisibilityFilter.BOTH : this.selectedVisibilityFilter,
                Math.max(0, this.previewRequirementPage)
        );
    }
}
