/*
 * Scores each delimited row with linear coefficients read from the configuration. The prediction
 * is beta[0] plus the dot product of the remaining coefficients with the configured columns. The
 * original row, with the delimiter and the prediction appended, is written as the key, and the
 * value is empty. setConf supplies the columns, coefficients and delimiter, so it must run before
 * map.
 */
package LinearRegression;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.util.Tool;

public class PredictMapper  extends Mapper<LongWritable, Text, Text, Text> implements Tool {
	public static Text headerLineValue=null;
	int index=0;
	
	String Splitor=",";
	
	int dependentColumId = -1;
	ArrayList<Integer> ids =new ArrayList<Integer>();
	
	double[] beta;
	@Override
	public void map(LongWritable key, Text value, Context context)
			throws IOException, InterruptedException {
		if(index==0&&value.equals(headerLineValue)){
			index=-1;
			return;
		}
		String[] columnValues=value.toString().split(Splitor);
		int newColumnSize=ids.size()+1;
		double[] usingColumn=new double[newColumnSize]; 
		usingColumn[0]=1;
		for(int i=1;i<newColumnSize;i++){
			usingColumn[i]=Double.valueOf(columnValues[ids.get(i-1)]);
		}
		
		double yesti=0;
		// beta needs at least ids.size()+1 entries, intercept first, in the same order as Columns.
		for(int i=0;i<newColumnSize;i++){
			yesti+=beta[i]*usingColumn[i];
		}
		
		context.write(new Text(value.toString()+Splitor+String.valueOf(yesti)),new Text(""));
	}
	
	
	@Override
	public void setConf(Configuration conf) {
		for(String id :conf.get("Columns").split(conf.get("Splitor"))){
			ids.add(Integer.valueOf(id));
		}
		
		dependentColumId=Integer.valueOf(conf.get("DependentColum"));
		
		String betaString=conf.get("Beta");
		// Only the text between the first '[' and the first ']' is kept and split on commas,
		// whatever Splitor is. For example, "[0.5,2.0]" gives beta = {0.5, 2.0}.
		betaString=betaString.substring(betaString.indexOf('[')+1 ,betaString.indexOf(']'));
		String[] betaArray=betaString.split(",");
		beta=new double[betaArray.length];
		for(int i=0;i<betaArray.length;i++){
			beta[i]=Double.valueOf(betaArray[i]);
		}
		
		headerLineValue=new Text(conf.get("Header",""));
		
		Splitor=conf.get("Splitor");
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
