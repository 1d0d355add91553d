package com.ralsalix.jbsmartcar.bean;

/**
 * A saved FM station. channel is in tenths of a MHz, so 875 is 87.5 MHz.
 */
public class RadioBean {

    private int channel;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
