/*
 * Asks an optional mod, through reflection, whether a block position lies inside one of its
 * sub-levels, so block entity culling can spare it. Setup runs lazily on the first protects call:
 * it checks the "sable" mod id once, then resolves the static HELPER object and its
 * getContaining(level, position) method. Any setup or call failure marks the integration
 * unavailable for good and logs once. From then on, and for null arguments, every position counts
 * as protected while the mod is loaded; without the mod nothing is protected.
 */
package com.lornevex.gpushift.fabricuniversal.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BiConsumer;

public final class SableBlockEntityCompat {
	private static final String SABLE_CLASS = "dev.ryanhcode.sable.Sable";
	private static final String FAILURE_MESSAGE = "Sable block entity compatibility unavailable; block entity culling is disabled for this session.";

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

	public SableBlockEntityCompat(Class<?> levelType, Class<?> positionType, ModPresence presence, BiConsumer<String, Throwable> failureLogger) {
		// The default lookup loads classes through this class's loader without running static
		// initializers. The package-private constructor accepts another lookup.
		this(levelType, positionType, presence, name -> Class.forName(name, false, SableBlockEntityCompat.class.getClassLoader()), failureLogger);
	}

	SableBlockEntityCompat(Class<?> levelType, Class<?> positionType, ModPresence presence, ClassLookup classLookup, BiConsumer<String, Throwable> failureLogger) {
		this.levelType = levelType;
		this.positionType = positionType;
		this.presence = presence;
		this.classLookup = classLookup;
		this.failureLogger = failureLogger;
	}

	public boolean protects(Object level, Object position) {
		initialize();
		if (!sableLoaded) {
			return false;
		}
		// When the query cannot be answered the position is reported protected, so its block
		// entity is not culled.
		if (unavailable || level == null || position == null) {
			return true;
		}
		try {
			return getContaining.invoke(helper, level, position) != null;
		} catch (ReflectiveOperationException | LinkageError | SecurityException failure) {
			disable(failure);
			return true;
		}
	}

	private void initialize() {
		if (initialized) {
			return;
		}
		sableLoaded = presence.isLoaded("sable");
		// initialized is set before the reflective work, so a failed setup is never retried;
		// disable records the failure instead.
		initialized = true;
		if (!sableLoaded) {
			return;
		}
		try {
			Class<?> sableClass = classLookup.load(SABLE_CLASS);
			helperField = sableClass.getField("HELPER");
			// HELPER is read with a null receiver, which needs a static field.
			if (!Modifier.isStatic(helperField.getModifiers())) {
				throw new NoSuchFieldException("Sable.HELPER must be static");
			}
			helper = helperField.get(null);
			if (helper == null) {
				throw new ReflectiveOperationException("Sable.HELPER is null");
			}
			// The method is found on the field's declared type using the level and position
			// classes passed to the constructor. A primitive return could never be null, so it is
			// rejected.
			getContaining = helperField.getType().getMethod("getContaining", levelType, positionType);
			if (getContaining.getReturnType().isPrimitive()) {
				throw new NoSuchMethodException("Sable.getContaining must return a sub-level reference");
			}
		} catch (ReflectiveOperationException | LinkageError | SecurityException failure) {
			disable(failure);
		}
	}

	private void disable(Throwable failure) {
		// Only the first failure is logged.
		if (unavailable) {
			return;
		}
		unavailable = true;
		helper = null;
		getContaining = null;
		failureLogger.accept(FAILURE_MESSAGE, failure);
	}

	@FunctionalInterface
	interface ClassLookup {
		Class<?> load(String name) throws ClassNotFoundException;
	}
}
