package com.lanvefen.munch.clustering.kmeans;

import com.lanvefen.munch.Analysis;
import com.lanvefen.munch.clustering.Clusterer;
import com.lanvefen.munch.lib.distance.Distance;
import com.lanvefen.munch.lib.distance.EuclideanDistance;
import com.lanvefen.munch.lib.io.Vectorize;
import com.lanvefen.munch.util.combiners.TotalDistance;
import com.lanvefen.munch.util.combiners.VectorMath;
import com.lanvefen.munch.util.generators.RandomPointGenerator;
import com.lanvefen.munch.util.mappers.MinDistance;
import com.lanvefen.munch.util.typeConversion.IteratorToHashMap;

import java.util.Collection;
import java.util.Random;

import org.apache.crunch.CombineFn;
import org.apache.crunch.PCollection;
import org.apache.crunch.PGroupedTable;
import org.apache.crunch.PTable;
import org.apache.crunch.Pair;
import org.apache.crunch.Pipeline;
import org.apache.crunch.impl.mr.MRPipeline;
import org.apache.crunch.lib.Set;
import org.apache.crunch.types.writable.Writables;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.util.ToolRunner;
import org.apache.log4j.Logger;

/**
 * Implementation of a K-Means algorithm.  
 */
public class Kmeans extends Clusterer implements Analysis {
    private static Logger itsLogger = Logger.getLogger(Kmeans.class);

    private int k;
    private int maxIter;
    private Distance distanceMeasure;
    private int[] selectColumns;
    private String inputPath;
    private String outputPath;
    private String initialClusters;
    private PTable<Integer,Collection<Float>> centroids;
    private PTable<Integer,Collection<Float>> prevResult;
    private PCollection<Pair<Integer,Collection<Float>>> delta;
    private int completedIterations = 0;
    private PTable<Integer,Collection<Float>> outputCentroids;
    private PTable<Integer,Collection<Float>> clusterAssignment;
    private Pipeline pipeline;
    private int algorithmRuns = 1; //number of the times we run the algorithm to find the best output
    private float totalDistance = -1; //variable to decide the best output if doing multiple runs of the algorithm
    
    private static final CombineFn<Integer, Collection<Float>> MEAN = CombineFn.<Integer, Collection<Float>>aggregatorFactory(VectorMath.MEAN);
    /**
     * Static and not final. It is assigned in initialize, which must run before the distance step
     * in run. The last instance to initialize sets it for all.
     */
    private static CombineFn<Integer, Pair<Collection<Float>, Collection<Float>>> TOTAL_DIST;
    
    public Kmeans(int k, int maxIter, Distance distanceMeasure, int[] selectColumns, String initialClusters, int algorithmRuns) {
        this.k = k;
        this.maxIter = maxIter;
        this.distanceMeasure = distanceMeasure;
        this.selectColumns = selectColumns;
        this.initialClusters = initialClusters;
        this.algorithmRuns = algorithmRuns;
    }
    
    public Kmeans(int k, int maxIter, Distance distanceMeasure, int[] selectColumns, int algorithmRuns) {
        this.k = k;
        this.maxIter = maxIter;
        this.distanceMeasure = distanceMeasure;
        this.selectColumns = selectColumns;
        this.initialClusters = null;
        this.algorithmRuns = algorithmRuns;
    }
    
    public Kmeans(int k, int maxIter, Distance distanceMeasure, int algorithmRuns) {
        this.k = k;
        this.maxIter = maxIter;
        this.distanceMeasure = distanceMeasure;
        this.selectColumns = new int[0];
        this.initialClusters = null;
        this.algorithmRuns = algorithmRuns;
    }
    
    /**
     * Defaults to Euclidean distance and a single run.
     */
    public Kmeans(int k, int maxIter) {
        this.k = k;
        this.maxIter = maxIter;
        this.distanceMeasure = new EuclideanDistance();
        this.selectColumns = new int[0];
        this.initialClusters = null;
        this.algorithmRuns = 1;
    }
    
    @Override
    public void analyze(String inputPath, String outputPath, Configuration conf, String[] args) throws Exception {
        this.inputPath  = inputPath;
        this.outputPath = outputPath;
        // ToolRunner calls run on this object, so inputPath and outputPath must be set before it.
        ToolRunner.run(conf, this, args);
    }

