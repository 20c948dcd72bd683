/*
 * Serves as one click listener for three unrelated forms. Each constructor fixes mode and files
 * its six arguments into the same six shared fields, and onClick dispatches on mode to a handler
 * that casts those fields back to what its constructor stored. Because the fields are loosely
 * typed, the casts hold only for the combination the matching constructor set up. Account mode
 * validates through AccountManager, storage mode reads persisted URI permissions through the
 * activity's ContentResolver, and registration mode validates with LayoutFactory before reporting
 * to an AuthController.Callback.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.UriPermission;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/**
 * 表单点击监听器：
 *  - MODE=0：通过 AccountManager 校验两项输入，成功后写入结果数组并禁用按钮
 *  - MODE=1：刷新信息文本及已持久化的 URI 权限数量
 *  - MODE=2：依次校验四项输入，成功后回传给监听器
 *
 * 说明：
 *  - 通过内部 mode 决定 onClick 执行哪一段逻辑；
 *  - 校验失败通过对应 TextView 输出文案。
 */
public final class FormClickListener2 implements View.OnClickListener {
    // 0：两项输入校验；1：信息刷新；2：四项输入校验 & 回传
    public final int mode;

    // 共用字段（不同 mode 下语义不同）
    public final Object source;           // MODE=0: AccountManager；MODE=1: StoragePage；MODE=2: 第 3 个 EditText（密码）
    public final TextView primaryView;    // MODE=0: et_username；MODE=1: tv_count；MODE=2: 第 1 个 EditText（电话）
    public final KeyEvent.Callback secondaryView; // MODE=0: et_password；MODE=1: Activity(context)；MODE=2: 第 2 个 EditText（邮箱）
    public final Object extra;            // MODE=0: String[] out；MODE=1: TextView tv_selected；MODE=2: 第 4 个 EditText（确认密码）
    public final TextView messageView;    // MODE=0: tv_message；MODE=1: TextView tv_info；MODE=2: 提示 TextView
    public final Object target;           // MODE=0: Button；MODE=1: TextView tv_permissions；MODE=2: FormDialog.Listener

    // ---- 构造：MODE=2（四项输入校验与回传） ----
    public FormClickListener2(
            EditText et_phone,
            TextView tv,
            EditText et_email,
            EditText et_password,
            EditText et_confirm,
            AuthController.Callback listener) {
        this.mode = 2;

        this.primaryView = et_phone;
        this.secondaryView = et_email;
        this.source = et_password;
        this.messageView = tv;
        this.extra = et_confirm;
        // The listener may be null; handleRegisterClick then skips the callbacks but still calls
        // reportMessage.
        this.target = listener;
    }

    // ---- 构造：MODE=0（两项输入校验） ----
    public FormClickListener2(
            AccountManager manager,
            EditText et_username,
            EditText et_password,
            String[] out,
            TextView tv_message,
            Button btn_action) {
        this.mode = 0;

        this.source = manager;
        this.primaryView = et_username;
        this.secondaryView = et_password;
        this.messageView = tv_message;
        this.extra = out;
        this.target = btn_action;
    }

    // ---- 构造：MODE=1（信息刷新） ----
    public FormClickListener2(
            StoragePage page,
            TextView tv_info,
            TextView tv_count,
            Activity context,
            TextView tv_selected,
            TextView tv_permissions) {
        this.mode = 1;

        this.source = page;
        this.messageView = tv_info;
        this.primaryView = tv_count;
        this.secondaryView = context;
        this.extra = tv_selected;
        this.target = tv_permissions;
    }

    // ---- 统一入口：按 mode 分发 ----
    @Override
    public void onClick(View v) {
        // mode is final and only the constructors set it, to 0, 1 or 2; default sends any other
        // value to registration as well.
        switch (mode) {
            case 0:
                handleAccountClick(v);
                break;
            case 1:
                handleStorageClick(v);
                break;
            case 2:
            default:
                handleRegisterClick(v);
                break;
        }
    }
    
