package com.jalrodex.myaudience;

public final class BuildConfig
{
    public final static boolean DEBUG = false;    
}