    @Override
    public int run(String[] args) throws Exception {
        /** Initialize the clustering algorithm **/
        centroids = initialize(new MRPipeline(Kmeans.class, getConf()));        
        int iterations = maxIter;
        
        // Each run after the first initializes again, so it starts from fresh centroids and the
        // raw input, with the full maxIter. A negative maxIter never reaches zero, so iteration
        // continues until convergence.
        for(int i=0; i< algorithmRuns; i++) {        	
            if (i > 0) {
                centroids = initialize(pipeline);
                maxIter = iterations;
            }
        	
            /** Run the algorithm **/
            while (maxIter != 0) {
                Pair<PTable<Integer, Collection<Float>>, PTable<Integer, Collection<Float>>> results = null;
                try {
                    results = iterate();
                } catch (RuntimeException e) {
                    itsLogger.error("There was an error in iteration " + (completedIterations+1), e);
                    throw new RuntimeException("There was an error in iteration "+(completedIterations+1)+" Please try to check the input format and initial cluster format and resubmit job", e);
                }
                // A null second element means convergence. prevResult is kept because the new
                // assignments matched it.
                if (results.second() != null) {
                    prevResult = results.first();
                    centroids = results.second();
                    maxIter--;
                } else {
                    if (itsLogger.isDebugEnabled()) {
                        itsLogger.debug("Kmeans reached convergence! No point changed cluster assignment in iteration " + (completedIterations+1));
                    }
                    break;
                }
            }
            
            // Joins each point to its cluster's centroid by cluster id. The first collection of
            // every combined pair is then summed as distances.
            PTable<Integer, Pair<Collection<Float>, Collection<Float>>> distanceTable = 
            		prevResult.join(centroids).groupByKey().combineValues(TOTAL_DIST);
            
            float presentDistance = 0.0f;
            for(Pair<Integer, Pair<Collection<Float>, Collection<Float>>> disCentroid : distanceTable.materialize()){
            	for(float dist: disCentroid.second().first()){
            		presentDistance += dist;
            	}
            }
            
            // The -1 sentinel guarantees the first run is kept. After that, the lowest total
            // distance wins.
            if(totalDistance < 0 || presentDistance < totalDistance){
            	
            	totalDistance = presentDistance;
            	
                // These are lazy tables, not copies. They are only computed when the pipeline
                // executes.
                outputCentroids = centroids;
                clusterAssignment = prevResult;
            }
            
        }

        /**
         * Write out the centroids and cluster assignments
         */
       pipeline.writeTextFile(outputCentroids, outputPath.concat("/out_centroids"));
       pipeline.writeTextFile(clusterAssignment, outputPath.concat("/out_clusters"));

        if (itsLogger.isDebugEnabled()) {
            itsLogger.debug("Centroids written to '/out_centroids' and assignments written to '/out_clusters'");
        }
       // Scheduled writes are executed here, so output appears only after done().
       pipeline.done();


        return 0;
    }

    /**
     * Must be called before iterate. It sets the pipeline, the raw vectorized input as prevResult,
     * and TOTAL_DIST.
     */
    public  PTable<Integer,Collection<Float>> initialize(Pipeline pipe) {
        pipeline = pipe;
        prevResult = Vectorize.vectorize(pipeline.readTextFile(inputPath));
        TOTAL_DIST = CombineFn.<Integer, Pair<Collection<Float>, Collection<Float>>>aggregatorFactory(TotalDistance.TOTAL_DIST(distanceMeasure.toString()));
        
        if (initialClusters != null) {
            if (itsLogger.isDebugEnabled()) {
                itsLogger.debug("Initial clusters supplied.  Converting user supplied centroids to Floats");
            }
            // Supplied centroids replace random selection, and k is then ignored here.
            return Vectorize.centroids(pipeline.readTextFile(initialClusters));
        } else {
            if (itsLogger.isDebugEnabled()) {
                itsLogger.debug("No initial clusters supplied.  Randomly selecting "+k+" points from the input dataset as initial centroids" );
            }
            // Seeded from the clock, so random starts differ between executions.
            return RandomPointGenerator.generate(prevResult, k, new Random(System.currentTimeMillis()));
        }

    }

