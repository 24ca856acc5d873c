/*
 * Runs k-means on six two-dimensional points that form two clear groups and checks the written
 * centroids and cluster assignments, that repeated runs each restart from the initial centroids
 * and count their iterations, that a passed Configuration reaches the jobs, and that a bad row
 * fails the run without leaving output.
 */
package com.lanvefen.munch.clustering.kmeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvefen.munch.lib.distance.EuclideanDistance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.compress.DefaultCodec;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KmeansTest {
	/** Two well separated groups of three points. */
	private static final String DATA = "0,0\n0,1\n1,0\n10,10\n10,11\n11,10\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Gathers every part- file under the named output folder and sorts the lines, so the result
	 * does not depend on how many parts there are or their order.
	 */
	private List<String> read(String output) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (File part : new File(folder.getRoot(), "out/" + output).listFiles()) {
			if (part.getName().startsWith("part-")) {
				lines.addAll(Files.readAllLines(part.toPath()));
			}
		}
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void clustersFromGivenCentroids() throws Exception {
		// Each centroid line is an id followed by its coordinates.
		String centroids = write("centroids.csv", "0,0,0\n1,10,10\n");
		Kmeans.main(new String[] {write("data.csv", DATA), folder.getRoot() + "/out", "2", "10", centroids});

		// Means of each group: (0+0+1)/3 = 0.33333334 and (10+10+11)/3 = 10.333333, printed as
		// floats.
		assertEquals(Arrays.asList("[0,[0.33333334, 0.33333334]]", "[1,[10.333333, 10.333333]]"), read("out_centroids"));
	}

	@Test
	public void everyRunStartsAgainFromItsInitialCentroids() throws Exception {
		// From these centroids one run takes one iteration, so three runs take three.
		Kmeans kmeans = new Kmeans(2, 10, new EuclideanDistance(), new int[0], write("centroids.csv", "0,0,0\n1,10,10\n"), 3);
		kmeans.analyze(write("data.csv", DATA), folder.getRoot() + "/out", new Configuration(), new String[0]);

		// The count adds up over all runs rather than restarting per run.
		assertEquals(3, kmeans.getIterations());
		assertEquals(Arrays.asList("[0,[0.33333334, 0.33333334]]", "[1,[10.333333, 10.333333]]"), read("out_centroids"));
	}

	@Test
	public void jobsUseTheGivenConfiguration() throws Exception {
		Configuration conf = new Configuration();
		conf.setBoolean("mapred.output.compress", true);
		conf.set("mapred.output.compression.codec", DefaultCodec.class.getName());
		new Kmeans(2, 10, new EuclideanDistance(), new int[0], write("centroids.csv", "0,0,0\n1,10,10\n"), 1)
				.analyze(write("data.csv", DATA), folder.getRoot() + "/out", conf, new String[0]);

		// The expected name is a map part file with the codec's default extension, so it only
		// exists if the compression settings reached the job.
		assertTrue(new File(folder.getRoot(), "out/out_centroids/part-m-00000" + new DefaultCodec().getDefaultExtension()).exists());
	}

	@Test
	public void clustersFromRandomCentroids() throws Exception {
		Kmeans.main(new String[] {write("data.csv", DATA), folder.getRoot() + "/out", "2", "10"});

		// Lines look like "[cluster,[x, y]]".
		Map<String, String> clusterOf = new HashMap<String, String>();
		for (String line : read("out_clusters")) {
			// Maps each point's text, from ",[" on, to its cluster id, which sits between the
			// opening bracket and the first comma; with random starting centroids the ids are not
			// fixed, so only the grouping is checked.
			clusterOf.put(line.substring(line.indexOf(",[")), line.substring(1, line.indexOf(',')));
		}
		// All six points appear once each.
		assertEquals(6, clusterOf.size());
		assertEquals(clusterOf.get(",[0.0, 0.0]]"), clusterOf.get(",[0.0, 1.0]]"));
		assertEquals(clusterOf.get(",[0.0, 0.0]]"), clusterOf.get(",[1.0, 0.0]]"));
		assertEquals(clusterOf.get(",[10.0, 10.0]]"), clusterOf.get(",[10.0, 11.0]]"));
		assertEquals(clusterOf.get(",[10.0, 10.0]]"), clusterOf.get(",[11.0, 10.0]]"));
		assertNotEquals(clusterOf.get(",[0.0, 0.0]]"), clusterOf.get(",[10.0, 10.0]]"));
	}

	@Test
	public void failsOnAnEmptyRowWithoutWritingOutput() throws Exception {
		try {
			Kmeans.main(new String[] {write("data.csv", "0,0\n\n1,1\n"), folder.getRoot() + "/out", "2", "10"});
			fail("an empty row must fail the clustering");
		} catch (RuntimeException e) {
			// fail's AssertionError is not a RuntimeException, so it is not caught here.
			assertTrue(e.getMessage().contains("error in iteration 1"));
		}
		// A failed run leaves no out folder behind.
		assertFalse(new File(folder.getRoot(), "out").exists());
	}
}
