// Stand-in for Minecraft's HitResult (intermediary class_239): the type of Minecraft.hitResult.
package net.minecraft;

public abstract class class_239 {
}
