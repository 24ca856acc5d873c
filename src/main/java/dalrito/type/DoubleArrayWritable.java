/*
 * Holds an array of DoubleWritable values and prints it as four ';'-separated parts: three
 * bracketed comma lists and one final bare value. The size field sets how the flat array is cut
 * into those parts, so it must be set before toString is called.
 */
package dalrito.type;

import org.apache.hadoop.io.ArrayWritable;
import org.apache.hadoop.io.DoubleWritable;

public class DoubleArrayWritable extends ArrayWritable{

	/**
	 * Not part of what ArrayWritable writes or reads, so it must be set again with setSize after
	 * deserialization.
	 */
	int size;

	/**
	 * 
	 * @return
	 * 		size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * 
	 * @param size
	 * 		size
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public DoubleArrayWritable() {
		super(DoubleWritable.class);
	}
	
	// formato: [size valori];[size valori];[size*size valori];ultimo valore
	@Override
	public String toString(){
		StringBuffer stringBuffer = new StringBuffer();
		int i = 0;
		stringBuffer.append("[");
		
		for(int j =0;j<size;j++)
			if(j==0)
				stringBuffer.append(String.valueOf(((DoubleWritable)get()[i++]).get()));
			else
				stringBuffer.append(",").append(String.valueOf(((DoubleWritable)get()[i++]).get()));
		stringBuffer.append("];[");
		
		for(int j =0;j<size;j++)
			if(j==0)
				stringBuffer.append(String.valueOf(((DoubleWritable)get()[i++]).get()));
			else
				stringBuffer.append(",").append(String.valueOf(((DoubleWritable)get()[i++]).get()));
		stringBuffer.append("];[");
		
		for(int j =0;j<size*size;j++)
			if(j==0)
				stringBuffer.append(String.valueOf(((DoubleWritable)get()[i++]).get()));
			else
				stringBuffer.append(",").append(String.valueOf(((DoubleWritable)get()[i++]).get()));
		// For size 2 the array needs 2+2+4+1 = 9 elements, and i ends at index 8, the last value.
		stringBuffer.append("];").append(String.valueOf(((DoubleWritable)get()[i]).get()));
		
		return stringBuffer.toString();		
	}

}
