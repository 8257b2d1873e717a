package ws.alnodex.helper.constants;

/**
 * Units of data size, each 1024 times the one before.
 */
public enum SizeUnit {
    BYTES(1), KILOBYTES(1L << 10), MEGABYTES(1L << 20), GIGABYTES(1L << 30);

    private final long bytes;

    SizeUnit(long bytes) {
        this.bytes = bytes;
    }

    /**
     * @param size A size in this unit.
     * @return The size in bytes.
     */
    public long toBytes(long size) {
        return size * bytes;
    }
}
