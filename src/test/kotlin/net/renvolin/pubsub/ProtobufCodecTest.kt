/*
 * Checks that ProtobufCodecProvider's codec for Greeting round-trips a message, and that the
 * provider rejects a class without a serializer and bytes it cannot decode.
 */
package net.renvolin.pubsub

import kotlinx.serialization.SerializationException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ProtobufCodecTest {
    private val codec = ProtobufCodecProvider().provide(Greeting::class.java)

    @Test
    fun roundTripsAMessage() {
        val message = Greeting("hello", 3)
        assertEquals(message, codec.decode(codec.encode(message)))
    }

    class NotSerializable(val text: String)

    @Test
    fun failsWithoutSerializerOrOnForeignBytes() {
        /**
         * provide itself throws, before any encode or decode is attempted.
         */
        assertFailsWith<SerializationException> { ProtobufCodecProvider().provide(NotSerializable::class.java) }
        assertFailsWith<SerializationException> { codec.decode(ByteArray(0)) }
    }
}
