/*
 * Adds Kotlin wrappers to Broker that derive the Class argument from reified type parameters and
 * turn (String, String) pairs into Targets through Target.of before delegating.
 */
package net.renvolin.pubsub

import java.util.concurrent.CompletableFuture

fun Broker.send(message: Any, vararg targets: Pair<String, String>) {
    this.send(message, targets.map { Target.of(it.first, it.second) })
}

inline fun <reified T> Broker.listen(noinline handler: (T) -> Unit): AutoCloseable {
    return this.listen(T::class.java, handler)
}

inline fun <reified R> Broker.request(
    message: Any,
    vararg targets: Target,
): CompletableFuture<R> {
    return this.request(message, R::class.java, *targets)
}

inline fun <reified R> Broker.request(
    message: Any,
    vararg targets: Pair<String, String>,
): CompletableFuture<R> {
    // The pairs are mapped to a List rather than spread, so the List-taking request overload
    // receives them.
    return this.request(message, R::class.java, targets.map { Target.of(it.first, it.second) })
}

inline fun <reified R> Broker.request(message: Any): CompletableFuture<R> {
    return this.request(message, R::class.java, *emptyArray())
}

/**
 * Only T is reified; R is inferred from the handler's return type.
 */
inline fun <reified T, R> Broker.respond(noinline handler: (T) -> R): AutoCloseable {
    return this.respond(T::class.java, handler)
}
