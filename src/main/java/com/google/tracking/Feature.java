package com.google.tracking;

// Features of the tracking library whose use is recorded
public enum Feature {
    CONSTRUCT_TIMING
}
