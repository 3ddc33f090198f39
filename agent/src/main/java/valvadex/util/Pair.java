/*
 * Immutable pair record whose equality and hash use both values, so it works as a set key.
 */
package valvadex.util;

public record Pair<L, R>(L left, R right) {
}
