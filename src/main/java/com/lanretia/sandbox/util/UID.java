package com.lanretia.sandbox.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * The random part is the same for every UID in the process, so a UID is unique by timestamp plus
 * sequence number.
 */
public final class UID implements Serializable {

  private static int seedValue = 0;
  private static boolean seedInitialized = false;

  private static final Object lock = new Object();
  // the last time stamp used, in milliseconds
  private static long lastTimestamp = (System.currentTimeMillis());
  /** the counter, starting at Short.MIN_VALUE */
  private static short counter = Short.MIN_VALUE;

  // the time of creation
  private final long timestamp;
  // sequence number for distinguishing instances with the same time stamp
  private final short sequenceNumber;

  private final int randomPart;

  /**
   * Creates a UID from a random seed shared by the process, the current time
   * and a counter. When the counter runs out, waits for the next millisecond.
   */
  public UID() {
    // The lock is held while sleeping, so other constructors wait until the clock moves on.
    synchronized (UID.lock) {
      if (!seedInitialized) {
        seedValue = new java.security.SecureRandom().nextInt();
        seedInitialized = true;
      }
      randomPart = seedValue;

      // 65535 values (MIN_VALUE to MAX_VALUE - 1) are handed out per timestamp before a new
      // millisecond is needed.
      if (UID.counter == Short.MAX_VALUE) {
        boolean interrupted = Thread.interrupted();
        boolean done = false;
        while (!done) {
          long now = System.currentTimeMillis();
          if (now == lastTimestamp) {
            try {
              Thread.sleep(1);
            } catch (InterruptedException ex) {
              interrupted = true;
            }
          } else {
            // If the clock went backwards, the stamp still moves forward by 1, which keeps pairs
            // unique.
            lastTimestamp = now >= lastTimestamp ? now : lastTimestamp + 1;
            UID.counter = Short.MIN_VALUE;
            done = true;
          }
        }
        // Restores the interrupt flag that the sleep loop swallowed.
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
      }
      this.timestamp = UID.lastTimestamp;
      this.sequenceNumber = UID.counter++;
    }
  }

  /**
   * Constructs a UID from a supplied short, with the random part and the
   * time stamp set to zero.
   * 
   * @param num
   *          an arbitrary number
   */
  public UID(short num) {
    this.randomPart = 0;
    this.timestamp = 0;
    this.sequenceNumber = num;
  }

  private UID(int randomPart, long timestamp, short sequenceNumber) {
    this.randomPart = randomPart;
    this.timestamp = timestamp;
    this.sequenceNumber = sequenceNumber;
  }

  /**
   * Leaves out randomPart. Equal UIDs still get equal hashes.
   */
  @Override
  public int hashCode() {
    return (int) timestamp + sequenceNumber;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UID) {
      UID uid = (UID) obj;
      return (this.randomPart == uid.randomPart && this.sequenceNumber == uid.sequenceNumber && this.timestamp == uid.timestamp);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // Hex fields, with a minus sign for negative values, e.g. sequence -32768 prints as "-8000".
    return Integer.toString(randomPart, 16) + ":"
        + Long.toString(timestamp, 16) + ":"
        + Integer.toString(sequenceNumber, 16);
  }

  /**
   * 14 bytes: int, long, short. read must use the same order.
   */
  public void write(DataOutput out) throws IOException {
    out.writeInt(randomPart);
    out.writeLong(timestamp);
    out.writeShort(sequenceNumber);
  }

  public static UID read(DataInput in) throws IOException {
    int unique = in.readInt();
    long time = in.readLong();
    short count = in.readShort();
    return new UID(unique, time, count);
  }
}
