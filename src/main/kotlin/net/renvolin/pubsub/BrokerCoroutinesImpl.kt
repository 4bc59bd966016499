/*
 * Adapts a Broker whose requests return futures and whose listeners are plain callbacks into
 * suspending calls. Sends and initialize pass straight through to the delegate. Requests convert
 * the Kotlin timeout to java.time.Duration and suspend on the returned future. Each incoming
 * message for a listener or responder starts new work in the given scope, so the delegate's
 * callback returns before the handler finishes.
 */
package net.renvolin.pubsub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.future.future
import kotlinx.coroutines.launch
import kotlin.reflect.KClass
import kotlin.time.Duration

/**
 * The scope is supplied by the caller and is never cancelled here, so its lifetime stays with the
 * caller.
 */
class BrokerCoroutinesImpl(private val delegate: Broker, private val scope: CoroutineScope) : BrokerCoroutines {
    override suspend fun initialize() {
        delegate.initialize()
    }

    override suspend fun send(message: Any, targets: Collection<Target>) {
        delegate.send(message, targets)
    }

    override suspend fun send(message: Any, targets: Array<Target>) {
        delegate.send(message, *targets)
    }

    override suspend fun send(message: Any, targets: Array<Pair<String, String>>) {
        // Each (type, value) pair becomes a Target and the resulting list goes through the
        // Collection overload of the delegate.
        delegate.send(message, targets.map { (type, value) -> Target.of(type, value) })
    }

    override suspend fun send(message: Any) {
        delegate.send(message)
    }

    override suspend fun <T : Any> listen(handler: HandlerCoroutines<T>): AutoCloseable {
        return delegate.listen(handler.type.java) {
            scope.launch {
                // The non-null assertion runs inside the launched coroutine, so a null message
                // fails there and reaches the scope's exception handling, not the delegate's
                // callback.
                handler.invoke(it!!)
            }
        }
    }

    override suspend fun <T : Any> listen(type: KClass<T>, handler: suspend (T) -> Unit): AutoCloseable {
        return delegate.listen(type.java) {
            scope.launch {
                handler.invoke(it!!)
            }
        }
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration,
        targets: Collection<Target>
    ): R {
        // toComponents splits the duration into whole seconds and the leftover nanoseconds, so 1.5
        // seconds becomes ofSeconds(1, 500000000); await then suspends until the future completes
        // and rethrows its failure, or throws CancellationException if the calling coroutine is
        // cancelled first.
        return delegate.request(message, responseType.java, timeout.toComponents { seconds, nanoseconds -> java.time.Duration.ofSeconds(seconds, nanoseconds.toLong()) }, targets).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration,
        vararg targets: Target
    ): R {
        return delegate.request(message, responseType.java, timeout.toComponents { seconds, nanoseconds -> java.time.Duration.ofSeconds(seconds, nanoseconds.toLong()) }, *targets).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration,
        vararg targets: Pair<String, String>
    ): R {
        return delegate.request(message, responseType.java, timeout.toComponents { seconds, nanoseconds -> java.time.Duration.ofSeconds(seconds, nanoseconds.toLong()) }, targets.map { (type, value) -> Target.of(type, value) }).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration
    ): R {
        return delegate.request(message, responseType.java, timeout.toComponents { seconds, nanoseconds -> java.time.Duration.ofSeconds(seconds, nanoseconds.toLong()) }).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        targets: Collection<Target>
    ): R {
        // Overloads without a timeout fall back to Internal.REQUEST_TIMEOUT.
        return delegate.request(message, responseType.java, Internal.REQUEST_TIMEOUT, targets).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        vararg targets: Target
    ): R {
        return delegate.request(message, responseType.java, Internal.REQUEST_TIMEOUT, *targets).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        vararg targets: Pair<String, String>
    ): R {
        return delegate.request(message, responseType.java, Internal.REQUEST_TIMEOUT, targets.map { (type, value) -> Target.of(type, value) }).await()
    }

    override suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>
    ): R {
        return delegate.request(message, responseType.java, Internal.REQUEST_TIMEOUT).await()
    }

    override suspend fun <T : Any, R> respond(responder: ResponderCoroutines<T, R>): AutoCloseable {
        return delegate.respond(responder.type.java) {
            // future turns the suspending responder into a CompletableFuture for the delegate; an
            // exception from the responder completes that future exceptionally.
            scope.future {
                responder.invoke(it!!)
            }
        }
    }

    override suspend fun <T : Any, R> respond(type: KClass<T>, responder: suspend (T) -> R): AutoCloseable {
        return delegate.respond(type.java) {
            scope.future {
                responder.invoke(it!!)
            }
        }
    }

    /**
     * Only the delegate is closed; coroutines already started in the scope keep running.
     */
    override fun close() {
        delegate.close()
    }
}
