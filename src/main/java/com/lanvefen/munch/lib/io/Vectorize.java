package com.lanvefen.munch.lib.io;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.crunch.MapFn;
import org.apache.crunch.PCollection;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.types.writable.Writables;
import org.apache.log4j.Logger;

/**
 * Distributed method to parse CSV files into canonical Collection<float> format
 * for consumption during clustering operations.
 * 
 **/
public class Vectorize {
	private static Logger itsLogger = Logger.getLogger(Vectorize.class);
	
	/**
	 * Parallel function for mapping CSV to vectors
	 * 
	 * @param A CSV strings
	 * @return A Crunch Table of each line of CSV with an arbitrary "index"
	 */
	public static PTable<Integer, Collection<Float>> vectorize(PCollection<String> input) {
		// Parse CSV, convert each field to a float, collect it all in to
		// a collection, and write it out to a table.
		PTable<Integer,Collection<Float>> vectors = input.parallelDo("String2Vector", new MapFn<String, Pair<Integer, Collection<Float>>>() {
                    // Only a truly empty line is rejected here; a line of blanks and commas gets
                    // past this check and yields an empty vector.
                    public Pair<Integer, Collection<Float>> map(String line) {
                        Collection<Float> collect = new ArrayList<Float>();
						if (line.isEmpty()) {
							itsLogger.error("Empty row encountered.  need to sanitize input first");
                            throw new IllegalArgumentException("row is empty! please sanitize input first");
							
						}
						// Blank fields are dropped, not kept, so "1,,2" becomes [1.0, 2.0] and
						// later values move one position left.
						for (String point : line.split(",")) {
							point = point.trim();
							if (point.isEmpty()) {
								if (itsLogger.isDebugEnabled()) {
									itsLogger.debug("Empty point found! Moving on");
								}
								continue;
							}
							
							try {
								collect.add(Float.parseFloat(point));
							} catch (NumberFormatException e) {
								itsLogger.error("Cannot parse string: Must be a float:",e);
								// An unparseable field keeps its place as NaN, so it does not
								// shift the columns after it.
								collect.add(Float.NaN);
							}
                        }
                        // Every row gets the same key of -1, so the key carries no row identity.
                        return Pair.of(new Integer(-1), collect);
                      }
                  }, Writables.tableOf(Writables.ints(), Writables.collections(Writables.floats())));
		return vectors;
	}
	
	/**
	 * Rows look like "id,f1,f2,...": the first non-blank field is the integer id and the rest
	 * become the vector.
	 */
	public static PTable<Integer, Collection<Float>> centroids(PCollection<String> input) {
		// Parse CSV, use the first field as the centroid id, convert the
		// remaining fields to floats, and write it out to a table.
		PTable<Integer,Collection<Float>> vectors = input.parallelDo("String2Centroid", new MapFn<String, Pair<Integer, Collection<Float>>>() {
                    public Pair<Integer, Collection<Float>> map(String line) {
                        Collection<Float> collect = new ArrayList<Float>();
                        int id = -1;
						boolean idField = true;
						if (line.isEmpty()) {
							itsLogger.error("Empty row encountered.  need to sanitize input first");
                            throw new RuntimeException("row is empty! please sanitize input first");
							
						}
						// One parse failure ends the whole row: later fields are dropped and a
						// single NaN is appended. If the id itself fails, it stays -1 and the
						// vector holds only that NaN.
						try {
							for (String point : line.split(",")) {
								point = point.trim();
								if (point.isEmpty()) {
									if (itsLogger.isDebugEnabled()) {
										itsLogger.debug("Empty point found! Moving on");
									}
								}
								else if (idField){
									id = new Integer(point);
								    idField = false;
								}
								else {
									collect.add(Float.parseFloat(point));
								}
							}
						} catch (NumberFormatException e) {
							itsLogger.error("Conversion error, cannot parse string:",e);
							collect.add(Float.NaN);
						}
                        return Pair.of(new Integer(id), collect);
                      }
                  }, Writables.tableOf(Writables.ints(), Writables.collections(Writables.floats())));
		return vectors;
	}
	
	public static PTable<Integer, Float> pairParse(PCollection<String> input) {
		// Parse CSV rows of "key,value" into an integer key and a float value,
		// and write it out to a table.
		PTable<Integer,Float> vectors = input.parallelDo("RawParse", new MapFn<String, Pair<Integer, Float>>() {
                    public Pair<Integer, Float> map(String line) {
            			if (line.isEmpty()) {
    	                    itsLogger.error("Empty row encountered.  need to sanitize input first");
                            throw new IllegalArgumentException("row is empty! please sanitize input first");
                    	    
                    	}
                         // Only the first two fields are used; any further fields are ignored.
                         String[] points = line.split(",");
                         
                         // These emptiness checks run before trimming, so a field of only spaces
                         // passes here.
                         if (points.length < 2 || points[0].isEmpty() || points[1].isEmpty()) {
                        	 if (itsLogger.isDebugEnabled()) {
								itsLogger.debug("Empty point found! Moving on");
							 }
                        	 throw new IllegalArgumentException("row is malformed! please sanitize input first");   	 
                         }
                         Pair<Integer, Float> pair;
                         try {
    							pair = Pair.of(new Integer(points[0].trim()), Float.parseFloat(points[1].trim()));
    							
                         } catch (NumberFormatException e) {
                             		itsLogger.error("Cannot parse string: Must be a float:",e);
                             		// Only a bad value becomes NaN. A bad key throws again here,
                             		// outside the try, and fails the row.
                             		pair = Pair.of(new Integer(points[0].trim()), Float.NaN);
                         }
                     return pair;
                      }
                  }, Writables.tableOf(Writables.ints(), Writables.floats()));
		return vectors;
	}
}
