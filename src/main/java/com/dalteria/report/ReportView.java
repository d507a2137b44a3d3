/*
 * Extends CollectionView with weekly, daily and hourly query counts. These are plain settable ints
 * that ReportUtil.extractValue reads as sort keys alongside the collection name.
 */
package com.dalteria.report;

import com.dalteria.admin.view.CollectionView;

public class ReportView extends CollectionView {
    /**
     * All three counters start at 0 until a setter runs, and no relation between them is enforced.
     */
    private int queriesPerWeek;
    private int queriesPerDay;
    private int queriesPerHour;

    public int getQueriesPerWeek() {
        return queriesPerWeek;
    }

    public void setQueriesPerWeek(int queriesPerWeek) {
        this.queriesPerWeek = queriesPerWeek;
    }

    public int getQueriesPerDay() {
        return queriesPerDay;
    }

    public void setQueriesPerDay(int queriesPerDay) {
        this.queriesPerDay = queriesPerDay;
    }

    public int getQueriesPerHour() {
        return queriesPerHour;
    }

    public void setQueriesPerHour(int queriesPerHour) {
        this.queriesPerHour = queriesPerHour;
    }
}
