/*
 * Keeps at most one preview sound, held in a static record of its rarity and sound instance. play
 * stops whatever is recorded, then starts that rarity's unlock sound at its configured volume.
 * isPlaying asks the sound manager about the recorded instance and clears the record once the
 * sound has ended, so callers see finished previews as stopped. toggle and refreshIfPlaying are
 * built on these.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGRarity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;

public final class CapePGSoundPreviewController {
    /**
     * Null when nothing is recorded; a non-null record can outlive its sound until isPlaying next
     * checks it.
     */
    private static PreviewState activePreview;

    private CapePGSoundPreviewController() {
    }

    public static void toggle(CapePGRarity rarity) {
        if (isPlaying(rarity)) {
            stop();
            return;
        }

        play(rarity);
    }

    public static void play(CapePGRarity rarity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }

        SoundManager soundManager = minecraft.getSoundManager();
        // Stops before the volume check, so asking for a muted rarity still silences the previous
        // preview and leaves nothing recorded.
        stop();

        float volume = CapePGUnlockSoundHelper.volumeFor(rarity);
        SoundEvent sound = CapePGUnlockSoundHelper.soundFor(rarity);
        if (sound == null || volume <= 0.0F) {
            return;
        }

        // UI sound at pitch 1.0; the volume is fixed when the instance is made.
        SimpleSoundInstance instance = SimpleSoundInstance.forUI(sound, 1.0F, volume);
        soundManager.play(instance);
        activePreview = new PreviewState(rarity, instance);
    }

    /**
     * Restarts a running preview so a changed volume is heard; if the new volume is zero the
     * preview simply ends.
     */
    public static void refreshIfPlaying(CapePGRarity rarity) {
        if (!isPlaying(rarity)) {
            return;
        }

        play(rarity);
    }

    public static boolean isPlaying(CapePGRarity rarity) {
        Minecraft minecraft = Minecraft.getInstance();
        // A preview of another rarity counts as not playing and leaves the record untouched.
        if (minecraft == null || activePreview == null || activePreview.rarity() != rarity) {
            return false;
        }

        boolean active = minecraft.getSoundManager().isActive(activePreview.soundInstance());
        if (!active) {
            activePreview = null;
        }

        return active;
    }

    public static void stop() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && activePreview != null) {
            minecraft.getSoundManager().stop(activePreview.soundInstance());
        }

        // Cleared even when no Minecraft instance is available.
        activePreview = null;
    }

    private record PreviewState(CapePGRarity rarity, SimpleSoundInstance soundInstance) {
    }
}
