// Stand-in host core: the hidden GLFW window and its OpenGL context (GLFW started once per JVM, window reused by every run).
package standin.host;

import static org.lwjgl.glfw.GLFW.*;

import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

final class Gl {
    private static long window;

    private Gl() {
    }

    /** The window, made current on the calling thread with GL capabilities created. */
    static synchronized long window(int width, int height) {
        if (window == 0) {
            GLFWErrorCallback.createPrint(System.err).set();
            if (!glfwInit()) {
                throw new IllegalStateException("GLFW init failed (no display: run under xvfb-run -a)");
            }
            // A 3.3+ context that keeps the legacy calls (llvmpipe gives compatibility 4.5); core 3.3 otherwise.
            window = create(width, height, GLFW_OPENGL_COMPAT_PROFILE);
            if (window == 0) {
                window = create(width, height, GLFW_OPENGL_CORE_PROFILE);
            }
            if (window == 0) {
                throw new IllegalStateException("no OpenGL 3.3 context");
            }
            glfwMakeContextCurrent(window);
            glfwSwapInterval(0);
            GL.createCapabilities();
            System.out.println("[host] GL " + GL11.glGetString(GL11.GL_VERSION) + " on " + GL11.glGetString(GL11.GL_RENDERER));
        } else {
            glfwMakeContextCurrent(window);
            GL.createCapabilities();
        }
        return window;
    }

    private static long create(int width, int height, int profile) {
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
        glfwWindowHint(GLFW_OPENGL_PROFILE, profile);
        return glfwCreateWindow(width, height, "GpuShift stand-in host", 0, 0);
    }
}
