/*
 * Tests AllowedPlayerStore against a real file under store-test/ in the working directory. The
 * tests check three things: a rejected file leaves the in-memory list unchanged, spellings that
 * differ only in case collapse to the first one, and add() saves the names in case-insensitive
 * order. Each test starts from a deleted file and a fresh store.
 */
package dev.renneria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AllowedPlayerStoreTest {
  private static final Path FILE = Path.of("store-test/allowed-players.json");
  private final AllowedPlayerStore store = new AllowedPlayerStore(FILE);

  /**
   * JUnit creates a new instance, and so a new empty store, for each test. Deleting the file keeps
   * one test's saved names from reaching the next. Creating the folder lets add() and writeString
   * write into it.
   */
  @BeforeEach
  void deleteFile() throws Exception {
    Files.deleteIfExists(FILE);
    Files.createDirectories(FILE.getParent());
  }

  @Test
  void aBadFileLeavesTheListAsItWas() throws Exception {
    store.add("Steve");
    // Each file differs from a valid one in one way: schema version 2, or a name containing a
    // space. load() returns false for both and must keep Steve, who was added before.
    for (String json : List.of("{\"schemaVersion\": 2, \"allowedPlayers\": []}",
        "{\"schemaVersion\": 1, \"allowedPlayers\": [\"alex\", \"bad name\"]}")) {
      Files.writeString(FILE, json);
      assertFalse(store.load());
      assertEquals(List.of("Steve"), store.names());
    }
  }

  @Test
  void caseVariantsAreOneNameWithTheFirstSpelling() throws Exception {
    Files.writeString(FILE, "{\"schemaVersion\": 1, \"allowedPlayers\": [\"Steve\", \"STEVE\"]}");
    assertTrue(store.load());
    assertEquals(List.of("Steve"), store.names());
  }

  @Test
  void theSavedFileIsSortedIgnoringCase() throws Exception {
    store.add("carl");
    store.add("Bob");
    store.add("alex");
    // Whitespace is stripped so only content and order are compared. Lowercase alex sorts before
    // Bob, although 'B' comes before 'a' in plain string order.
    assertEquals("{\"schemaVersion\":1,\"allowedPlayers\":[\"alex\",\"Bob\",\"carl\"]}",
      Files.readString(FILE).replaceAll("\\s", ""));
  }
}
