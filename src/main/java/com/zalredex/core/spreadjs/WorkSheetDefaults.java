/*
 * Carries a single default row height for a worksheet through its getter and setter.
 */
package com.zalredex.core.spreadjs;

public class WorkSheetDefaults {
  private int rowHeight;

  public int getRowHeight() {
    return rowHeight;
  }

  public void setRowHeight(int rowHeight) {
    this.rowHeight = rowHeight;
  }
}
