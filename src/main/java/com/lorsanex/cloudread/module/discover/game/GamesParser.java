/*
 * Turns the game-list JSON into a Games object holding the top-level code and message strings plus
 * one Game per element of the optional data array, kept in array order. parseInner overrides the
 * AbstractParser step and builds each entry with parserItem.
 */
package com.lorsanex.cloudread.module.discover.game;

import android.text.Html;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesParser extends AbstractParser<Games> {

	private final static boolean DEBUG = false;

	@Override
	protected Games parseInner(String jsonString) throws JSONException,
			IOException, BaseException, ParseException {
		Games games = new Games();

		JSONObject jsonObject = new JSONObject(jsonString);
		games.setCode(getString(jsonObject, "code"));
		games.setMessage(getString(jsonObject, "message"));

		ArrayList<Game> gameList = new ArrayList<Game>();
		// optJSONArray gives null when data is absent or not an array, which yields an empty list
		// rather than an error.
		JSONArray jsonArr = jsonObject.optJSONArray("data");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				// A non-object element gives null; parserItem still returns an empty Game, so the
				// list keeps one entry per array slot.
				JSONObject itemJson = jsonArr.optJSONObject(i);
				Game game = parserItem(itemJson);
				gameList.add(game);
			}
		}

		games.setGames(gameList);

		return games;
	}

	private Game parserItem(JSONObject json) {
		Game game = new Game();

		if (json != null) {
			game.setId(getString(json, "id"));
			game.setType(getString(json, "type"));
			// Html.fromHtml turns markup and entities in the title into plain text.
			game.setTitle(Html.fromHtml(getString(json, "title")).toString());
			game.setUrl(getString(json, "url"));
			game.setPicUrl(getString(json, "image"));
			game.setTime(getString(json, "time"));
		}

		return game;
	}
}
