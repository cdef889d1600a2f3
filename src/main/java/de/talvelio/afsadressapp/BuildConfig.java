package de.talvelio.afsadressapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
