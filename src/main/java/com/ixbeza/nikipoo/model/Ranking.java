/*
 * Read-only leaderboard row that Gson fills from the username, phoneNo, totalPlus and ranking
 * keys; with no setters, its values come only from deserialization.
 */
package com.ixbeza.nikipoo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the leaderboard.
 */
public class Ranking {

    @SerializedName("username")
    private String username;

    @SerializedName("phoneNo")
    private String phoneNo;

    @SerializedName("totalPlus")
    private int totalPlus;

    @SerializedName("ranking")
    private int ranking;

    public String getUsername() {
        return username;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getTotalPlus() {
        return totalPlus;
    }

    public int getRanking() {
        return ranking;
    }
}
