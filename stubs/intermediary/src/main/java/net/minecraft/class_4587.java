// Stand-in for Minecraft's PoseStack (intermediary class_4587): only what GpuShift calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        this.stack.push(new class_4665(new Matrix4f(this.stack.peek().pose)));
    }

    public void method_22909() {
        this.stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        this.stack.peek().pose.translate(x, y, z);
    }

    public class_4665 method_23760() {
        return this.stack.peek();
    }

    public static final class class_4665 {
        /**
         * Holds only the position matrix, while PoseStack.Pose also carries a normal matrix that
         * pushPose copies.
         */
        private final Matrix4f pose;

        class_4665(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f method_23761() {
            return this.pose;
        }
    }
}
