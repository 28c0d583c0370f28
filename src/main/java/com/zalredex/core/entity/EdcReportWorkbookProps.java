/*
 * Holds workbook-wide settings: an optional background image with its layout code, and five int
 * switches. It is a plain bean filled through setters.
 */
package com.zalredex.core.entity;

/**
 * 工作簿属性(edc_reportWorkbookProps 行). The int* columns are 0/1 switches, as in Workbook.
 */
public class EdcReportWorkbookProps {
    /**
     * Background image reference, kept as a string. backgroundImageLayout holds an int code for
     * how the image is placed.
     */
    private String backgroundImage;
    private int backgroundImageLayout;
    /**
     * Each int* switch starts at 0, since Java int fields default to zero, so a column that is
     * never read in looks the same as one stored as 0.
     */
    private int intScrollbarShowMax;
    private int intExcelSheet;
    private int intSecondauth;
    private int intDoubleauth;
    private int intAuthverifier;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getBackgroundImageLayout() {
        return backgroundImageLayout;
    }

    public void setBackgroundImageLayout(int backgroundImageLayout) {
        this.backgroundImageLayout = backgroundImageLayout;
    }

    public int getIntScrollbarShowMax() {
        return intScrollbarShowMax;
    }

    public void setIntScrollbarShowMax(int intScrollbarShowMax) {
        this.intScrollbarShowMax = intScrollbarShowMax;
    }

    public int getIntExcelSheet() {
        return intExcelSheet;
    }

    public void setIntExcelSheet(int intExcelSheet) {
        this.intExcelSheet = intExcelSheet;
    }

    public int getIntSecondauth() {
        return intSecondauth;
    }

    public void setIntSecondauth(int intSecondauth) {
        this.intSecondauth = intSecondauth;
    }

    public int getIntDoubleauth() {
        return intDoubleauth;
    }

    public void setIntDoubleauth(int intDoubleauth) {
        this.intDoubleauth = intDoubleauth;
    }

    public int getIntAuthverifier() {
        return intAuthverifier;
    }

    public void setIntAuthverifier(int intAuthverifier) {
        this.intAuthverifier = intAuthverifier;
    }
}
