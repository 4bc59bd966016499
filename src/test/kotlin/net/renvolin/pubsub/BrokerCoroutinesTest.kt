/*
 * Runs the Broker operations through the wrappers that withCoroutines makes of both fixture
 * brokers. It covers handler objects and lambdas, every form of target, replies from suspending
 * responders, timeouts and the reified helpers.
 */
package net.renvolin.pubsub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import java.util.concurrent.TimeoutException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class BrokerCoroutinesTest : TwoBrokers() {
    /** The brokers join through the suspend initialize of each test instead. */
    override fun join() {
    }

    /**
     * Wraps each broker over the calling runBlocking scope and initializes the wrapper, returning
     * them in room a, room b order.
     */
    private suspend fun CoroutineScope.joined() =
        listOf(first, second).map { it.withCoroutines(this).apply { initialize() } }

    @Test
    fun sendReachesTheBrokersOfItsTargets() = runBlocking {
        val (a, b) = joined()
        val atFirst = mutableListOf<Greeting>()
        val atSecond = mutableListOf<Greeting>()
        a.listen(object : HandlerCoroutines<Greeting> {
            override val type = Greeting::class
            override suspend fun invoke(message: Greeting) {
                atFirst.add(message)
            }
        })
        b.listen(Greeting::class) { atSecond.add(it) }
        // a is at room a and b is at room b. The collection and pair sends therefore reach only b,
        // the array send reaches only a, and the untargeted send reaches both.
        a.send(Greeting("collection", 1), listOf(Target.of("room", "b")))
        a.send(Greeting("array", 2), arrayOf(Target.of("room", "a")))
        a.send(Greeting("pairs", 3), arrayOf("room" to "b"))
        a.send(Greeting("all", 4))
        // Suspends once so that other coroutines in the runBlocking scope get a turn before the
        // lists are checked.
        yield()
        assertEquals(listOf(Greeting("array", 2), Greeting("all", 4)), atFirst)
        assertEquals(listOf(Greeting("collection", 1), Greeting("pairs", 3), Greeting("all", 4)), atSecond)
    }

    @Test
    fun requestGetsTheRespondersValueOrTimesOut() = runBlocking<Unit> {
        val (a, b) = joined()
        b.respond(object : ResponderCoroutines<Greeting, Reply> {
            override val type = Greeting::class
            override suspend fun invoke(message: Greeting) = Reply("hello " + message.text)
        })
        a.respond(Reply::class) {
            delay(10)
            Greeting("later " + it.text, 0)
        }
        assertEquals(Reply("hello x"), a.request(Greeting("x", 1), Reply::class, Target.of("room", "b")))
        // With no targets the request reaches both brokers, but only a answers a Reply, after its
        // 10 ms delay and well inside one second.
        assertEquals(Greeting("later y", 0), b.request(Reply("y"), Greeting::class, 1.seconds))
        assertFailsWith<TimeoutException> {
            // No broker holds room c, so no responder runs and the request fails after 100 ms.
            a.request(Greeting("z", 2), Reply::class, 100.milliseconds, "room" to "c")
        }
    }

    @Test
    fun reifiedFunctions() = runBlocking {
        val (a, b) = joined()
        val received = mutableListOf<Greeting>()
        b.listen<Greeting> { received.add(it) }
        b.respond<Greeting, Reply> { Reply("b got " + it.text) }
        a.send(Greeting("x", 1))
        assertEquals(Reply("b got y"), a.request<Reply>(Greeting("y", 2)))
        assertEquals(listOf(Greeting("x", 1)), received)
    }
}
