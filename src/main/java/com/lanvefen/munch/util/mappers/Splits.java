/*
 * Maps every column value of a row to the index of a value range that contains it and emits one
 * count record per column. SplitCount holds a map from split index to Guava Range and scans it for
 * each value. For each column it emits ((row key, split index), 1.0f). The explode helper and the
 * nested ColumnPairExplosion repeat ColumnExplode's per-column decomposition.
 */
package com.lanvefen.munch.util.mappers;

import com.google.common.collect.Range;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.HashedMap;
import org.apache.crunch.DoFn;
import org.apache.crunch.Emitter;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.types.writable.Writables;
import org.apache.log4j.Logger;

public class Splits {
    public static class SplitCount extends DoFn<Pair<Integer, Collection<Float>>, Pair<Pair<Integer, Integer>, Float>> {
        public static class ColumnPairExplosion extends DoFn<Pair<Integer, Collection<Float>>, Pair<Integer, Pair<Float, Float>>> {
            private static Logger itsLogger = Logger.getLogger(ColumnExplode.ColumnDecomposition.class);

            public ColumnPairExplosion() {
            }

            public void process(Pair<Integer, Collection<Float>> input, Emitter<Pair<Integer, Pair<Float, Float>>> emitter) {
                Collection<Float> vector = input.second();
                Iterator<Float> iter = vector.iterator();
                for (int i = 0; i < vector.size(); i++) {
                    emitter.emit(Pair.of(i, Pair.of(iter.next(), Float.NaN)));
                }
            }
        }

        private static Logger itsLogger = Logger.getLogger(SplitCount.class);
        /**
         * Keys must be Integer split indexes and values Range objects; the casts in process depend
         * on this.
         */
        private final HashedMap splitRange;

        public SplitCount(HashedMap splits) {
            this.splitRange = splits;
        }

        public void process(Pair<Integer, Collection<Float>> vec, Emitter<Pair<Pair<Integer, Integer>, Float>> emitter) {
            Collection<Float> vector = vec.second();
            Iterator<Float> iter = vector.iterator();
            for (int i = 0; i < vector.size(); i++) {
                Integer split = null;
                MapIterator map = this.splitRange.mapIterator();
                Float columnValue = iter.next();
                // The scan never stops early, so when ranges overlap the last match in the map's
                // iteration order wins. For example, with 0→[0,5] and 1→[5,10], the value 5 goes
                // to whichever of the two comes later.
                while (map.hasNext()) {
                    Integer key = (Integer) map.next();
                    if (!((Range) map.getValue()).contains(columnValue)) continue;
                    split = key;
                }
                // A value outside every range aborts the whole row with IllegalArgumentException
                // rather than being skipped.
                if (split == null) {
                    itsLogger.error("Split could not assigned for: " + vec.second());
                    throw new IllegalArgumentException("Split could not assigned for: " + vec.second());
                }
                // The key pairs the row key, not the column index i, with the split. A row with
                // two values in split 1 therefore emits ((row,1),1.0) twice.
                emitter.emit(Pair.of(Pair.of(vec.first(), split), 1.0f));
            }
        }

        public static <S> PTable<Integer, S> explode(PTable<Integer, Collection<S>> points) {
            return points.parallelDo("ColumnExplode", new ColumnExplode.ColumnDecomposition<S>(),
                    Writables.tableOf(Writables.ints(), points.getValueType().getSubTypes().get(0)));
        }
    }
}
