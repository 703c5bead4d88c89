// Stand-in for Minecraft's Frustum (intermediary class_4604): the type shouldRender takes; everything is in view.
package net.minecraft;

public class class_4604 {
}
