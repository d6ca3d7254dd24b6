// Stands in for the Fast Android Networking library's com.androidnetworking.common.Priority.
package com.androidnetworking.common;

/**
 * Request priority. The stand-in runs each request as soon as a worker is free, so the value is
 * only recorded. The app uses HIGH alone.
 */
public enum Priority {
    /**
     * This stub has only HIGH, while the library's Priority also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
