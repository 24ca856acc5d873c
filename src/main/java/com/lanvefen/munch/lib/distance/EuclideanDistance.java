package com.lanvefen.munch.lib.distance;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/** Computes the n-dimensional Euclidean (L2) Distance between two points */
public class EuclideanDistance implements Distance {
	private static Logger itsLogger = Logger.getLogger(EuclideanDistance.class);
	
	/**
	 * Computes to distance between two points
	 * 
	 * @param the first point
	 * @param the second point
	 * 
	 * @return the distance between the points
	 */
	public float compute(Collection<Float> point1, Collection<Float> point2) {
		// The loop below advances point2's iterator once per element of point1, so the two lengths
		// must match.
		if (point1.size() != point2.size()) {
			itsLogger.error("Input vectors are not the same length!");
			throw new RuntimeException("Input Vectors must be the same length!");
		}
		
		float sum = 0;
		Iterator<Float> iter = point2.iterator();
		for (Float point : point1) {
			// For example, (0,0) and (3,4) give a sum of 9 + 16 = 25 and a distance of 5.
			sum += Math.pow(point - iter.next().floatValue(), 2);
		}
		return (float)Math.sqrt(sum);
	}

	public String toString() {
		return "com.lanvefen.munch.lib.distance.EuclideanDistance";
	}
}
