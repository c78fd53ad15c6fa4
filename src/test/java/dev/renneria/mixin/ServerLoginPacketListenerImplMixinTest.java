/*
 * Calls the redirect method directly with plain server and packet records, covering each outcome
 * of its check.
 */
package dev.renneria.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renneria.RenneRiaMod;

import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ServerLoginPacketListenerImplMixinTest {
  @Test
  void onlyListedNamesSkipAuthenticationOnAnOnlineServer() throws Exception {
    // This adds to the static list that other test classes in the same JVM also see.
    RenneRiaMod.ALLOWED_PLAYERS.add("Steve");
    ServerLoginPacketListenerImplMixin handler = new ServerLoginPacketListenerImplMixin();
    // sTEVE equals the listed Steve ignoring case, so authentication is skipped.
    assertFalse(handler.usesAuthentication(new MinecraftServer(true), new ServerboundHelloPacket("sTEVE")));
    // Alex is not listed, so the online server still authenticates him.
    assertTrue(handler.usesAuthentication(new MinecraftServer(true), new ServerboundHelloPacket("Alex")));
    // An offline server never authenticates, whether the name is listed or not.
    assertFalse(handler.usesAuthentication(new MinecraftServer(false), new ServerboundHelloPacket("Alex")));
  }
}
