/*
 * Declares an empty package-private final class with no members.
 */
package com.peltebex.vconnect;

final class Initializer {
}
