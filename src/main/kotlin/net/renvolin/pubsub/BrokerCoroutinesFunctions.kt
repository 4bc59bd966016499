/*
 * Reified inline extensions let callers write listen<T>, request<R> or respond<T> without passing
 * KClass tokens. Each one forwards to the matching BrokerCoroutines overload with T::class or
 * R::class. The JvmName sets the class name that Java callers see.
 */
@file:JvmName("BrokerCoroutinesKt")

package net.renvolin.pubsub

import kotlin.time.Duration

public suspend inline fun <reified T : Any> BrokerCoroutines.listen(
    noinline handler: suspend (T) -> Unit,
): AutoCloseable = this.listen(T::class, handler)

/**
 * The array is spread with * so that it reaches the vararg Target overload rather than the
 * Collection one.
 */
public suspend inline fun <reified R : Any> BrokerCoroutines.request(
    message: Any,
    timeout: Duration,
    targets: Array<Target>,
): R = this.request(message, R::class, timeout, *targets)

public suspend inline fun <reified R : Any> BrokerCoroutines.request(
    message: Any,
    timeout: Duration,
    targets: Array<Pair<String, String>>,
): R = this.request(message, R::class, timeout, *targets)

public suspend inline fun <reified R : Any> BrokerCoroutines.request(message: Any, timeout: Duration): R =
    this.request(message, R::class, timeout)

public suspend inline fun <reified R : Any> BrokerCoroutines.request(
    message: Any,
    targets: Array<Target>,
): R = this.request(message, R::class, *targets)

public suspend inline fun <reified R : Any> BrokerCoroutines.request(
    message: Any,
    targets: Array<Pair<String, String>>,
): R = this.request(message, R::class, *targets)

public suspend inline fun <reified R : Any> BrokerCoroutines.request(message: Any): R =
    this.request(message, R::class)

/**
 * handler must be noinline because it is passed on as a value. R is not reified because only T's
 * class is needed.
 */
public suspend inline fun <reified T : Any, R> BrokerCoroutines.respond(noinline handler: suspend (T) -> R): AutoCloseable =
    this.respond(T::class, handler)
