/*
 * Declares a class with no fields and only a no-argument constructor.
 */
package com.lanvefen.munch.clustering;

public class ClusterError {

    public ClusterError() {
    }

}
