/*
 * Drives the whole mod through Main.start. Each start runs the entrypoints listed in
 * fabric.mod.json, registers the commands on a new dispatcher and fires SERVER_STARTED. Feedback
 * and log lines are captured from standard out and err and searched for key phrases. Both config
 * files sit under config/ in the working directory, and every test shares the static
 * RenneRiaMod.ALLOWED_PLAYERS. Commands run as a level-3 Admin source unless a test builds its
 * own.
 */
package dev.renneria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Through the stand-in host's start, in target/. */
class RenneRiaModTest {
  private static final Path FILE = Path.of("config/partial_online_mode/allowed-players.json");
  /**
   * The older config folder. A start copies its names once; a later start does not migrate it
   * again, even when it has new contents.
   */
  private static final Path LEGACY_FILE = Path.of("config/caveman/allowed-players.json");
  /**
   * The start of a valid file; each test closes it with a JSON array and a brace.
   */
  private static final String NAMES = "{\"schemaVersion\": 1, \"allowedPlayers\": ";

  /**
   * Both fields are replaced on every start, so run() and completions always reach the dispatcher
   * of the latest start.
   */
  private MinecraftServer server;
  private CommandDispatcher<CommandSourceStack> dispatcher;

  @BeforeEach
  void startWithoutFiles() throws Throwable {
    // With neither file present, a start leaves the list empty, whatever an earlier test in the
    // JVM put in it. startWithNoFileOrABadFileHasAnEmptyList relies on this.
    Files.deleteIfExists(FILE);
    Files.deleteIfExists(LEGACY_FILE);
    start(true);
  }

  @Test
  void startMigratesTheLegacyFileOnce() throws Throwable {
    write(LEGACY_FILE, NAMES + "[\"Steve\", \"alex\"]}");
    // Two names in the legacy file give "Migrated 2".
    assertTrue(start(true).contains("Migrated 2"));
    // These new legacy contents are ignored, so the list keeps alex and Steve, sorted ignoring
    // case.
    write(LEGACY_FILE, NAMES + "[\"Zed\"]}");
    start(true);
    assertEquals(List.of("alex", "Steve"), RenneRiaMod.ALLOWED_PLAYERS.names());
  }

  @Test
  void startWithNoFileOrABadFileHasAnEmptyList() throws Throwable {
    assertEquals(0, RenneRiaMod.ALLOWED_PLAYERS.size());
    // A lone brace is not valid JSON, so the start logs "Could not load" and the list stays empty.
    write(FILE, "{");
    assertTrue(start(true).contains("Could not load"));
    assertEquals(0, RenneRiaMod.ALLOWED_PLAYERS.size());
  }

  @Test
  void serverStartedLogsProtectionOrWarns() throws Throwable {
    // The prefix is slf4j-simple's level and logger name. With online-mode off, the login check is
    // false for everyone, and the start reports that at WARN.
    assertTrue(start(true).contains("INFO partial_online_mode - Partial Online Mode active with 0"));
    assertTrue(start(false).contains("WARN partial_online_mode - Partial Online Mode cannot protect"));
  }

  @Test
  void allowPlayerAddsANameOnce() throws Throwable {
    String output = run("allowplayer Steve");
    assertTrue(output.contains("Allowed Steve to join"));
    assertTrue(output.contains("WARN partial_online_mode - Admin added 'Steve'"));
    assertTrue(Files.readString(FILE).contains("\"Steve\""));
    // STEVE equals Steve ignoring case, so it is refused as a duplicate and the first spelling
    // stays.
    assertTrue(run("allowplayer STEVE").contains("STEVE is already selectively allowed."));
    // At 17 characters this is longer than a Minecraft name can be, so it is not added.
    assertTrue(run("allowplayer Seventeen_Letters").contains("Invalid player name."));
    assertEquals(List.of("Steve"), RenneRiaMod.ALLOWED_PLAYERS.names());
  }

