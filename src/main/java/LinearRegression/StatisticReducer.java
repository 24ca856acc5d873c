/*
 * Turns residual lines into fit statistics: setConf fills the column count, the flattened (X'X)^-1
 * and the mean of y from the configuration, so it must run before reduce, which reads each
 * "residual,actual" value once, sums squared residuals and squared deviations from that mean, then
 * writes Rows, SSE, R2 and one standard error per coefficient.
 */
package LinearRegression;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.util.Tool;

/**
 * Sums StatisticMapper's residuals into the fit's statistics: the row count, SSE, R² and each
 * coefficient's standard error, one line each.
 */
public class StatisticReducer  extends Reducer<Text, Text, Text, Text> implements Tool {
	int newColumnSize=0;
	
	double[] covariance;
	double yavg;
	@Override
	public void reduce(Text key, Iterable<Text> values, Context context)
			throws IOException, InterruptedException {
		long rows=0;
		double sse=0;
		double sst=0;
		for(Text value :values){
			// "estimate-actual,actual", as StatisticMapper writes it.
			String[] residual=value.toString().split(",");
			double r=Double.valueOf(residual[0]);
			double y=Double.valueOf(residual[1]);
			sse+=r*r;
			sst+=(y-yavg)*(y-yavg);
			rows++;
		}
		
		context.write(new Text("Rows"), new Text(String.valueOf(rows)));
		context.write(new Text("SSE"), new Text(String.valueOf(sse)));
		// When every y equals yavg, sst stays 0 and R2 comes out as NaN or negative infinity.
		context.write(new Text("R2"), new Text(String.valueOf(1-sse/sst)));
		for(int i=0;i<newColumnSize;i++){
			// Reads the diagonal of the row-major n by n inverse: for n=3, i=2 gives index 8.
			double standardError=Math.sqrt(sse/(rows-newColumnSize)*covariance[i*newColumnSize+i]);
			context.write(new Text("StandardError"+i), new Text(String.valueOf(standardError)));
		}
	}
	
	
	@Override
	public void setConf(Configuration conf) {
		// Listed columns plus one for the intercept: "0,1" split on "," gives 3; Splitor is used
		// as a regular expression.
		newColumnSize=conf.get("Columns").split(conf.get("Splitor")).length+1;
		
		String covarianceString=conf.get("Covariance");
		// (X'X)^-1 row by row, between '[' and ']' as Beta is for PredictMapper.
		covarianceString=covarianceString.substring(covarianceString.indexOf('[')+1 ,covarianceString.indexOf(']'));
		String[] covarianceArray=covarianceString.split(",");
		covariance=new double[covarianceArray.length];
		for(int i=0;i<covarianceArray.length;i++){
			covariance[i]=Double.valueOf(covarianceArray[i]);
		}
		
		yavg=Double.valueOf(conf.get("Yavg").trim());
	}

	@Override
	public Configuration getConf() {
		return null;
	}

	@Override
	public int run(String[] args) throws Exception {
		return 0;
	}

}
