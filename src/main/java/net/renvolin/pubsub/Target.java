package net.renvolin.pubsub;

/**
 * An address a message can be sent to: a type and a value. Two targets with the same type and
 * value are equal.
 */
public record Target(String type, String value) {
    public static Target of(String type, String value) {
        return new Target(type, value);
    }
}
