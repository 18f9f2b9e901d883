// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender: what sends packets to the other side.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
