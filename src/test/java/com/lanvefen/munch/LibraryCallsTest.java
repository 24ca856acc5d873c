/*
 * Exercises the library's Crunch helpers through a MapReduce pipeline over small files in a
 * temporary folder: column min and max, key-value parsing, exploding rows into per-column pairs,
 * counting values into ranged splits and generating random text files, plus the exceptions each
 * helper raises on bad input. Each test gets a fresh pipeline, which done() closes after it.
 */
package com.lanvefen.munch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ranges;
import com.lanvefen.munch.lib.io.Vectorize;
import com.lanvefen.munch.stats.MinMax;
import com.lanvefen.munch.util.generators.TextFileGenerator;
import com.lanvefen.munch.util.mappers.ColumnExplode;
import com.lanvefen.munch.util.mappers.Splits;
import com.lanvefen.munch.util.typeConversion.IteratorToHashMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.crunch.PCollection;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.Pipeline;
import org.apache.crunch.impl.mem.MemPipeline;
import org.apache.crunch.impl.mr.MRPipeline;
import org.apache.crunch.types.writable.Writables;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryCallsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Pipeline pipeline = new MRPipeline(LibraryCallsTest.class);

	@After
	public void done() {
		pipeline.done();
	}

	/**
	 * Writes the text as UTF-8 and reads it back as a collection of lines from the same pipeline.
	 */
	private PCollection<String> read(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return pipeline.readTextFile(file.getPath());
	}

	/**
	 * Split 0 takes [0,5) and split 1 takes [5,10), so a value of 5 lands in split 1 and 10 or
	 * more lands in neither.
	 */
	private static Splits.SplitCount splitsBelowAndAboveFive() {
		HashedMap splits = new HashedMap();
		splits.put(0, Ranges.closedOpen(0f, 5f));
		splits.put(1, Ranges.closedOpen(5f, 10f));
		return new Splits.SplitCount(splits);
	}

	/**
	 * One row keyed -1, built in memory rather than read from a file.
	 */
	private static PTable<Integer, Collection<Float>> inMemory(Float... row) {
		return MemPipeline.typedTableOf(Writables.tableOf(Writables.ints(), Writables.collections(Writables.floats())),
				-1, (Collection<Float>) Lists.newArrayList(row));
	}

	@Test
	public void minMaxGivesEachColumnsMaxAndMinAcrossFiles() throws Exception {
		// Two files are two map tasks, whose partial results the reducer merges.
		folder.newFolder("in");
		read("in/a.csv", "1,5\n3,2\n");
		read("in/b.csv", "2,4\n2,3\n");
		Map<Integer, Pair<Float, Float>> minMax = IteratorToHashMap.convert(
				MinMax.compute(Vectorize.vectorize(pipeline.readTextFile(folder.getRoot() + "/in"))).materialize());

		// Pairs are (max, min): column 0 holds 1,3,2,2 and column 1 holds 5,2,4,3.
		assertEquals(Pair.of(3f, 1f), minMax.get(0));
		assertEquals(Pair.of(5f, 2f), minMax.get(1));
	}

	@Test
	public void pairParseReadsKeyAndValue() throws Exception {
		Map<Integer, Float> pairs = IteratorToHashMap.convert(Vectorize.pairParse(read("pairs.csv", "1,2.5\n2, x\n")).materialize());

		assertEquals(Float.valueOf(2.5f), pairs.get(1));
		// An unparsable value, " x" here, becomes NaN rather than an error.
		assertEquals(Float.valueOf(Float.NaN), pairs.get(2));
	}

	@Test
	public void explodeKeysEachValueByItsColumn() throws Exception {
		PTable<Integer, Collection<Float>> rows = Vectorize.vectorize(read("rows.csv", "1,2\n"));

		assertEquals(ImmutableList.of(Pair.of(0, 1f), Pair.of(1, 2f)), Lists.newArrayList(ColumnExplode.explode(rows).materialize()));
		// explodePair pairs each value with NaN as its second element.
		assertEquals(ImmutableList.of(Pair.of(0, Pair.of(1f, Float.NaN)), Pair.of(1, Pair.of(2f, Float.NaN))),
				Lists.newArrayList(ColumnExplode.explodePair(rows).materialize()));
	}

	@Test
	public void splitCountCountsEachValueIntoItsSplit() throws Exception {
		PTable<Integer, Collection<Float>> rows = Vectorize.vectorize(read("rows.csv", "1,6\n7,8\n"));
		Map<Pair<Integer, Integer>, Integer> counts = new HashMap<Pair<Integer, Integer>, Integer>();
		// Each value is emitted once with 1 as its value, keyed by a pair whose second element is
		// the split index.
		for (Pair<Pair<Integer, Integer>, Float> count : rows.parallelDo(splitsBelowAndAboveFive(),
				Writables.tableOf(Writables.pairs(Writables.ints(), Writables.ints()), Writables.floats())).materialize()) {
			assertEquals(Float.valueOf(1f), count.second());
			Integer seen = counts.get(count.first());
			counts.put(count.first(), seen == null ? 1 : seen + 1);
		}

		// 1 falls below five while 6, 7 and 8 fall in [5,10), giving one and three; the -1 first
		// element is the same for every row here.
		assertEquals(Integer.valueOf(1), counts.get(Pair.of(-1, 0)));
		assertEquals(Integer.valueOf(3), counts.get(Pair.of(-1, 1)));
	}

	@Test
	public void generateFileWritesTheRowsAndColumnsAsked() throws Exception {
		// Asks for 4 rows of 3 columns; each value is expected to lie in [0,10).
		File file = TextFileGenerator.generateFile(folder.getRoot() + "/generated.csv", 4, 3, 1, 10);

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(4, lines.size());
		for (String line : lines) {
			String[] values = line.split(",");
			assertEquals(3, values.length);
			for (String value : values) {
				assertTrue(Float.parseFloat(value) >= 0 && Float.parseFloat(value) < 10);
			}
		}
	}

	@Test
	public void badInputIsRejected() {
		// Each try stands alone so all three cases run; fail throws an AssertionError, which the
		// IllegalArgumentException catch does not swallow.
		try {
			MinMax.compute(inMemory(1f, Float.NaN)).materialize();
			fail("a NaN value must be rejected");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("null first value"));
		}
		try {
			// A row with no comma has no value part.
			Vectorize.pairParse(MemPipeline.typedCollectionOf(Writables.strings(), "1")).materialize();
			fail("a row without a value must be rejected");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("malformed"));
		}
		try {
			// 12 lies in neither [0,5) nor [5,10).
			inMemory(12f).parallelDo(splitsBelowAndAboveFive(),
					Writables.tableOf(Writables.pairs(Writables.ints(), Writables.ints()), Writables.floats())).materialize();
			fail("a value outside every split must be rejected");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("Split could not assigned"));
		}
	}
}
