/*
 * Statistics event for an app comment, adding a float rating to what AppEvent carries.
 */
package com.pelvenix.xposedstore.statistics;

/**
 * 用于统计应用评论的Event
 * 
 */
public class StatCommentAppEvent extends AppEvent {

	private static final long serialVersionUID = 5032188377329118466L;

	/**
	 * 评分
	 */
	private float rating;

	public void setRating(float rating) {
		this.rating = rating;
	}

}