  @Test
  void allowPlayerRemoveCompletesAndRemovesListedNames() throws Throwable {
    run("allowplayer Steve");
    run("allowplayer sam");
    run("allowplayer Alex");
    // The typed S matches sam and Steve ignoring case, but not Alex. The two come back in the
    // list's case-insensitive order.
    assertEquals(List.of("sam", "Steve"), dispatcher.getCompletionSuggestions("allowplayer remove S",
      new CommandSourceStack("Admin", 3, server)).get().getList());
    // Removal ignores case, and the feedback echoes the spelling typed. The second attempt fails
    // because Steve is already gone.
    assertTrue(run("allowplayer remove steve").contains("Removed steve"));
    assertTrue(run("allowplayer remove Steve").contains("Steve is not selectively allowed."));
    assertEquals(List.of("Alex", "sam"), RenneRiaMod.ALLOWED_PLAYERS.names());
  }

  @Test
  void listShowsSortedNamesWithTheirCount() throws Throwable {
    assertTrue(run("allowplayer list").contains("No players are selectively allowed."));
    run("allowplayer Bob");
    run("allowplayer alex");
    assertTrue(run("allowplayer list").contains("Selectively allowed (2): alex, Bob"));
    // Both roots reach the same list output.
    assertTrue(run("renneria list").contains("Selectively allowed (2): alex, Bob"));
  }

  @Test
  void bareRootsPrintUsageAndStatus() throws Throwable {
    assertTrue(run("allowplayer").contains("Usage: /allowplayer <name>"));
    assertTrue(run("renneria").contains("online-mode protection is active; 0 player(s)"));
    // Replaces the server and the dispatcher, so the next run sees online-mode false.
    start(false);
    assertTrue(run("renneria").contains("WARNING: online-mode is false; 0 player(s)"));
  }

  @Test
  void reloadKeepsThePreviousListWhenTheFileIsBad() throws Throwable {
    write(FILE, NAMES + "[\"Steve\"]}");
    assertTrue(run("renneria reload").contains("Reloaded Partial Online Mode: 1 player(s)"));
    write(FILE, "{");
    // The bad file is rejected, and the names loaded from the good file stay active.
    assertTrue(run("renneria reload").contains("The previous list is still active"));
    assertEquals(List.of("Steve"), RenneRiaMod.ALLOWED_PLAYERS.names());
  }

  @Test
  void rootsNeedAdminsAndLiteralsWinOverNames() throws Throwable {
    CommandSourceStack moderator = new CommandSourceStack("Moderator", 2, server);
    // Level 2 is below the admin level 3, so both roots are hidden from this source and parsing
    // fails at the first word.
    assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("allowplayer list", moderator));
    assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("renneria", moderator));
    // list matches the literal before the name argument, so no player named list is added.
    run("allowplayer list");
    // The walk stops on the remove literal, which has no command of its own, so it throws instead
    // of adding remove as a name.
    assertThrows(CommandSyntaxException.class, () -> run("allowplayer remove"));
    assertEquals(0, RenneRiaMod.ALLOWED_PLAYERS.size());
  }

  private String start(boolean onlineMode) throws Throwable {
    server = new MinecraftServer(onlineMode);
    return capture(() -> dispatcher = Main.start(server));
  }

  private String run(String command) throws Throwable {
    // Level 3 equals Commands.LEVEL_ADMINS, the lowest level that reaches both roots.
    return capture(() -> dispatcher.execute(command, new CommandSourceStack("Admin", 3, server)));
  }

  private static void write(Path file, String json) throws Exception {
    Files.createDirectories(file.getParent());
    Files.writeString(file, json);
  }

  /** The feedback and slf4j-simple's log lines. */
  private static String capture(Executable action) throws Throwable {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer at once. Pointing err at the same stream keeps
    // log lines and feedback in the order they were written.
    System.setOut(new PrintStream(buffer, true));
    System.setErr(System.out);
    try {
      action.execute();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buffer.toString();
  }
}