    /** MODE=0：校验用户名/密码，成功后写入结果数组并禁用按钮 */
    private void handleAccountClick(View v) {
        AccountManager manager = (AccountManager) source;
        EditText et_username = (EditText) primaryView;
        EditText et_password = (EditText) secondaryView;
        TextView tv_message = messageView;

        String username = et_username.getText().toString();
        String password = et_password.getText().toString();

        // The validation rules live in AccountManager.resolveResult, driven by the manager's own
        // mode; only SUCCESS writes to the output array, which needs at least two slots.
        AccountManager.AccountResult result = AccountManager.resolveResult(manager.mode, username, password);
        if (result == AccountManager.AccountResult.SUCCESS) {
            // Both values are read again from the fields rather than reused from the validated
            // strings.
            username = et_username.getText().toString();
            String[] out = (String[]) extra;
            out[0] = username;
            out[1] = et_password.getText().toString();
        }
        AccountManager.showResult(tv_message, result);

        // The message is shown for every result, but the button is disabled only after success, so
        // a failed attempt can be retried.
        if (result == AccountManager.AccountResult.SUCCESS) {
            Button btn_action = (Button) target;
            btn_action.setEnabled(false);
        }
    }

    /** MODE=1：刷新信息文本与已持久化的 URI 权限数量 */
    private void handleStorageClick(View v) {
        StoragePage page = (StoragePage) source;
        PageEntry entry = page.owner;
        TextView tv_info = messageView;
        String text = entry.describe();
        tv_info.setText(text);

        TextView tv_count = primaryView;
        Activity context = (Activity) secondaryView;
        ContentResolver cr = context.getContentResolver();
        // The count text is a decoded prefix followed by the list size; with three persisted
        // grants it ends in 3.
        List<UriPermission> list = cr.getPersistedUriPermissions();
        String countText = StringDecoder.decode(new byte[]{},
                new byte[]{}) + list.size();
        tv_count.setText(countText);

        TextView tv_selected = (TextView) extra;
        // The other two labels are reset to decoded text on every click, whatever the permission
        // count.
        String selectedText = StringDecoder.decode(new byte[]{},
                new byte[]{});
        tv_selected.setText(selectedText);

        TextView tv_permissions = (TextView) target;
        String permissionInfo = StringDecoder.decode(new byte[]{},
                new byte[]{});
        tv_permissions.setText(permissionInfo);
    }

    /** MODE=2：电话/邮箱/密码/确认密码校验，成功后回传给监听器 */
    private void handleRegisterClick(View v) {
        EditText et_phone = (EditText) primaryView;
        EditText et_email = (EditText) secondaryView;
        EditText et_password = (EditText) source;
        EditText et_confirm = (EditText) extra;
        TextView tv = messageView;

        // Checks run in order: phone, email, password, confirmation. The first failure shows its
        // message and returns, so only one error is displayed. Only the phone is trimmed; the
        // other inputs are checked as typed.
        String phone = et_phone.getText().toString().trim();
        if (!LayoutFactory.isValidPhone(phone)) {
            LayoutFactory.showText(tv, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }

        String email = et_email.getText().toString();
        if (!LayoutFactory.isValidEmail(email)) {
            LayoutFactory.showText(tv, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }

        String password = et_password.getText().toString();
        // 密码长度需在 4~16 之间且不能全为空白
        if (password == null || password.length() < 4 || password.length() > 16
                || password.trim().isEmpty()) {
            LayoutFactory.showText(tv, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }
        String confirm = et_confirm.getText().toString();
        // The match is exact and case-sensitive, with no trimming.
        if (!password.equals(confirm)) {
            LayoutFactory.showText(tv, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }

        // Earlier error text is cleared only after all four checks pass.
        LayoutFactory.clearError(tv);

        // 校验通过，回传输入内容
        AuthController.Callback listener = (AuthController.Callback) target;
        if (listener != null) {
            // Each value is sent under its own decoded key, in the order phone, email, password;
            // the confirmation is not sent.
            listener.onItemSelectedWithExtra(StringDecoder.decode(new byte[]{},
                    new byte[]{}), phone);
            listener.onItemSelectedWithExtra(StringDecoder.decode(new byte[]{},
                    new byte[]{}), email);
            listener.onItemSelectedWithExtra(StringDecoder.decode(new byte[]{},
                    new byte[]{}), password);
        }

        // Runs after the callbacks, and also when the listener is null, passing
        // LayoutFactory.resultMessage along.
        LayoutFactory.reportMessage(listener, LayoutFactory.resultMessage);
    }
}
