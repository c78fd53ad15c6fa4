// Plain stand-in for the Fabric loader: config/ under the working directory, as on a real server.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
  static FabricLoader getInstance() { return () -> Path.of("config").toAbsolutePath(); }

  Path getConfigDir();
}
