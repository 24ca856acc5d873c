/*
 * Runs two MapReduce jobs over the same input path, one after the other. The first job writes a
 * DoubleArrayWritable model to args[5]. The driver then reads that job's reducer output file and
 * splits it on ';' into four strings. These go into the second job's configuration as Beta,
 * Coefficients, Covariance and Yavg. The second job writes Text statistics to args[1], and the
 * driver prints the total elapsed time.
 */
package trainer;

import LinearRegression.LinearMapper;
import LinearRegression.LinearReducer;
import LinearRegression.StatisticMapper;
import LinearRegression.StatisticReducer;

import java.io.IOException;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

import dalrito.type.DoubleArrayWritable;

public class LinearRegressionHadoopTrainer extends Configured implements Tool{
	
	/**
	 * Exceptions are only printed, and the exit code from ToolRunner is dropped.
	 */
	public static void main(String[] args) throws IOException {
		try {
			ToolRunner.run(new LinearRegressionHadoopTrainer(),args);
		} catch (Exception e) {
			e.printStackTrace();			
		} 
	}


	@Override
	public int run(String[] args) throws Exception {
		long start = System.currentTimeMillis();
		//fase di preprocessing
		Configuration getBetaConf = new Configuration();
		// Argument order is input path, statistics output path, dependent column, columns,
		// separator, the path where the first job writes the model, then an optional header line.
		String betaModelPath = args[5];
		// The same keys are set again on the statistics job's configuration further down.
		getBetaConf.set("DependentColum", args[2]);
		getBetaConf.set("Columns",args[3]);
		getBetaConf.set("Splitor",args[4]);
		
		// The header argument is optional; when it is missing the key holds an empty string
		// instead.
		if(args.length>6)
			getBetaConf.set("Header",args[6]);
		else
			getBetaConf.set("Header","");
	
		Job getBetaJob = new Job(getBetaConf);
		
		FileInputFormat.addInputPath(getBetaJob,new Path(args[0]));						
		FileOutputFormat.setOutputPath(getBetaJob,new Path(betaModelPath));		
		
		//imposto JAR, mapper e reducre
		getBetaJob.setJarByClass(LinearRegressionHadoopTrainer.class);
		getBetaJob.setMapperClass(LinearMapper.class);
		getBetaJob.setReducerClass(LinearReducer.class);
		//imposto le chiavi di output per mapper e reducer
		getBetaJob.setOutputKeyClass(Text.class);
		getBetaJob.setOutputValueClass(DoubleArrayWritable.class);
		//eseguo job
		
		getBetaJob.waitForCompletion(true);		
		
		//lettura dei parametri prodotti dal primo job
			
		String uri = betaModelPath+"/part-r-00000";
		Configuration conf = new Configuration();
		
		// Only part-r-00000 is read, so anything written to other reducer files is ignored.
		FileSystem fs = FileSystem.get(URI.create(uri),conf);
		FSDataInputStream in = null;
		String parametri = "";
		try{
			in = fs.open(new Path(uri));
			
			int c;
			// Each byte becomes one char, so only single-byte text comes through unchanged.
			while((c = in.read())!=-1){
				parametri = parametri + ((char)c);
			}
		}finally{
			IOUtils.closeStream(in);
		}
		
		// The default text output writes the key, a tab and then the value, so para[0] begins with
		// the key and tab and para[3] ends with the line break; all four parts are passed on as
		// they are.
		String[] para = parametri.split(";");
		
		
		//fase di calcolo delle statistiche
		Configuration getStatistics = new Configuration();
		getStatistics.set("DependentColum", args[2]);
		getStatistics.set("Columns",args[3]);
		getStatistics.set("Splitor",args[4]);
		if(args.length>6)
			getStatistics.set("Header",args[6]);
		else
			getStatistics.set("Header","");
		getStatistics.set("Beta",para[0]);
		getStatistics.set("Coefficients",para[1]);
		getStatistics.set("Covariance",para[2]);
		getStatistics.set("Yavg",para[3]);
		Job getStatisticsJob = new Job(getStatistics);		
		
		FileInputFormat.addInputPath(getStatisticsJob,new Path(args[0]));						
		FileOutputFormat.setOutputPath(getStatisticsJob,new Path(args[1]));		
		
		//imposto JAR, mapper e reducre
		getStatisticsJob.setJarByClass(LinearRegressionHadoopTrainer.class);
		getStatisticsJob.setMapperClass(StatisticMapper.class);
		getStatisticsJob.setReducerClass(StatisticReducer.class);
		
		//imposto le chiavi di output per mapper e reducer
		getStatisticsJob.setOutputKeyClass(Text.class);
		getStatisticsJob.setOutputValueClass(Text.class);		
		
		// Unlike the first job, this result decides run's return value: 0 on success, 1 otherwise.
		boolean statisticsDone = getStatisticsJob.waitForCompletion(true);
		
		long end = System.currentTimeMillis();
		// The measured time covers both jobs and the reading of the model file.
		System.out.println("Time="+String.valueOf(end-start)+"ms");
		return statisticsDone ? 0 : 1;
	}
}
