/*
 * Supplies a video's details to a VideoInfoView, either from a profile set beforehand through
 * setVideoInfo or by asking the loader component for it. load and openVideo start the work, and
 * onVideoResponse receives the result. View updates are posted to the UI thread through runOnUi.
 */
package app.videoinfo;

import com.wellelia.roboforex.R;

import app.contract.VideoInfoLoader;
import app.contract.VideoInfoPresenterContract;
import app.contract.VideoInfoView;
import app.contract.VideoPresenter;

import app.model.Profile;
import app.model.ProfileResponse;

import presenter.BasePresenter;

public class VideoInfoPresenter extends BasePresenter<VideoInfoView, Object, VideoInfoLoader> implements VideoPresenter, VideoInfoPresenterContract {
	private Profile videoInfo;

	private void showErrorMessage(int errorResId) {
		getView().showError(errorResId);
	}

	private void showVideoResult(ProfileResponse response) {
		// Status 1 is the only success value; the view receives the stored videoInfo, which
		// onVideoResponse has just replaced with response.profile.
		if (response.getStatus() != 1) {
			getView().showError(R.string.vote_condition_unknown);
			return;
		}

		getView().showVideoInfo(videoInfo);
	}

	@Override
	public void load() {
		Profile videoInfo = this.videoInfo;
		// Already complete info is shown directly, otherwise it is requested
		if (videoInfo != null && videoInfo.getId() != null
				&& videoInfo.getTitle() != null
				&& !videoInfo.getId().equals("")
				&& !videoInfo.getTitle().equals("")) {
			// The profile is wrapped in a status-1 response so it takes the same path through
			// onVideoResponse as a loaded result.
			ProfileResponse response = new ProfileResponse();
			response.setStatus(1);
			response.profile = videoInfo;
			onVideoResponse(response);
		} else {
			openVideo();
		}
	}

	@Override
	public void openVideo() {
		Profile videoInfo = this.videoInfo;
		// Needs the id from setVideoInfo; without it the view gets the error message and no
		// request is made.
		if (videoInfo != null
				&& videoInfo.getId() != null) {
			getComponent().loadVideoInfo(this.videoInfo.getId());
		} else {
			showError(R.string.vote_condition_unknown);
		}
	}

	@Override
	public void showError(int errorResId) {
		runOnUi(() -> showErrorMessage(errorResId));
	}

	@Override
	public void onVideoResponse(ProfileResponse response) {
		// A failed status keeps the previous profile.
		if (response.getStatus() == 1) {
			videoInfo = response.profile;
		}
		runOnUi(() -> showVideoResult(response));
	}

	public void setVideoInfo(Profile info) {
		this.videoInfo = info;
	}
}
