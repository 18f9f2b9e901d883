// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: a greedy string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
	private StringArgumentType() {
	}

	/** All of the rest of the input. */
	public static StringArgumentType greedyString() {
		return new StringArgumentType();
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public Parsed<String> parse(String remaining) {
		return new Parsed<>(remaining, remaining.length());
	}
}
