/*
 * Declares an empty public final class with no fields or methods.
 */
package com.peldeza.clouddevice;

public final class EmptyStub {
}
