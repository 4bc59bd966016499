package net.renvolin.pubsub;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Sends messages to targets and hands them to the listeners and responders for their class. No
 * targets means every broker.
 */
public interface Broker extends AutoCloseable {
    void initialize();

    void send(Object message, Collection<Target> targets);

    default void send(Object message, Target... targets) {
        send(message, Arrays.asList(targets));
    }

    /**
     * Calls handler with each message of exactly this type; close() on the result stops it.
     */
    <T> AutoCloseable listen(Class<T> type, Consumer<T> handler);

    /**
     * Completes with the first reply, or fails with a TimeoutException when none comes in time.
     */
    <R> CompletableFuture<R> request(
            Object message, Class<R> responseType, Duration timeout, Collection<Target> targets);

    default <R> CompletableFuture<R> request(
            Object message, Class<R> responseType, Duration timeout, Target... targets) {
        return request(message, responseType, timeout, Arrays.asList(targets));
    }

    default <R> CompletableFuture<R> request(Object message, Class<R> responseType, Collection<Target> targets) {
        return request(message, responseType, Internal.REQUEST_TIMEOUT, targets);
    }

    default <R> CompletableFuture<R> request(Object message, Class<R> responseType, Target... targets) {
        return request(message, responseType, Internal.REQUEST_TIMEOUT, targets);
    }

    /**
     * Answers each request with a message of exactly this type; close() on the result stops it.
     */
    <T, R> AutoCloseable respond(Class<T> type, Function<T, R> responder);

    @Override
    void close();
}
