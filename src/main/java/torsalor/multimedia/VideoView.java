package torsalor.multimedia;

import android.media.MediaPlayer;
import android.net.Uri;

import torsalor.core.browser.Browser;

/**
 * Plays path, resolved against the page's URL, from when it is attached to a window: looping
 * when isLooping, keeping the video's aspect ratio when isKeepScale, else filling the view.
 */
public class VideoView extends android.widget.VideoView {
	public String path;
	public boolean isLooping;
	public boolean isKeepScale;
	private final Browser mBrowser;

	public VideoView(Browser browser, String name, String path, boolean isLooping, boolean isKeepScale) {
		super(browser.getContext());
		setContentDescription(name);
		mBrowser = browser;
		this.path = path;
		this.isLooping = isLooping;
		this.isKeepScale = isKeepScale;
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(VideoView.this.isLooping);
				start();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!path.trim().equals("")) setVideoURI(Uri.parse(mBrowser.urlListeners.getAbsoluteUrl(path.trim())));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isKeepScale) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		}
	}
}
