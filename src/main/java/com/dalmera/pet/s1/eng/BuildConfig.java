package com.dalmera.pet.s1.eng;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
