package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * A questionnaire question and its five answers.
 */
public class CarDescribeBean {
    private int id;
    private String content;
    private List<Child> childList;
    /** The stars the user gave this question (0: not rated yet); not part of the JSON. */
    private transient float score;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<Child> getChildList() {
        return childList;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public static class Child {
        private int id;
        private String content;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
