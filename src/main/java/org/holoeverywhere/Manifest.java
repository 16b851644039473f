/*
 * Holds one final class with no members, which nothing can subclass.
 */
package org.holoeverywhere;

public final class Manifest {
}
