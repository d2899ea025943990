/*
 * Base thread holding the control values that sender subclasses pack into their frames, with
 * setters for other threads to call.
 */
package app.control;

public class ControlThread extends Thread {
    protected boolean running = true;

    //通用值
    protected int mode = 0;
    protected int speed = 0;
    protected int turn = 0;
    protected int height = 0;
    protected int rate = 64;

    /**
     * The interrupt wakes a sender from its sleep, so its loop sees running false at once.
     */
    public void terminate() {
        running = false;
        interrupt();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }
}
