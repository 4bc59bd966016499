package net.renvolin.pubsub

import kotlinx.serialization.Serializable

/** Messages the tests and the example send. */
@Serializable
data class Greeting(val text: String, val count: Int)

@Serializable
data class Reply(val text: String)
