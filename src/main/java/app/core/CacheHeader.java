package app.core;

/**
 * One entry of the backend route allow-list that {@link ApiClient} enforces: the route as
 * "METHOD path" ({placeholders} stand for numeric segments or values), whether the signed-in
 * user's token is sent, whether the caller's header is required, and the route's query rule.
 * The route constants below are the routes of the app's Retrofit interfaces.
 */
public final class CacheHeader {

    public enum AuthType { PROMPT, OPTIONAL, NONE }

    public enum AuthMode { PRESENT, ABSENT }

    /** Query rules; see ApiClient.checkRequest. NO_QUERY: the route takes no query. */
    public enum ChallengeKind { NONE, TWO_PARAMS, NUMBERED, TIMESTAMP, TIMESTAMP_ALT, NUMERIC, NUMERIC_ALT, FLAGGED, NO_QUERY }

    /** The per-route rule: the caller's header requirement and the query rule. */
    public static final class Rule {
        public final AuthMode authMode;
        public final ChallengeKind challengeKind;

        public Rule(AuthMode authMode, ChallengeKind challengeKind) {
            this.authMode = authMode;
            this.challengeKind = challengeKind;
        }
    }

    static final Rule PLAIN = new Rule(AuthMode.ABSENT, ChallengeKind.NO_QUERY);
    static final Rule PAGE = new Rule(AuthMode.ABSENT, ChallengeKind.TWO_PARAMS);
    static final Rule BY_ID = new Rule(AuthMode.ABSENT, ChallengeKind.TIMESTAMP);
    static final Rule KEYED = new Rule(AuthMode.PRESENT, ChallengeKind.NO_QUERY);

    // Content and update check (ServiceLocator, ApiService).
    public static final String FIRST_KEY = "GET /app-api/promotion/article/page?pageNo=1&pageSize=100";
    public static final String SECOND_KEY = "GET /app-api/promotion/article/get?id={id}";
    public static final String THIRD_KEY = "GET /app-api/product/spu/page?pageNo=1&pageSize=100";
    public static final String FOURTH_KEY = "GET /app-api/product/spu/get-detail?id={id}";
    public static final String FIFTH_KEY = "GET /app-api/vm/contact-config";
    public static final String SIXTH_KEY = "GET /app-api/vm/legal-config";
    public static final String SEVENTH_KEY = "GET /app-api/vm/app-update/check";
    public static final AuthType COMMON_PART = AuthType.OPTIONAL;
    public static final Rule FIRST_VALUE = PAGE, SECOND_VALUE = BY_ID, THIRD_VALUE = PAGE, FOURTH_VALUE = BY_ID,
            FIFTH_VALUE = PLAIN, SIXTH_VALUE = PLAIN, SEVENTH_VALUE = PLAIN;

    // Orders and purchases (PurchaseClient, ApiService).
    public static final String PRIMARY_NAME = "PUT /app-api/trade/order/cancel?id={id}";
    public static final String SECONDARY_NAME = "DELETE /app-api/vm/purchases/{purchaseId}";
    public static final String TERTIARY_NAME = "POST /app-api/vm/purchases";
    public static final String ADDITIONAL_NAME = "POST /app-api/vm/purchases/{purchaseId}/pay";
    public static final AuthType DEFAULT_SCOPE = AuthType.PROMPT, ALTERNATE_SCOPE = AuthType.PROMPT;
    public static final Rule PRIMARY_VALUE = new Rule(AuthMode.ABSENT, ChallengeKind.FLAGGED), SECONDARY_VALUE = PLAIN,
            TERTIARY_VALUE = KEYED, ADDITIONAL_VALUE = KEYED;

    // Support tickets (SupportTicketClient, SupportTicketApi).
    public static final String authorizationKey = "POST /app-api/vm/support/tickets";
    public static final String contentTypeKey = "GET /app-api/vm/support/tickets/{ticketId}";
    public static final String acceptKey = "GET /app-api/vm/support/tickets/{ticketId}/messages";
    public static final String userAgentKey = "GET /app-api/vm/support/tickets/page?pageNo={pageNo}&pageSize=20";
    public static final String refererKey = "POST /app-api/vm/support/tickets/{ticketId}/messages";
    public static final AuthType contentTypeJson = AuthType.PROMPT, contentLengthKey = AuthType.PROMPT;
    public static final Rule acceptJson = KEYED, acceptText = PLAIN, acceptAll = PLAIN,
            acceptBinary = new Rule(AuthMode.ABSENT, ChallengeKind.NUMBERED);

    // Account lease (ApiRequester, LeaseApi), run lease and instance link.
    public static final String NAME_A = "POST /app-api/vm/lease/renew";
    public static final String NAME_B = "POST /app-api/vm/instances/{instanceId}/run-lease/renew";
    public static final String NAME_C = "POST /app-api/vm/instances/{instanceId}/link";
    public static final AuthType PREFIX_A = AuthType.PROMPT, PREFIX_B = AuthType.PROMPT;
    public static final Rule SUFFIX_A = PLAIN, SUFFIX_B = PLAIN, SUFFIX_C = PLAIN;

    // Device templates (PageFetcher, DeviceTemplateApi).
    public static final String primaryKind = "GET /app-api/vm/device-templates";
    public static final String secondaryKind = "GET /app-api/vm/device-templates/page?pageNo={pageNo}&pageSize=100";
    public static final String tertiaryKind = "GET /app-api/vm/device-templates/{versionCode}/{buildNumber}/archive";
    public static final AuthType sharedName = AuthType.OPTIONAL;
    public static final Rule primaryValue = PLAIN, secondaryValue = new Rule(AuthMode.ABSENT, ChallengeKind.NUMBERED),
            tertiaryValue = PLAIN;

    public final String route;
    public final AuthType authType;
    public final AuthMode authMode;
    public final ChallengeKind challengeKind;

    public CacheHeader(String route, AuthType authType, Rule rule) {
        this.route = route;
        this.authType = authType;
        this.authMode = rule.authMode;
        this.challengeKind = rule.challengeKind;
    }

    public static CacheHeader of(String route, AuthType authType, Rule rule) {
        return new CacheHeader(route, authType, rule);
    }

    /** As above, the auth type given by its name. */
    public static CacheHeader of(String route, String authType, Rule rule) {
        return new CacheHeader(route, AuthType.valueOf(authType), rule);
    }

    public static CacheHeader create(String route, AuthType authType, Rule rule) {
        return new CacheHeader(route, authType, rule);
    }

    public String name() {
        return route;
    }
}
