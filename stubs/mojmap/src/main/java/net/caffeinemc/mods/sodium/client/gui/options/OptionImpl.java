// Stand-in for Sodium's OptionImpl: the builder GpuShift's SodiumOptionsApiBridge calls; the options screen reads and changes it.
package net.caffeinemc.mods.sodium.client.gui.options;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.caffeinemc.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.network.chat.Component;

public class OptionImpl<S, T> implements Option<T> {
    private final OptionStorage<S> storage;
    private final Class<T> type;
    private Component name;
    private BiConsumer<S, T> setter;
    private Function<S, T> getter;
    private Object control;

    private OptionImpl(OptionStorage<S> storage, Class<T> type) {
        this.storage = storage;
        this.type = type;
    }

    public static <S, T> Builder<S, T> createBuilder(Class<T> type, OptionStorage<S> storage) {
        return new Builder<>(new OptionImpl<>(storage, type));
    }

    public Component getName() {
        return this.name;
    }

    public Class<T> getType() {
        return this.type;
    }

    public OptionStorage<S> getStorage() {
        return this.storage;
    }

    public Object getControl() {
        return this.control;
    }

    public T getValue() {
        return this.getter.apply(this.storage.getData());
    }

    /** What a control's change does once applied: the binding's setter on the storage's data. */
    public void setValue(T value) {
        this.setter.accept(this.storage.getData(), value);
    }

    public static final class Builder<S, T> {
        private final OptionImpl<S, T> option;
        private Function<OptionImpl<S, T>, ?> control;

        private Builder(OptionImpl<S, T> option) {
            this.option = option;
        }

        public Builder<S, T> setName(Component name) {
            this.option.name = name;
            return this;
        }

        /**
         * The tooltip and impact setters ignore their arguments in this stub; Sodium's builder
         * stores both.
         */
        public Builder<S, T> setTooltip(Component tooltip) {
            return this;
        }

        public Builder<S, T> setBinding(BiConsumer<S, T> setter, Function<S, T> getter) {
            this.option.setter = setter;
            this.option.getter = getter;
            return this;
        }

        public Builder<S, T> setControl(Function<OptionImpl<S, T>, ?> control) {
            this.control = control;
            return this;
        }

        public Builder<S, T> setImpact(OptionImpact impact) {
            return this;
        }

        /**
         * No null checks run here, unlike Sodium's builder, which rejects a missing name, tooltip,
         * binding or control.
         */
        public OptionImpl<S, T> build() {
            this.option.control = this.control.apply(this.option);
            return this.option;
        }
    }
}
