/*
 * Picks up to limit arrays from a parallel collection. generate runs RandomVectors over the input,
 * which keeps the first limit arrays in a buffer and, for each later array, flips a coin and on
 * heads overwrites a random slot. Nothing is emitted while processing; cleanup emits the buffer
 * keyed by slot index.
 */
package com.lanvefen.munch.util;

import java.util.ArrayList;
import java.util.Random;

import org.apache.crunch.DoFn;
import org.apache.crunch.Emitter;
import org.apache.crunch.PCollection;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.types.PTypeFamily;

/**
 * Utility class to randomly emit a subset of points from an input parallel collection
 * 
 **/
public class RandomPointGenerator {
  /** Performs reservoir sampling */
  public static class RandomVectors<K> extends DoFn<K[], Pair<Integer, K[]>> {
    private final int limit;
    private final Random gen;
    /**
     * Built in initialize and not serialized, so initialize must run before process.
     */
    private transient ArrayList<K[]> values;
    
    public RandomVectors(int limit, Random random) {
      this.limit = limit;
      this.gen = random;
    }

    @Override
    public void initialize() {
      values = new ArrayList<K[]>(limit);
    }    
    
    @Override
    public void process(K[] input, Emitter<Pair<Integer, K[]>> emitter) {
      if (values.size() < limit) {
        values.add(input);
      } else {
        if (gen.nextBoolean()) {
          // With limit 3 and a full buffer, a fourth array is dropped on tails; on heads it
          // replaces slot 0, 1 or 2.
          values.set(gen.nextInt(limit), input);        
        }
      }      
    }
    
    @Override
    public void cleanup(Emitter<Pair<Integer, K[]>> emitter) {
      // Each instance numbers its own output from 0, so separate instances emit the same keys.
      for (int i = 0; i < values.size(); i++) {
        emitter.emit(Pair.of(i, values.get(i)));
      }
    }
  }

  public static <S> PTable<Integer, S[]> generate(PCollection<S[]> points, int limit, Random random) {
    PTypeFamily tf = points.getTypeFamily();
    return points.parallelDo("ClusterSeed", new RandomVectors<S>(limit, random),
       tf.tableOf(tf.ints(), points.getPType()));
  }
}
