/*
 * Holds the GATT service, characteristic and descriptor UUIDs that the sensortag code compares
 * against and addresses. Most sensor groups come as a service plus data, config and period
 * members. Their UUIDs differ only in the last hex digit of the first group; for example, the
 * humidity ones end in 0, 1, 2 and 3.
 */
package com.peldeza.clouddevice.sensortag;

import java.util.UUID;

public final class GattUuids {
    /**
     * These standard entries use the Bluetooth base UUID, with the 16-bit assigned number in the
     * first group.
     */
    public final static UUID batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public final static UUID batteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * The vendor UUIDs share the f000xxxx-0451-4000-b000-000000000000 base, so only the first
     * group tells them apart.
     */
    public final static UUID barometerConfig = UUID.fromString("f000aa72-0451-4000-b000-000000000000");
    public final static UUID barometerData = UUID.fromString("f000aa71-0451-4000-b000-000000000000");
    public final static UUID barometerPeriod = UUID
        .fromString("f000aa73-0451-4000-b000-000000000000");
    public final static UUID barometerService = UUID
        .fromString("f000aa70-0451-4000-b000-000000000000");
    public final static UUID deviceInfoService = UUID
        .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID firmwareRevision = UUID
        .fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID humidityConfig = UUID.fromString("f000aa22-0451-4000-b000-000000000000");
    public final static UUID humidityData = UUID.fromString("f000aa21-0451-4000-b000-000000000000");
    public final static UUID humidityPeriod = UUID.fromString("f000aa23-0451-4000-b000-000000000000");
    public final static UUID humidityService = UUID.fromString("f000aa20-0451-4000-b000-000000000000");
    // Keys service and related stuff
    public final static UUID keysData = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public final static UUID keysService = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public final static UUID movementConfig = UUID.fromString("f000aa92-0451-4000-b000-000000000000");
    // Movement service and related stuff
    public final static UUID movementData = UUID.fromString("f000aa91-0451-4000-b000-000000000000");
    public final static UUID movementService = UUID
        .fromString("f000aa90-0451-4000-b000-000000000000");
    // Client Configuration Descriptor UUID
    public static final UUID descriptorConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID testConfig = UUID.fromString("f000ccc2-0451-4000-b000-000000000000");
    public final static UUID testData = UUID.fromString("f000ccc1-0451-4000-b000-000000000000");
    public static final UUID testPeriod = UUID.fromString("f000ccc3-0451-4000-b000-000000000000");
    public final static UUID testService = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");
    public final static UUID ioConfig = UUID.fromString("f000aa94-0451-4000-b000-000000000000");
    /**
     * Each Alt field holds the same UUID as another field in this class, so an equals check
     * against either one gives the same result.
     */
    public final static UUID ioConfigAlt = UUID.fromString("f000aa94-0451-4000-b000-000000000000");
    public final static UUID ioData = UUID.fromString("f000aa96-0451-4000-b000-000000000000");
    public final static UUID ioPeriod = UUID.fromString("f000aa95-0451-4000-b000-000000000000");
    public final static UUID ioPeriodAlt = UUID.fromString("f000aa95-0451-4000-b000-000000000000");
    public final static UUID ioService = UUID.fromString("f000aa93-0451-4000-b000-000000000000");
    public final static UUID ioServiceAlt = UUID.fromString("f000aa93-0451-4000-b000-000000000000");
    /**
     * All four movement Alt values equal movementService.
     */
    public final static UUID movementServiceAlt1 = UUID
        .fromString("f000aa90-0451-4000-b000-000000000000");
    public final static UUID movementServiceAlt2 = UUID
        .fromString("f000aa90-0451-4000-b000-000000000000");
    public final static UUID movementServiceAlt3 = UUID
        .fromString("f000aa90-0451-4000-b000-000000000000");
    public final static UUID movementServiceAlt4 = UUID
        .fromString("f000aa90-0451-4000-b000-000000000000");
    public final static UUID oadService = UUID
        .fromString("f000ffc0-0451-4000-b000-000000000000");
    public final static UUID oadImageIdentify = UUID
        .fromString("f000ffc1-0451-4000-b000-000000000000");
    public final static UUID oadImageBlock = UUID
        .fromString("f000ffc2-0451-4000-b000-000000000000");
    /**
     * Holds the same value as testService, so a match against it is a match on that UUID.
     */
    public final static UUID testDataAlt = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");

}
