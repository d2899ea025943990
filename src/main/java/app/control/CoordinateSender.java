/*
 * Every 200 ms turns the latest GPS fix stored by LocationThread into a 12-byte frame and sends it
 * only while enabled. The loop keeps running while disabled, and it starts only after the first
 * fix arrives.
 */
package app.control;

import android.content.Context;

import app.flight.DroneApplication;

public class CoordinateSender extends LocationThread {

    public CoordinateSender(Context context) {
        super(context);
    }

    @Override
    public void run() {

        while (running) {
            // Degrees are scaled by 1E7 and truncated, so 12.3456789 becomes 123456789.
            int lat = (int) (latitude * 1E7);
            int lon = (int) (longitude * 1E7);
            byte[] data = new byte[12];
            data[0] = 'h';
            data[1] = 0x02;
            data[2] = 8;
            // Coordinates in little-endian order, longitude first
            data[3] = (byte) (lon & 0x000000ff);
            // The cast to byte keeps only the low 8 bits, so the sign extension that >> applies to
            // negative values does not reach the frame.
            data[4] = (byte) ((lon & 0x0000ff00) >> 8);
            data[5] = (byte) ((lon & 0x00ff0000) >> 16);
            data[6] = (byte) ((lon & 0xff000000) >> 24);
            data[7] = (byte) (lat & 0x000000ff);
            data[8] = (byte) ((lat & 0x0000ff00) >> 8);
            data[9] = (byte) ((lat & 0x00ff0000) >> 16);
            data[10] = (byte) ((lat & 0xff000000) >> 24);
            // XOR checksum over bytes 1..10
            data[11] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]);
            if (enabled) {
                DroneApplication.getInstance().sendPacket(data);
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
