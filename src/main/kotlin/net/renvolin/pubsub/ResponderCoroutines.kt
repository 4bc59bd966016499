package net.renvolin.pubsub

import kotlin.reflect.KClass

/**
 * Callable as a suspend function. type is the incoming message class, and R may be nullable.
 */
public interface ResponderCoroutines<T : Any, R> : suspend (T) -> R {
    public val type: KClass<T>
}
