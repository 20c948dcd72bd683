package app.core;

import java.util.List;
import java.util.Map;

/**
 * Where FillFieldsClickListener reads a stored record: query picks a record's values of the given keys, getFields
 * gives them as a KeyedText's blocks. The app holds no store of this kind and nothing builds the listener.
 */
public interface CredentialManager {
    Map<String, String> query(String key, List<String> keys);

    KeyedText getFields(Map<String, String> values, int index);
}
