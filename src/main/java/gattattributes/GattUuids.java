/*
 * Holds the UUID strings of one OTA GATT service, its characteristics and the configuration
 * descriptor, and maps each to a log name; lookup returns that name or the caller's fallback.
 */
package gattattributes;

import java.util.HashMap;

/**
 * GATT UUIDs of Ambiq's OTA (AMOTA) service and data transfer, with readable names for the logs.
 */
public class GattUuids {

    public static final String OTA_SERVICE = "00002760-08c2-11e1-9073-0e8ac72e1001";
    public static final String OTA_RX_CHARACTERISTIC = "00002760-08c2-11e1-9073-0e8ac72e0001";
    public static final String OTA_TX_CHARACTERISTIC = "00002760-08c2-11e1-9073-0e8ac72e0002";
    public static final String NORMAL_WRITE_CHARACTERISTIC = "00002760-08c2-11e1-9073-0e8ac72e0011";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Keys are the exact strings above, so lookup is case-sensitive: an upper-case form of a
     * listed UUID finds nothing and gets the fallback.
     */
    private static final HashMap<String, String> names = new HashMap<String, String>();

    static {
        names.put(OTA_SERVICE, "Ambiq OTA Service");
        names.put(OTA_RX_CHARACTERISTIC, "Ambiq OTA RX Characteristic");
        names.put(OTA_TX_CHARACTERISTIC, "Ambiq OTA TX Characteristic");
        names.put(NORMAL_WRITE_CHARACTERISTIC, "Normal Write Characteristic");
        names.put(CLIENT_CHARACTERISTIC_CONFIG, "Client Characteristic Configuration");
    }

    /** The known name of the UUID, else defaultName. */
    public static String lookup(String uuid, String defaultName) {
        String name = names.get(uuid);
        // For an unknown UUID a null defaultName is returned as null.
        return name == null ? defaultName : name;
    }
}
