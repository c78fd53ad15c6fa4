/*
 * Keeps a case-insensitive list of player names in a JSON file and serves lookups from an
 * immutable, sorted snapshot held in a volatile field. Reads (contains, names, size) take no lock,
 * while load, add and remove are synchronized and replace the snapshot as a whole. load reads the
 * primary file or, failing that, the legacy file, which it then rewrites to the primary path.
 * Every write goes to a temporary file that is moved over the target, and the snapshot changes
 * only after that move succeeds.
 */
package dev.renneria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AllowedPlayerStore {
  private static final int SCHEMA_VERSION = 1;
  /**
   * matches() needs the whole string to fit, so "Steve_01" passes while "Steve!" and an empty
   * string fail.
   */
  private static final Pattern VALID_PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final Logger LOGGER = LoggerFactory.getLogger(RenneRiaMod.MOD_ID + "/allowlist");

  private final Path file;
  private final Path legacyFile;
  /**
   * Keys are lower-cased names and values the spelling as stored. The map is swapped for a new one
   * and never edited in place, so a reader always sees one consistent list.
   */
  private volatile Map<String, String> playersByNormalizedName = Map.of();

  AllowedPlayerStore(Path file) { this(file, null); }

  AllowedPlayerStore(Path file, Path legacyFile) {
    this.file = file;
    this.legacyFile = legacyFile;
  }

  /**
   * Returns true with an empty list when neither file exists. Any I/O, JSON or validation failure
   * returns false, and the old snapshot stays because it is assigned only after every entry has
   * passed.
   */
  public synchronized boolean load() {
    Path sourceFile = resolveSourceFile();
    if (sourceFile == null) {
      playersByNormalizedName = Map.of();
      return true;
    }

    try (Reader reader = Files.newBufferedReader(sourceFile)) {
      Config config = GSON.fromJson(reader, Config.class);
      // A missing allowedPlayers array, or any schemaVersion other than 1, rejects the whole file.
      if (config == null || config.schemaVersion != SCHEMA_VERSION || config.allowedPlayers == null) {
        throw new JsonParseException("Expected schemaVersion 1 and an allowedPlayers array");
      }

      Map<String, String> loadedPlayers = new LinkedHashMap<>();
      for (String name : config.allowedPlayers) {
        // One bad entry aborts the load instead of being skipped, so a partly valid file never
        // replaces the current list.
        if (!isValidName(name)) {
          throw new JsonParseException("Invalid Minecraft player name in config: " + name);
        }

        // Preserve the first spelling if a manual edit introduces case-variants.
        loadedPlayers.putIfAbsent(normalize(name), name);
      }

      // The data came from the legacy file, so it is written to the primary path and later loads
      // read from there. A failed write lands in the catch and leaves the snapshot unchanged.
      if (!sourceFile.equals(file)) {
        saveAndPublish(loadedPlayers);
        LOGGER.info("Migrated {} selectively allowed player(s) from {} to {}", loadedPlayers.size(), sourceFile, file);
      } else {
        playersByNormalizedName = immutableSorted(loadedPlayers);
        LOGGER.info("Loaded {} selectively allowed player(s) from {}", loadedPlayers.size(), file);
      }
      return true;
    } catch (IOException | JsonParseException exception) {
      LOGGER.error("Could not load {}; keeping the current allowlist unchanged", sourceFile, exception);
      return false;
    }
  }

  /**
   * Lock-free read of the current snapshot; null returns false instead of failing in normalize.
   */
  public boolean contains(String name) {
    return name != null && playersByNormalizedName.containsKey(normalize(name));
  }

  /**
   * An invalid name throws IllegalArgumentException. With "Steve" stored, adding "steve" returns
   * false and writes nothing.
   */
  public synchronized boolean add(String name) throws IOException {
    requireValidName(name);
    String key = normalize(name);
    if (playersByNormalizedName.containsKey(key)) {
      return false;
    }

    Map<String, String> updated = new LinkedHashMap<>(playersByNormalizedName);
    updated.put(key, name);
    saveAndPublish(updated);
    return true;
  }

  /**
   * Matching ignores case, so "STEVE" removes a stored "Steve".
   */
  public synchronized boolean remove(String name) throws IOException {
    requireValidName(name);
    String key = normalize(name);
    if (!playersByNormalizedName.containsKey(key)) {
      return false;
    }

    Map<String, String> updated = new LinkedHashMap<>(playersByNormalizedName);
    updated.remove(key);
    saveAndPublish(updated);
    return true;
  }

  /**
   * Copy in key order, that is sorted by lower-cased name.
   */
  public List<String> names() { return List.copyOf(playersByNormalizedName.values()); }

  public int size() { return playersByNormalizedName.size(); }

  public static boolean isValidName(String name) {
    return name != null && VALID_PLAYER_NAME.matcher(name).matches();
  }

  /**
   * The legacy file is used only when the primary path is not a regular file; null means there is
   * nothing to read.
   */
  private Path resolveSourceFile() {
    if (Files.isRegularFile(file)) return file;
    if (legacyFile != null && Files.isRegularFile(legacyFile)) return legacyFile;
    return null;
  }

  /**
   * The temporary file sits in the target's directory so the move stays on one filesystem. If
   * writing or moving throws, the field keeps its old map, and finally deletes the leftover temp
   * file; after a successful move, that delete finds nothing.
   */
  private void saveAndPublish(Map<String, String> updated) throws IOException {
    Map<String, String> sorted = immutableSorted(updated);
    Path directory = file.getParent();
    Files.createDirectories(directory);

    Path temporaryFile = Files.createTempFile(directory, "allowed-players-", ".tmp");
    try {
      Config config = new Config(SCHEMA_VERSION, new ArrayList<>(sorted.values()));
      try (Writer writer = Files.newBufferedWriter(temporaryFile)) {
        GSON.toJson(config, writer);
      }
      moveAtomicallyWhenSupported(temporaryFile, file);
      playersByNormalizedName = sorted;
    } finally {
      Files.deleteIfExists(temporaryFile);
    }
  }

  private static void moveAtomicallyWhenSupported(Path source, Path target) throws IOException {
    try {
      Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } catch (AtomicMoveNotSupportedException ignored) {
      // Fall back to a plain replace when the filesystem cannot rename atomically.
      Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Orders by the lower-cased key, so {"zed", "Alex"} becomes alex, zed, both in memory and in the
   * saved file.
   */
  private static Map<String, String> immutableSorted(Map<String, String> players) {
    List<Map.Entry<String, String>> entries = new ArrayList<>(players.entrySet());
    entries.sort(Map.Entry.comparingByKey());
    Map<String, String> sorted = new LinkedHashMap<>();
    for (Map.Entry<String, String> entry : entries) sorted.put(entry.getKey(), entry.getValue());
    return Collections.unmodifiableMap(sorted);
  }

  // Locale.ROOT keeps name matching stable on systems whose default locale changes casing.
  private static String normalize(String name) { return name.toLowerCase(Locale.ROOT); }

  private static void requireValidName(String name) {
    if (!isValidName(name)) {
      throw new IllegalArgumentException(
        "Player names must be 1-16 letters, numbers, or underscores");
    }
  }

  /**
   * JSON shape for Gson: the field names become the keys schemaVersion and allowedPlayers.
   */
  private static final class Config {
    private final int schemaVersion;
    private final List<String> allowedPlayers;

    private Config(int schemaVersion, List<String> allowedPlayers) {
      this.schemaVersion = schemaVersion;
      this.allowedPlayers = allowedPlayers;
    }
  }
}
