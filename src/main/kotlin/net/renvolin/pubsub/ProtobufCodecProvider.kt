/*
 * Builds a protocol buffer codec for a runtime class by finding its serializer in the default
 * ProtoBuf module.
 */
package net.renvolin.pubsub

import kotlin.reflect.full.createType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.serializer

public class ProtobufCodecProvider : CodecProvider {
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> provide(type: Class<T>): Codec<T> {
        val serializer = ProtoBuf.Default.serializersModule.serializer(type.kotlin.createType())
        // The lookup returns KSerializer<Any?>, so this cast is unchecked and relies on the found
        // serializer matching type.
        return ProtobufCodec(serializer as KSerializer<T>)
    }
}
