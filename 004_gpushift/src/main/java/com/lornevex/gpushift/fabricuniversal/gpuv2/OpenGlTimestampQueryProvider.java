/*
 * Adapts OpenGL timestamp queries to the provider interface, using core GL 3.3 calls when the
 * context has them and the ARB_timer_query extension calls otherwise. Query objects are created
 * and deleted through the generic GL 1.5 query functions.
 */
package com.lornevex.gpushift.fabricuniversal.gpuv2;

import com.lornevex.gpushift.fabricuniversal.core.GpuTimestampQueryProvider;

import org.lwjgl.opengl.ARBTimerQuery;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

final class OpenGlTimestampQueryProvider implements GpuTimestampQueryProvider {
    private final boolean supported;
    private final boolean core33;

    OpenGlTimestampQueryProvider(boolean core33, boolean extensionSupported) {
        this.core33 = core33;
        // Either path counts as support; when both exist, the core 3.3 path wins.
        this.supported = core33 || extensionSupported;
    }

    @Override public boolean supported() { return supported; }
    @Override public int createQuery() { return GL15.glGenQueries(); }
    @Override public void deleteQuery(int queryId) { GL15.glDeleteQueries(queryId); }
    @Override public void writeTimestamp(int queryId) {
        if (core33) {
            GL33.glQueryCounter(queryId, GL33.GL_TIMESTAMP);
        } else {
            ARBTimerQuery.glQueryCounter(queryId, ARBTimerQuery.GL_TIMESTAMP);
        }
    }
    @Override public boolean resultAvailable(int queryId) {
        // A nonzero result means the GPU has written the timestamp; checking this first keeps
        // resultNanos from stalling.
        return GL15.glGetQueryObjecti(queryId, GL15.GL_QUERY_RESULT_AVAILABLE) != 0;
    }
    @Override public long resultNanos(int queryId) {
        // Asking for GL_QUERY_RESULT waits until the result is ready; the value is the GPU
        // timestamp in nanoseconds.
        return core33 ? GL33.glGetQueryObjecti64(queryId, GL15.GL_QUERY_RESULT)
                : ARBTimerQuery.glGetQueryObjecti64(queryId, GL15.GL_QUERY_RESULT);
    }
}
