/*
 * Declares a class with no body: no fields or methods.
 */
package com.lanvefen.munch.util.typeConversion;

public class PairToArrayList {
}
