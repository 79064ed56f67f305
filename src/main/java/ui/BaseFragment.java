/*
 * Fragment base with guarded helpers: each one touches the host activity only while it exists and
 * is not finishing. showDialog routes every dialog through one field, which lets a new dialog
 * replace the previous one.
 */
package ui;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import app.util.LogUtil;

import com.wellelia.roboforex.R;

/**
 * Fragment base that keeps at most one dialog through showDialog and cancels it in onStop after
 * super.onStop runs.
 */
public class BaseFragment extends Fragment {

    /**
     * The dialog from the last non-null showDialog call, kept so it can be replaced or cancelled.
     */
    private Dialog dialog;

    /**
     * False when the fragment is detached or the host is finishing; callers skip fragment-manager
     * and action-bar work in that case.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public void popBackStack() {
        if (!isActivityAlive()) {
            return;
        }

        // Pops only when more than one entry exists, so the last entry is kept; with a count of 1,
        // nothing happens.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    protected void setScreenTitle(int titleId) {
        if (!isActivityAlive()) {
            return;
        }

        // Hosts of other types are ignored, as is a host without a support action bar.
        if (getActivity() instanceof LocaleWatchActivity) {
            if (((LocaleWatchActivity) getActivity()).getSupportActionBar() != null) {
                ((LocaleWatchActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(titleId));
            }
        }
    }
    
    
    public Dialog showDialog(Dialog dialog)
    {
      // A null argument returns null and leaves the current dialog showing.
      if (dialog == null) {
        return null;
      }

      try
      {
        if (this.dialog != null)
        {
          // A failure while dismissing is logged, and the new dialog is still shown.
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
        // When show throws, the error is logged and null is returned, although the field already
        // refers to the new dialog.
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

      if ((dialog != null) && (dialog.isShowing()))
      {
        dialog.cancel();
      }
    }
    
    
}
