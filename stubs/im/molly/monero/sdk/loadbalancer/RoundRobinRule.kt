// Replaces the Monero wallet SDK's load balancer rule, which no registry serves.
package im.molly.monero.sdk.loadbalancer

import im.molly.monero.sdk.RemoteNode
import java.util.concurrent.atomic.AtomicInteger

/** Hands out the nodes of the list it is given in turn, one per request. */
class RoundRobinRule {
    private val next = AtomicInteger()

    fun chooseNode(nodes: List<RemoteNode>): RemoteNode? =
        if (nodes.isEmpty()) null else nodes[Math.floorMod(next.getAndIncrement(), nodes.size)]
}
