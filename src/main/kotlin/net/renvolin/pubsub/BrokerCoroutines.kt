/*
 * Declares a suspending messaging API for sending messages, registering listeners and responders,
 * and making typed requests. The many overloads differ only in how targets are passed and in
 * whether a timeout is given. listen and respond return an AutoCloseable.
 */
package net.renvolin.pubsub

import kotlin.reflect.KClass
import kotlin.time.Duration

public interface BrokerCoroutines : AutoCloseable {
    public suspend fun initialize()

    public suspend fun send(message: Any, targets: Collection<Target>)

    /**
     * Unlike the request overloads, the array forms of send are not vararg, so callers must pass
     * an explicit array.
     */
    public suspend fun send(message: Any, targets: Array<Target>)

    public suspend fun send(message: Any, targets: Array<Pair<String, String>>)

    public suspend fun send(message: Any)

    public suspend fun <T : Any> listen(handler: HandlerCoroutines<T>): AutoCloseable

    public suspend fun <T : Any> listen(type: KClass<T>, handler: suspend (T) -> Unit): AutoCloseable

    /**
     * responseType is passed as a KClass token so callers without reified generics can name the
     * reply type, and the result is a non-null R.
     */
    public suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration,
        targets: Collection<Target>,
    ): R

    public suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration,
        vararg targets: Target,
    ): R

    public suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        timeout: Duration,
        vararg targets: Pair<String, String>,
    ): R

    public suspend fun <R : Any> request(message: Any, responseType: KClass<R>, timeout: Duration): R

    /**
     * Overloads without a timeout parameter leave any waiting limit to the implementation.
     */
    public suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        targets: Collection<Target>,
    ): R

    public suspend fun <R : Any> request(message: Any, responseType: KClass<R>, vararg targets: Target): R

    public suspend fun <R : Any> request(
        message: Any,
        responseType: KClass<R>,
        vararg targets: Pair<String, String>,
    ): R

    public suspend fun <R : Any> request(message: Any, responseType: KClass<R>): R

    /**
     * R has no upper bound, so a responder may return a nullable value.
     */
    public suspend fun <T : Any, R> respond(responder: ResponderCoroutines<T, R>): AutoCloseable

    public suspend fun <T : Any, R> respond(type: KClass<T>, responder: suspend (T) -> R): AutoCloseable

    /**
     * Overridden as a plain, non-suspending function, so it can be called outside a coroutine, for
     * example from a use block.
     */
    override fun close()
}
