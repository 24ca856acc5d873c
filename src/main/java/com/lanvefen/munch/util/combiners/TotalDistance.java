/*
 * Provides a Crunch aggregator that sums the distances between pairs of float vectors, with the
 * distance class chosen by name. TOTAL_DIST builds a factory that passes the name to each
 * ComputeTotal. update loads and instantiates that class on first use, then adds compute(first,
 * second) to a running total; results reports the total as both halves of a pair of one-element
 * lists.
 */
package com.lanvefen.munch.util.combiners;

import com.lanvefen.munch.lib.distance.Distance;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.apache.crunch.CombineFn;
import org.apache.crunch.Pair;
import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.Logger;

/**
 * 
 * Computes the sum total distance between a point and its centroid.
 * 
 *
 */
public class TotalDistance {

	public static class ComputeTotal implements CombineFn.Aggregator<Pair<Collection<Float>,Collection<Float>>> {
		private Float totalDist = 0.0f;
		/**
		 * Must be a fully qualified name of a Distance class with a public no-argument
		 * constructor, such as the string EuclideanDistance.toString returns.
		 */
		private String dm;
		/**
		 * Not serialized; created lazily in update and kept across reset.
		 */
		private transient Distance distanceMeasure = null;
		private static Logger itsLogger = Logger.getLogger(ComputeTotal.class);
		ComputeTotal(String dm) {
			this.dm = dm;
		}
	    @Override
	    public void initialize(Configuration conf) {
	    }

	    @Override
	    public void reset() {
	      totalDist = 0.0f;
	    }

	    @Override
	    public void update(Pair<Collection<Float>,Collection<Float>> next) {
	    	if (distanceMeasure == null) {
	    		try {
	    			@SuppressWarnings("rawtypes")
					Class klass = Class.forName(dm);
	    			distanceMeasure = (Distance) klass.newInstance();
	    		} catch (Exception e) {
	    			itsLogger.error("Cannot instantiate distance class inside TotalDistance:",e);
	    			throw new RuntimeException("Cannot instantiate distance class inside TotalDistance", e);
	    		}
	    	}
	    	// Example: with EuclideanDistance, points (0,0) and (3,4) add 5 to the total.
	    	totalDist += distanceMeasure.compute(next.first(), next.second());
	      return;
	    }

	    @Override
	    public Iterable<Pair<Collection<Float>, Collection<Float>>> results() {
	    	return ImmutableList.of(Pair.of(Lists.newArrayList(new Float[]{totalDist}), 
	    			Lists.newArrayList(new Float[]{totalDist})));
	    }
	  }
	
	public static CombineFn.AggregatorFactory<Pair<Collection<Float>,Collection<Float>>> TOTAL_DIST(final String distance) {
		
	    return new CombineFn.AggregatorFactory<Pair<Collection<Float>,Collection<Float>>>() {
	      @Override
	      public CombineFn.Aggregator<Pair<Collection<Float>,Collection<Float>>> create() {
	        return new ComputeTotal(distance);
	      }
	    };
	}
	
}
