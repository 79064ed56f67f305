package ui.interest;

import app.model.Item;
import player.PlaybackControl;
import player.TrackListener;
import presenter.BasePresenter;

import com.wellelia.roboforex.R;

public class InterestPresenter extends BasePresenter<TrackListener, Object, Object> implements PlaybackControl
{
    private Item info;

    @Override
    public void start()
    {
        // If an item is already set, it is re-sent. Otherwise the view shows the unknown-condition
        // error.
        if (this.info != null)
            stop();
        else if (isViewAttached())
            getView().setTrackType(R.string.vote_condition_unknown);
    }

    @Override
    public void stop()
    {
        // Dropped while no view is attached.
        if (isViewAttached())
            getView().setDrmInitData(this.info);
    }

    public void setInfo(Item i)
    {
        this.info = i;
    }
}
