package com.soldatec.android.streaming.data;

/** A TV service, received over multicast or from the DVB-C tuner. */
public class Service extends Video implements ILiveVideo<String> {
    public enum Type {
        MULTICAST,
        DVBC
    }

    private final Type type;
    private final int serviceId;
    /**
     * Set only by dvbc(), hence not final.
     */
    private int frequency;
    private int symbolRate;
    private int modulation;
    private int netId;
    private int tsId;
    private String data;

    private Service(Type type, String name, int serviceId, String url) {
        super(name, url);
        this.type = type;
        this.serviceId = serviceId;
    }

    /** A service that plays its udp:// URL. */
    public static Service multicast(String name, int serviceId, String url) {
        return new Service(Type.MULTICAST, name, serviceId, url);
    }

    /** A service that the tuner receives; frequency in kHz, symbol rate in kSymbols/s. */
    public static Service dvbc(String name, int serviceId, int frequency, int symbolRate, int modulation, int netId, int tsId, String data) {
        Service service = new Service(Type.DVBC, name, serviceId, "dvbc://" + frequency + "/" + serviceId);
        service.frequency = frequency;
        service.symbolRate = symbolRate;
        service.modulation = modulation;
        service.netId = netId;
        service.tsId = tsId;
        service.data = data;
        return service;
    }

    /**
     * Exactly one of isMulticast and isDvbcService holds, as each factory sets a type.
     */
    public boolean isMulticast() {
        return type == Type.MULTICAST;
    }

    public boolean isDvbcService() {
        return type == Type.DVBC;
    }

    @Override
    public String getContentType() {
        return type.name();
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getSymbolRate() {
        return symbolRate;
    }

    public int getModulation() {
        return modulation;
    }

    public int getNetId() {
        return netId;
    }

    public int getTsId() {
        return tsId;
    }

    public String getData() {
        return data;
    }
}
