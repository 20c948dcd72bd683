package app.core;

/** What CountdownCard shows: a code with its deadline, status and the texts around it. */
public final class CardInfo {

    public enum Status {
        ACTIVE,
        SUCCESS,
        FAILURE,
        EXPIRED,
        INACTIVE
    }

    public final Status status;
    public final long expiresAt;
    public final boolean hasNotice;
    public final boolean hasWarning;
    public final String mainValue;
    public final String unit;
    public final String subtitle;
    public final String method;
    public final String code;
    public final String reference;
    public final String remark;

    public CardInfo(Status status, long expiresAt, boolean hasNotice, boolean hasWarning, String mainValue, String unit,
                    String subtitle, String method, String code, String reference, String remark) {
        this.status = status;
        this.expiresAt = expiresAt;
        this.hasNotice = hasNotice;
        this.hasWarning = hasWarning;
        this.mainValue = mainValue;
        this.unit = unit;
        this.subtitle = subtitle;
        this.method = method;
        this.code = code;
        this.reference = reference;
        this.remark = remark;
    }

    /** The status at {@code now}: an active code is expired from its deadline on. */
    public Status statusAt(long now) {
        return status == Status.ACTIVE && now >= expiresAt ? Status.EXPIRED : status;
    }
}
