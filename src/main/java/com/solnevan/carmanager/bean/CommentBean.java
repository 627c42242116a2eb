/*
 * Holds a review: author id and name, a long createAt, text, a float score and a like marker.
 */
package com.solnevan.carmanager.bean;

/**
 * A review of a service point; createAt in milliseconds.
 */
public class CommentBean {
    private int id;
    private int userId;
    private String userName;
    private long createAt;
    private String content;
    private float score;
    /**
     * An int, not a boolean, and the only field with a setter, so a like can be changed locally
     * without rebuilding the object.
     */
    private int hasLike;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getContent() {
        return content;
    }

    public float getScore() {
        return score;
    }

    public int getHasLike() {
        return hasLike;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }
}
