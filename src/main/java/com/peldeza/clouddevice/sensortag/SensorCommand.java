/*
 * Describes one BLE operation as a BleCommand type, a target SensorCharacteristic and at most one
 * extra argument chosen by the constructor: a boolean flag, a byte payload or a short value. Unset
 * arguments keep their defaults of false, null and 0. There are no setters, so the fields are
 * never reassigned after creation.
 */
package com.peldeza.clouddevice.sensortag;

public final class SensorCommand {
    private BleCommand type;
    private SensorCharacteristic characteristic;
    private byte[] payload;
    private boolean flag;
    private short shortValue;

    public SensorCommand(final BleCommand type, final SensorCharacteristic characteristic) {
        this.type = type;
        this.characteristic = characteristic;
    }

    public SensorCommand(final BleCommand type, final SensorCharacteristic characteristic,
        final boolean flag) {
        this.type = type;
        this.characteristic = characteristic;
        this.flag = flag;
    }

    public SensorCommand(final BleCommand type, final SensorCharacteristic characteristic,
        final byte[] payload) {
        this.type = type;
        this.characteristic = characteristic;
        this.payload = payload;
    }

    public SensorCommand(final BleCommand type, final SensorCharacteristic characteristic,
        final short shortValue) {
        this.type = type;
        this.characteristic = characteristic;
        this.shortValue = shortValue;
    }

    /**
     * Returns the array passed to the constructor, not a copy, so later changes to it show here.
     */
    public final byte[] getPayload() {
        return payload;
    }

    public final short getShortValue() {
        return shortValue;
    }

    public final SensorCharacteristic getCharacteristic() {
        return characteristic;
    }

    public final BleCommand getType() {
        return type;
    }

    public final boolean getFlag() {
        return flag;
    }
}
