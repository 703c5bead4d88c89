// Stand-in world: NeoForge's event bus, as the stand-in loader uses it.
package standin.mojmap;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

final class NeoForgeEventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // The event type of a lambda listener is not known here: a listener that cannot take the event fails the cast in
        // its (hidden, so unlisted) lambda frame, right under this one.
        this.listeners.add(event -> {
            try {
                listener.accept((T) event);
            } catch (ClassCastException exception) {
                StackTraceElement top = exception.getStackTrace()[0];
                if (!top.getClassName().equals(NeoForgeEventBus.class.getName()) || !top.getMethodName().startsWith("lambda$addListener")) {
                    throw exception;
                }
            }
        });
    }

    @Override
    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                Class<?> type = method.getParameterTypes()[0];
                this.listeners.add(event -> {
                    if (type.isInstance(event)) {
                        try {
                            method.invoke(null, event);
                        } catch (ReflectiveOperationException exception) {
                            throw new IllegalStateException(method + " failed", exception.getCause());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void post(Event event) {
        this.listeners.forEach(listener -> listener.accept(event));
    }
}
