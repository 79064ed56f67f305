/*
 * Preference-screen counterpart of BaseFragment: it guards access to the host activity and keeps
 * at most one dialog through showDialog. That dialog is cancelled in onStop if it is still
 * showing.
 */
package ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import app.util.LogUtil;

import com.wellelia.roboforex.R;

public class BasePreferenceFragment extends PreferenceFragmentCompat {
    /**
     * The dialog from the last non-null showDialog call; replaced by the next one and cancelled in
     * onStop.
     */
    private Dialog dialog;

    public BasePreferenceFragment() {
    }

    /**
     * Loads no preferences itself; subclasses supply their own.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * False when detached or when the host is finishing.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    protected void setScreenTitle(int titleId) {
        if (!isActivityAlive())
            return;

        // The title is set only when the host is a LocaleWatchActivity with a support action bar.
        if (getActivity() instanceof LocaleWatchActivity) {
            if (((LocaleWatchActivity) getActivity()).getSupportActionBar() != null)
                ((LocaleWatchActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(titleId));
        }
    }

    public Dialog showDialog(Dialog dialog)
    {
      // A null argument returns null and keeps the previous dialog.
      if (dialog == null) {
        return null;
      }

      try
      {
        if (this.dialog != null)
        {
          // A failed dismiss is logged, and showing the new dialog goes ahead.
          this.dialog.dismiss();
          this.dialog = null;
        }
      }
      catch (Exception err)
      {
        LogUtil.logException(err);
      }

      try
      {
        this.dialog = dialog;

        if (this.dialog.getWindow() != null) {
          this.dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
        }

        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
        // If any step throws, the error is logged and null is returned, even though the field
        // already holds the new dialog.
        return this.dialog;
      }
      catch (Exception err)
      {
        LogUtil.logException(err);
      }

      return null;
    }
    
    public void onStop()
    {
      super.onStop();

      // Cancels a dialog still showing once super.onStop has run.
      if ((dialog != null) && (dialog.isShowing()))
      {
        dialog.cancel();
      }
    }
}
