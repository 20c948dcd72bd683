/*
 * Backend stand-in (stubs/server), not part of the app: the content side of the app's backend, rebuilt small.
 * Articles and products (page and detail), contact and legal config, the app-update check against the APK the
 * server holds (and that APK's download), device templates (list, page, zip archive). All from data.json; the
 * routes and query names are the app's own (ApiService; DeviceTemplateApi's paths are hidden in the app, so its
 * routes here are the stand-in's, to be used by that interface).
 */
package app.stub.server;

import app.stub.server.StubServer.Call;
import app.stub.server.StubServer.Reply;
import app.stub.server.StubServer.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContentRoutes {
    static final String APK_PATH = "files/app-update.apk";

    private ContentRoutes() {
    }

    static void register(List<Route> routes, State state) {
        routes.add(new Route("GET", "app-api/promotion/article/page",
                call -> page(call, state.list("articles"), ContentRoutes::articleRow)));
        routes.add(new Route("GET", "app-api/promotion/article/get",
                call -> detail(call, state.list("articles"), ContentRoutes::article)));
        routes.add(new Route("GET", "app-api/product/spu/page",
                call -> page(call, state.list("products"), ContentRoutes::productRow)));
        routes.add(new Route("GET", "app-api/product/spu/get-detail",
                call -> detail(call, state.list("products"), ContentRoutes::product)));
        routes.add(new Route("GET", "app-api/vm/contact-config", call -> contact(state)));
        routes.add(new Route("GET", "app-api/vm/legal-config", call -> legal(state)));
        routes.add(new Route("GET", "app-api/vm/app-update/check", call -> updateCheck(call, state)));
        routes.add(new Route("GET", APK_PATH,
                call -> new Reply(200, "application/vnd.android.package-archive", state.apk)));
        routes.add(new Route("GET", "app-api/vm/device-templates",
                call -> Reply.json(Wire.ok(templatePage(state, 1, Integer.MAX_VALUE)))));
        routes.add(new Route("GET", "app-api/vm/device-templates/page",
                call -> Reply.json(Wire.ok(templatePage(state, call.query(Wire.QUERY_PAGE_NO, 1),
                        call.query(Wire.QUERY_PAGE_SIZE, 10))))));
        routes.add(new Route("GET", "app-api/vm/device-templates/{versionCode}/{buildNumber}/archive",
                call -> archive(call, state)));
    }

    interface RowWriter {
        Json.Fields write(Map<String, Object> row);
    }

    /** One page of rows by pageNo/pageSize (both from 1), with the total row count. */
    static <T> List<T> slice(List<T> rows, long pageNo, long pageSize) {
        long from = (pageNo - 1) * pageSize;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + pageSize)));
    }

    private static Reply page(Call call, List<Map<String, Object>> rows, RowWriter writer) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : slice(rows, call.query(Wire.QUERY_PAGE_NO, 1),
                call.query(Wire.QUERY_PAGE_SIZE, 10))) {
            out.add(writer.write(row));
        }
        return Reply.json(Wire.ok(Wire.page(out, rows.size())));
    }

    private static Reply detail(Call call, List<Map<String, Object>> rows, RowWriter writer) {
        long id = call.id(call.query.get(Wire.QUERY_ID), Wire.QUERY_ID);
        for (Map<String, Object> row : rows) {
            if (State.number(row, "id") == id) {
                return Reply.json(Wire.ok(writer.write(row)));
            }
        }
        return Reply.json(Wire.error(404, "no such entry: " + id));
    }

    private static Json.Fields articleRow(Map<String, Object> a) {
        return new Json.Fields().add(Wire.ID, a.get("id")).add(Wire.TITLE, a.get("title"))
                .add(Wire.PICTURE, a.get("picUrl")).add(Wire.SUMMARY, a.get("summary"));
    }

    private static Json.Fields article(Map<String, Object> a) {
        return articleRow(a).add(Wire.CONTENT, a.get("content")).add(Wire.CREATED_AT, a.get("createdAt"));
    }

    private static Json.Fields productRow(Map<String, Object> p) {
        return new Json.Fields().add(Wire.ID, p.get("id")).add(Wire.TITLE, p.get("name"))
                .add(Wire.PICTURE, p.get("picUrl")).add(Wire.PRICE, p.get("price"));
    }

    private static Json.Fields product(Map<String, Object> p) {
        return productRow(p).add(Wire.CREATED_AT, p.get("createdAt")).add(Wire.CONTENT, p.get("description"));
    }

    private static Reply contact(State state) {
        Json.Fields fields = new Json.Fields();
        for (Object value : state.object("contact").values()) {
            fields.add(Wire.CONTACT_VALUE, value);
        }
        return Reply.json(Wire.ok(fields));
    }

    private static Reply legal(State state) {
        Map<String, Object> legal = state.object("legal");
        return Reply.json(Wire.ok(new Json.Fields().add(Wire.PUBLISHED_AT, legal.get("publishedAt"))
                .add(Wire.CONTENT, legal.get("content"))));
    }

    /**
     * Compares the app's X-VM-App-Version (a version code), -Channel and -Package with the held update: another
     * package or channel has no update here; an older version code gets the held APK's version, URL, size and
     * SHA-256, forced below the held minimum version code; the same or a newer one gets "no update".
     */
    private static Reply updateCheck(Call call, State state) {
        Map<String, Object> update = state.object("update");
        String version = call.header(Wire.HEADER_APP_VERSION);
        String channel = call.header(Wire.HEADER_APP_CHANNEL);
        String pkg = call.header(Wire.HEADER_APP_PACKAGE);
        long clientVersion;
        try {
            clientVersion = Long.parseLong(version == null ? "" : version.trim());
        } catch (NumberFormatException e) {
            return Reply.json(400, Wire.error(400, Wire.HEADER_APP_VERSION + " is not a version code: '"
                    + version + "'"));
        }
        if (!update.get("package").equals(pkg)) {
            return Reply.json(Wire.error(404, "no update for package '" + pkg + "'"));
        }
        if (!update.get("channel").equals(channel)) {
            return Reply.json(Wire.error(404, "no update on channel '" + channel + "'"));
        }
        long held = State.number(update, "versionCode");
        boolean available = clientVersion < held;
        Json.Fields data = new Json.Fields()
                .add(Wire.VERSION_CODE, available ? held : clientVersion)
                .add(Wire.STATUS, available ? "available" : "latest");
        if (available) {
            data.add(Wire.VERSION_NAME, update.get("versionName"))
                    .add(Wire.URL, state.origin + "/" + APK_PATH)
                    .add(Wire.SIZE, state.apk.length)
                    .add(Wire.SHA256, state.apkSha256)
                    .add(Wire.FORCED, clientVersion < State.number(update, "minVersionCode"))
                    .add(Wire.CONTENT, update.get("notes"));
        }
        return Reply.json(Wire.ok(data));
    }

    private static Json.Fields templatePage(State state, long pageNo, long pageSize) {
        List<Map<String, Object>> templates = state.list("templates");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : slice(templates, pageNo, pageSize)) {
            byte[] zip = state.templateArchives.get(
                    State.templateKey(State.number(t, "versionCode"), State.number(t, "buildNumber")));
            rows.add(new Json.Fields()
                    .add(Wire.VERSION_CODE, t.get("versionCode"))
                    .add(Wire.BUILD_NUMBER, t.get("buildNumber"))
                    .add(Wire.LEVEL, t.get("level"))
                    .add(Wire.SHA256, State.sha256Hex(zip))
                    .add(Wire.SIZE, zip.length)
                    .add(Wire.TYPE, t.get("type"))
                    .add(Wire.NAME, t.get("name"))
                    .add(Wire.STATUS, t.get("status"))
                    .add(Wire.TITLE, t.get("title"))
                    .add(Wire.UPDATED_AT, t.get("updatedAt")));
        }
        return Wire.page(rows, templates.size());
    }

    private static Reply archive(Call call, State state) {
        byte[] zip = state.templateArchives.get(
                State.templateKey(call.param("versionCode"), call.param("buildNumber")));
        if (zip == null) {
            return Reply.json(404, Wire.error(404, "no such template"));
        }
        return new Reply(200, "application/zip", zip);
    }
}
