/*
 * Assigns a float vector to its nearest centroid. map measures the distance from the vector to
 * every entry of the centroid map, using a Distance class loaded by name, and returns the vector
 * re-keyed with the winning centroid's key. The class name and centroid map are fixed at
 * construction and shared by every call.
 */
package com.lanvefen.munch.util.mappers;

import com.lanvefen.munch.lib.distance.Distance;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.crunch.MapFn;
import org.apache.crunch.Pair;
import org.apache.log4j.Logger;

public class MinDistance extends MapFn<Pair<Integer, Collection<Float>>, Pair<Integer, Collection<Float>>> {
    private final String dm;
    private final HashMap<Integer, Collection<Float>> centroids;
    private static Logger itsLogger = Logger.getLogger(MinDistance.class);

    public MinDistance(String dm, HashMap<Integer, Collection<Float>> centroids) {
        this.dm = dm;
        this.centroids = centroids;
    }

    public Pair<Integer, Collection<Float>> map(Pair<Integer, Collection<Float>> vec) {
        // -1 marks that no distance has been seen yet. With an empty centroid map the loop never
        // runs and the vector comes back keyed -1.
        float min = -1.0f;
        int centroid = -1;
        Distance distanceMeasure = null;
        try {
            // The class named by dm is loaded and instantiated on every map call, so it needs a
            // public no-argument constructor. Any failure is rethrown and stops the task.
            Class klass = Class.forName(this.dm);
            distanceMeasure = (Distance)klass.newInstance();
        }
        catch (Exception e) {
            itsLogger.error("Cannot instantiate distance class inside MinDistance:", e);
            throw new RuntimeException("Cannot instantiate distance class inside MinDistance", e);
        }
        try {
            for (Map.Entry<Integer, Collection<Float>> cent : centroids.entrySet()) {
                float dist = distanceMeasure.compute(vec.second(), cent.getValue());
                // Strict less-than keeps the first of equal distances in HashMap iteration order,
                // e.g. distances 3.0, 1.5, 1.5 pick the second centroid seen.
                if (min < 0.0f || dist < min) {
                    min = dist;
                    centroid = cent.getKey();
                }
            }
        }
        catch (RuntimeException e) {
            itsLogger.error("Distance could not be computed, make sure input vectors are the same length as centroids", e);
            throw new RuntimeException("Distance could not be computed, make sure input vectors are the same length as centroids", e);
        }
        return Pair.of(centroid, vec.second());
    }
}
