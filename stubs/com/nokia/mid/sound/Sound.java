/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * The speaker is a device: this keeps what the sound was made with and play prints one line
 * naming it.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private int frequency;
    private long duration;
    private byte[] data;

    public Sound(int frequency, long duration) {
        this.frequency = frequency;
        this.duration = duration;
    }

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        if (data == null) {
            System.out.println("Sound " + frequency + " Hz " + duration + " ms, loop " + loop);
        } else {
            System.out.println("Sound tone " + data.length + " bytes, loop " + loop);
        }
    }

    public void stop() {
    }
}
