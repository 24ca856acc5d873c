/*
 * Stand-in for the outside matrix class that StatisticMapper and LinearReducer use, which no
 * registry serves. It holds only the members this project calls and hands the work on to Jama.
 */
package com.alpine.datamining.tools.matrix;

public class Matrix {
	private final Jama.Matrix matrix;

	public Matrix(int rows, int columns) {
		this(new Jama.Matrix(rows, columns));
	}

	private Matrix(Jama.Matrix matrix) {
		this.matrix = matrix;
	}

	public double get(int row, int column) {
		return matrix.get(row, column);
	}

	public void set(int row, int column, double value) {
		matrix.set(row, column, value);
	}

	/**
	 * Throws a RuntimeException when the matrix is singular.
	 */
	public Matrix inverse() {
		return new Matrix(matrix.inverse());
	}

	public Matrix times(Matrix other) {
		return new Matrix(matrix.times(other.matrix));
	}
}
