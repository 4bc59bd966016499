/*
 * Checks the pair and reified helpers directly on the fixture LocalBrokers, reading futures with
 * get.
 */
package net.renvolin.pubsub

import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class BrokerExtensionTest : TwoBrokers() {
    @Test
    fun sendWithPairsReachesOnlyTheMatchingBroker() {
        val atFirst = mutableListOf<Greeting>()
        val atSecond = mutableListOf<Greeting>()
        first.listen<Greeting> { atFirst.add(it) }
        second.listen<Greeting> { atSecond.add(it) }
        // The pair becomes Target room b, which only second holds.
        first.send(Greeting("b only", 1), "room" to "b")
        assertEquals(listOf(), atFirst)
        assertEquals(listOf(Greeting("b only", 1)), atSecond)
    }

    @Test
    fun requestAndRespondReified() {
        first.respond<Greeting, Reply> { Reply("a got " + it.text) }
        second.respond<Greeting, Reply> { Reply("b got " + it.text) }
        assertEquals(Reply("b got x"), first.request<Reply>(Greeting("x", 1), Target.of("room", "b")).get())
        assertEquals(Reply("a got y"), first.request<Reply>(Greeting("y", 2), "room" to "a").get())
        // Untargeted, the request reaches both responders and the first reply to complete wins, so
        // either answer passes.
        assertContains(setOf(Reply("a got z"), Reply("b got z")), first.request<Reply>(Greeting("z", 3)).get())
    }
}
