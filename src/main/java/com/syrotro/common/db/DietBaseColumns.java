package com.syrotro.common.db;

/**
 * Base of the apps' column classes.
 */
public class DietBaseColumns {
    protected DietBaseColumns() {
    }
}
