// Stand-in for appcompat's AlertDialog (stubs/): appcompat's resources do not compile with this
// aapt, so this is the platform Dialog showing the builder's view.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class AlertDialog extends Dialog {
  AlertDialog(Context context) {
    super(context);
  }

  public static class Builder {
    private final Context context;
    private boolean cancelable = true;
    private View view;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public Builder setView(View view) {
      this.view = view;
      return this;
    }

    public AlertDialog create() {
      AlertDialog dialog = new AlertDialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(cancelable);
      if (view != null) {
        dialog.setContentView(view);
      }
      return dialog;
    }
  }
}
