// Small working replacement of Brigadier's suggestions builder for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
  private final String remaining;
  private final List<String> suggestions = new ArrayList<>();

  public SuggestionsBuilder(String remaining) { this.remaining = remaining; }

  public String getRemaining() { return remaining; }

  public void suggest(String text) { suggestions.add(text); }

  public CompletableFuture<Suggestions> buildFuture() {
    // Keeps insertion order and duplicates. Brigadier's build drops duplicates and sorts ignoring
    // case.
    return CompletableFuture.completedFuture(new Suggestions(List.copyOf(suggestions)));
  }
}
