/*
 * Shows the coroutine wrappers on two LocalBrokers. bob listens and answers Greetings, while alice
 * sends one Greeting to everyone, sends one to bob and asks bob for a Reply. alice has no
 * listener, so only bob prints the sends.
 */
package net.renvolin.pubsub

import kotlinx.coroutines.runBlocking

/** Two LocalBrokers in one JVM: bob listens and answers, alice sends and asks. */
fun main() = runBlocking {
    val alice = LocalBroker(ProtobufCodecProvider(), Target.of("user", "alice")).withCoroutines(this)
    val bob = LocalBroker(ProtobufCodecProvider(), Target.of("user", "bob")).withCoroutines(this)
    alice.initialize()
    bob.initialize()
    bob.listen<Greeting> { println("bob got $it") }
    bob.respond<Greeting, Reply> { Reply("hello ${it.text}, from bob") }
    alice.send(Greeting("everyone", 1))
    alice.send(Greeting("bob", 2), arrayOf("user" to "bob"))
    println("alice got ${alice.request<Reply>(Greeting("alice", 3), arrayOf("user" to "bob"))}")
    alice.close()
    bob.close()
}
