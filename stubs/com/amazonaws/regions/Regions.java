package com.amazonaws.regions;

/**
 * Stand-in for the AWS Android SDK's Regions enum (com.amazonaws:aws-android-sdk-core), which no
 * registry serves: the AWS regions the code names, with their region names.
 */
public enum Regions {
    /** Asia Pacific (Tokyo). */
    AP_NORTHEAST_1("ap-northeast-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    /** The region name, e.g. "ap-northeast-1". */
    public String getName() {
        return name;
    }
}
