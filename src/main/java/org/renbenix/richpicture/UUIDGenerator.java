package org.renbenix.richpicture;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Makes the 16-byte id that tags each audio track embedded in a picture.
 */
public final class UUIDGenerator {

    private UUIDGenerator() {
    }

    /**
     * A new random UUID as 16 bytes, most significant first.
     */
    public static byte[] getUUIDArray() {
        UUID uuid = UUID.randomUUID();
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }
}
