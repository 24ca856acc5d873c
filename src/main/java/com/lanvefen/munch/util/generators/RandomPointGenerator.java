/*
 * Keeps a bounded random sample of the value collections seen by one task and re-emits them under
 * new integer keys. RandomVectors buffers values in process and emits them all in cleanup once
 * input ends. generate runs it as a Crunch step whose output value type matches the input. Input
 * keys are dropped, so output keys run 0..n-1 within each task and can repeat across tasks.
 */
package com.lanvefen.munch.util.generators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import org.apache.crunch.DoFn;
import org.apache.crunch.Emitter;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.types.writable.Writables;
import org.apache.log4j.Logger;

public class RandomPointGenerator {
    public static class  RandomVectors<K> extends DoFn<Pair<Integer, Collection<K>>, Pair<Integer, Collection<K>>> {
        private final int limit;
        private final Random gen;
        /**
         * Transient and rebuilt by initialize on each task; process needs initialize to have run
         * first or it throws NullPointerException.
         */
        private transient ArrayList<Collection<K>> values;
        private static Logger itsLogger = Logger.getLogger(RandomVectors.class);

        public RandomVectors(int limit, Random random) {
            this.limit = limit;
            this.gen = random;
        }

        public void initialize() {
            this.values = new ArrayList<Collection<K>> (this.limit);
        }

        public void process(Pair<Integer, Collection<K>> input, Emitter<Pair<Integer, Collection<K>>> emitter) {
            // The first limit inputs fill the list in order. After that, each input has a
            // one-in-two chance of overwriting one uniformly chosen slot. With limit 0 the list
            // starts full, so the first true coin flip reaches nextInt(0), which throws
            // IllegalArgumentException.
            if (this.values.size() >= this.limit) {
                if (this.gen.nextBoolean()) {
                    this.values.set(this.gen.nextInt(this.limit), input.second());
                }
            }else {
                this.values.add(input.second());
            }
        }

        public void cleanup(Emitter<Pair<Integer, Collection<K>>> emitter) {
            // The list index becomes the output key, e.g. three buffered values give keys 0, 1 and
            // 2.
            for (int i = 0; i < this.values.size(); i++) {
                emitter.emit(Pair.of(i, this.values.get(i)));
            }
            if(itsLogger.isDebugEnabled())	{
                itsLogger.debug("Successfully emitted all the Pairs!");
            }
        }
    }

    public static <S> PTable<Integer, Collection<S>> generate(PTable<Integer, Collection<S>> points, int limit, Random random) {
        return points.parallelDo("RandomClusterSeeds", new RandomVectors<S>(limit, random),
                Writables.tableOf(Writables.ints(), points.getValueType()));
    }
}
