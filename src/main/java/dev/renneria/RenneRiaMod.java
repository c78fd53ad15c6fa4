/*
 * Fabric entry point that creates the one shared store, using
 * config/partial_online_mode/allowed-players.json as the primary file and the same file under
 * config/caveman as the legacy file. On startup it loads the store, registers the commands and
 * logs whether online mode is on.
 */
package dev.renneria;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RenneRiaMod implements ModInitializer {
  public static final String MOD_ID = "partial_online_mode";
  private static final String LEGACY_MOD_ID = "caveman";
  public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

  public static final AllowedPlayerStore ALLOWED_PLAYERS = new AllowedPlayerStore(
    FabricLoader.getInstance().getConfigDir().resolve(MOD_ID).resolve("allowed-players.json"),
    FabricLoader.getInstance().getConfigDir().resolve(LEGACY_MOD_ID).resolve("allowed-players.json"));

  @Override
  public void onInitialize() {
    // The result is ignored; on failure the store keeps its initial empty list and the error is
    // already logged.
    ALLOWED_PLAYERS.load();

    CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
      RenneRiaCommands.register(dispatcher));

    // Checked after startup because online mode is a setting of the running server.
    ServerLifecycleEvents.SERVER_STARTED.register(server -> {
      if (server.usesAuthentication()) {
        LOGGER.info("Partial Online Mode active with {} selectively allowed player(s)", ALLOWED_PLAYERS.size());
      } else {
        LOGGER.warn("Partial Online Mode cannot protect this server because online-mode is false; every username can join without authentication");
      }
    });
  }
}
