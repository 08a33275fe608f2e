/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no registry
 * serves. The vibra motor is a device: this only prints a line, so a run shows when the game
 * vibrates.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("startVibra(" + frequency + ", " + duration + ")");
    }
}
