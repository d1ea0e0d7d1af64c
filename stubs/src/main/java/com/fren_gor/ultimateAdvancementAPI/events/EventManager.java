// Stand-in for UltimateAdvancementAPI: a tab's own event manager, calling the consumers registered for an event type.
package com.fren_gor.ultimateAdvancementAPI.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.event.Event;

public final class EventManager {

    private record Registration<E>(Object listener, Class<E> eventClass, Consumer<? super E> consumer) {
        void call(Event event) {
            if (eventClass.isInstance(event)) {
                consumer.accept(eventClass.cast(event));
            }
        }
    }

    private final List<Registration<?>> registrations = new CopyOnWriteArrayList<>();

    public <E extends Event> void register(Object listener, Class<E> eventClass, Consumer<? super E> consumer) {
        registrations.add(new Registration<>(listener, eventClass, consumer));
    }

    public void call(Event event) {
        registrations.forEach(r -> r.call(event));
    }
}
