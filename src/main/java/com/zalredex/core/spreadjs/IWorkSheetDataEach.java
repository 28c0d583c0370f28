/*
 * Callback called with the row, column and cell of each visited worksheet cell.
 */
package com.zalredex.core.spreadjs;

public interface IWorkSheetDataEach {
     void each(int row, int col, WorkSheetCell cell);

}
