// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder: a literal word in a command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
	private final String literal;

	private LiteralArgumentBuilder(String literal) {
		this.literal = literal;
	}

	public static <S> LiteralArgumentBuilder<S> literal(String name) {
		return new LiteralArgumentBuilder<>(name);
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis() {
		return this;
	}

	@Override
	public ArgumentType.Parsed<?> match(String remaining) {
		return remaining.equals(literal) || remaining.startsWith(literal + " ") ? new ArgumentType.Parsed<>(literal, literal.length()) : null;
	}

	@Override
	public String name() {
		return literal;
	}
}
