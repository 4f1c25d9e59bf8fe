/*
 * Three single-method callback interfaces for the agree, cancel and decline outcomes of a dialog.
 */
package jp.co.obraria.android.minors;

public class MinorsDialogListener {
    public interface OnAgreeListener {
        /** 同意されたときに呼ばれるコールバック */
        public void onAgree();
    }
    public interface OnCancelListener {
        /** キャンセルされたときに呼ばれるコールバック */
        public void onCancel();
    }
    public interface OnDeclineListener {
        /** 拒否されたときに呼ばれるコールバック */
        public void onDecline();
    }
}
