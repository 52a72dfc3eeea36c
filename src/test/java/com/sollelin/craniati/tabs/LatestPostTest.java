/*
 * Starts the test server and the game screen, then waits until the post text view shows
 * GameServer.POST, the post the server provides.
 */
package com.sollelin.craniati.tabs;

import android.widget.TextView;

import com.sollelin.craniati.R;
import com.sollelin.craniati.ServerTestCase;

import gameserver.GameServer;

import org.junit.Test;

public class LatestPostTest extends ServerTestCase {

	@Test
	public void gameScreenShowsTheLatestPost() throws Exception {
		startServer(3);
		TextView post = startGame().findViewById(R.id.twitterText);
		waitFor(() -> GameServer.POST.equals(post.getText().toString()));
	}
}
