package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

import java.util.ArrayList;

/**
 * Reply of the survey, topic and FAQ list requests.
 */
public class Surveys implements BaseType {

	private String code;
	private String message;
	private ArrayList<Survey> surveyList;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<Survey> getSurveyList() {
		return surveyList;
	}

	public void setSurveyList(ArrayList<Survey> surveyList) {
		this.surveyList = surveyList;
	}
}
