package net.renvolin.pubsub;

import java.time.Duration;

/**
 * Defaults shared inside the library.
 */
final class Internal {
    /** How long a request waits for a reply when it names no timeout. */
    static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    private Internal() {
    }
}
