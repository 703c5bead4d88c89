// Stand-in for NeoForge's Event: the base of the events the stand-in loader posts.
package net.neoforged.bus.api;

public abstract class Event {
}
