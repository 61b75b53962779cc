/*
 * Holds three strings for one record, read and written through plain accessors. The score stays as
 * text and is shown exactly as given.
 */
package com.alvatix.youli.index.bean;

/**
 * 现金券增值记录（GetUserMotorScoreHistoryList 的一项）
 */
public class ScoreHistoryListBean {
	private String Title, Score, CreateTime;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
