/*
 * Lets LocalBrokers in one JVM reach each other through a shared static set. send and request
 * encode the message once by its runtime class, pick the brokers whose targets overlap, and call
 * the handlers those brokers stored under that exact class. listen and respond wrap user functions
 * in decoders through subscribe. A broker is reachable only between initialize and close.
 */
package net.renvolin.pubsub;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The library's broker for one JVM: every initialized LocalBroker reaches every other, itself
 * included. Messages and replies cross as their class and the bytes of the given codecs.
 */
public class LocalBroker implements Broker {
    /**
     * Shared by all instances and concurrent, so brokers may join and leave while reached streams
     * over the set.
     */
    private static final Set<LocalBroker> NETWORK = ConcurrentHashMap.newKeySet();

    private final CodecProvider codecs;
    private final List<Target> targets;
    /**
     * Keyed by exact class, so a message of a subclass finds no handler registered for its
     * superclass.
     */
    private final Map<Class<?>, List<Consumer<byte[]>>> listeners = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Function<byte[], CompletionStage<byte[]>>>> responders =
            new ConcurrentHashMap<>();

    /**
     * The targets are this broker's own addresses.
     */
    public LocalBroker(CodecProvider codecs, Target... targets) {
        this.codecs = codecs;
        this.targets = List.of(targets);
    }

    @Override
    public void initialize() {
        NETWORK.add(this);
    }

    @Override
    public void send(Object message, Collection<Target> targets) {
        byte[] bytes = encode(message);
        // Example: a broker at room a sending to room b skips itself, because its own target list
        // and the given one are disjoint.
        for (LocalBroker broker : reached(targets)) {
            broker.listeners.getOrDefault(message.getClass(), List.of()).forEach(listener -> listener.accept(bytes));
        }
    }

    @Override
    public <T> AutoCloseable listen(Class<T> type, Consumer<T> handler) {
        Codec<T> codec = codecs.provide(type);
        return subscribe(listeners, type, bytes -> handler.accept(codec.decode(bytes)));
    }

    @Override
    public <R> CompletableFuture<R> request(
            Object message, Class<R> responseType, Duration timeout, Collection<Target> targets) {
        byte[] bytes = encode(message);
        Codec<R> codec = codecs.provide(responseType);
        // orTimeout fails this same future with TimeoutException once the timeout passes, unless a
        // reply completed it first.
        CompletableFuture<R> reply = new CompletableFuture<R>().orTimeout(timeout.toNanos(), TimeUnit.NANOSECONDS);
        for (LocalBroker broker : reached(targets)) {
            for (Function<byte[], CompletionStage<byte[]>> responder
                    : broker.responders.getOrDefault(message.getClass(), List.of())) {
                // Only the first completion counts; later replies from other responders find the
                // future already done and are dropped. A null answer from a responder completes
                // the request with null.
                responder.apply(bytes).thenAccept(answer -> reply.complete(answer == null ? null : codec.decode(answer)));
            }
        }
        return reply;
    }

    /**
     * A responder may return a CompletionStage; its value is the reply once it completes.
     */
    @Override
    public <T, R> AutoCloseable respond(Class<T> type, Function<T, R> responder) {
        Codec<T> codec = codecs.provide(type);
        return subscribe(responders, type, bytes -> {
            Object answer = responder.apply(codec.decode(bytes));
            // A stage returned by the responder is awaited, and its value is encoded instead of
            // the stage itself.
            CompletionStage<?> stage = answer instanceof CompletionStage<?> future
                    ? future : CompletableFuture.completedFuture(answer);
            return stage.thenApply(this::encode);
        });
    }

    @Override
    public void close() {
        NETWORK.remove(this);
    }

    /** The joined brokers that hold any of the targets, or all of them when there are none. */
    private static List<LocalBroker> reached(Collection<Target> targets) {
        // Target is a record, so overlap compares type and value. An empty collection reaches
        // every joined broker, the sender included.
        return NETWORK.stream()
                .filter(broker -> targets.isEmpty() || !Collections.disjoint(broker.targets, targets))
                .toList();
    }

    private static <H> AutoCloseable subscribe(Map<Class<?>, List<H>> handlers, Class<?> type, H handler) {
        // Copy-on-write lists let send and request iterate while handlers are added or closed. The
        // returned closer removes only this one handler object.
        List<H> ofType = handlers.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>());
        ofType.add(handler);
        return () -> ofType.remove(handler);
    }

    @SuppressWarnings("unchecked")
    private <T> byte[] encode(T message) {
        // getClass yields Class<? extends T>, hence the unchecked cast. Null stays null, which is
        // how a responder's null answer reaches the requester.
        return message == null ? null : codecs.provide((Class<T>) message.getClass()).encode(message);
    }
}
