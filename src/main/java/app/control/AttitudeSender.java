/*
 * Repeatedly builds a 12-byte attitude frame from the control values inherited from ControlThread
 * and passes it to DroneApplication.sendPacket about every 80 ms, until terminate clears running.
 */
package app.control;

import app.flight.DroneApplication;

public class AttitudeSender extends ControlThread {
    @Override
    public void run() {
        while (running) {
            byte[] data = new byte[12];
            data[0] = 'Z';
            data[1] = 'U';
            data[2] = 0x8;
            data[3] = 0x2;
            // Flag bits packed into one byte
            data[4] |= this.speed;
            data[4] |= this.turn << 1;
            data[4] |= this.height << 2;
            data[4] |= this.mode << 7;
            data[5] = 127;
            data[6] = 127;
            data[7] = (byte) 0x80;
            // With the default rate of 64 this byte is 128, or 0x80.
            data[8] = (byte) (rate * 2);
            data[9] = 32;
            data[10] = 32;
            // XOR checksum over bytes 2..10
            data[11] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7] ^ data[8] ^ data[9] ^ data[10]);
            DroneApplication.getInstance().sendPacket(data);
            try {
                Thread.sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
