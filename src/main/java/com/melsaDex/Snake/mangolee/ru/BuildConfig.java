package com.melsaDex.Snake.mangolee.ru;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