    /**
     *
     * Perform an iteration of the clustering algorithm
     *
     */
    public Pair<PTable<Integer, Collection<Float>>, PTable<Integer, Collection<Float>>> iterate() {
        if (itsLogger.isDebugEnabled()) {
            itsLogger.debug("Iteration " + (completedIterations+1) + " has begun");
        }

        PTable<Integer,Collection<Float>> assignments;

        /**
         * Update cluster assignments
         */

        try {
            // maxIter is added to the stage name so each iteration of a run is named differently.
            // centroids.materialize() runs a job and loads all centroids into memory for
            // MinDistance.
            assignments = // (prevResult -> nextResult)
                    prevResult.parallelDo("VectorDistanceIter".concat(String.valueOf(maxIter)),
                            new MinDistance(distanceMeasure.toString(), IteratorToHashMap.convert(centroids.materialize())),
                            Writables.tableOf(Writables.ints(), Writables.collections(Writables.floats())));
        } catch (RuntimeException e) {
            itsLogger.error("There was an error in updating the cluster assignments.  Please check inputs and initial clusters", e);
            throw new RuntimeException("There was an error in updating the cluster assignments.  Please check inputs and initial clusters", e);
        }

        /**
         * Check for convergence.  If no diff then return no new centroids
         */
        delta = Set.<Pair<Integer, Collection<Float>>>difference(assignments, prevResult);

        // The difference is empty only when every point kept its assignment. Materializing runs
        // the job.
        if (!delta.materialize().iterator().hasNext()) {
            if (itsLogger.isDebugEnabled()) {
                itsLogger.debug("No delta between successive iterations "+completedIterations+" and "+(completedIterations+1));
            }
            // completedIterations is not incremented for a converged pass.
            return Pair.<PTable<Integer, Collection<Float>>, PTable<Integer, Collection<Float>>>of(assignments, null);
        }

        /**
         * Calculate new centroid positions
         */
        PGroupedTable<Integer, Collection<Float>> grouped = assignments.groupByKey();
        // Counts only iterations that produced new centroids.
        completedIterations++;
        // Each new centroid is the mean of its member vectors. A cluster with no assigned points
        // gets no row.
        return Pair.of(assignments, grouped.combineValues(MEAN));
    }


    /**
     * Used by clients to fetch the output centroids of the clustering algorithm
     * @return PTable<Integer, Collection<Float>> of the cluster centroids
     */
    public PTable<Integer, Collection<Float>> getCentroids() {
        // Null until run has finished at least one run.
        return outputCentroids;
    }

    /**
     * Used by clients to fetch the output assignments of the clustering algorithm
     * @return PTable<Integer, Collection<Float>> of the cluster assignments
     */
    public PTable<Integer, Collection<Float>> getAssignments() {
        return clusterAssignment;
    }

    /**
     * Used by clients to fetch the number of completed iterations
     * @return int of the number of completed iterations
     */
    public int getIterations() {
        return completedIterations;
    }

    /**
     * Used by clients to get the number of clusters
     * @return int of the number of clusters
     */
    public int getK() {
        return k;
    }

    /**
     * Used by clients to get the delta between past and future stage of clustering
     * @return PCollection<Pair<Integer, Collection<Float>>> of the delta between stages
     */
    public PCollection<Pair<Integer, Collection<Float>>> getUpdates() {
        // Holds the delta from the latest iterate call, and is null before the first.
        return delta;
    }

    public void setInput(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutput(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setCentroids(PTable<Integer,Collection<Float>> centroids) {
        this.centroids = centroids;
    }

    /**
     * Replaces prevResult, the table iterate compares new assignments against.
     */
    public void setAssignments(PTable<Integer,Collection<Float>> assignments) {
        this.prevResult = assignments;
    }

    /**
     * Arguments: input path, output path, k, maximum iterations, and an optional initial centroids
     * path; without it, k random points of the input are the first centroids.
     */
    public static void main(String args[]) throws Exception {
        String initialClusters = args.length > 4 ? args[4] : null;
        new Kmeans(Integer.parseInt(args[2]), Integer.parseInt(args[3]), new EuclideanDistance(), new int[0], initialClusters, 1)
                .analyze(args[0], args[1], new Configuration(), args);
    }

}
