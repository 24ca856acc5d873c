package com.lanvefen.munch.util.generators;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Simple utility for creating the dataset used in the Statistical Analysis Implementations
 */
public class TextFileGenerator {
    /**
     *
     * @param fileName name of the file to write
     * @param rows number of rows in the file
     * @param columns number of columns in the file
     * @param distribution [1, 2]. 1=>UniformDistribution on [0,1), 2=>StandardNormalDistribution; anything else is uniform
     * @param range factor every generated value is multiplied by
     * @return reference to the generated file
     */
    public static File generateFile(String fileName, int rows, int columns, int distribution, int range) {
        try (FileWriter writer = new FileWriter(new File(fileName))) {
            Random generator = new Random();
            Method nextValue;

            // The Random method is chosen by name. invoke() returns a boxed value, hence the
            // Number cast below.
            switch (distribution) {
                case 1:
                    nextValue = generator.getClass().getMethod("nextFloat");
                    break;
                case 2:
                    nextValue = generator.getClass().getMethod("nextGaussian");
                    break;
                default:
                    nextValue = generator.getClass().getMethod("nextFloat");
            }

            //Append the generated rows to the file
            for (int i=0; i<rows; i++) {
                // nextGaussian yields a double, which is narrowed to float here.
                float val = ((Number) nextValue.invoke(generator)).floatValue();
                val = val * range;
                writer.append(Float.toString(val));

                for (int j=1; j<columns; j++) {
                    writer.append(',');
                    val = ((Number) nextValue.invoke(generator)).floatValue();
                    val = val * range;
                    writer.append(Float.toString(val));
                }

                writer.append('\n');
            }

            //Flush the Stream; the try closes it
            writer.flush();
            System.out.println("Sample File Generated");
        }   catch (Exception e) {
            throw new RuntimeException("Cannot generate " + fileName, e);
        }

        // This is a fresh File for the same path, returned once writing has succeeded.
        return new File(fileName);
    }
}
