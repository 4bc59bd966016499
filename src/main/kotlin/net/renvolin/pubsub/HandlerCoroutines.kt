/*
 * A suspend handler function type that carries the KClass of the messages it accepts.
 */
package net.renvolin.pubsub

import kotlin.reflect.KClass

public interface HandlerCoroutines<T : Any> : suspend (T) -> Unit {
    public val type: KClass<T>
}
