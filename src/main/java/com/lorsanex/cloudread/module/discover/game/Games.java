/*
 * Carries the game list reply; code and message can only be set, while the Game list is both set
 * and read and stays null until setGames runs.
 */
package com.lorsanex.cloudread.module.discover.game;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the game list request.
 */
public class Games implements BaseType {

	private String code;
	private String message;
	private ArrayList<Game> games;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Game> getGames() {
		return games;
	}

	public void setGames(ArrayList<Game> games) {
		this.games = games;
	}
}
