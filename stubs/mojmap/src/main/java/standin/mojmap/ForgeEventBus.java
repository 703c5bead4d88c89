// Stand-in world: Forge's event bus (the game bus and the mod bus), as the stand-in loader uses it.
package standin.mojmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.IEventBus;

public final class ForgeEventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        // Forge resolves a lambda listener's event type when it is added; this stub learns it from
        // failed casts at post instead.
        this.listeners.add(new Listener((Consumer<Object>) listener, new HashSet<>()));
    }

    @Override
    public void post(Object event) {
        for (Listener listener : this.listeners) {
            if (listener.refused().contains(event.getClass())) {
                continue;
            }
            // The event type of a lambda listener is not known here: a listener that cannot take the event fails the cast in
            // its (hidden, so unlisted) lambda frame, right under this one; it is not offered that event type again.
            try {
                listener.consumer().accept(event);
            } catch (ClassCastException exception) {
                StackTraceElement[] trace = exception.getStackTrace();
                if (trace.length > 0 && !(trace[0].getClassName().equals(ForgeEventBus.class.getName()) && trace[0].getMethodName().equals("post"))) {
                    throw exception;
                }
                listener.refused().add(event.getClass());
            }
        }
    }

    private record Listener(Consumer<Object> consumer, Set<Class<?>> refused) {
    }
}
