/*
 * Computes a per-key minimum and maximum: the input table goes through ColumnExplode.explodePair,
 * is grouped by key, and each group is folded by the MinMaxAggregator aggregator into one pair.
 */
package com.lanvefen.munch.stats;

import com.lanvefen.munch.util.combiners.MinMaxAggregator;
import com.lanvefen.munch.util.mappers.ColumnExplode;

import java.util.Collection;

import org.apache.crunch.CombineFn;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;

/**
 * 
 * Distributed implementation of the MinMax operator calculator.
 *
 */
public class MinMax {
	private static final CombineFn<Integer, Pair<Float,Float>> MIN_MAX = CombineFn.aggregatorFactory(MinMaxAggregator.MIN_MAX);
	
	
	/**
	 * Each output value is ordered (max, min), as MinMaxAggregator.MinMax.results builds it.
	 */
	public static PTable<Integer, Pair<Float,Float>> compute(PTable<Integer, Collection<Float>> data) {
		return ColumnExplode.explodePair(data).groupByKey().combineValues(MIN_MAX);
	}
	
	
}
