/*
 * Command-line entry point that runs a Hadoop MapReduce job applying PredictMapper to text input.
 * main hands the arguments to ToolRunner, which calls run. run copies arguments 2 to 6 into a
 * fresh Configuration read by the mapper, sets the input and output paths, and waits for the job.
 */
package predictor;

import LinearRegression.PredictMapper;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class LinearRegressionHadoopPredictor implements Tool{


    public static void main(String[] args) throws IOException {

        try{
            ToolRunner.run(new LinearRegressionHadoopPredictor(), args);
        }
        catch(Exception e){
            // Exceptions thrown before System.exit are only printed, and main then returns
            // normally.
            e.printStackTrace();
        }
    }


    @Override
    public Configuration getConf() {
        return null;
    }

    @Override
    public void setConf(Configuration configuration) {
    }


    @Override
    public int run(String[] args) throws Exception {
        // A new Configuration is built here, so anything passed through setConf is not used. At
        // least six arguments are required, or args[5] throws ArrayIndexOutOfBoundsException.
        Configuration predictConf = new Configuration();
        predictConf.set("DependentColum", args[2]);
        predictConf.set("Columns", args[3]);
        predictConf.set("Splitor", args[4]);
        predictConf.set("Beta", args[5]);
        // The header argument is optional and falls back to an empty string.
        if (args.length > 6) {
            predictConf.set("Header", args[6]);
        } else {
            predictConf.set("Header", "");
        }

        Job predictJob = new Job(predictConf);
        predictJob.setMapperClass(PredictMapper.class);
        predictJob.setJarByClass(LinearRegressionHadoopPredictor.class);

        FileInputFormat.addInputPath(predictJob, new Path(args[0]));
        FileOutputFormat.setOutputPath(predictJob, new Path(args[1]));

        predictJob.setOutputKeyClass(Text.class);
        predictJob.setOutputValueClass(Text.class);

        // System.exit ends the JVM with status 0 on success or 1 on failure, so the return below
        // is not reached.
        System.exit(predictJob.waitForCompletion(true) ? 0 : 1);
        return 0;
    }
}
