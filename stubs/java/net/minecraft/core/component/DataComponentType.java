// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the type of an item data component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
