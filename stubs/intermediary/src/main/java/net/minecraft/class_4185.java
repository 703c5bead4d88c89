// Stand-in for Minecraft's Button (intermediary class_4185): only what GpuShift calls.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426();
        int y = method_46427();
        // A flat fill, lighter under the mouse, where Button draws its sprite texture.
        graphics.method_25294(x, y, x + method_25368(), y + method_25364(), method_25405(mouseX, mouseY) ? 0xFF8A8A8A : 0xFF5A5A5A);
        graphics.method_27534(class_310.method_1551().field_1772, method_25369(), x + method_25368() / 2, y + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Empty, while Button fills in its default narration here.
     */
    @Override
    protected void method_47399(class_6382 output) {
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        this.onPress.onPress(this);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
