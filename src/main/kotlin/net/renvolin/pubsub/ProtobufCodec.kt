/*
 * Converts messages of one type to and from protocol buffer bytes with the default ProtoBuf
 * format, using the serializer fixed at construction for both directions.
 */
package net.renvolin.pubsub

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.protobuf.ProtoBuf

public class ProtobufCodec<T : Any>(private val serializer: KSerializer<T>) : Codec<T> {
    override fun encode(message: T): ByteArray = ProtoBuf.Default.encodeToByteArray(
        this.serializer,
        message,
    )

    @OptIn(ExperimentalSerializationApi::class)
    override fun decode(data: ByteArray): T = ProtoBuf.Default.decodeFromByteArray(
        this.serializer,
        data,
    )
}
