/*
 * Stand-in for the lock maker's SDK (not served by any registry): when a card or fingerprint is valid.
 */
package com.ttlock.bl.sdk.entity;

public class ValidityInfo {
    private final long startDate;
    private final long endDate;

    public ValidityInfo(long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
