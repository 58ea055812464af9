/*
 * Mutable sample of humidity, temperature and UV index tied to its RecordBatch; timestamp stays 0
 * until RecordBatch.assignTimestamps sets it.
 */
package com.peldeza.clouddevice.sensortag;

public final class SensorRecord {
    final RecordBatch owner;

    public SensorRecord(final RecordBatch owner, final double humidity, final double temperature,
        final int uvIndex) {
        this.owner = owner;
        this.humidity = humidity;
        this.temperature = temperature;
        this.uvIndex = uvIndex;
    }

    double humidity;
    double temperature;
    int uvIndex;
    long timestamp;
}
