/*
 * Exercises LocalBroker's Java-facing methods on the fixture brokers: delivery by target, closing
 * a subscription, null replies and timeouts.
 */
package net.renvolin.pubsub

import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull

class LocalBrokerTest : TwoBrokers() {
    @Test
    fun sendReachesTheBrokersOfItsTargets() {
        val atFirst = mutableListOf<Greeting>()
        val atSecond = mutableListOf<Greeting>()
        first.listen(Greeting::class.java) { atFirst.add(it) }
        val subscription = second.listen(Greeting::class.java) { atSecond.add(it) }
        first.send(Greeting("all", 1))
        // first is at room a, so it does not see this one.
        first.send(Greeting("b only", 2), Target.of("room", "b"))
        // After this, second's listener is gone, so the untargeted third send reaches only first.
        subscription.close()
        first.send(Greeting("after close", 3))
        assertEquals(listOf(Greeting("all", 1), Greeting("after close", 3)), atFirst)
        assertEquals(listOf(Greeting("all", 1), Greeting("b only", 2)), atSecond)
    }

    @Test
    fun requestGetsTheReplyOrNull() {
        second.respond(Greeting::class.java) { Reply("hello " + it.text) }
        // Returning null travels back as a null reply, rather than leaving the request unanswered.
        second.respond(Reply::class.java) { null }
        assertEquals(Reply("hello you"), first.request(Greeting("you", 1), Reply::class.java).get())
        assertNull(first.request(Reply("anyone"), Greeting::class.java).get())
    }

    @Test
    fun unansweredRequestTimesOut() {
        val request = first.request(Greeting("nobody", 0), Reply::class.java, Duration.ofMillis(100))
        // Nothing in this test registers a responder, so the request cannot complete. get wraps
        // the TimeoutException from orTimeout in an ExecutionException.
        assertIs<TimeoutException>(assertFailsWith<ExecutionException> { request.get() }.cause)
    }
}
