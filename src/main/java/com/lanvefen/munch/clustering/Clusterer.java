package com.lanvefen.munch.clustering;

import com.lanvefen.munch.lib.io.Vectorize;

import java.util.Collection;

import org.apache.crunch.PTable;
import org.apache.crunch.Pipeline;
import org.apache.hadoop.conf.Configured;

/**
 * Parent class for clustering algorithms.
 *
 */
public abstract class Clusterer extends Configured {
	
	/**
	 * Generic method to read the input data as vectors. It is a protected method
	 * because it is intended to be used by the subclasses only.
	 */
	
	protected PTable<Integer, Collection<Float>> readInput(Pipeline pipe, String input) {
		// The subclass's pipeline reads the whole input path as text before vectorizing.
		return Vectorize.vectorize(pipe.readTextFile(input));
	}

	/**
	 * Left empty. Kmeans writes its results directly in run.
	 */
	protected void writeOutput(Pipeline pipe, String output) {

	}

}
