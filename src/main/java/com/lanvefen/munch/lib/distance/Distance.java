package com.lanvefen.munch.lib.distance;

import java.util.Collection;

/** Base interface for all distance measurements */
public interface Distance {
	/**
	 * Compute the distances between two points
	 * @param point1
	 * @param point2
	 * @return distance between the points
	 */
	public float compute(Collection<Float> point1, Collection<Float> point2);
}
