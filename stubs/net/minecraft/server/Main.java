// Plain stand-in for the dedicated server with the Fabric loader: it starts the mod as the host does, then
// runs each line of standard input as a command from the server console.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class Main {
  public static void main(String[] args) throws Exception {
    Properties properties = new Properties();
    try (Reader reader = new FileReader("server.properties")) {
      properties.load(reader);
    } catch (FileNotFoundException absent) {
      // online-mode is true by default.
    }
    MinecraftServer server = new MinecraftServer(Boolean.parseBoolean(properties.getProperty("online-mode", "true")));
    CommandDispatcher<CommandSourceStack> dispatcher = start(server);
    CommandSourceStack console = new CommandSourceStack("Server", 4, server);
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = input.readLine()) != null; ) {
      try {
        dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, console);
      } catch (CommandSyntaxException exception) {
        System.out.println(exception.getMessage());
      }
    }
  }

  /** Runs the main entrypoints named in fabric.mod.json, registers the commands and fires SERVER_STARTED. */
  public static CommandDispatcher<CommandSourceStack> start(MinecraftServer server) throws Exception {
    try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"))) {
      // Reads only plain string entries. Fabric also accepts objects that carry an adapter and a
      // value.
      for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
          .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
        ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
      }
    }
    CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    // Commands are registered once here, after every initializer has run.
    CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {},
      Commands.CommandSelection.DEDICATED);
    ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    return dispatcher;
  }
}
