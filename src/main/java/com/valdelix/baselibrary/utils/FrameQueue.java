package com.valdelix.baselibrary.utils;

import app.media.core.player.decode.MediaController2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrameQueue {
    /**
     * Capacity 50; queue.offer drops the incoming frame without notice once this is full.
     */
    public final ArrayBlockingQueue<byte[]> queue=new ArrayBlockingQueue<>(50);
    private ScheduledExecutorService scheduler;

    private boolean scheduled=false;
    public static int LIMIT_SIZE=2;
    public static long DELAYED_TIME=33333;
    private int width;
    private int height;

    public static long maxIdleTicks=3;
    private int idleCount;

    /**
     * receive video frames
     */
    public void offer(byte[] frame){
        //checkout buffer
        if(queue.size()>=LIMIT_SIZE){
            // Drains on the caller thread down to LIMIT_SIZE: with 5 queued and a threshold
            // of 2, 3 frames render immediately.
            while (queue.size()>LIMIT_SIZE){
                //hand surplus frames straight to the player
                byte[] rawFrame=queue.poll();
                MediaController2.getInstance().renderFrame(rawFrame, width, height);
            }
            //1.start poll task when buffer full
            if(!scheduled){
                scheduled=true;
                // A new executor is built on each restart because a shut-down executor cannot be
                // reused.
                scheduler= Executors.newSingleThreadScheduledExecutor();
                // Idle ticks count from this start, not from the earlier task's.
                idleCount=0;
                // A period of 33333 µs gives about 30 polls per second.
                scheduler.scheduleAtFixedRate(new DrainTask(),0,DELAYED_TIME, TimeUnit.MICROSECONDS);
            }
        }
        queue.offer(frame);
    }


    private class DrainTask implements Runnable{
        @Override
        public void run() {
            byte[] rawFrame=queue.poll();
            if(rawFrame!=null){
                MediaController2.getInstance().renderFrame(rawFrame, width, height);
            }else if(queue.size()==0){
                idleCount++;
                //2.stop poll task when idle
                if(idleCount>maxIdleTicks){
                    if(scheduled){
                        //2.1 stop poll task
                        scheduler.shutdown();
                        scheduled=false;
                        //2.2 waiting for the next poll
                    }
                }
            }
        }
    }


    public void clear(){
        queue.clear();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
