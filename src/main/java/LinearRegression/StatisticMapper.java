/*
 * Computes, for each delimited row, the residual of a linear fit whose coefficients come from the
 * configuration. The residual is written together with the observed dependent value under the
 * single key "SameGroup", so one reduce group collects every pair. Rows are turned into a leading
 * 1 followed by the configured columns, as in the other mappers. setConf must run before map.
 */
package LinearRegression;

import com.alpine.datamining.tools.matrix.Matrix;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.util.Tool;

public class StatisticMapper  extends Mapper<LongWritable, Text, Text, Text> implements Tool {
	public static Text headerLineValue=null;
	int index=0;
	
	String Splitor=",";
	
	
	int dependentColumId = -1;
	ArrayList<Integer> ids =new ArrayList<Integer>();
	Matrix beta;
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
		for(int i=0;i<newColumnSize;i++){
			yesti+=beta.get(i, 0)*usingColumn[i];
		}
		double y=Double.valueOf(columnValues[dependentColumId]);
		
		// The residual is prediction minus observation. With beta {1, 2}, x 3 and y 6, the
		// prediction is 1+2*3 = 7 and the value written is "1.0,6.0".
		double ryesti=yesti-y;
		// The pair is joined with a literal comma, independent of Splitor.
		context.write(new Text("SameGroup"), new Text(String.valueOf(ryesti)+","+String.valueOf(y)));
	}
	
	
	@Override
	public void setConf(Configuration conf) {
		for(String id :conf.get("Columns").split(conf.get("Splitor"))){
			ids.add(Integer.valueOf(id));
		}
		
		dependentColumId=Integer.valueOf(conf.get("DependentColum"));
		
		String betaString=conf.get("Beta");
		betaString=betaString.substring(betaString.indexOf('[')+1 ,betaString.indexOf(']'));
		String[] betaArray=betaString.split(",");
		// beta is held as a column vector with one row per coefficient.
		beta=new Matrix(betaArray.length, 1);
		for(int i=0;i<betaArray.length;i++){
			beta.set(i, 0, Double.valueOf(betaArray[i]));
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
