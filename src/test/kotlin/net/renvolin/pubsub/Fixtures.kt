package net.renvolin.pubsub

import kotlinx.serialization.Serializable
import kotlin.test.AfterTest
import kotlin.test.BeforeTest

/** Messages the tests and the example send. */
@Serializable
data class Greeting(val text: String, val count: Int)

@Serializable
data class Reply(val text: String)

/** Two LocalBrokers on ProtobufCodecProvider at room a and room b, joined for each test. */
abstract class TwoBrokers {
    val first = LocalBroker(ProtobufCodecProvider(), Target.of("room", "a"))
    val second = LocalBroker(ProtobufCodecProvider(), Target.of("room", "b"))

    @BeforeTest
    open fun join() {
        first.initialize()
        second.initialize()
    }

    @AfterTest
    fun leave() {
        first.close()
        second.close()
    }
}
