/*
 * Adds a page of this mod's options to Sodium's video settings with no compile-time dependency:
 * every Sodium and options-API type is reached through reflection and dynamic proxies. register
 * installs a proxy listener on the options API's EVENT. Each time the API builds its page list,
 * the listener appends a freshly built page unless the settings turn the page off. createPage
 * loads the Sodium option classes, makes a proxy storage whose data is the GpuShiftSodiumSettings
 * adapter, and builds one group of checkbox, slider and cycling options bound to that adapter's
 * getters and setters. The adapter forwards every read and write to the shared settings service,
 * and the storage's save persists them.
 */
package com.lornevex.gpushift.client.sodium;

import com.google.common.collect.ImmutableList;
import com.lornevex.gpushift.GpuShift;
import com.lornevex.gpushift.client.GpuShiftClientServices;
import com.lornevex.gpushift.core.GpuShiftSettings;
import com.lornevex.gpushift.core.Profile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class SodiumOptionsApiBridge {
    private static final String API_LISTENER = "toni.sodiumoptionsapi.api.OptionGUIConstruction";
    private static final String OPTIONS_PACKAGE = "net.caffeinemc.mods.sodium.client.gui.options";

    /**
     * One adapter serves every page built. It holds no state of its own and reads and writes
     * through settings() each time.
     */
    private static final GpuShiftSodiumSettings SETTINGS = new GpuShiftSodiumSettings();
    /**
     * Set only after the listener is registered, so a failed attempt leaves it false and register
     * can run again.
     */
    private static boolean registered;

    private SodiumOptionsApiBridge() {
    }

    public static void register() throws ReflectiveOperationException {
        if (registered) {
            return;
        }

        // Each reflective step throws a ReflectiveOperationException if the API is absent or
        // shaped differently. register then exits with registered still false.
        Class<?> listenerType = Class.forName(API_LISTENER);
        Field eventField = listenerType.getField("EVENT");
        Object event = eventField.get(null);
        // The proxy is defined in the listener interface's own class loader, so the API can call
        // it as an implementation of that interface.
        Object listener = Proxy.newProxyInstance(
                listenerType.getClassLoader(),
                new Class<?>[]{listenerType},
                createListenerHandler()
        );
        // register is found by name and parameter count instead of an exact signature, because the
        // event object's class is only known at runtime. The first public match is used.
        findSingleArgumentMethod(event.getClass(), "register").invoke(event, listener);
        registered = true;
    }

    /**
     * Acts only on onGroupConstruction with exactly one argument; every other call through the
     * proxy returns null.
     */
    private static InvocationHandler createListenerHandler() {
        return (proxy, method, args) -> {
            if ("onGroupConstruction".equals(method.getName()) && args != null && args.length == 1) {
                // The page setting is checked on every construction, so a change takes effect the
                // next time the page list is built, without registering again.
                if (!pageEnabled()) {
                    return null;
                }
                // Failures while building the page are logged and swallowed instead of propagating
                // to the caller that builds the page list; only this page is left out.
                try {
                    @SuppressWarnings("unchecked")
                    List<Object> pages = (List<Object>) args[0];
                    pages.add(createPage());
                } catch (ReflectiveOperationException | RuntimeException error) {
                    GpuShift.LOGGER.warn("GpuShift could not create its Sodium options page.", error);
                }
            }
            return null;
        };
    }

    /**
     * Classes are resolved again on every call. A missing class raises ClassNotFoundException,
     * which the listener catches and logs.
     */
    private static Object createPage() throws ReflectiveOperationException {
        SodiumOptionClasses classes = SodiumOptionClasses.load();
        Object storage = createStorage(classes.optionStorage);
        Object groupBuilder = classes.optionGroup.getMethod("createBuilder").invoke(null);
        // add is looked up with the Option type as its parameter, so each reflective call below
        // passes one built option.
        Method addOption = groupBuilder.getClass().getMethod("add", classes.option);

        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.enabled.name"),
                GpuShift.key("sodium.enabled.tooltip"),
                GpuShiftSodiumSettings::setEnabled,
                GpuShiftSodiumSettings::enabled));
        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.overlay.name"),
                GpuShift.key("sodium.overlay.tooltip"),
                GpuShiftSodiumSettings::setOverlayEnabled,
                GpuShiftSodiumSettings::overlayEnabled));
        addOption.invoke(groupBuilder, createProfileOption(classes, storage));
        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.adaptive.name"),
                GpuShift.key("sodium.adaptive.tooltip"),
                GpuShiftSodiumSettings::setAdaptiveMode,
                GpuShiftSodiumSettings::adaptiveMode));
        // Slider from 0 to 100 in steps of 5. The adapter converts the percent to and from a 0..1
        // scale.
        addOption.invoke(groupBuilder, createIntegerOption(classes, storage,
                GpuShift.key("sodium.particleBudget.name"),
                GpuShift.key("sodium.particleBudget.tooltip"),
                GpuShiftSodiumSettings::setParticleBudgetPercent,
                GpuShiftSodiumSettings::particleBudgetPercent,
                0, 100, 5, "percentage"));
        // Slider from 16 to 512 in steps of 16, the same range the adapter clamps to.
        addOption.invoke(groupBuilder, createIntegerOption(classes, storage,
                GpuShift.key("sodium.entityCullDistance.name"),
                GpuShift.key("sodium.entityCullDistance.tooltip"),
                GpuShiftSodiumSettings::setEntityCullDistance,
                GpuShiftSodiumSettings::entityCullDistance,
                16, 512, 16, "number"));
        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.shaderAssist.name"),
                GpuShift.key("sodium.shaderAssist.tooltip"),
                GpuShiftSodiumSettings::setShaderAssistEnabled,
                GpuShiftSodiumSettings::shaderAssistEnabled));
        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.smartEntityCulling.name"),
                GpuShift.key("sodium.smartEntityCulling.tooltip"),
                GpuShiftSodiumSettings::setSmartEntityCulling,
                GpuShiftSodiumSettings::smartEntityCulling));
        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.particleCategoryBudgeting.name"),
                GpuShift.key("sodium.particleCategoryBudgeting.tooltip"),
                GpuShiftSodiumSettings::setParticleCategoryBudgeting,
                GpuShiftSodiumSettings::particleCategoryBudgeting));
        addOption.invoke(groupBuilder, createBooleanOption(classes, storage,
                GpuShift.key("sodium.governorDebugCounters.name"),
                GpuShift.key("sodium.governorDebugCounters.tooltip"),
                GpuShiftSodiumSettings::setGovernorDebugCounters,
                GpuShiftSodiumSettings::governorDebugCounters));

        Object group = groupBuilder.getClass().getMethod("build").invoke(groupBuilder);
        // The page constructor takes a title and an ImmutableList of groups, here a single group.
        Constructor<?> pageConstructor = classes.optionPage.getConstructor(Component.class, ImmutableList.class);
        return pageConstructor.newInstance(
                Component.translatable(GpuShift.key("sodium.page")),
                ImmutableList.of(group)
        );
    }

    /**
     * Each call makes a new proxy that implements the storage interface. getData hands out the
     * shared adapter, and save persists the shared settings. hashCode and equals use identity, so
     * each proxy equals only itself. Any other method returns null.
     */
    private static Object createStorage(Class<?> optionStorageClass) {
        return Proxy.newProxyInstance(
                optionStorageClass.getClassLoader(),
                new Class<?>[]{optionStorageClass},
                (proxy, method, args) -> {
                    return switch (method.getName()) {
                        case "getData" -> SETTINGS;
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == args[0];
                        case "save" -> {
                            GpuShiftClientServices.settings().save();
                            yield null;
                        }
                        default -> null;
                    };
                }
        );
    }

    /**
     * Checkbox options pass the built option to the TickBoxControl constructor, whose single
     * parameter is the Option type.
     */
    private static Object createBooleanOption(
            SodiumOptionClasses classes,
            Object storage,
            String nameKey,
            String tooltipKey,
            BiConsumer<GpuShiftSodiumSettings, Boolean> setter,
            Function<GpuShiftSodiumSettings, Boolean> getter
    ) throws ReflectiveOperationException {
        return createOption(classes, storage, Boolean.class, nameKey, tooltipKey, setter, getter,
                option -> classes.tickBoxControl.getConstructor(classes.option).newInstance(option));
    }

    private static Object createIntegerOption(
            SodiumOptionClasses classes,
            Object storage,
            String nameKey,
            String tooltipKey,
            BiConsumer<GpuShiftSodiumSettings, Integer> setter,
            Function<GpuShiftSodiumSettings, Integer> getter,
            int min,
            int max,
            int interval,
            String formatterName
    ) throws ReflectiveOperationException {
        // formatterName names a static no-argument factory on ControlValueFormatter, such as the
        // percentage and number factories used in createPage.
        Method formatterFactory = classes.controlValueFormatter.getMethod(formatterName);
        Object formatter = formatterFactory.invoke(null);
        // The constructor is looked up before createOption runs. A missing constructor therefore
        // fails while the option is being built, not later when the control is created.
        Constructor<?> constructor = classes.sliderControl.getConstructor(
                classes.option,
                int.class,
                int.class,
                int.class,
                classes.controlValueFormatter
        );
        // min, max, interval and formatter are captured by the lambda and passed to the slider
        // made for the option.
        return createOption(classes, storage, Integer.class, nameKey, tooltipKey, setter, getter,
                option -> constructor.newInstance(option, min, max, interval, formatter));
    }

    private static Object createProfileOption(SodiumOptionClasses classes, Object storage) throws ReflectiveOperationException {
        // Labels are listed as quality, balanced, performance and handed to the cycling control
        // together with the Profile enum class. They are expected to line up with that enum's
        // constants.
        Component[] names = new Component[]{
                Component.translatable(GpuShift.key("sodium.profile.quality")),
                Component.translatable(GpuShift.key("sodium.profile.balanced")),
                Component.translatable(GpuShift.key("sodium.profile.performance"))
        };
        Constructor<?> constructor = classes.cyclingControl.getConstructor(classes.option, Class.class, Component[].class);
        return createOption(classes, storage, Profile.class,
                GpuShift.key("sodium.profile.name"),
                GpuShift.key("sodium.profile.tooltip"),
                GpuShiftSodiumSettings::setProfile,
                GpuShiftSodiumSettings::profile,
                option -> constructor.newInstance(option, Profile.class, names));
    }

    /**
     * Builds one option through OptionImpl's static builder. It sets the name and tooltip from
     * translation keys, binds the adapter's setter and getter, sets a control made by
     * controlFactory, and sets LOW impact. Each builder method is looked up by name and exact
     * parameter types on the builder's runtime class, so any mismatch throws
     * NoSuchMethodException.
     */
    private static <T> Object createOption(
            SodiumOptionClasses classes,
            Object storage,
            Class<T> valueClass,
            String nameKey,
            String tooltipKey,
            BiConsumer<GpuShiftSodiumSettings, T> setter,
            Function<GpuShiftSodiumSettings, T> getter,
            ReflectiveControlFactory controlFactory
    ) throws ReflectiveOperationException {
        Object builder = classes.optionImpl
                .getMethod("createBuilder", Class.class, classes.optionStorage)
                .invoke(null, valueClass, storage);
        Class<?> builderClass = builder.getClass();

        builderClass.getMethod("setName", Component.class).invoke(builder, Component.translatable(nameKey));
        builderClass.getMethod("setTooltip", Component.class).invoke(builder, Component.translatable(tooltipKey));
        builderClass.getMethod("setBinding", BiConsumer.class, Function.class).invoke(builder, setter, getter);
        // The control function cannot throw checked exceptions, so reflective failures are wrapped
        // in IllegalStateException. They surface whenever the control is created, not during this
        // build.
        builderClass.getMethod("setControl", Function.class).invoke(builder, (Function<Object, Object>) option -> {
            try {
                return controlFactory.create(option);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        });
        // The raw Class cast lets Enum.valueOf accept a type known only at runtime. If there is no
        // LOW constant, it throws IllegalArgumentException.
        builderClass.getMethod("setImpact", classes.optionImpact).invoke(builder, Enum.valueOf((Class) classes.optionImpact, "LOW"));
        return builderClass.getMethod("build").invoke(builder);
    }

    /**
     * Scans public methods, inherited ones included, and returns the first with the given name and
     * one parameter. getMethods has no fixed order, so with several one-parameter overloads the
     * choice is not fixed.
     */
    private static Method findSingleArgumentMethod(Class<?> owner, String methodName) throws NoSuchMethodException {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + methodName);
    }

    /**
     * Shows the page by default when reading the settings throws IllegalStateException or
     * NullPointerException.
     */
    private static boolean pageEnabled() {
        try {
            return GpuShiftClientServices.settings().snapshot().sodiumOptionsPageEnabled();
        } catch (IllegalStateException | NullPointerException ignored) {
            return true;
        }
    }

    /**
     * Resolves every Sodium option type by name when constructed, so any one missing class fails
     * the whole load with ClassNotFoundException.
     */
    private static final class SodiumOptionClasses {
        final Class<?> option;
        final Class<?> optionGroup;
        final Class<?> optionPage;
        final Class<?> optionImpl;
        final Class<?> optionStorage;
        final Class<?> optionImpact;
        final Class<?> tickBoxControl;
        final Class<?> sliderControl;
        final Class<?> cyclingControl;
        final Class<?> controlValueFormatter;

        private SodiumOptionClasses() throws ClassNotFoundException {
            option = Class.forName(OPTIONS_PACKAGE + ".Option");
            optionGroup = Class.forName(OPTIONS_PACKAGE + ".OptionGroup");
            optionPage = Class.forName(OPTIONS_PACKAGE + ".OptionPage");
            optionImpl = Class.forName(OPTIONS_PACKAGE + ".OptionImpl");
            optionStorage = Class.forName(OPTIONS_PACKAGE + ".storage.OptionStorage");
            optionImpact = Class.forName(OPTIONS_PACKAGE + ".OptionImpact");
            tickBoxControl = Class.forName(OPTIONS_PACKAGE + ".control.TickBoxControl");
            sliderControl = Class.forName(OPTIONS_PACKAGE + ".control.SliderControl");
            cyclingControl = Class.forName(OPTIONS_PACKAGE + ".control.CyclingControl");
            controlValueFormatter = Class.forName(OPTIONS_PACKAGE + ".control.ControlValueFormatter");
        }

        static SodiumOptionClasses load() throws ClassNotFoundException {
            return new SodiumOptionClasses();
        }
    }

    /**
     * Like Function but allowed to throw reflective exceptions, which createOption wraps.
     */
    @FunctionalInterface
    private interface ReflectiveControlFactory {
        Object create(Object option) throws ReflectiveOperationException;
    }

    /**
     * Adapter bound to the options. Getters read a fresh settings snapshot each time, and setters
     * write through the settings service. Setters take boxed types to match the BiConsumer
     * bindings.
     */
    private static final class GpuShiftSodiumSettings {
        boolean enabled() {
            return settings().snapshot().enabled();
        }

        void setEnabled(Boolean value) {
            settings().setEnabled(value);
        }

        boolean overlayEnabled() {
            return settings().snapshot().overlayEnabled();
        }

        void setOverlayEnabled(Boolean value) {
            settings().setOverlayEnabled(value);
        }

        Profile profile() {
            return settings().snapshot().profile();
        }

        void setProfile(Profile value) {
            settings().setProfile(value);
        }

        boolean adaptiveMode() {
            return settings().snapshot().adaptiveMode();
        }

        void setAdaptiveMode(Boolean value) {
            settings().setAdaptiveMode(value);
        }

        int particleBudgetPercent() {
            // Stored as a 0..1 scale and shown as a whole percent: 0.375 reads as round(37.5) =
            // 38.
            return (int) Math.round(settings().snapshot().particleBudgetScale() * 100.0);
        }

        void setParticleBudgetPercent(Integer value) {
            // Clamped to 0..100 before scaling, so 150 stores 1.0 and 35 stores 0.35. A null value
            // throws on unboxing in Math.min.
            settings().setParticleBudgetScale(Math.max(0, Math.min(100, value)) / 100.0);
        }

        int entityCullDistance() {
            return settings().snapshot().entityCullDistance();
        }

        void setEntityCullDistance(Integer value) {
            // Clamped to 16..512, matching the slider range. A null value throws on unboxing.
            settings().setEntityCullDistance(Math.max(16, Math.min(512, value)));
        }

        boolean shaderAssistEnabled() {
            return settings().snapshot().shaderAssistEnabled();
        }

        void setShaderAssistEnabled(Boolean value) {
            settings().setShaderAssistEnabled(value);
        }

        boolean smartEntityCulling() {
            return settings().snapshot().smartEntityCulling();
        }

        void setSmartEntityCulling(Boolean value) {
            settings().setSmartEntityCulling(value);
        }

        boolean particleCategoryBudgeting() {
            return settings().snapshot().particleCategoryBudgeting();
        }

        void setParticleCategoryBudgeting(Boolean value) {
            settings().setParticleCategoryBudgeting(value);
        }

        boolean governorDebugCounters() {
            return settings().snapshot().governorDebugCounters();
        }

        void setGovernorDebugCounters(Boolean value) {
            settings().setGovernorDebugCounters(value);
        }

        private static GpuShiftSettings settings() {
            return GpuShiftClientServices.settings();
        }
    }
}
