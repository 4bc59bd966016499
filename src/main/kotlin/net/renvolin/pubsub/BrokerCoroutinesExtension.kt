/*
 * Adapts a Broker into BrokerCoroutines by pairing it with a CoroutineScope.
 */
package net.renvolin.pubsub

import kotlinx.coroutines.CoroutineScope

public fun Broker.withCoroutines(scope: CoroutineScope): BrokerCoroutines = BrokerCoroutinesImpl(this, scope)
