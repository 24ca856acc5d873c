/*
 * Turns each delimited input row into the sums a least-squares fit needs. The row becomes a design
 * vector: a leading 1 followed by the configured columns. That vector is multiplied by the
 * dependent value and by itself. Every row is written under the single key "SameGroup", so one
 * reduce group receives all of them. setConf supplies the column list, dependent index, header and
 * delimiter, so it must run before map.
 */
package LinearRegression;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.util.Tool;

import dalrito.type.DoubleArrayWritable;

public class LinearMapper  extends Mapper<LongWritable, Text, Text, DoubleArrayWritable> implements Tool {
	int dependentColumId = -1;
	ArrayList<Integer> ids =new ArrayList<Integer>();

	public static Text headerLineValue=null;
	int index=0;
	String Splitor=",";
	@Override
	public void map(LongWritable key, Text value, Context context)
			throws IOException, InterruptedException {
		
		// Only the first record that equals the configured header is dropped. index then becomes
		// -1, so any later identical line is parsed as data.
		if(index==0&&value.equals(headerLineValue)){
			index=-1;
			return;
		}
		
		String[] columnValues=value.toString().split(Splitor);
		
		int newColumnSize=ids.size()+1;
		double[] usingColumn=new double[newColumnSize]; 
		
		//The first column is set to be 1:
		usingColumn[0]=1;
		for(int i=1;i<newColumnSize;i++){
			usingColumn[i]=Double.valueOf(columnValues[ids.get(i-1)]);
		}
		
		
		//Generate the output vector: x*y terms followed by the upper triangle of x*x^T
		DoubleWritable[] mapped=new DoubleWritable[((newColumnSize+1)*(newColumnSize)+2*(newColumnSize))/2];
		
		DoubleWritable yi=new DoubleWritable(Double.valueOf(columnValues[dependentColumId]));
	
		// i carries on from the x*y loop into the triangle loop, so the triangle products start at
		// index n, where n = ids.size()+1. With two configured columns, n=3 and the array holds
		// (4*3+2*3)/2 = 9 slots: slots 0-2 hold x*y and slots 3-8 hold the six products x[j]*x[k]
		// with k >= j.
		int i = 0;
		for(;i<newColumnSize;i++){
			mapped[i]=new DoubleWritable(usingColumn[i]*yi.get());
		}
		for(int j=0;j<newColumnSize;j++){
			for(int k=j;k<newColumnSize;k++){
				mapped[i]=new DoubleWritable(usingColumn[j]*usingColumn[k]);
				i++;
			}
		}
		
		DoubleArrayWritable outter=new DoubleArrayWritable();
		outter.set(mapped);
		
		context.write(new Text("SameGroup"), outter);
	}
	
	
	@Override
	public void setConf(Configuration conf) {
		for(String id :conf.get("Columns").split(conf.get("Splitor"))){
			ids.add(Integer.valueOf(id));
		}
		
		dependentColumId=Integer.valueOf(conf.get("DependentColum"));
		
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
