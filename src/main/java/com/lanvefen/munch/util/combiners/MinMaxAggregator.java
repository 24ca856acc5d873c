/*
 * Supplies a Crunch aggregator that folds Pair<Float,Float> values into one (max, min) pair. A
 * pair whose second value is null or NaN is read as one raw value; otherwise it is read as an
 * already folded (max, min) pair, so partial results can be fed back in. MIN_MAX hands out a new
 * MinMax on each create call.
 */
package com.lanvefen.munch.util.combiners;

import com.google.common.collect.ImmutableList;

import org.apache.crunch.CombineFn;
import org.apache.crunch.Pair;
import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.Logger;

/**
 * Computes the MinMax operator across a group of floats
 *
 */
public class MinMaxAggregator {

	public static CombineFn.AggregatorFactory<Pair<Float,Float>> MIN_MAX =
			      new CombineFn.AggregatorFactory<Pair<Float,Float>>() {
			        @Override
			        public CombineFn.Aggregator<Pair<Float,Float>> create() {
			          return new MinMax();
			        }
			      };
	public static class MinMax implements CombineFn.Aggregator<Pair<Float,Float>> {
		/**
		 * Null means nothing seen yet; with no updates, results returns (null, null).
		 */
		private Float min = null;
		private Float max = null;
		private static Logger itsLogger = Logger.getLogger(MinMaxAggregator.class);
	    @Override
	    public void initialize(Configuration conf) {
	    }

	    @Override
	    public void reset() {
	      min = null;
	      max = null;
	    }

	    @Override
	    public void update(Pair<Float,Float> next) {
	    	Float inner;
	    	// Every pair, raw or folded, must have a present, non-NaN first value.
	    	if (next.first() == null || Float.isNaN(next.first())){
	    		itsLogger.error("Pair contains null first value or non-null second value");
	    		throw new IllegalArgumentException("Pair contains null first value or non-null second value");
	    	}
	    	// Example: with max 5 and min 2, update (7, NaN) sets max to 7 and leaves min at 2.
	    	if (next.second() == null || Float.isNaN(next.second())) {
	    		inner = next.first();
	    		if (max == null || max < inner) {
	    			max = inner;
	    		}
	    		if (min == null || min > inner) {
	    			min = inner;
	    		}
	    		return;
	    	}
        	// Otherwise the pair is an already combined (max, min), such as one map task's result,
        	// and is merged into the running max and min.
        	if (max == null || max < next.first()) {
        		max = next.first();
        	}
        	if (min == null || min > next.second()) {
        		min = next.second();
        	}
	    	return;
	    }

	    @Override
	    public Iterable<Pair<Float, Float>> results() {
	      // Max comes first, matching the layout update expects for folded pairs.
	      return ImmutableList.of(Pair.of(max,min));
	    }
	  }
}
