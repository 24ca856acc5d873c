package com.lanvefen.munch;

import java.io.Serializable;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.util.Tool;

/**
 * Also Serializable, so analysis objects can be serialized along with their settings.
 */
public interface Analysis extends Tool, Serializable {

    /**
     * An analysis is a Tool endowed with a method to perform the analysis.
     */
    void analyze(String inputPath, String outputPath, Configuration config, String[] args) throws Exception;
}
