// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: what command arguments may look up.
package net.minecraft.commands;

public final class CommandBuildContext {
}
