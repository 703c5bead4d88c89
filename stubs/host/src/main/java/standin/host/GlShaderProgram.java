// Stand-in host code serving both worlds' ShaderInstance stand-ins: reads a core-shader json and compiles and links its GLSL for real.
package standin.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/** One linked GL program built from a core-shader json (samplers, uniforms, attributes) and its vertex/fragment sources. */
public final class GlShaderProgram implements AutoCloseable {
    private final int program;
    private final List<String> samplers = new ArrayList<>();
    private final List<String> attributes = new ArrayList<>();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final int[] samplerTextures;
    private final int[] samplerLocations;

    /** {@code sources} returns the GLSL text for a file name: the json's {@code vertex + ".vsh"} and {@code fragment + ".fsh"}. */
    public GlShaderProgram(String json, Function<String, String> sources) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement sampler : array(root, "samplers")) {
            this.samplers.add(sampler.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement attribute : array(root, "attributes")) {
            this.attributes.add(attribute.getAsString());
        }
        int vertex = compile(GL20.GL_VERTEX_SHADER, root.get("vertex").getAsString() + ".vsh", sources);
        int fragment = compile(GL20.GL_FRAGMENT_SHADER, root.get("fragment").getAsString() + ".fsh", sources);
        this.program = GL20.glCreateProgram();
        GL20.glAttachShader(this.program, vertex);
        GL20.glAttachShader(this.program, fragment);
        for (int index = 0; index < this.attributes.size(); index++) {
            GL20.glBindAttribLocation(this.program, index, this.attributes.get(index));
        }
        GL20.glLinkProgram(this.program);
        GL20.glDetachShader(this.program, vertex);
        GL20.glDetachShader(this.program, fragment);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(this.program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(this.program);
            GL20.glDeleteProgram(this.program);
            throw new IllegalStateException("Shader program failed to link: " + log);
        }
        this.samplerTextures = new int[this.samplers.size()];
        this.samplerLocations = new int[this.samplers.size()];
        for (int index = 0; index < this.samplers.size(); index++) {
            this.samplerLocations[index] = GL20.glGetUniformLocation(this.program, this.samplers.get(index));
        }
        for (JsonElement element : array(root, "uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            String name = uniform.get("name").getAsString();
            String type = uniform.get("type").getAsString();
            int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
            Uniform created = new Uniform(type, count, GL20.glGetUniformLocation(this.program, name));
            JsonArray values = array(uniform, "values");
            float[] defaults = new float[values.size()];
            for (int index = 0; index < defaults.length; index++) {
                defaults[index] = values.get(index).getAsFloat();
            }
            created.set(defaults);
            this.uniforms.put(name, created);
        }
    }

    public int id() {
        return this.program;
    }

    /** The uniform the json declares under this name, or null. */
    public Uniform uniform(String name) {
        return this.uniforms.get(name);
    }

    public Map<String, Uniform> uniforms() {
        return Collections.unmodifiableMap(this.uniforms);
    }

    public List<String> samplers() {
        return Collections.unmodifiableList(this.samplers);
    }

    public List<String> attributes() {
        return Collections.unmodifiableList(this.attributes);
    }

    /** Texture unit of a sampler (its place in the json's list), or -1 when the json has no such sampler. */
    public int samplerUnit(String name) {
        return this.samplers.indexOf(name);
    }

    public void setSampler(String name, int textureId) {
        int unit = samplerUnit(name);
        if (unit >= 0) {
            this.samplerTextures[unit] = textureId;
        }
    }

    /** Uses the program, binds each sampler's 2D texture to its unit and uploads the uniforms changed since the last apply. */
    public void apply() {
        GL20.glUseProgram(this.program);
        for (int unit = 0; unit < this.samplers.size(); unit++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.samplerTextures[unit]);
            if (this.samplerLocations[unit] >= 0) {
                GL20.glUniform1i(this.samplerLocations[unit], unit);
            }
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform uniform : this.uniforms.values()) {
            uniform.upload();
        }
    }

    public void clear() {
        GL20.glUseProgram(0);
        for (int unit = 0; unit < this.samplers.size(); unit++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(this.program);
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static int compile(int kind, String file, Function<String, String> sources) {
        String source = sources.apply(file);
        if (source == null) {
            throw new IllegalStateException("Missing shader source " + file);
        }
        int shader = GL20.glCreateShader(kind);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Shader " + file + " failed to compile: " + log);
        }
        return shader;
    }

    /** One json uniform: type ("int", "float", "matrix2x2", "matrix3x3", "matrix4x4"), count, location (-1 when inactive) and current value. */
    public static final class Uniform {
        private final String type;
        private final int count;
        private final int location;
        private final IntBuffer ints;
        private final FloatBuffer floats;
        private boolean dirty = true;

        private Uniform(String type, int count, int location) {
            this.type = type;
            this.count = count;
            this.location = location;
            this.ints = type.equals("int") ? BufferUtils.createIntBuffer(count) : null;
            this.floats = this.ints == null ? BufferUtils.createFloatBuffer(count) : null;
        }

        public String type() {
            return this.type;
        }

        public int count() {
            return this.count;
        }

        public int location() {
            return this.location;
        }

        /** Current value (read it with absolute gets). */
        public FloatBuffer floats() {
            return this.floats;
        }

        public IntBuffer ints() {
            return this.ints;
        }

        public void set(float... values) {
            for (int index = 0; index < Math.min(values.length, this.count); index++) {
                if (this.ints != null) {
                    this.ints.put(index, (int) values[index]);
                } else {
                    this.floats.put(index, values[index]);
                }
            }
            this.dirty = true;
        }

        public void set(int value) {
            if (this.ints != null) {
                this.ints.put(0, value);
                this.dirty = true;
            } else {
                set((float) value);
            }
        }

        public void setMat4(float[] values) {
            set(values);
        }

        public void setMat4(FloatBuffer values) {
            float[] copy = new float[16];
            values.get(values.position(), copy);
            set(copy);
        }

        void upload() {
            if (!this.dirty || this.location < 0) {
                return;
            }
            this.dirty = false;
            if (this.ints != null) {
                switch (this.count) {
                    case 1 -> GL20.glUniform1iv(this.location, this.ints);
                    case 2 -> GL20.glUniform2iv(this.location, this.ints);
                    case 3 -> GL20.glUniform3iv(this.location, this.ints);
                    default -> GL20.glUniform4iv(this.location, this.ints);
                }
                return;
            }
            switch (this.type.equals("float") ? "vec" + this.count : this.type) {
                case "vec1" -> GL20.glUniform1fv(this.location, this.floats);
                case "vec2" -> GL20.glUniform2fv(this.location, this.floats);
                case "vec3" -> GL20.glUniform3fv(this.location, this.floats);
                case "matrix2x2" -> GL20.glUniformMatrix2fv(this.location, false, this.floats);
                case "matrix3x3" -> GL20.glUniformMatrix3fv(this.location, false, this.floats);
                case "matrix4x4" -> GL20.glUniformMatrix4fv(this.location, false, this.floats);
                default -> GL20.glUniform4fv(this.location, this.floats);
            }
        }
    }
}
