package app.core;

/** What the device form holds: the passthrough mode, the shared flag and the four fields as typed. */
public final class ProfileData {
    public final ConfigHolder controller;
    public final ConfigHolder.Mode mode;
    public final boolean shared;
    public final String offset;
    public final String rate;
    public final String deviceId;
    public final String timeout;

    public ProfileData(ConfigHolder controller, ConfigHolder.Mode mode, boolean shared, String offset, String rate,
                       String deviceId, String timeout) {
        this.controller = controller;
        this.mode = mode;
        this.shared = shared;
        this.offset = offset;
        this.rate = rate;
        this.deviceId = deviceId;
        this.timeout = timeout;
    }
}
