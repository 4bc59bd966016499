/*
 * Declares two-way conversion between messages of type T and raw byte arrays.
 */
package net.renvolin.pubsub;

public interface Codec<T> {
    byte[] encode(T message);
    T decode(byte[] data);
}
