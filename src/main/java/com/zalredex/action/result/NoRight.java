/*
 * Payload for Result.noRight. Its flag starts true, so the denial shows.
 */
package com.zalredex.action.result;

public class NoRight {

    public boolean isNoRight() {
        return noRight;
    }

    public void setNoRight(boolean noRight) {
        this.noRight = noRight;
    }

    private boolean noRight = true;
}
