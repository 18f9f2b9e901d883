// Stand-in for Brigadier's com.mojang.brigadier.arguments.DoubleArgumentType: a number argument with its minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
	private final double minimum;

	private DoubleArgumentType(double minimum) {
		this.minimum = minimum;
	}

	public static DoubleArgumentType doubleArg(double minimum) {
		return new DoubleArgumentType(minimum);
	}

	public static double getDouble(CommandContext<?> context, String name) {
		return context.getArgument(name, Double.class);
	}

	@Override
	public Parsed<Double> parse(String remaining) throws CommandSyntaxException {
		String word = remaining.split(" ", 2)[0];
		double value;
		try {
			// Double.parseDouble also accepts forms such as 1e3, 2d and NaN, which Brigadier's
			// digits-dot-minus reader rejects.
			value = Double.parseDouble(word);
		} catch (NumberFormatException exception) {
			throw new CommandSyntaxException("Expected double");
		}
		if (value < minimum) {
			throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + value);
		}
		return new Parsed<>(value, word.length());
	}
}
