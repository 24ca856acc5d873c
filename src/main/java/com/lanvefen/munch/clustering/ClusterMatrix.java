/*
 * Declares a class that has no fields or methods.
 */
package com.lanvefen.munch.clustering;

public class ClusterMatrix {



}
