/*
 * A plain value object for the port name, the baud rate and the frame settings of a
 * SerialConnection. The settings are held as javax.comm SerialPort constants and handed out
 * through getters. The port name and the flow control can only be read, while the baud rate and
 * the frame settings have setters.
 */
package de.valnetia.serial;

import javax.comm.SerialPort;

/**
 * Port name and line settings for a SerialConnection: 8 data bits, 1 stop bit, no parity and no
 * flow control unless set.
 */
public class SerialParameters {

    private String portName;
    private int baudRate;
    /**
     * These hold SerialPort constants, not counts, so a setter must be given a constant such as
     * SerialPort.DATABITS_7 rather than a plain number.
     */
    private int databits = SerialPort.DATABITS_8;
    private int stopbits = SerialPort.STOPBITS_1;
    private int parity = SerialPort.PARITY_NONE;
    private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
    private int flowControlOut = SerialPort.FLOWCONTROL_NONE;

    /**
     * The baud rate is stored as given; nothing here checks it against the rates the port
     * supports.
     */
    public SerialParameters(String portName, int baudRate) {
        this.portName = portName;
        this.baudRate = baudRate;
    }

    public String getPortName() {
        return portName;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getDatabits() {
        return databits;
    }

    public void setDatabits(int databits) {
        this.databits = databits;
    }

    public int getStopbits() {
        return stopbits;
    }

    public void setStopbits(int stopbits) {
        this.stopbits = stopbits;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    /**
     * With no setter for either direction, every instance keeps FLOWCONTROL_NONE in and out.
     */
    public int getFlowControlIn() {
        return flowControlIn;
    }

    public int getFlowControlOut() {
        return flowControlOut;
    }
}
