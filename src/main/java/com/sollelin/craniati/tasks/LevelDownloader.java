/*
 * Downloads a level archive from the levels server and unpacks it into the downloaded-levels
 * folder. downloadLevel appends the file name to the server's levels path, creates the local
 * levels folder on the SD card or in app storage depending on saveOnSDCard, and starts a
 * ZipFileFetcher with a 10000 ms timeout. When the fetcher delivers the saved File through the
 * three-argument onWebData, unzipArchive extracts every entry under the matching Constants path.
 * No result or error is passed back to the caller.
 */
package com.sollelin.craniati.tasks;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.constants.Constants;
import com.sollelin.craniati.game.Level;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.hermit.android.net.WebFetcher;
import org.hermit.android.net.ZipFileFetcher;
import org.hermit.utils.IOUtils;

public class LevelDownloader implements WebFetcher.Listener {

	private ZipFileFetcher zipFileFetcher;
	
	private static final String CAN_NOT_CREATE_DIR = "Can not create dir ";

	private static final String CREATING_DIR = "Creating dir ";

	private static final String ERROR_WHILE_EXTRACTING_FILE = "Error while extracting file ";

	private static final String EXTRACTING = "Extracting: ";

	private static final String LEVELS = "/levels/";

	private static final String SAVE_USER_URL = "SAVE USER URL: ";

	private static final String TAG = LevelDownloader.class.getSimpleName();

	private BetterDefaultActivity context = null;
	
	private Level level;
	
	private String file;
	
	/**
	 * Decides both where the folder is created before fetching and which Constants directory the
	 * archive is unpacked into; only the four-argument constructor sets it.
	 */
	private boolean saveOnSDCard = false;

	public LevelDownloader() {

	}

	public LevelDownloader(BetterDefaultActivity context, String file) {
		this.context = context;
		this.file = file;
	}

	public LevelDownloader(BetterDefaultActivity context, String file,
			Level level) {
		this.context = context;
		this.file = file;
		this.level = level;
	}
	
	public LevelDownloader(BetterDefaultActivity context, String file, Level level, boolean sd) {
		this.context = context;
		this.file = file;
		this.level = level;
		this.saveOnSDCard = sd;
	}

	public void downloadLevel() {
		URL url = null;
		StringBuilder urlAsString = new StringBuilder();

		try {

			urlAsString.append("http://www.levels-server.example/game-0.1")
					.append(LEVELS).append(file);

			url = new URL(urlAsString.toString());
		} catch (MalformedURLException e) {
			
		}
		// The folder is created before the fetch starts, and saveOnSDCard's value is passed as the
		// fetcher's last argument.
		if(saveOnSDCard){
			File levelsFolder = new File("/sdcard/sollelin/craniati/files/levels/");
			levelsFolder.mkdirs();
			
			zipFileFetcher = new ZipFileFetcher(context, url, file, this, 10000L, true);
		}else{
			File levelsFolder = new File("/data/data/com.sollelin.craniati/files/levels/");
			levelsFolder.mkdirs();
			
			zipFileFetcher = new ZipFileFetcher(context, url, file, this, 10000L, false);
		}
		
		
		zipFileFetcher.start();
	}

	public void onWebData(URL url, Object obj, long date) {
		// obj is cast to File, which throws if the fetcher delivers anything else; the storage
		// choice here matches the one made in downloadLevel.
		unzipArchive((File) obj, saveOnSDCard ? Constants.PATH_DOWNLOADED_LEVELS_SD
				: Constants.PATH_DOWNLOADED_LEVELS);
	}

	public void onWebData(URL url, Object obj) {

	}

	public void onWebDone() {

	}

	public void onWebError(String msg) {

	}

	/**
	 * Entries are extracted in archive order, and any failure, from an unreadable archive to a
	 * single bad entry, ends the loop in the outer catch. The finally still closes the ZipFile,
	 * and files already written stay on disk.
	 */
	public void unzipArchive(File archive, String outputDir) {
		try {
			ZipFile zipfile = new ZipFile(archive);
			try {
				for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					unzipEntry(zipfile, entry, outputDir);
				}
			} finally {
				zipfile.close();
			}
		} catch (Exception e) {
		}
	}

	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
			throws IOException, InterruptedException {

		// Entry names resolve relative to outputDir; e.g. an entry named 3/index.html becomes
		// outputDir/3/index.html.
		File outputFile = new File(outputDir, entry.getName());

		// skip entries whose path would leave the output directory
		if (outputDir != null && !outputFile.getCanonicalPath().startsWith(
				new File(outputDir).getCanonicalPath() + File.separator)) {
			// The separator appended to the base path keeps a sibling such as levels2 from
			// matching a base named levels; e.g. an entry named ../x resolves outside and is
			// dropped here without error. A null outputDir skips this check.
			return;
		}

		if (entry.isDirectory()) {
			createDir(outputFile);
			return;
		}

		// A file entry can come before its directory entry, or have none at all, so the parent is
		// created on demand.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(zipfile
				.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));
		// The finally closes both streams even when the copy fails, and the exception then
		// propagates to unzipArchive.
		try {
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	/**
	 * mkdirs also creates missing parents; its result is not checked, so a failure first shows
	 * when the FileOutputStream is opened.
	 */
	private void createDir(File dir) {
		if (dir.exists()) {
			return;
		}
		dir.mkdirs();
	}

}
