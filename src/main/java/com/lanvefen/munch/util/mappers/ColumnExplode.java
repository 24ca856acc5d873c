/*
 * Splits each keyed vector into one record per element, keyed by the element's position in the
 * collection's iteration order. ColumnDecomposition emits (index, value), and ColumnPairExplosion
 * emits (index, (value, NaN)) for float vectors. explode and explodePair run these as Crunch
 * parallelDo steps. Both drop the incoming row key, so records from every row share the keys 0, 1,
 * 2 ... and line up by column.
 */
package com.lanvefen.munch.util.mappers;

import java.util.Collection;
import java.util.Iterator;

import org.apache.crunch.DoFn;
import org.apache.crunch.Emitter;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.types.writable.Writables;
import org.apache.log4j.Logger;

public class ColumnExplode {
    public static class ColumnDecomposition<K> extends DoFn<Pair<Integer, Collection<K>>, Pair<Integer, K>> {
        private static Logger itsLogger = Logger.getLogger(ColumnDecomposition.class);

        public ColumnDecomposition() {
        }

        public void process(Pair<Integer, Collection<K>> input, Emitter<Pair<Integer, K>> emitter) {
            Collection<K> vector = input.second();
            Iterator<K> iter = vector.iterator();
            // The pass count comes from size() and the iterator advances once per pass; an empty
            // vector emits nothing.
            for (int i = 0; i < vector.size(); i++) {
                emitter.emit(Pair.of(i, iter.next()));
            }
        }
    }

    public static class ColumnPairExplosion extends DoFn<Pair<Integer, Collection<Float>>, Pair<Integer, Pair<Float, Float>>> {
        private static Logger itsLogger = Logger.getLogger(ColumnDecomposition.class);

        public ColumnPairExplosion() {
        }

        public void process(Pair<Integer, Collection<Float>> input, Emitter<Pair<Integer, Pair<Float, Float>>> emitter) {
            Collection<Float> vector = input.second();
            Iterator<Float> iter = vector.iterator();
            for (int i = 0; i < vector.size(); i++) {
                // The second slot is always Float.NaN; only the column value is carried.
                emitter.emit(Pair.of(i, Pair.of(iter.next(), Float.NaN)));
            }
        }
    }

    public static <S> PTable<Integer, S> explode(PTable<Integer, Collection<S>> points) {
        return points.parallelDo("ColumnExplode", new ColumnDecomposition<S>(),
                Writables.tableOf(Writables.ints(), points.getValueType().getSubTypes().get(0)));
    }

    public static PTable<Integer, Pair<Float, Float>> explodePair(PTable<Integer, Collection<Float>> points) {
        return points.parallelDo("ColumnPairExplode", new ColumnPairExplosion(),
                Writables.tableOf(Writables.ints(), Writables.pairs(Writables.floats(), Writables.floats())));
    }
}
