/*
 * Wraps a Publisher so that it only accepts a fixed set of event types. Each event type is checked
 * against the allowed set, and any other type fails with IllegalArgumentException before the
 * wrapped publisher sees the event.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;

import java.util.Set;

final class ScopedPublisher implements Publisher {
    /**
     * Matched by exact Class equality, so a subclass of an allowed type is rejected unless it is
     * listed itself.
     */
    private final Set<Class<?>> allowedClasses;
    private final Publisher publisher;

    public ScopedPublisher(Set<Class<?>> allowedClasses, Publisher publisher) {
        this.allowedClasses = allowedClasses;
        this.publisher = publisher;
    }

    /**
     * Hands the event on only when its type is one this scope allows.
     */
    @Override
    public void publish(Event<?> event) {
        if (!allowedClasses.contains(event.getType())) {
            throw new IllegalArgumentException(
                    "Event type outside this scope: " + event.getType());
        }
        publisher.publish(event);
    }
}
