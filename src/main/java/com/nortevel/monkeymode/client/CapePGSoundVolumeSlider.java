/*
 * A 48x20 slider whose 0..1 value is the stored unlock-sound volume for one rarity. Moving it
 * writes through applyValue to CapePGClientOptions, and syncFromOptions pulls back a value changed
 * elsewhere.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGRarity;

import java.time.Duration;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class CapePGSoundVolumeSlider extends AbstractSliderButton {
    private final CapePGRarity rarity;

    CapePGSoundVolumeSlider(CapePGRarity rarity) {
        super(0, 0, 48, 20, Component.empty(), CapePGClientOptions.unlockSoundVolume(rarity));
        this.rarity = rarity;
        updateMessage();
        setTooltipDelay(Duration.ofMillis(100));
    }

    void syncFromOptions() {
        double storedValue = CapePGClientOptions.unlockSoundVolume(rarity);
        // The value is stored as a float, so the tolerance stops float-to-double rounding from
        // counting as a change.
        if (Math.abs(value - storedValue) > 0.0001D) {
            value = storedValue;
            updateMessage();
        }
    }

    @Override
    protected void updateMessage() {
        // Rounded, so 0.456 shows as 46%.
        int percent = (int) Math.round(value * 100.0D);
        setMessage(Component.literal(percent + "%"));
        setTooltip(Tooltip.create(Component.literal(rarity.displayName() + " volume: " + percent + "%")));
    }

    @Override
    protected void applyValue() {
        CapePGClientOptions.setUnlockSoundVolume(rarity, (float) value);
    }
}
