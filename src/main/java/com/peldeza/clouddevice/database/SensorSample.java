package com.peldeza.clouddevice.database;

/**
 * One reading with no setters; values are fixed at construction.
 */
public final class SensorSample{
    private float temperature;
    private float humidity;
    private int uvLevel;
    private long dateTime;

    /**
     * @param temperature Temperature
     * @param humidity Humidity
     * @param time Date/time of the sample
     */
    public SensorSample(int uvLevel, float temperature, float humidity, long time) {
    	this.temperature = -999;
    	this.humidity = -999;
    	this.uvLevel = -999;
    	this.uvLevel = uvLevel;
        this.humidity = humidity;
        this.temperature = temperature;
        this.dateTime = time;
    }

    /**
     * @return Temperature
     */
    public final float getTemperature() {
        return temperature;
    }

    /**
     * @return Humidity
     */
    public final float getHumidity() {
        return humidity;
    }

    /**
     * @return Date/time of the sample
     */
    public final long getDateTime() {
        return dateTime;
    }
    
    /**
     * @return UV level
     */
    public final int getUvLevel() {
        return uvLevel;
    }

}
