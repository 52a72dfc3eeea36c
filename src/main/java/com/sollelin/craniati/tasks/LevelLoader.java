/*
 * Delivers a Level to an observer, either at once or after fetching its page from the server. load
 * notifies with the given Level immediately for local levels and for remote levels already cached.
 * An uncached remote level is fetched by a FileFetcher, and its three-argument onWebData notifies
 * with a new Level pointing at the saved file. Errors notify with null, so the observer must treat
 * a null level as failure. The context passed in must implement Observer.
 */
package com.sollelin.craniati.tasks;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.github.droidfu.concurrent.BetterAsyncTask;
import com.sollelin.craniati.game.Level;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.hermit.android.net.FileFetcher;
import org.hermit.android.net.WebFetcher;

public class LevelLoader extends Observable implements WebFetcher.Listener {

	private static final String GAME_INFO_CURRENT_LEVEL_DISPLAYED = "GameInfo.CURRENT_LEVEL_DISPLAYED: ";

	private static final String LATEST_LAVEL = "LATEST_LAVEL: ";

	private static final String LEVELS_SIZE = "LEVELS.size: ";

	private static final String LOAD_LEVELURL = "loadLevelurl: ";

	private static final String TAG = LevelLoader.class.getSimpleName();

	private BetterDefaultActivity context;

	private FileFetcher fileFetcher;

	private BetterAsyncTask<Void, Void, Void> loadingTask;

	private boolean local = true;

	private String levelUrl;

	private Level level;


	public LevelLoader(Level level, boolean local, BetterDefaultActivity context) {
		this.level = level;
		this.local = local;
		this.context = context;
		addObserver((Observer) this.context);
	}

	public void load() {
		loadLevel(local, level);
	}

	private void loadLevel(boolean isLocalLevel, Level level) {
		// notifyObservers is synchronous, so in this branch the observer's update runs before load
		// returns.
		if (isLocalLevel) {
			/*
			 * Load local level
			 */
			
			notifyObservingClient(level);
			
		} else {
			/*
			 * Load remote level
			 */

			if (!level.isCached()) {

				// Only uncached remote levels are fetched. A cached remote level is sent at once.
				URL url = null;
				try {
					url = new URL(level.getLevelUrlAsString());
				} catch (MalformedURLException e) {
					
				} catch (IOException e) {
					
				}

				// Uses the application context rather than the activity. The saved file is named
				// after the level's number.
				fileFetcher = new FileFetcher(context.getApplicationContext(),
						url, "Level" + level.getLevelNumber() + ".html", this, 5000L);
				// load returns once the fetch has started; the result arrives later through
				// onWebData or onWebError.
				fileFetcher.start();

			} else {
				notifyObservingClient(level);
			}
		}

	}

	public void onWebData(URL url, Object obj, long date) {
		// Builds a fresh Level and replaces the level field, so only the URL, path and cached flag
		// are set; e.g. the original level number is not carried over.
		level = new Level();
		level.setLevelUrlAsString(url.toString());

		if (!(obj instanceof File)) {
			// A result that is not a File produces the same null notification as a network error.
			onWebError("Loaded object for " + url + " not a File!");
		} else {

			File path = (File) obj;
			level.path = path;
			level.setCached(true);

			notifyObservingClient(level);
		}
	}

	public void notifyObservingClient(Level level) {
		setChanged();
		notifyObservers(level);
	}

	public void onWebDone() {
	}

	public synchronized void onWebError(String msg) {
		notifyObservingClient(null);
	}

	public void onWebData(URL url, Object obj) {
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getLevelUrl() {
		return levelUrl;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

}
