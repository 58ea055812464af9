/*
 * Holds one reading of temperature, humidity and UV level, together with the time it is recorded
 * under. -999 marks a value not yet supplied, so an object built with the no-argument constructor
 * reports -999 until its setters run. Each setter also stamps its own update time, so temperature
 * and humidity share one timestamp and UV has a separate one.
 */
package com.peldeza.clouddevice.database;

public final class SensorReading {

    private double temperature;
    private long temperatureTime;
    private long recordTime;
    private double humidity;
    private int uvLevel;
    private long uvLevelTime;

    /**
     * temperatureTime and uvLevelTime stay 0 here. Only setTemperatureHumidity and setUvLevel stamp
     * them with the current time.
     */
    public SensorReading(long recordTime, double temperature, double humidity, int uvLevel) {
        // The sentinels are written first and then replaced by the arguments, so -999 remains only
        // if a caller passes it in.
        this.temperature = -999.0;
        this.temperatureTime = 0;
        this.recordTime = 0;
        this.humidity = -999.0;
        this.uvLevel = -999;
        this.uvLevelTime = 0;
        this.temperature = temperature;
        this.humidity = humidity;
        this.uvLevel = uvLevel;
        this.recordTime = recordTime;
    }

    public SensorReading() {
        this.temperature = -999.0;
        this.temperatureTime = 0;
        this.recordTime = 0;
        this.humidity = -999.0;
        this.uvLevel = -999;
        this.uvLevelTime = 0;
    }

    public final double getTemperature() {
        return temperature;
    }

    public final long getRecordTime() {
        return recordTime;
    }

    public final double getHumidity() {
        return humidity;
    }

    public final int getUvLevel() {
        return uvLevel;
    }

    public final void setTemperatureHumidity(double temperature, double humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
        this.temperatureTime = System.currentTimeMillis();
    }

    public final void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public final void setUvLevel(int uvLevel) {
        this.uvLevel = uvLevel;
        this.uvLevelTime = System.currentTimeMillis();
    }

}
