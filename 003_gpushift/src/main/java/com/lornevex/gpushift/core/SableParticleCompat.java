package com.lornevex.gpushift.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BiConsumer;

/**
 * Optional Sable awareness for particle protection. Sable classes are looked up
 * only after the mod presence check reports Sable as loaded, and every reflective
 * call is guarded so that a failure disables the compatibility layer instead of
 * propagating.
 */
public final class SableParticleCompat {
    private static final String SABLE_CLASS = "dev.ryanhcode.sable.Sable";
    private static final String PARTICLE_EXTENSION =
            "dev.ryanhcode.sable.mixinterface.particle.ParticleExtension";
    private static final String FAILURE_MESSAGE =
            "Sable particle compatibility unavailable; particle interception is disabled for this session.";

    /**
     * Parameter types for the getContaining lookup; getMethod matches them exactly, so they must
     * equal the declared parameter types.
     */
    private final Class<?> levelType;
    private final Class<?> positionType;
    private final ModPresence presence;
    private final ClassLookup classLookup;
    private final BiConsumer<String, Throwable> failureLogger;

    private boolean initialized;
    private boolean sableLoaded;
    private boolean unavailable;
    private Field helperField;
    private Object helper;
    private Method getContaining;
    private Method getTrackingSubLevel;

    public SableParticleCompat(Class<?> levelType, Class<?> positionType,
            ModPresence presence, BiConsumer<String, Throwable> failureLogger) {
        // Loads without initializing, so resolving Sable classes runs none of their static
        // initializers.
        this(levelType, positionType, presence,
                name -> Class.forName(name, false, SableParticleCompat.class.getClassLoader()),
                failureLogger);
    }

    SableParticleCompat(Class<?> levelType, Class<?> positionType,
            ModPresence presence, ClassLookup classLookup, BiConsumer<String, Throwable> failureLogger) {
        this.levelType = levelType;
        this.positionType = positionType;
        this.presence = presence;
        this.classLookup = classLookup;
        this.failureLogger = failureLogger;
    }

    public boolean isPresent() {
        initialize();
        return sableLoaded;
    }

    /**
     * Returns true when Sable is loaded and the particle belongs to a tracking
     * sub-level or its world position is inside one. While Sable is loaded, the
     * particle is also protected whenever the queries are unavailable, fail, or
     * any argument is null.
     */
    public boolean protects(Object particle, Object level, Object position) {
        initialize();
        if (!sableLoaded) {
            return false;
        }
        // Fails closed: while Sable is loaded, any doubt keeps the particle on the vanilla path.
        if (unavailable || particle == null || level == null || position == null) {
            return true;
        }
        try {
            // Ordinary world-space particles give null for both checks and are safe to own.
            return getTrackingSubLevel.invoke(particle) != null
                    || getContaining.invoke(helper, level, position) != null;
        } catch (ReflectiveOperationException | LinkageError | SecurityException | IllegalArgumentException failure) {
            disable(failure);
            return true;
        }
    }

    private void initialize() {
        if (initialized) {
            return;
        }
        sableLoaded = presence.isLoaded("sable");
        // Set before the reflective lookup, so a failed lookup runs once per instance and is never
        // retried.
        initialized = true;
        if (!sableLoaded) {
            return;
        }

        try {
            // getField finds only public fields, inherited ones included.
            helperField = classLookup.load(SABLE_CLASS).getField("HELPER");
            if (!Modifier.isStatic(helperField.getModifiers())) {
                throw new NoSuchFieldException("Sable.HELPER must be static");
            }
            // Passing null as the target is valid only because the static check above passed.
            helper = helperField.get(null);
            if (helper == null) {
                throw new ReflectiveOperationException("Sable.HELPER is null");
            }
            // Resolved on the field's declared type, not on the runtime class of helper.
            getContaining = helperField.getType().getMethod("getContaining", levelType, positionType);
            getTrackingSubLevel = classLookup.load(PARTICLE_EXTENSION)
                    .getMethod("sable$getTrackingSubLevel");

            // A primitive return would come back boxed and never null, which would make every
            // particle count as protected.
            if (getContaining.getReturnType().isPrimitive() || getTrackingSubLevel.getReturnType().isPrimitive()
                    || Modifier.isStatic(getContaining.getModifiers())
                    || Modifier.isStatic(getTrackingSubLevel.getModifiers())) {
                throw new NoSuchMethodException("Sable membership queries must be instance methods returning sub-level references");
            }
        } catch (ReflectiveOperationException | LinkageError | SecurityException failure) {
            disable(failure);
        }
    }

    private void disable(Throwable failure) {
        // Idempotent, so the failure is logged at most once per instance.
        if (unavailable) {
            return;
        }
        unavailable = true;
        // After this, protects returns before touching these handles, since unavailable is already
        // set.
        helper = null;
        getContaining = null;
        getTrackingSubLevel = null;
        failureLogger.accept(FAILURE_MESSAGE, failure);
    }

    @FunctionalInterface
    interface ClassLookup {
        Class<?> load(String name) throws ClassNotFoundException;
    }
}
