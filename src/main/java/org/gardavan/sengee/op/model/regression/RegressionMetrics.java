/*
 * Serializable holder of one regression evaluation: fit and score times, a sample count, and the
 * values rss, mse, rmse, mad and r2. Nothing is computed here. Each field holds whatever a caller
 * sets, and no field is derived from another, so keeping them consistent is up to the code that
 * fills them.
 */
package org.gardavan.sengee.op.model.regression;

import java.io.Serializable;

/**
 * The object to store the regression evaluation outputs
 */
public class RegressionMetrics implements Serializable {
    /**
     * The times are plain doubles, and no unit is fixed by this class.
     */
    protected double fitTime;
    protected double scoreTime;
    /**
     * Holds the int count set by the caller. This class does not check it against the other
     * values.
     */
    protected int size;
    protected double rss;
    protected double mse;
    protected double rmse;
    protected double mad;
    protected double r2;

    public double getFitTime() {
        return fitTime;
    }

    public void setFitTime(double fitTime) {
        this.fitTime = fitTime;
    }

    public double getScoreTime() {
        return scoreTime;
    }

    public void setScoreTime(double scoreTime) {
        this.scoreTime = scoreTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public double getRss() {
        return rss;
    }

    public void setRss(double rss) {
        this.rss = rss;
    }

    public double getMse() {
        return mse;
    }

    public void setMse(double mse) {
        this.mse = mse;
    }

    public double getRmse() {
        return rmse;
    }

    public void setRmse(double rmse) {
        this.rmse = rmse;
    }

    public double getMad() {
        return mad;
    }

    public void setMad(double mad) {
        this.mad = mad;
    }

    public double getR2() {
        return r2;
    }

    public void setR2(double r2) {
        this.r2 = r2;
    }
}
