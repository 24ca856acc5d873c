package LinearRegression;

import com.alpine.datamining.tools.matrix.Matrix;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.util.Tool;

import dalrito.type.DoubleArrayWritable;

/**
 * Sums LinearMapper's vectors into X'y and the upper triangle of X'X, solves the normal equations
 * and writes beta, X'y, (X'X)^-1 row by row and the mean of y as one DoubleArrayWritable.
 */
public class LinearReducer  extends Reducer<Text, DoubleArrayWritable, Text, DoubleArrayWritable> implements Tool {
	int newColumnSize=0;

	@Override
	public void reduce(Text key, Iterable<DoubleArrayWritable> values, Context context)
			throws IOException, InterruptedException {
		double[] sums=null;
		for(DoubleArrayWritable value :values){
			Writable[] terms=value.get();
			if(sums==null)
				sums=new double[terms.length];
			for(int i=0;i<terms.length;i++){
				sums[i]+=((DoubleWritable)terms[i]).get();
			}
		}
		
		// The x*y sums come first, then the upper triangle of X'X, as LinearMapper lays them out.
		Matrix xty=new Matrix(newColumnSize, 1);
		Matrix xtx=new Matrix(newColumnSize, newColumnSize);
		int i = 0;
		for(;i<newColumnSize;i++){
			xty.set(i, 0, sums[i]);
		}
		for(int j=0;j<newColumnSize;j++){
			for(int k=j;k<newColumnSize;k++){
				xtx.set(j, k, sums[i]);
				xtx.set(k, j, sums[i]);
				i++;
			}
		}
		
		Matrix covariance=xtx.inverse();
		Matrix beta=covariance.times(xty);
		
		DoubleWritable[] reduced=new DoubleWritable[2*newColumnSize+newColumnSize*newColumnSize+1];
		i = 0;
		for(int j=0;j<newColumnSize;j++){
			reduced[i++]=new DoubleWritable(beta.get(j, 0));
		}
		for(int j=0;j<newColumnSize;j++){
			reduced[i++]=new DoubleWritable(xty.get(j, 0));
		}
		for(int j=0;j<newColumnSize;j++){
			for(int k=0;k<newColumnSize;k++){
				reduced[i++]=new DoubleWritable(covariance.get(j, k));
			}
		}
		// X'X[0][0] is the row count and X'y[0] the sum of y.
		reduced[i]=new DoubleWritable(xty.get(0, 0)/xtx.get(0, 0));
		
		DoubleArrayWritable outter=new DoubleArrayWritable();
		outter.setSize(newColumnSize);
		outter.set(reduced);
		
		context.write(key, outter);
	}
	
	
	@Override
	public void setConf(Configuration conf) {
		newColumnSize=conf.get("Columns").split(conf.get("Splitor")).length+1;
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
