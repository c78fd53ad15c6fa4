// Plain stand-in for Minecraft's command source: a name, a permission level and the server; feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public record CommandSourceStack(String getTextName, int permissionLevel, MinecraftServer getServer) {
  public boolean hasPermission(int level) { return permissionLevel >= level; }

  /**
   * broadcastToAdmins is ignored; Minecraft also tells other operators.
   */
  public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
    System.out.println(message.get().getString());
  }

  public void sendFailure(Component message) { System.out.println(message.getString()); }
}
