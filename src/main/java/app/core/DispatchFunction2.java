/*
 * Maps one argument in one of two ways chosen by kind. Kind 0 treats the argument as a back
 * gesture and searches the target dispatcher's callbacks for the newest enabled one. Any other
 * kind treats the argument as a match span and returns that slice of the target character sequence
 * as a String.
 */
package app.core;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ListIterator;

public final class DispatchFunction2 extends LambdaBase implements Mapper2 {
    public final int kind;
    public final Object target;

    public DispatchFunction2(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override // app.core.Mapper2
    public final Object map(Object arg1) {
        switch (this.kind) {
            case 0:
                {
                    NullChecks.checkParameter("backEvent", (BackGesture) arg1);
                    CallbackDeque<BackCallback> callbacks = ((OnBackPressedDispatcher) this.target).c2;
                    // Starting the iterator at size() puts the cursor after the last element, so
                    // previous() visits the newest callbacks first.
                    ListIterator<BackCallback> iterator = callbacks.listIterator(callbacks.size());
                    Object found;
                    // Walk back from the newest callback to the first enabled one
                    do {
                        if (!iterator.hasPrevious()) {
                            // If no callback is enabled, or the deque is empty, the search ends
                            // with null.
                            found = null;
                            break;
                        }
                        found = iterator.previous();
                    } while (!((BackCallback) found).enabled);
                    BackCallback callback = (BackCallback) found;
                    return VoidResult.INSTANCE;
                }
            default:
                {
                    MatchSpan k = (MatchValue) arg1;
                    NullChecks.checkParameter("it", k);
                    CharSequence charSequence = (CharSequence) this.target;
                    NullChecks.checkParameter("<this>", charSequence);
                    // The span end is inclusive, so one is added to get subSequence's exclusive
                    // bound; for example, start 2 and end 4 become subSequence(2, 5), which gives
                    // three characters.
                    int end = k.end + 1;
                    return charSequence.subSequence(k.start, end).toString();
                }
        }
    }
}
