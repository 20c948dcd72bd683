/*
 * Backend stand-in (stubs/server), not part of the app: the app's wire names, as the app's own code holds them.
 *
 * Only a few names are plain in the app (query "id", "pageNo", "pageSize"; headers "Idempotency-Key",
 * "X-VM-App-Version", "X-VM-App-Channel", "X-VM-App-Package"). Every JSON field name the app reads or writes is a
 * hidden string (StringDecoder.decode of stripped data), which gives "". The stand-in invents no plain name in their
 * place: each field keeps one constant here, equal to what the app's decoder gives, so the server reads exactly what
 * the app writes and writes exactly the names the app reads. Where several hidden names meet in one object, the
 * app's org.json keeps the last one; envelopes therefore write their code last, so the app reads the code (0 or the
 * refusal) and stops at the data it cannot tell apart.
 */
package app.stub.server;

final class Wire {
    private Wire() {
    }

    /** What the app's hidden-string decoder gives for every stripped name. */
    static final String HIDDEN = "";

    // Plain names in the app's code.
    static final String QUERY_ID = "id";
    static final String QUERY_PAGE_NO = "pageNo";
    static final String QUERY_PAGE_SIZE = "pageSize";
    static final String HEADER_IDEMPOTENCY_KEY = "Idempotency-Key";
    static final String HEADER_APP_VERSION = "X-VM-App-Version";
    static final String HEADER_APP_CHANNEL = "X-VM-App-Channel";
    static final String HEADER_APP_PACKAGE = "X-VM-App-Package";

    // Envelope (ResponseParser.parseResponse/extractData, ApiJson.parseResponse, ApiUtils.checkErrorResponse).
    static final String CODE = HIDDEN;
    static final String DATA = HIDDEN;
    static final String MSG = HIDDEN;

    // Page of rows (ServiceLocator.getArticlePage/getProductPage, PageFetcher, SupportTicketApi.listTickets).
    static final String LIST = HIDDEN;
    static final String TOTAL = HIDDEN;

    // Rows: articles, products, tickets, messages, templates, purchases (ServiceLocator, ApiUtils, ResponseParser).
    static final String ID = HIDDEN;
    static final String TITLE = HIDDEN;
    static final String PICTURE = HIDDEN;
    static final String SUMMARY = HIDDEN;
    static final String CONTENT = HIDDEN;
    static final String PRICE = HIDDEN;
    static final String STATUS = HIDDEN;
    static final String CREATED_AT = HIDDEN;
    static final String UPDATED_AT = HIDDEN;

    // Contact and legal config (ServiceLocator.getContactConfig/getLegalConfig).
    static final String CONTACT_VALUE = HIDDEN;
    static final String PUBLISHED_AT = HIDDEN;

    // Update check (RemoteParser.Config via ServiceLocator.checkAppUpdate) and template entries
    // (ResponseParser.parseConfig).
    static final String VERSION_CODE = HIDDEN;
    static final String VERSION_NAME = HIDDEN;
    static final String BUILD_NUMBER = HIDDEN;
    static final String LEVEL = HIDDEN;
    static final String URL = HIDDEN;
    static final String SIZE = HIDDEN;
    static final String SHA256 = HIDDEN;
    static final String FORCED = HIDDEN;
    static final String TYPE = HIDDEN;
    static final String NAME = HIDDEN;

    // Request bodies: ticket subject (SupportTicketClient.fetchLong), message text (SupportTicketClient.updateItem), purchase
    // (ApiUtils.serializeRequest: amount, tag, client map, title), pay action (ApiUtils.toEnvelope).
    static final String TICKET_SUBJECT = HIDDEN;
    static final String MESSAGE_TEXT = HIDDEN;
    static final String AMOUNT = HIDDEN;
    static final String PAY_ACTION = HIDDEN;

    // Sign-in, tokens, analytics config (Analytics.applyServerResponse), leases (ApiRequester, ApiRequest).
    static final String ACCOUNT = HIDDEN;
    static final String ACCESS_TOKEN = HIDDEN;
    static final String REFRESH_TOKEN = HIDDEN;
    static final String EXPIRES_AT = HIDDEN;
    static final String LIFETIME = HIDDEN;
    static final String ANALYTICS_CONFIG = HIDDEN;

    /** The reply envelope: data and message first, the code last (see above). */
    static Json.Fields envelope(int code, String msg, Object data) {
        return new Json.Fields().add(DATA, data).add(MSG, msg).add(CODE, code);
    }

    static Json.Fields ok(Object data) {
        return envelope(0, "", data);
    }

    static Json.Fields error(int code, String msg) {
        return envelope(code, msg, null);
    }

    static Json.Fields page(java.util.List<?> rows, long total) {
        return new Json.Fields().add(LIST, rows).add(TOTAL, total);
    }
}
