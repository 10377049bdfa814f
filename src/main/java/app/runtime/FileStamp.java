/*
 * A value record of two ints and two longs that round-trips through a 24-byte binary file and
 * compares by all four fields. read and write use the order major, minor, timestamp, length, so a
 * file written by write reads back into an equal FileStamp.
 */
package app.runtime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class FileStamp {
    public final int major;
    public final int minor;
    public final long timestamp;
    public final long length;

    public FileStamp(long timestamp, int major, int minor, long length) {
        this.major = major;
        this.minor = minor;
        this.timestamp = timestamp;
        this.length = length;
    }

    /**
     * Throws EOFException if the file holds fewer than 24 bytes, and ignores any bytes past them.
     */
    public static FileStamp read(File file) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             DataInputStream dataInputStream = new DataInputStream(fileInputStream)) {
            int major = dataInputStream.readInt();
            int minor = dataInputStream.readInt();
            // The constructor takes timestamp first, so the third value read is passed ahead of
            // major and minor.
            return new FileStamp(
                    dataInputStream.readLong(),
                    major,
                    minor,
                    dataInputStream.readLong()
            );
        }
    }

    public final void write(File file) throws IOException {
        // Any existing file is deleted first, and the stream then creates it anew.
        file.delete();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream)) {
            dataOutputStream.writeInt(this.major);
            dataOutputStream.writeInt(this.minor);
            dataOutputStream.writeLong(this.timestamp);
            dataOutputStream.writeLong(this.length);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof FileStamp)) {
            return false;
        }
        FileStamp other = (FileStamp) o;
        return this.minor == other.minor
                && this.timestamp == other.timestamp
                && this.major == other.major
                && this.length == other.length;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal stamps get equal hashes.
        return Objects.hash(Integer.valueOf(this.minor), Long.valueOf(this.timestamp), Integer.valueOf(this.major), Long.valueOf(this.length));
    }
}
