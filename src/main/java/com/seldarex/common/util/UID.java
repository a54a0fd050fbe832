package com.seldarex.common.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Represents an identifier built from a random value chosen once per VM,
 * a timestamp and a counter.
 */
public final class UID implements Serializable {
    
    /** Random value chosen once for this VM. */
    private static int seed;
    /** True, if seed has been initialized. */
    private static boolean seeded;

    /** The synchronization lock. */
    private final static Object lock = new Object();
    
    /** The time (in milliseconds) the {@link #counter} was last reset. */
    private static long lastTimeMillis = System.currentTimeMillis();
    
    /** The number of identifiers generated for this VM. */
    private static short counter = Short.MIN_VALUE;

    /** The random value of this VM. */
    private final int random;
    
    /** The time (in milliseconds) the counter was last reset when the
     * instance was created.
     */
    private final long timestamp;
    
    /** The number of identifiers that have been created for this VM at the time
     * the instance was created.
     */
    private final short count;

    /** Constructs a new identifier; when the counter runs out, waits for the
     * clock to advance and restarts the counter.
     */
    public UID() {
        synchronized(lock) {
            boolean interrupted;
            if (!seeded) {
                seed = new SecureRandom().nextInt();
                seeded = true;
            }
            random = seed;

            if (counter == Short.MAX_VALUE) {
                interrupted = Thread.interrupted();
                for(boolean looping = true; looping; ) {
                    long now = System.currentTimeMillis();
                    if (now == lastTimeMillis) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            interrupted = true;
                        }
                    } else {
                        lastTimeMillis = (now >= lastTimeMillis)
                            ? now 
                            : lastTimeMillis + 1;
                        counter = Short.MIN_VALUE;
                        looping = false;
                    }
                }
                if (interrupted) {
                    // restore interrupted
                    Thread.currentThread().interrupt();
                }
            }
            timestamp = lastTimeMillis;
            count = counter++;
        }
    }

    /**
     * Constructs an instance decoded from the specified unique identifier.
     * @param random the VM's random value
     * @param timestamp the time
     * @param count the count
     */
    private UID(int random, long timestamp, short count) {
        this.random = random;
        this.timestamp = timestamp;
        this.count = count;
    }

    /**
     * Constructs an instance decoded from the specified count.  The vmid
     * and time are defaulted to 0.
     * @param count the count
     */
    public UID(short count) {
        this.random = 0;
        this.timestamp = 0;
        this.count = count;
    }

    /**
     * Creates an instance of <code>UID</code> by reading its binary form of
     * 14-bytes from the specified <code>DataInput</code>.  The UID binary is in
     * the following order:<br/>
     * <ul>
     * <li>vmid - <code>[4]byte</code></li>
     * <li>time - <code>[8]byte</code></li>
     * <li>count - <code>[2]byte</code></li>
     * </ul>
     * @param in The data input of the UID.
     * @return The UID
     */
    public static UID read(DataInput in) throws IOException {
        int vmid = in.readInt();
        long time = in.readLong();
        short count = in.readShort();
        
        return new UID(vmid, time, count);
    }

    /**
     * Indicates whether some <code>Object</code> is "equal to" this one.
     * @param obj The reference object with which to compare.
     * @return <code>true</code> if this object is the same as the <code>obj</code>
     * argument; <code>false</code> otherwise.
     */
    @Override
    public final boolean equals(Object obj)  {
        if(!(obj instanceof UID)) {
            return false;
        }
        
        UID uid = (UID)obj;
        return (this.random == uid.random) && (this.count == uid.count)
            && (this.timestamp == uid.timestamp);
    }

    /**
     * Returns a hash code value for this object. 
     * @return a hash code value for this object.
     */
    @Override
    public final int hashCode() {
        return (int)timestamp + (int)count;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    @Override
    public final String toString() {
        return Integer.toString(random, 16)
            + ":" + Long.toString(timestamp, 16)
            + ":" + Integer.toString(count, 16);
    }
    
    /**
     * Marshals this (14-bytes) uid to the specified <code>DataOutput</code>.
     * The order of the marshalling is: vmid, time, count.
     * @param out The data output to send the serialization.
     * @throws IOException if writing fails
     */
    public final void write(DataOutput out) throws IOException {
        out.writeInt(random);
        out.writeLong(timestamp);
        out.writeShort(count);
    }
   
}
