/*
 * Provides a Crunch aggregator that averages float vectors element by element. Mean keeps a
 * running element-wise sum and a count of vectors; results divides each summed element by the
 * count. MEAN hands out a new Mean on each create call.
 */
package com.lanvefen.munch.util.combiners;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.crunch.CombineFn;
import org.apache.hadoop.conf.Configuration;

/**
 * Computes the element-wise mean across a group of vectors
 *
 */
public class VectorMath {

	public static CombineFn.AggregatorFactory<Collection<Float>> MEAN =
			      new CombineFn.AggregatorFactory<Collection<Float>>() {
			        @Override
			        public CombineFn.Aggregator<Collection<Float>> create() {
			          return new Mean();
			        }
			      };
	public static class Mean implements CombineFn.Aggregator<Collection<Float>> {
		private ArrayList<Float> sum = new ArrayList<Float>();
		private Float total = 0.0f;

		
	    @Override
	    public void initialize(Configuration conf) {
	    }

	    @Override
	    public void reset() {
	      sum = new ArrayList<Float>();
	      total = 0.0f;
	    }

	    @Override
	    public void update(Collection<Float> next) {
	    	total = total + 1; 
	    	int length = sum.size();
	    	// The first vector seeds the sum and fixes its length; later vectors are added only up
	    	// to that length.
	    	if (length < 1) {
	    		sum.addAll(next);
	    		return;
	    	}
	    	Float[] tempSum = sum.toArray(new Float[length]);
	    	Float[] tempNext = next.toArray(new Float[length]);
	    	// Example: [1,2] then [3,4] gives sum [4,6] and total 2, so results yields [2,3].
	    	for (int i=0; i < length; i++) {
	    		sum.set(i,tempSum[i] + tempNext[i]);
	    	}
	    	return;
	    }

	    @Override
	    public Iterable<Collection<Float>> results() {
	    	// With no updates, sum is empty and the result is an empty vector.
	    	Collection<Float> mean = new ArrayList<Float>();
	    	for (Float point : sum) {
	    		mean.add(point / total);
	    	}
	      return ImmutableList.of(mean);
	    }
	  }
}
