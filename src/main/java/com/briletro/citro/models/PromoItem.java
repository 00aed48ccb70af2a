/*
 * Holds one reward row. Every value is set in the constructor and read through getters, and
 * nothing changes afterwards.
 */
package com.briletro.citro.models;

/**
 * One reward of the Rewards tab: the partner's reward with its points both as the partner counts
 * them and as shown (times the user's multiplier).
 */
public class PromoItem {
    private String imageUrl;
    private String logo;
    private String id;
    private String name;
    private String description;
    /**
     * This text is stored as given and never recomputed from points. The caller that builds the
     * item must derive it.
     */
    private String displayPoints;
    private int points;
    private String type;
    private String field;
    private String expiry;
    /**
     * The array is stored and returned as it is, so a change made through the caller's reference
     * shows up in this item.
     */
    private String[] terms;

    /**
     * Several neighbouring parameters are Strings, so swapping two of them still compiles. Check
     * the order, especially displayPoints before points.
     */
    public PromoItem(String imageUrl, String logo, String id, String name, String description, String displayPoints,
                     int points, String type, String field, String expiry, String[] terms) {
        this.imageUrl = imageUrl;
        this.logo = logo;
        this.id = id;
        this.name = name;
        this.description = description;
        this.displayPoints = displayPoints;
        this.points = points;
        this.type = type;
        this.field = field;
        this.expiry = expiry;
        this.terms = terms;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLogo() {
        return logo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayPoints() {
        return displayPoints;
    }

    public int getPoints() {
        return points;
    }

    public String getType() {
        return type;
    }

    public String getField() {
        return field;
    }

    public String getExpiry() {
        return expiry;
    }

    public String[] getTerms() {
        return terms;
    }
}
