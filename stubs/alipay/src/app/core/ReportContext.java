package app.core;

/** Stand-in for the payment SDK's report context (the SDK is not served): UtdidFetcher only hands it to EventLog. */
public final class ReportContext {
}
