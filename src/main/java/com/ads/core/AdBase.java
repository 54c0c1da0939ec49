/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.ads.core;

abstract class AdBase {
}
