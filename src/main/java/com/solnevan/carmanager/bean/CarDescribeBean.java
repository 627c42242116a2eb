package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * A questionnaire question and its five answers.
 */
public class CarDescribeBean {
    private int id;
    private String content;
    private List<Child> childList;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<Child> getChildList() {
        return childList;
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
