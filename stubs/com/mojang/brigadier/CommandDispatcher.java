// Small working replacement of Brigadier's dispatcher, written from this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
  private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

  public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

  /** Runs a command line, without its leading slash, for the source. */
  public int execute(String input, S source) throws CommandSyntaxException {
    Map<String, Object> arguments = new HashMap<>();
    // Splits on single spaces only, so quoted strings are not read as Brigadier's
    // StringReader-based parser reads them.
    String[] words = input.split(" ", -1);
    Command<S> command = walk(words, words.length, source, arguments).getCommand();
    if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    return command.run(new CommandContext<>(source, arguments));
  }

  /** Completes the last word through the suggestion provider of the argument it fills. */
  @SuppressWarnings("unchecked")
  public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
    // Brigadier's version takes ParseResults and merges suggestions from every child, literals
    // included. This one asks only the first argument that has a provider.
    Map<String, Object> arguments = new HashMap<>();
    String[] words = input.split(" ", -1);
    SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
    for (ArgumentBuilder<S, ?> child : walk(words, words.length - 1, source, arguments).getArguments()) {
      if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null
          && child.getRequirement().test(source)) {
        return ((SuggestionProvider<S>) argument.getSuggestionsProvider())
          .getSuggestions(new CommandContext<>(source, arguments), builder);
      }
    }
    return builder.buildFuture();
  }

  /** A matching literal goes before an argument; a node the source fails is not there. */
  private ArgumentBuilder<S, ?> walk(String[] words, int count, S source, Map<String, Object> arguments)
      throws CommandSyntaxException {
    ArgumentBuilder<S, ?> node = root;
    for (int i = 0; i < count; i++) {
      ArgumentBuilder<S, ?> next = null;
      for (ArgumentBuilder<S, ?> child : node.getArguments()) {
        if (!child.getRequirement().test(source)) continue;
        if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[i])) {
          next = child;
          break;
        }
        // Only the first argument child is kept. Brigadier tries each argument node and keeps the
        // best parse.
        if (next == null && child instanceof RequiredArgumentBuilder<?, ?>) next = child;
      }
      if (next == null) throw new CommandSyntaxException("Unknown or incomplete command at '" + words[i] + "'");
      if (next instanceof RequiredArgumentBuilder<?, ?> argument) {
        arguments.put(argument.getName(), argument.getType().parse(words[i]));
      }
      node = next;
    }
    return node;
  }
}
