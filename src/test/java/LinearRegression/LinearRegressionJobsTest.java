/*
 * Runs the linear regression trainer and predictor end to end on small local files in a temporary
 * folder and checks their part-r-00000 outputs: the model line, the statistics lines, the case
 * where X'X cannot be inverted, and predictions written with a non-comma separator.
 */
package LinearRegression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import predictor.LinearRegressionHadoopPredictor;
import trainer.LinearRegressionHadoopTrainer;

public class LinearRegressionJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Reads only part-r-00000; the assertions assume that single file holds the whole output.
	 */
	private List<String> read(String output) throws IOException {
		return Files.readAllLines(Paths.get(output, "part-r-00000"));
	}

	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	@Test
	public void trainerWritesModelAndStatistics() throws Exception {
		// y = 1 + 2*x1 + 3*x2 exactly, under a header line.
		String input = write("data.csv", "x1,x2,y\n1,2,9\n2,1,8\n3,5,22\n4,3,18\n5,7,32\n6,2,19\n");
		LinearRegressionHadoopTrainer.main(new String[] {input, path("stats"), "2", "0,1", ",", path("model"), "x1,x2,y"});

		// The model line holds ';'-separated fields: beta in brackets, then X'y, and at index 3
		// the mean of y.
		String[] model = read(path("model")).get(0).split(";");
		String[] beta = model[0].substring(model[0].indexOf('[') + 1, model[0].indexOf(']')).split(",");
		assertEquals(3, beta.length);
		assertEquals(1.0, Double.valueOf(beta[0]), 1e-9);
		assertEquals(2.0, Double.valueOf(beta[1]), 1e-9);
		assertEquals(3.0, Double.valueOf(beta[2]), 1e-9);
		// X'y is [sum y, sum x1*y, sum x2*y]: 9+8+22+18+32+19 = 108, 9+16+66+72+160+114 = 437 and
		// 18+8+110+54+224+38 = 452.
		assertEquals("[108.0,437.0,452.0]", model[1]);
		// 108 over the 6 data rows; the header line is not counted.
		assertEquals(18.0, Double.valueOf(model[3]), 1e-12);

		Map<String, String> statistics = new HashMap<String, String>();
		for (String line : read(path("stats"))) {
			// Statistics lines are a key and a value separated by a tab.
			statistics.put(line.split("\t")[0], line.split("\t")[1]);
		}
		assertEquals("6", statistics.get("Rows"));
		assertEquals(0.0, Double.valueOf(statistics.get("SSE")), 1e-9);
		assertEquals(1.0, Double.valueOf(statistics.get("R2")), 1e-9);
		// The fit is exact, so SSE is 0 and every standard error is 0 too.
		assertEquals(0.0, Double.valueOf(statistics.get("StandardError2")), 1e-9);
	}

	@Test
	public void trainerWritesNothingWhenColumnsAreCollinear() throws Exception {
		// x2 is all zero, so X'X is singular and the normal equations have no single solution.
		String input = write("data.csv", "1,0,3\n2,0,5\n3,0,7\n");
		LinearRegressionHadoopTrainer.main(new String[] {input, path("stats"), "2", "0,1", ",", path("model")});

		// Inverting the singular X'X throws, so the expected result is no model part file and no
		// statistics directory at all.
		assertFalse(new File(path("model"), "part-r-00000").exists());
		assertFalse(new File(path("stats")).exists());
	}

	@Test
	public void predictorAppendsPredictionWithTheSeparator() throws Exception {
		// No header line is given, so none is skipped.
		String input = write("data.csv", "1;2;9\n7;7;0\n");
		// run() ends in System.exit, so the predictor runs in a child JVM.
		Process predictor = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), LinearRegressionHadoopPredictor.class.getName(),
				input, path("predictions"), "2", "0;1", ";", "[1.0,2.0,3.0]")
				.redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "log")).start();

		assertEquals(0, predictor.waitFor());
		// 1+2*1+3*2 = 9 and 1+2*7+3*7 = 36, appended after the input line with ';'; each expected
		// line ends in a tab.
		assertEquals(Arrays.asList("1;2;9;9.0\t", "7;7;0;36.0\t"), read(path("predictions")));
	}
}
