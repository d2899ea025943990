/*
 * Every 200 ms packs the latest fix from LocationThread, together with its accuracy and bearing,
 * into a 19-byte frame and sends it. Unlike CoordinateSender it always sends and only records the
 * enabled state inside the frame.
 */
package app.control;

import android.content.Context;

import app.flight.DroneApplication;

public class PositionSender extends LocationThread {

    public PositionSender(Context context) {
        super(context);
    }

    @Override
    public void run() {
        while (running) {
            // Scaled by 1E7 and truncated, as in CoordinateSender, so -33.8688 becomes -338688000.
            int lat = (int) (latitude * 1E7);
            int lon = (int) (longitude * 1E7);
            byte[] data = new byte[19];
            data[0] = 'Z';
            data[1] = 'U';
            data[2] = 0x0F;
            data[3] = 0x1;
            // Coordinates in big-endian order
            data[4] = (byte) ((lat & 0xff000000) >> 24);
            data[5] = (byte) ((lat & 0x00ff0000) >> 16);
            data[6] = (byte) ((lat & 0x0000ff00) >> 8);
            data[7] = (byte) (lat & 0x000000ff);
            data[8] = (byte) ((lon & 0xff000000) >> 24);
            data[9] = (byte) ((lon & 0x00ff0000) >> 16);
            data[10] = (byte) ((lon & 0x0000ff00) >> 8);
            data[11] = (byte) (lon & 0x000000ff);
            // Accuracy and bearing are truncated to short and written high byte first; for example
            // a bearing of 359.7 becomes 359 and is sent as 0x01 0x67.
            data[12] = (byte) (((short) accuracy & 0xff00) >> 8);
            data[13] = (byte) ((short) accuracy & 0x00ff);
            data[14] = (byte) (((short) bearing & 0xff00) >> 8);
            data[15] = (byte) ((short) bearing & 0x00ff);
            if (enabled) {
                data[16] = (byte) (0xff);
                data[17] = (byte) (0xff);
            } else {
                data[16] = 0;
                data[17] = 0;
            }
            // XOR checksum over bytes 2..17
            data[18] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10] ^ data[11] ^ data[12] ^ data[13] ^ data[14] ^ data[15] ^ data[16] ^ data[17]);
            DroneApplication.getInstance().sendPacket(data);
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
