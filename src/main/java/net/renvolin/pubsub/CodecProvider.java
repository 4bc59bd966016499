/*
 * Supplies a Codec whose type parameter matches the requested message class.
 */
package net.renvolin.pubsub;

public interface CodecProvider {
    <T> Codec<T> provide(Class<T> messageType);
}
