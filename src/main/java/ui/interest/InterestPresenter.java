/*
 * Keeps one Item given by setInfo and pushes it to the attached view. load shows that item, or the
 * generic error if none is set, and showInfo resends it whenever a view is attached.
 */
package ui.interest;

import app.model.Item;
import presenter.BasePresenter;

import com.wellelia.roboforex.R;

public class InterestPresenter extends BasePresenter<InterestInfoView, Object, Object> implements InterestInfoPresenterApi
{
    private Item info;

    @Override
    public void load()
    {
        if (this.info != null)
            showInfo();
        else if (isViewAttached())
            getView().showError(R.string.vote_condition_unknown);
    }

    @Override
    public void showInfo()
    {
        if (isViewAttached())
            getView().showInfo(this.info);
    }

    public void setInfo(Item i)
    {
        this.info = i;
    }
}
