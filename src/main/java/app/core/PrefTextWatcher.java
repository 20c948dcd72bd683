package app.core;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

public final class PrefTextWatcher implements TextWatcher {

public final Store owner;
public final SharedPreferences prefs;

public PrefTextWatcher(final Store ref, final SharedPreferences pref) {
   super();
   this.owner = ref;
   this.prefs = pref;
}

@Override
public final void beforeTextChanged(
      final CharSequence s, final int start,
      final int count, final int after) {}

@Override
public final void onTextChanged(
      final CharSequence s, final int start,
      final int before, final int count
) {
Store.saveInput(owner, prefs, s);
}

@Override
public final void afterTextChanged(final Editable s) {}
}
