/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package me.baron.gpermission;

public final class Manifest {
}
