/*
 * Registers two commands limited to the admin permission level: /allowplayer adds, removes and
 * lists names, and /renneria shows status, lists names and reloads the file. Every handler works
 * on the shared RenneRiaMod.ALLOWED_PLAYERS store and reports back to the command's sender.
 * Handlers return 1 on success and 0 on failure, and the list handler returns the number of names.
 */
package dev.renneria;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

public final class RenneRiaCommands {
  private RenneRiaCommands() {}

  public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    // Brigadier picks a matching literal child before the name argument, so "/allowplayer list"
    // lists instead of adding a player called "list", and "/allowplayer remove" with no name has
    // nothing to run.
    dispatcher.register(Commands.literal("allowplayer")
      .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
      .executes(RenneRiaCommands::showAllowPlayerUsage)
      .then(Commands.literal("list").executes(RenneRiaCommands::listPlayers))
      .then(Commands.literal("remove")
        .then(Commands.argument("name", StringArgumentType.word())
          .suggests((context, builder) -> SharedSuggestionProvider.suggest(
            RenneRiaMod.ALLOWED_PLAYERS.names(), builder))
          .executes(RenneRiaCommands::removePlayer)))
      .then(Commands.argument("name", StringArgumentType.word())
        .executes(RenneRiaCommands::addPlayer)));

    dispatcher.register(Commands.literal("renneria")
      .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
      .executes(RenneRiaCommands::showStatus)
      .then(Commands.literal("list").executes(RenneRiaCommands::listPlayers))
      .then(Commands.literal("reload").executes(RenneRiaCommands::reload)));
  }

  /**
   * The name is checked here first, so bad input gets a chat message instead of the
   * IllegalArgumentException the store would throw.
   */
  private static int addPlayer(CommandContext<CommandSourceStack> context) {
    String name = StringArgumentType.getString(context, "name");
    CommandSourceStack source = context.getSource();

    if (!AllowedPlayerStore.isValidName(name)) {
      source.sendFailure(Component.literal("Invalid player name. Use 1-16 letters, numbers, or underscores."));
      return 0;
    }

    try {
      // false means the name is already stored in some casing, for example "alex" when "Alex" is
      // listed.
      if (!RenneRiaMod.ALLOWED_PLAYERS.add(name)) {
        source.sendFailure(Component.literal(name + " is already selectively allowed."));
        return 0;
      }
    } catch (IOException exception) {
      RenneRiaMod.LOGGER.error("Could not save the Partial Online Mode allowlist", exception);
      source.sendFailure(Component.literal("Could not save the allowlist. Check the server log."));
      return 0;
    }

    // The true flag also tells other admins. The log is at warn level because the change lets this
    // name join without account authentication.
    source.sendSuccess(() -> Component.literal("Allowed " + name + " to join without account authentication."), true);
    RenneRiaMod.LOGGER.warn("{} added '{}' to the selective authentication allowlist", source.getTextName(), name);
    return 1;
  }

  private static int removePlayer(CommandContext<CommandSourceStack> context) {
    String name = StringArgumentType.getString(context, "name");
    CommandSourceStack source = context.getSource();

    // Checked before the store, which would otherwise throw on a bad name.
    if (!AllowedPlayerStore.isValidName(name)) {
      source.sendFailure(Component.literal("Invalid player name."));
      return 0;
    }

    try {
      if (!RenneRiaMod.ALLOWED_PLAYERS.remove(name)) {
        source.sendFailure(Component.literal(name + " is not selectively allowed."));
        return 0;
      }
    } catch (IOException exception) {
      RenneRiaMod.LOGGER.error("Could not save the Partial Online Mode allowlist", exception);
      source.sendFailure(Component.literal("Could not save the allowlist. Check the server log."));
      return 0;
    }

    source.sendSuccess(() -> Component.literal("Removed " + name + " from the selective authentication allowlist."), true);
    RenneRiaMod.LOGGER.info("{} removed '{}' from the selective authentication allowlist", source.getTextName(), name);
    return 1;
  }

  /**
   * Returns the count, so an empty list gives 0.
   */
  private static int listPlayers(CommandContext<CommandSourceStack> context) {
    CommandSourceStack source = context.getSource();
    List<String> names = RenneRiaMod.ALLOWED_PLAYERS.names();
    if (names.isEmpty()) {
      source.sendSuccess(() -> Component.literal("No players are selectively allowed."), false);
    } else {
      source.sendSuccess(() -> Component.literal("Selectively allowed (" + names.size() + "): " + String.join(", ", names)), false);
    }
    return names.size();
  }

  /**
   * On failure, load has already logged the cause and kept the previous list. The size is read
   * only after a successful reload.
   */
  private static int reload(CommandContext<CommandSourceStack> context) {
    if (!RenneRiaMod.ALLOWED_PLAYERS.load()) {
      context.getSource().sendFailure(Component.literal(
        "Could not reload the allowlist. The previous list is still active; check the server log."));
      return 0;
    }
    context.getSource().sendSuccess(() -> Component.literal(
      "Reloaded Partial Online Mode: " + RenneRiaMod.ALLOWED_PLAYERS.size() + " player(s) selectively allowed."), false);
    return 1;
  }

  private static int showStatus(CommandContext<CommandSourceStack> context) {
    boolean onlineMode = context.getSource().getServer().usesAuthentication();
    // usesAuthentication reflects the server's online-mode setting, and the warning wording
    // matches the startup log.
    String protection = onlineMode ? "online-mode protection is active" : "WARNING: online-mode is false";
    context.getSource().sendSuccess(() -> Component.literal(
      "Partial Online Mode: " + protection + "; " + RenneRiaMod.ALLOWED_PLAYERS.size()
      + " player(s) selectively allowed. Use /allowplayer <name>, /allowplayer remove <name>, or /allowplayer list."), false);
    return 1;
  }

  /**
   * Runs when /allowplayer is typed with no arguments.
   */
  private static int showAllowPlayerUsage(CommandContext<CommandSourceStack> context) {
    context.getSource().sendSuccess(() -> Component.literal(
      "Usage: /allowplayer <name> | /allowplayer remove <name> | /allowplayer list"), false);
    return 1;
  }
}
