package com.peldeza.clouddevice.weatherapp.model;

/**
 * Marks an object that a TwoWayView holds as its observer.
 */
public interface ForecastObserver {
}
