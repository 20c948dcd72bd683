package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** The descriptor file of an imported VM image bundle: one JSON object (TempZipBundle keeps it as its manifest). */
public final class ModuleDescriptor {
    public final JSONObject fields;

    public ModuleDescriptor(JSONObject fields) {
        this.fields = fields;
    }

    public static ModuleDescriptor load(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        try {
            return new ModuleDescriptor(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
