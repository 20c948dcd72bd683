/*
 * Builds a pane that signs a fixed payload on a background thread and shows whether the signature
 * verifies, plus a static report and a key-info formatter. createView picks one of two layouts: a
 * card panel from createVerifyPanel when DialogBuilder.isReady says so, otherwise a plain
 * scrolling column. Both layouts store the activity, resultView and infoView in fields and then
 * call startVerification, which queues a SignatureVerifyTask on the single-thread executor. The
 * buttons route back into this object through SignatureClickHandler. close shuts the executor
 * down, so no new work can be queued after it.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SignatureSection implements Pane {

    /**
     * A single worker thread means repeated verification requests, such as from onClick, run one
     * after another in submit order instead of overlapping. After close, execute rejects new tasks
     * with RejectedExecutionException, so startVerification must not be called once the pane is
     * closed.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * These fields are overwritten by whichever layout builder ran last, and startVerification
     * does nothing while any of the three is still null.
     */
    public Activity activity;
    public TextView resultView;
    public TextView infoView;

    @Override
    public String getCode() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public String getTitle() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public String getSubtitle() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public View createView(Activity activity) {
        // When the card panel is used, this method returns at once, and createVerifyPanel sets the
        // fields itself.
        if (DialogBuilder.isReady(activity)) {
            return createVerifyPanel(activity);
        }
        this.activity = activity;
        ScrollView root = new ScrollView(activity);
        LinearLayout body = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        // The 16dp padding is used for left, right and bottom, while the top uses 12dp.
        int pad = UiFactory.dpToPx(activity, 16);
        body.setPadding(pad, UiFactory.dpToPx(activity, 12), pad, pad);
        // ScrollView is a FrameLayout, so its child takes FrameLayout params; the wrap-content
        // height lets the column grow past the screen and scroll.
        root.addView(body, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        body.addView(UiFactory.createTextView(
                activity, getSubtitle(), 21.0f, UiFactory.colorTextPrimary));
        TextView desc = UiFactory.createTextView(
                activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 13.0f, UiFactory.colorTextSecondary);
        desc.setPadding(0, UiFactory.dpToPx(activity, 8), 0, UiFactory.dpToPx(activity, 12));
        body.addView(desc);
        body.addView(UiFactory.createTextView(
                activity, buildReport(), 14.0f, UiFactory.colorTextMuted));

        resultView = UiFactory.createTextView(
                activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 13.0f, UiFactory.colorTextSecondary);
        // Making the result text selectable lets the user copy the outcome.
        resultView.setTextIsSelectable(true);
        LinearLayout.LayoutParams resParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resParams.topMargin = UiFactory.dpToPx(activity, 12);
        body.addView(resultView, resParams);

        infoView = UiFactory.createTextView(
                activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextSecondary);
        infoView.setTextIsSelectable(true);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.topMargin = UiFactory.dpToPx(activity, 8);
        body.addView(infoView, infoParams);

        Button btn = UiFactory.createButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        btn.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Both layouts give the main button handler mode 2, while the picker uses mode 1 here and
        // mode 0 in createVerifyPanel.
        btn.setOnClickListener(new SignatureClickHandler(this, 2));
        body.addView(btn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiFactory.dpToPx(activity, 50)));

        Button picker = UiFactory.createButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        picker.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        picker.setOnClickListener(new SignatureClickHandler(this, 1));
        LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picParams.topMargin = UiFactory.dpToPx(activity, 8);
        body.addView(picker, picParams);

        TextView notice = UiFactory.createTextView(
                activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextSecondary);
        notice.setPadding(0, UiFactory.dpToPx(activity, 12), 0, 0);
        body.addView(notice);

        // This call runs last because startVerification returns early until resultView and
        // infoView exist.
        startVerification();
        return root;
    }

    /**
     * This builds three cards: a report row fed by buildReport, an action card holding both
     * buttons and the info text, and a result card with a tagged info row, the result text, a
     * collapsible note and a button-bar label. The return type shows that DialogBuilder is a View,
     * which lets createView return it directly.
     */
    public DialogBuilder createVerifyPanel(Activity activity) {
        this.activity = activity;
        DialogBuilder dialog = new DialogBuilder(activity);

        dialog.addCard(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})).addView(
                UiFactory.createInfoRow(activity,
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        buildReport()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout actionCard = dialog.addCard(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        Button btn = UiFactory.createButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        btn.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        btn.setOnClickListener(new SignatureClickHandler(this, 2));

        Button picker = UiFactory.createButton(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        picker.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        picker.setOnClickListener(new SignatureClickHandler(this, 0));
        dialog.addGroup(actionCard, StringDecoder.decode(new byte[]{}, new byte[]{}), btn, picker);

        infoView = UiFactory.createTextView(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextSecondary);
        infoView.setTextIsSelectable(true);
        dialog.addSection(actionCard, StringDecoder.decode(new byte[]{}, new byte[]{}), infoView, StringDecoder.decode(new byte[]{}, new byte[]{}));

        LinearLayout resultCard = dialog.addCard(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        resultView = UiFactory.createTextView(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 13.0f, UiFactory.colorTextSecondary);

        LinearLayout resultRow = SdkHelper.createLayout(activity, LinearLayout.VERTICAL);
        resultRow.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        resultRow.addView(UiFactory.createInfoRow(activity, StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{})));
        resultCard.addView(resultRow, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        resultView.setTextIsSelectable(true);
        dialog.addSection(resultCard, StringDecoder.decode(new byte[]{}, new byte[]{}), resultView, StringDecoder.decode(new byte[]{}, new byte[]{}));

        dialog.addCollapsible(resultCard, StringDecoder.decode(new byte[]{}, new byte[]{}), UiFactory.createTextView(
                activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextSecondary));
        dialog.addButtonBar(UiFactory.createTextView(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), 12.0f, UiFactory.colorTextSecondary));

        startVerification();
        return dialog;
    }

    public void startVerification() {
        // If createView has not run yet, nothing is queued, because the task would have no views
        // to write to.
        if (activity == null || resultView == null || infoView == null) {
            return;
        }
        executor.execute(new SignatureVerifyTask(this, activity, 1));
    }

    // Signs a fixed payload with a fresh signer and checks the signature against it.
    public void verifySignature() {
        try {
            // A new signer is generated on every run, so no key material is kept between
            // verifications.
            EcSigner signer = EcSigner.generate();
            try {
                byte[] payload = StringDecoder.decode(new byte[]{}, new byte[]{}).getBytes(StandardCharsets.UTF_8);
                // The signer's open state is checked before its private key is used.
                signer.checkOpen();
                if (payload == null) {
                    throw new SigningException(SigningException.ErrorKind.INVALID_INPUT,
                            StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                // The JCA Signature uses the signer's own algorithm name and private key.
                // EcSigner.verify then checks the bytes it produced, so a true result means the
                // sign-and-verify round trip worked.
                Signature signature = Signature.getInstance(EcSigner.signatureAlgorithm);
                signature.initSign(signer.keyPair.getPrivate());
                signature.update(payload);
                boolean valid = signer.verify(payload, signature.sign());
                resultView.setText(valid
                        ? StringDecoder.decode(new byte[]{}, new byte[]{})
                        : StringDecoder.decode(new byte[]{}, new byte[]{}));
            } finally {
                // Marks the signer as closed whether or not signing succeeded.
                signer.closed = true;
            }
        } catch (GeneralSecurityException | RuntimeException error) {
            // Checked security exceptions from generation or signing, and runtime failures
            // including the SigningException thrown above, end up here. They become a fixed prefix
            // followed by the text from describeError.
            resultView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + describeError(error));
        }
    }

    /**
     * The picker starts only when an activity is attached and ViewStateHelper.submitCode accepts
     * this pane's code. The chosen item comes back through the activity's onActivityResult with
     * request code 102.
     */
    public void launchPicker() {
        if (activity == null) {
            return;
        }
        if (!ViewStateHelper.submitCode(activity, getCode(), resultView)) {
            return;
        }
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .addCategory(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setType(StringDecoder.decode(new byte[]{}, new byte[]{}));
        activity.startActivityForResult(intent, 102);
    }

    /**
     * The prefix is decoded together with AppInfo.value, and then three labels are appended, each
     * followed by the literal false. The result therefore always ends with three false values, as
     * in prefix, then label1 false, label2 false, label3 false.
     */
    public static String buildReport() {
        String value = AppInfo.value;
        StringBuilder builder = new StringBuilder();
        StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, builder, value);
        return builder.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(false)
                .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(false)
                .append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(false).toString();
    }

    /**
     * A SigningException is reported by its enum constant name, such as INVALID_INPUT. Any
     * IOException maps to one fixed text, and every other throwable maps to a second fixed text.
     */
    public static String describeError(Throwable error) {
        if (error instanceof SigningException) {
            return ((SigningException) error).kind.name();
        }
        if (error instanceof IOException) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * The algorithm, leaf, issuer and root hashes of the primary chain come first, then a blank
     * line, then the same four values for the secondary chain. Both chains must be non-null, or
     * the string concatenation throws NullPointerException.
     */
    public static String formatKeyInfo(SignedBundle image) {
        return image.primaryChain.algorithm + StringDecoder.decode(new byte[]{}, new byte[]{})
                + image.primaryChain.leafHash
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + image.primaryChain.issuerHash
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + image.primaryChain.rootHash
                + "\n\n"
                + image.secondaryChain.algorithm + StringDecoder.decode(new byte[]{}, new byte[]{})
                + image.secondaryChain.leafHash
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + image.secondaryChain.issuerHash
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + image.secondaryChain.rootHash;
    }

    @Override
    public void close() {
        // shutdownNow interrupts a running task and drops any that are still queued.
        executor.shutdownNow();
    }

    @Override
    public void onClick(View view) {
        // Each click queues one more verification behind any that are already pending on the
        // single worker thread.
        startVerification();
    }
}
