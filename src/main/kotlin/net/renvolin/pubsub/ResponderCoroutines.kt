package net.renvolin.pubsub

import kotlin.reflect.KClass

/**
 * Callable as a suspend function. type is the incoming message class, and Y may be nullable.
 */
public interface ResponderCoroutines<T : Any, Y> : suspend (T) -> Y {
    public val type: KClass<T>
}
